/*
 * Turns OkHttp's two callbacks into a single onResult call that carries a parsed entity. The
 * entity type T is read at runtime from the subclass's generic superclass, so instances must come
 * from a subclass that fixes T, such as an anonymous class; Gson then parses the response body
 * into that type. Transport failures and unparsable bodies become an empty T built from "{}" with
 * code 999. The constructor flag decides whether onResult is posted to the UI thread through
 * Dispatcher or runs on OkHttp's callback thread.
 */
package com.dramelia.android.smartcommunity.server.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;
import com.dramelia.android.smartcommunity.ble.smallble.model.SmallBleBaseEntity;
import com.dramelia.android.smartcommunity.thread.Dispatcher;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class HttpCallback<T extends SmallBleBaseEntity> implements Callback {

    public static Gson gson = new GsonBuilder().create();
    private boolean mOnUIThread;

    public HttpCallback() {
        this.mOnUIThread = false;
    }

    public HttpCallback(boolean onUIThread) {
        this.mOnUIThread = onUIThread;
    }

    /**
     * A transport failure becomes code 999 with the exception message, in an empty T. Check the
     * code before using fields of T.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        T result = gson.fromJson("{}", getSuperclassTypeParameter(getClass()));
        result.setCode(999);
        if (e != null) {
            result.setMsg(e.getMessage());
        }
        if (mOnUIThread) {
            Dispatcher.runOnUiThread(() -> onResult(result));
        } else {
            onResult(result);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read in full here, on the OkHttp thread, before any hop to the UI thread.
        // The HTTP status is not checked, so an error response with a JSON body reaches onResult
        // as an ordinary result.
        String data = response.body().string();
        Type type = getSuperclassTypeParameter(getClass());
        // Gson returns null for an empty body, and a body that is not JSON is taken as none; the
        // branches below turn both into code 999.
        T parsed = null;
        try {
            parsed = gson.fromJson(data, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // Copied into an effectively final local so the lambda below can capture it.
        T result = parsed;
        if (mOnUIThread) {
            Dispatcher.runOnUiThread(() -> {
                if (result != null) {
                    onResult(result);
                } else {
                    T err = gson.fromJson("{}", type);
                    err.setMsg("返回数据错误");
                    err.setCode(999);
                    onResult(err);
                }
            });
        } else {
            if (result != null) {
                onResult(result);
            } else {
                T err = gson.fromJson("{}", type);
                err.setMsg("返回数据错误。");
                err.setCode(999);
                onResult(err);
            }
        }
    }

    /**
     * Takes the first type argument of the direct superclass: for class X extends
     * HttpCallback<Foo> it returns Foo. A raw subclass has a plain Class there and gets the
     * exception.
     */
    private static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public abstract void onResult(T result);
}
