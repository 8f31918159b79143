/*
 * Reads a static JSON file over GET that tells the app whether to show the game entry. onSuccess
 * parses the raw response string with Gson into GameStatusInfo and passes it to the listener given
 * at construction.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.google.gson.Gson;
import com.dramelia.android.smartcommunity.server.ServerApi;
import com.solvirio.server.HttpCallback;

public class GetGameStatusApi extends ServerApi {
    public static final int request_code = 30115;
    private OnSuccessListener mOnSuccessListener;

    public interface OnSuccessListener{
        void onSuccess(GameStatusInfo gameStatusInfo);
    }

    public GetGameStatusApi(HttpCallback callback,OnSuccessListener onSuccessListener) {
        super(callback, "http://game.example/appGame/appGameStatusJson.json", request_code);
        mOnSuccessListener=onSuccessListener;
    }

    @Override
    public void toServer() {
        get();
    }

    @Override
    public void onSuccess(String string) {
        // Without a listener the response is neither parsed nor delivered.
        if (mOnSuccessListener != null) {
            Gson gson = new Gson();
            GameStatusInfo gameStatusInfo = gson.fromJson(string, GameStatusInfo.class);
                mOnSuccessListener.onSuccess(gameStatusInfo);

        }
    }

    // 是否显示游戏
    public static class GameStatusInfo{
        /**
         * Gson fills this from the isShowGame JSON field, and it stays false when the field is
         * absent.
         */
        public boolean isShowGame;

    }
}
