/*
 * WebPageActivity subclass with a start helper that passes the "title" and "url" extras, the same
 * keys App uses when opening WebPageActivity.
 */
package com.dramelia.android.smartcommunity.ui;

import android.content.Context;
import android.content.Intent;

/**
 * 聊天室网页，与 WebPageActivity 相同的页面
 */
public class ChatWebPageActivity extends WebPageActivity {

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, ChatWebPageActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
