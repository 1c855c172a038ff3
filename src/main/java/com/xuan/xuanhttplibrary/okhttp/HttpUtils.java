/*
 * All requests share one OkHttpClient. build keeps a reference to the builder rather than a
 * snapshot, so calling url or params after build changes what execute sends. execute adds the
 * params to the url's query and enqueues the call; the callback then runs on an okhttp thread,
 * which is why ListCallback reposts its results to the main looper.
 */
package com.xuan.xuanhttplibrary.okhttp;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * HttpUtils.request().url(..).params(..).build().execute(callback): a GET with the params as query,
 * sent by okhttp3 without blocking the caller.
 */
public class HttpUtils {
    /**
     * A single client, so every request shares its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static RequestBuilder request() {
        return new RequestBuilder();
    }

    public static class RequestBuilder {
        private String url;
        private Map<String, String> params;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }
    }

    public static class RequestCall {
        private final RequestBuilder builder;

        RequestCall(RequestBuilder builder) {
            this.builder = builder;
        }

        public void execute(Callback callback) {
            // HttpUrl.get throws IllegalArgumentException for a url that is not http or https, and
            // that exception reaches the caller of execute, not the callback.
            HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder();
            if (builder.params != null) {
                for (Map.Entry<String, String> param : builder.params.entrySet()) {
                    // addQueryParameter encodes each key and value and appends them after any
                    // query already in the url; with null params, only the url's own query is
                    // sent.
                    url.addQueryParameter(param.getKey(), param.getValue());
                }
            }
            // enqueue returns at once; onFailure or onResponse runs later on an okhttp worker
            // thread.
            CLIENT.newCall(new Request.Builder().url(url.build()).build()).enqueue(callback);
        }
    }
}
