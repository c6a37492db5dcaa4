/*
 * An OkHttp 2 interceptor that writes one debug line before each request and one after its answer,
 * with the time between them.
 */
package com.elvania.crm.retrofit.http;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs each request's method and URL and the answer's status and time (OkHttp 2).
 */
public class HttpLoggingInterceptor implements Interceptor {

    private final Logger logger = LoggerFactory.getLogger(HttpLoggingInterceptor.class);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        logger.debug("--> " + request.method() + " " + request.urlString());
        Response response = chain.proceed(request);
        // The nanoTime difference is divided by 1,000,000 with integer division, so 2,499,999 ns
        // prints as 2ms. If proceed threw, no closing line is written.
        logger.debug("<-- " + response.code() + " " + request.urlString() + " ("
                + (System.nanoTime() - start) / 1000000 + "ms)");
        return response;
    }
}
