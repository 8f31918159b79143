/*
 * Wraps one shared OkHttp client in static helpers for blocking GET and POST calls and for queued
 * asynchronous calls. Every blocking helper ends in post or one of the two getResponseBody
 * overloads. Those refuse to run on the UI thread and then execute the call through client(). The
 * GET-side helpers read that body as a string, JSON, bytes, file or bitmap and turn IOException or
 * parse failures into null, false or an empty wrapper, while the POST helpers let IOException
 * through. The asynchronous helpers build a Request and enqueue it with the caller's Callback, so
 * results arrive on OkHttp's worker threads. Every request passes through the URL-rewriting
 * interceptor and then NetworkStat.
 */
package com.dramelia.android.smartcommunity.server.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dramelia.android.smartcommunity.server.http.callbacks.FileuploadProgressListener;
import com.dramelia.android.smartcommunity.server.http.model.BitmapWrapper;
import com.dramelia.android.smartcommunity.server.http.model.HttpRequestOnMainThreadError;
import com.dramelia.android.smartcommunity.server.http.model.OnProgressChangeListener;
import com.dramelia.android.smartcommunity.server.http.model.PostRequestBody;
import com.dramelia.android.smartcommunity.server.http.utils.ResponseUtil;
import com.dramelia.android.smartcommunity.thread.Dispatcher;
import com.solvirio.server.ServerOrigin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class Http {
    /**
     * 默认超时 毫秒
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 10000;
    /**
     * 读取内容时的超时 毫秒
     */
    public static final int DEFAULT_READ_TIMEOUT = 20000;
    /**
     * 写内容时的超时 毫秒
     */
    public static final int DEFAULT_WRITE_TIMEOUT = 20000;

    /**
     * Content type that postJson sends with its body.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built on first use by client() and then reused by every request in this class, so all
     * callers share one connection pool and one set of timeouts.
     */
    private static OkHttpClient sClient;
    private static String sClassName;

    /**
     * Returns the shared client, building it under a lock the first time; the inner null check
     * stops a thread that waited on the lock from building a second client. Interceptors run in
     * the order added, so NetworkStat counts requests by the URL that ServerOrigin.apply produced,
     * not by the URL the caller passed.
     */
    public static OkHttpClient client() {
        if (sClient == null) {
            synchronized (Http.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient.Builder()
                            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                                    .url(ServerOrigin.apply(chain.request().url().toString())).build()))
                            .addInterceptor(new NetworkStat())
                            .connectTimeout(DEFAULT_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                            .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                            .build();
                }
            }
        }

        return sClient;
    }

    /**
     * Blocking GET; returns null on IOException. The caller owns the returned body and should
     * close it to release the connection.
     */
    public static ResponseBody get(String url) {
        try {
            return getResponseBody(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ResponseBody get(String url, Headers headers) {
        try {
            return getResponseBody(url, headers);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole body as text; string() also closes the body. Returns null on IOException.
     */
    public static String getString(String url) {
        try {
            return getResponseBody(url).string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getString(String url, Headers headers) {
        try {
            return getResponseBody(url, headers).string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null when the request fails or the text is not a JSON object, so callers cannot tell those
     * two cases apart.
     */
    public static JSONObject getJson(String url) {
        String content = getString(url);
        if (content == null) {
            return null;
        }
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getJson(String url, Headers headers) {
        String content = getString(url, headers);
        if (content == null) {
            return null;
        }
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * bytes() loads the whole body into memory and closes it.
     */
    public static byte[] getBytes(String url) {
        try {
            return getResponseBody(url).bytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean getFile(String url, String desFile) {
        return getFile(url, desFile, null);
    }

    /**
     * Streams the body into desFile through ResponseUtil, passing the listener along (null from
     * the two-argument overload); false when the request itself throws IOException.
     */
    public static boolean getFile(String url, String desFile, OnProgressChangeListener progressChangeListener) {
        try {
            return ResponseUtil.streamToFile(desFile, getResponseBody(url), progressChangeListener);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 阻塞加载bitmap
     *
     * @param url
     * @return
     */
    public static Bitmap getBitmap(String url) {
        Bitmap bitmap = null;

        // try-with-resources closes the body once decoding ends. OutOfMemoryError from a large
        // image is caught too, so the method yields null instead of failing the thread; a stream
        // that BitmapFactory cannot decode also gives null.
        try (ResponseBody responseBody = getResponseBody(url)) {
            bitmap = BitmapFactory.decodeStream(responseBody.byteStream());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ome) {
            ome.printStackTrace();
        }

        return bitmap;
    }

    public static BitmapWrapper getBitmapWrapper(String url) {
        BitmapWrapper bitmapWrapper = new BitmapWrapper();

        try (ResponseBody responseBody = getResponseBody(url)) {
            // The size the server declared, or -1 when the response carries no length.
            bitmapWrapper.bytes = responseBody.contentLength();
            bitmapWrapper.bitmap = BitmapFactory.decodeStream(responseBody.byteStream());
        } catch (IOException e) {
            e.printStackTrace();
            // On failure bitmap is null and bytes is 0, so callers test bitmap rather than catch
            // anything.
            bitmapWrapper.bitmap = null;
            bitmapWrapper.bytes = 0;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmapWrapper.bitmap = null;
            bitmapWrapper.bytes = 0;
        }

        return bitmapWrapper;
    }

    /**
     * 发送文件 异步
     *
     * @param url      请求url
     * @param type     数据类型，比如：text/xml; charset=utf-8
     * @param file     需要发送的文件
     * @param callback
     */
    public static void postFileAsync(String url, String type, File file, Callback callback) {

        // A File body reports the file's length as its content length and is read only when OkHttp
        // writes the request.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse(type), file))
                .build();
        client().newCall(request).enqueue(callback);
    }

    /**
     * Same as postFileAsync, but upload progress is reported to progressListener from the thread
     * that writes the body.
     */
    public static void postFileAsyncWithProgress(final String url, final String postType, final File file, Callback callback, FileuploadProgressListener progressListener) {
        Request request = new Request.Builder()
                .url(url)
                .post(createProgressRequestBody(MediaType.parse(postType), file, progressListener))
                .build();

        client().newCall(request).enqueue(callback);
    }

    private static RequestBody createProgressRequestBody(final MediaType contentType, final File file, final FileuploadProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // Starts at the file length and counts down by each chunk written.
                    Long remaining = contentLength();
                    // Each read moves up to 2048 bytes into buf, and write drains them to the
                    // sink. Arguments are evaluated left to right, so remaining is decremented
                    // before the done flag compares it with zero. For a 5000-byte file read as
                    // 2048, 2048 and 904 bytes, the listener gets remaining 2952, 904 and 0, with
                    // done true only on the last call.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        //内部回调监听写入进度
                        listener.onProgress(contentLength(), remaining -= readCount, remaining == 0);
                    }
                } catch (Exception e) {
                    // Logged and rethrown so the call still fails instead of sending a truncated
                    // body.
                    e.printStackTrace();
                    throw e;
                } finally {
                    // Closing in finally releases the file handle whether the upload finished or
                    // failed.
                    if (source != null) {
                        source.close();
                    }
                }
            }
        };
    }

    /**
     * 直接将Stream发送给服务端，效率高，异步回调。
     */
    public static void postInputStreamAsync(String url, String mediaType, InputStream inputStream, Callback callback) {
        MediaType type = MediaType.parse(mediaType);
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() throws IOException {
                // available() is only the number of bytes readable without blocking, not the
                // stream's size, so the length stays unknown (-1) and the body is sent chunked.
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try {
                    // The whole stream is copied to the sink and then closed in finally, so this
                    // body can be written only once.
                    Source source = Okio.source(inputStream);
                    sink.writeAll(source);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }
        };


        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client().newCall(request).enqueue(callback);
    }

    /**
     * 发送string内容 同步，此方法返回ResponseBody, 如果想要获取具体数据，请用responseBody.string()
     *
     * @param url     请求url
     * @param type    type of postString, the value of it would be such as "text/plain; charset=utf-8"
     * @param content post string
     */
    public static ResponseBody postString(String url, String type, String content) throws IOException {
        // Encodes content with the charset named in type, or UTF-8 when type names none.
        return post(url, RequestBody.create(MediaType.parse(type), content));
    }


    /**
     * 发送文件，同步，此方法返回ResponseBody, 如果想要获取具体数据，请用responseBody.string()
     *
     * @param url
     * @param type 数据类型，比如：text/xml; charset=utf-8
     * @param file 需要发送的文件
     * @return
     * @throws IOException
     */
    public static ResponseBody postFile(String url, String type, File file) throws IOException {
        return postFile(url, type, file, null);
    }

    public static ResponseBody postFile(String url, String type, File file, OnProgressChangeListener listener) throws IOException {
        // PostRequestBody takes the file, type and listener; a null listener comes from the
        // three-argument overload.
        return post(url, new PostRequestBody(file, type, listener));
    }

    /**
     * 发送json数据 同步
     *
     * @param url  请求url
     * @param json Json String
     * @throws IOException
     */
    public static JSONObject postJson(String url, String json) throws IOException {
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, json);

        try {
            // IOException from the call propagates; only a body that is not a JSON object gives
            // null.
            return new JSONObject(post(url, requestBody).string());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void getAsync(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        client().newCall(request).enqueue(callback);
    }

    /**
     * headers() replaces all request headers with the given set.
     */
    public static void getAsync(String url, Headers headers, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .build();
        client().newCall(request).enqueue(callback);
    }

    /**
     * Every blocking POST funnels through here. execute() throws IOException only for transport
     * failures; an HTTP error status still returns its body, and the status code is not passed
     * back.
     */
    public static ResponseBody post(String url, RequestBody body) throws IOException {
        checkOnUiThread();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        return client().newCall(request).execute().body();
    }

    /**
     * Core of the blocking GETs. The UI-thread check comes first, so no request is built or sent
     * on the main thread.
     */
    public static ResponseBody getResponseBody(String url) throws IOException {
        checkOnUiThread();

        Request request = new Request.Builder().url(url).build();
        return client().newCall(request).execute().body();
    }

    public static ResponseBody getResponseBody(String url, Headers headers) throws IOException {
        checkOnUiThread();

        Request request = new Request.Builder().url(url).headers(headers).build();
        return client().newCall(request).execute().body();
    }

    private static String getClassName() {
        if (TextUtils.isEmpty(sClassName)) {
            sClassName = Http.class.getSimpleName();
        }

        return sClassName;
    }

    /**
     * Throws HttpRequestOnMainThreadError when Dispatcher reports the UI thread, because a
     * blocking call there would stall the interface.
     */
    private static void checkOnUiThread() {
        if (Dispatcher.isOnUiThread()) {
            throw new HttpRequestOnMainThreadError("Sync-Http Call MUST NOT On UI Thread!!");
        }
    }
}
