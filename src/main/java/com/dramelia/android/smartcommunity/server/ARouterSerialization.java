/*
 * Gson-backed JSON serialization service for ARouter. Every conversion method first makes sure the
 * shared Gson exists and then delegates parsing or writing to it, so the service works even if
 * init was never called.
 */
package com.dramelia.android.smartcommunity.server;

import android.content.Context;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class ARouterSerialization implements SerializationService {

    Gson mGson;

    /**
     * Creates mGson on first use only; later calls reuse the same instance.
     */
    private void check(){
        if (mGson==null){
            mGson = new Gson();
        }
    }

    @Override
    public void init(Context context) {
        check();
    }

    @Override
    public <T> T json2Object(String text, Class<T> clazz) {
        check();
        return mGson.fromJson(text,clazz);
    }

    @Override
    public String object2Json(Object instance) {
        check();
        return mGson.toJson(instance);
    }

    @Override
    public <T> T parseObject(String input, Type clazz) {
        check();
        return mGson.fromJson(input,clazz);
    }
}
