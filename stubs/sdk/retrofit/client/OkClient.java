/*
 * Stand-in for Retrofit 1 (the fork the app was built with): a small working replacement that sends
 * requests through OkHttp 2 and parses answers with Gson. Only the members the app calls.
 */
package retrofit.client;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/** A client that sends through OkHttp 2. */
public class OkClient implements Client {

    private final OkHttpClient client;

    public OkClient() {
        // The client keeps OkHttp's own default timeouts, whereas Retrofit 1's OkClient sets its
        // own connect and read timeouts on the client it creates.
        this(new OkHttpClient());
    }

    public OkClient(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response execute(Request request) throws IOException {
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(request.getUrl());
        for (Header header : request.getHeaders()) {
            builder.addHeader(header.getName(), header.getValue());
        }
        final TypedOutput body = request.getBody();
        RequestBody requestBody = null;
        if (body != null) {
            final MediaType mediaType = MediaType.parse(body.mimeType());
            requestBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return mediaType;
                }

                @Override
                public long contentLength() {
                    return body.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    body.writeTo(sink.outputStream());
                }
            };
        } else if ("POST".equals(request.getMethod())) {
            requestBody = RequestBody.create(null, new byte[0]);
        }
        builder.method(request.getMethod(), requestBody);
        com.squareup.okhttp.Response response = client.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<Header>();
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        final byte[] bytes = responseBody.bytes();
        final MediaType type = responseBody.contentType();
        TypedInput input = new TypedInput() {
            @Override
            public String mimeType() {
                return type == null ? null : type.toString();
            }

            @Override
            public long length() {
                return bytes.length;
            }

            @Override
            public InputStream in() {
                return new java.io.ByteArrayInputStream(bytes);
            }
        };
        return new Response(request.getUrl(), response.code(), response.message(), headers, input);
    }
}
