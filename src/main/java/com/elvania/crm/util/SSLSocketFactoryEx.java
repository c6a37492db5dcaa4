/*
 * Socket factory for Apache HttpClient whose sockets come from its own TLS context rather than
 * from the parent class; the truststore only goes to the parent constructor. Both createSocket
 * overrides go through sslContext.getSocketFactory(), so they rely on the init call in the
 * constructor.
 */
package com.elvania.crm.util;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

class SSLSocketFactoryEx extends SSLSocketFactory {

    /**
     * Field initializers run after super(truststore) and before the constructor body, so
     * sslContext already exists when init is called; getInstance here is why the constructor
     * declares NoSuchAlgorithmException.
     */
    final SSLContext sslContext = SSLContext.getInstance("TLS");

    public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // use the platform's default trust managers so server certificates are verified
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket; with autoClose true, closing the TLS socket
        // also closes the one passed in.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
