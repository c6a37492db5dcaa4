/*
 * Stand-in for Retrofit 1 (the fork the app was built with): a small working replacement that sends
 * requests through OkHttp 2 and parses answers with Gson. Only the members the app calls.
 */
package retrofit;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.QueryMap;
import retrofit.mime.FormUrlEncodedTypedOutput;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Turns an annotated interface into HTTP calls. A method whose last parameter is a Callback runs
 * on a background thread and tells the callback on the main thread; any other method blocks and
 * returns the converted answer, or throws a RetrofitError.
 */
public class RestAdapter {

    /** How much to log; this stand-in logs nothing. */
    public enum LogLevel {
        NONE, BASIC, HEADERS, HEADERS_AND_ARGS, FULL
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String endpoint;
    private final Client client;
    private final Converter converter;
    private final RequestInterceptor interceptor;
    private final MultipartTypedOutput multipartTypedOutput;

    private RestAdapter(Builder builder) {
        this.endpoint = builder.endpoint;
        this.client = builder.client != null ? builder.client : new OkClient();
        this.converter = builder.converter != null ? builder.converter : new GsonConverter(new Gson());
        this.interceptor = builder.interceptor;
        this.multipartTypedOutput = builder.multipartTypedOutput;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return call(method, args != null ? args : new Object[0]);
            }
        });
    }

    private Object call(Method method, Object[] args) {
        int last = args.length - 1;
        if (last >= 0 && args[last] instanceof Callback) {
            final Callback<Object> callback = (Callback<Object>) args[last];
            Type callbackType = method.getGenericParameterTypes()[last];
            final Type type = callbackType instanceof ParameterizedType
                    ? ((ParameterizedType) callbackType).getActualTypeArguments()[0] : Object.class;
            final Request request;
            try {
                request = buildRequest(method, args, last);
            } catch (RuntimeException e) {
                deliverFailure(callback, RetrofitError.unexpectedError(endpoint, e));
                return null;
            }
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final Response response;
                    final Object body;
                    try {
                        response = execute(request);
                        body = converter.fromBody(response.getBody(), type);
                    } catch (RetrofitError e) {
                        deliverFailure(callback, e);
                        return;
                    } catch (Exception e) {
                        deliverFailure(callback, RetrofitError.unexpectedError(request.getUrl(), e));
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(body, response);
                        }
                    });
                }
            });
            return null;
        }
        Request request = buildRequest(method, args, args.length);
        Response response = execute(request);
        try {
            // Every return type, Response included, goes through the converter, as the
            // asynchronous path does for the callback's type; Retrofit 1 hands back the raw
            // Response when the method or its Callback declares that type.
            return converter.fromBody(response.getBody(), method.getGenericReturnType());
        } catch (Exception e) {
            throw RetrofitError.unexpectedError(request.getUrl(), e);
        }
    }

    private void deliverFailure(final Callback<Object> callback, final RetrofitError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(error);
            }
        });
    }

    private Response execute(Request request) {
        Response response;
        try {
            response = client.execute(request);
        } catch (IOException e) {
            throw RetrofitError.networkError(request.getUrl(), e);
        }
        if (response.getStatus() < 200 || response.getStatus() >= 300) {
            throw RetrofitError.httpError(request.getUrl(), response);
        }
        return response;
    }

    private Request buildRequest(Method method, Object[] args, int count) {
        String httpMethod;
        String path;
        if (method.isAnnotationPresent(GET.class)) {
            httpMethod = "GET";
            path = method.getAnnotation(GET.class).value();
        } else if (method.isAnnotationPresent(POST.class)) {
            httpMethod = "POST";
            path = method.getAnnotation(POST.class).value();
        } else {
            // Any other method annotation throws here, while Retrofit 1 also accepts DELETE, HEAD,
            // PATCH and PUT.
            throw new IllegalArgumentException("No HTTP method on " + method.getName());
        }
        FormUrlEncodedTypedOutput form = method.isAnnotationPresent(FormUrlEncoded.class) ? new FormUrlEncodedTypedOutput() : null;
        MultipartTypedOutput multipart = null;
        if (method.isAnnotationPresent(Multipart.class)) {
            multipart = multipartTypedOutput != null ? multipartTypedOutput : new MultipartTypedOutput();
        }
        StringBuilder query = new StringBuilder();
        Annotation[][] annotations = method.getParameterAnnotations();
        // A parameter that has none of the handled annotations is skipped without error, unlike
        // Retrofit 1, which throws for a parameter without a Retrofit annotation.
        for (int i = 0; i < count; i++) {
            Object value = args[i];
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Path) {
                    Path p = (Path) annotation;
                    String text = String.valueOf(value);
                    path = path.replace("{" + p.value() + "}", p.encode() ? encode(text).replace("+", "%20") : text);
                } else if (annotation instanceof QueryMap && value != null) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                        for (Object item : values(entry.getValue())) {
                            query.append(query.length() == 0 ? '?' : '&').append(encode(String.valueOf(entry.getKey())))
                                    .append('=').append(encode(String.valueOf(item)));
                        }
                    }
                } else if (annotation instanceof FieldMap && value != null && form != null) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                        for (Object item : values(entry.getValue())) {
                            form.addField(String.valueOf(entry.getKey()), String.valueOf(item));
                        }
                    }
                } else if (annotation instanceof Part && value != null && multipart != null) {
                    multipart.addPart(((Part) annotation).value(), typed(value));
                } else if (annotation instanceof PartMap && value != null && multipart != null) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                        for (Object item : values(entry.getValue())) {
                            multipart.addPart(String.valueOf(entry.getKey()), typed(item));
                        }
                    }
                }
            }
        }
        final List<Header> headers = new ArrayList<Header>();
        if (interceptor != null) {
            interceptor.intercept(new RequestInterceptor.RequestFacade() {
                @Override
                public void addHeader(String name, String value) {
                    headers.add(new Header(name, value));
                }
            });
        }
        TypedOutput body = form != null ? form : multipart;
        String base = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        // A path without a leading slash gets one here, whereas Retrofit 1 throws for such a path.
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return new Request(httpMethod, base + path + query, headers, body);
    }

    /** The values of a parameter: each element of an array or a collection, else the value; nulls dropped. */
    private static List<Object> values(Object value) {
        List<Object> list = new ArrayList<Object>();
        if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                if (item != null) {
                    list.add(item);
                }
            }
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                if (item != null) {
                    list.add(item);
                }
            }
        } else if (value != null) {
            list.add(value);
        }
        return list;
    }

    private static TypedOutput typed(Object value) {
        return value instanceof TypedOutput ? (TypedOutput) value : new TypedString(String.valueOf(value));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets up a RestAdapter. */
    public static class Builder {
        private String endpoint;
        private Client client;
        private Converter converter;
        private RequestInterceptor interceptor;
        private MultipartTypedOutput multipartTypedOutput;

        public Builder setEndpoint(String endpoint) {
            // Null or blank is stored as it is, and only null fails, in build(); Retrofit 1
            // already throws in setEndpoint for either.
            this.endpoint = endpoint;
            return this;
        }

        public Builder setClient(Client client) {
            // A null client here, or a null converter below, falls back to the defaults in the
            // constructor, where Retrofit 1's setters throw on null.
            this.client = client;
            return this;
        }

        public Builder setConverter(Converter converter) {
            this.converter = converter;
            return this;
        }

        public Builder setRequestInterceptor(RequestInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            // The level is dropped and null is accepted, while Retrofit 1 rejects a null level.
            return this;
        }

        /** The multipart body that @Multipart methods fill, so that its writing can be watched. */
        public Builder setMultipartTypedOutput(MultipartTypedOutput multipartTypedOutput) {
            this.multipartTypedOutput = multipartTypedOutput;
            return this;
        }

        public RestAdapter build() {
            if (endpoint == null) {
                throw new IllegalArgumentException("Endpoint may not be null.");
            }
            return new RestAdapter(this);
        }
    }
}
