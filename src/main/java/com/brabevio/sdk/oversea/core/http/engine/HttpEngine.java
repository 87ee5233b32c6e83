/*
 * Sends asynchronous HTTP through one shared OkHttpClient. PostRequest sends form fields and hands
 * the response to the callback's parser; UploadRequest sends fields plus one file as multipart and
 * reports upload progress. Both enqueue on OkHttp's worker threads and post every callback to the
 * main looper, so listeners may touch views. A request is configured with url, params and file
 * before execute, and each execute issues one call.
 */
package com.brabevio.sdk.oversea.core.http.engine;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.brabevio.sdk.oversea.core.http.engine.callback.ResultCallback;
import com.brabevio.sdk.oversea.core.http.engine.listener.RequestListener2;
import com.brabevio.sdk.oversea.core.http.engine.progress.Progress;
import com.brabevio.sdk.oversea.core.http.parser.ResponseParser;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class HttpEngine {

    /**
     * setClient replaces this client for calls made afterwards; calls already enqueued keep the
     * client they started with.
     */
    private static OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttpClient getClient() {
        return client;
    }

    public static synchronized void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static PostRequest newRequest() {
        return new PostRequest();
    }

    public static UploadRequest newUploadRequest() {
        return new UploadRequest();
    }

    /**
     * Every callback posts to the main looper, so results arrive on the UI thread in the order
     * they were posted.
     */
    private static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class PostRequest {
        private String url;
        private HashMap<String, String> params = new HashMap<String, String>();

        public PostRequest url(String url) {
            this.url = url;
            return this;
        }

        public PostRequest params(HashMap<String, String> params) {
            // The caller's map is stored as given, so changes made to it before execute are sent.
            this.params = params;
            return this;
        }

        public <T> void execute(final ResultCallback<T> callback) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            // url must be set before execute; the form holds every entry in params.
            Request request = new Request.Builder().url(url).post(body.build()).build();
            getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    ResponseParser<T> parser = callback.getParser();
                    try {
                        // Parsing runs on the worker thread, so the parser may block while reading
                        // the body. getCode is read right after, on the same thread.
                        final T result = parser.handleResponse(response);
                        final int code = parser.getCode();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(code, result);
                            }
                        });
                    } catch (final IOException e) {
                        // An IOException from parsing takes the same path as a network failure and
                        // is posted to onFailure on the main thread.
                        onFailure(call, e);
                    } finally {
                        // Closing in finally releases the connection once parsing ends, on both
                        // success and failure.
                        response.close();
                    }
                }
            });
        }
    }

    public static class UploadRequest {
        private String url;
        private HashMap<String, String> params = new HashMap<String, String>();
        private Pair<String, File> file;

        public UploadRequest url(String url) {
            this.url = url;
            return this;
        }

        public UploadRequest params(HashMap<String, String> params) {
            this.params = params;
            return this;
        }

        public UploadRequest file(Pair<String, File> file) {
            this.file = file;
            return this;
        }

        public void execute(final RequestListener2 listener) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
            // Guesses the MIME type from the file name. For example, "a.png" gives image/png,
            // while an unknown extension gives null and falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.second.getName());
            body.addFormDataPart(file.first, file.second.getName(),
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file.second));
            Request request = new Request.Builder().url(url)
                    .post(new ProgressRequestBody(body.build(), listener)).build();
            getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // the body is read here so that the listener can read it on the main thread
                        ResponseBody raw = response.body();
                        // bytes() reads the entire body into memory on the worker thread, so the
                        // copy stays readable after the close in finally.
                        final Response buffered = response.newBuilder()
                                .body(ResponseBody.create(raw.contentType(), raw.bytes())).build();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(buffered);
                            }
                        });
                    } catch (IOException e) {
                        onFailure(call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final RequestListener2 listener;

        ProgressRequestBody(RequestBody delegate, RequestListener2 listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The total is whatever the wrapped body reports as its length.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Counts only after the write succeeds, so bytes from a failed write are never
                    // reported.
                    super.write(source, byteCount);
                    written += byteCount;
                    // A new Progress is made for each chunk, so posted callbacks do not share
                    // state. For example, writes of 8000, 8000 and 4000 bytes on a 20000-byte body
                    // report 8000, 16000 and 20000.
                    final Progress progress = new Progress(written, total);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress);
                        }
                    });
                }
            });
            delegate.writeTo(counting);
            // The counting sink buffers; without this flush the last bytes would stay in it,
            // neither sent nor counted.
            counting.flush();
        }
    }
}
