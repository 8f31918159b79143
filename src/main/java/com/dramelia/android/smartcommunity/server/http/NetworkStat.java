/*
 * Counts, for each host and port, how many requests completed and how many threw, and offers a
 * query that reports when one endpoint keeps failing. As an OkHttp interceptor it wraps the rest
 * of the chain. A response of any status counts as a success, while an exception counts as a
 * failure, may send the user to the home screen, and is rethrown unchanged. Counters live in
 * static maps keyed by the hash of a "host:port" string, so every client that installs this
 * interceptor shares them until resetStat clears them.
 */
package com.dramelia.android.smartcommunity.server.http;

import android.content.Intent;

import com.dramelia.android.smartcommunity.common.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkStat implements Interceptor {
    private static Map<Integer, AtomicInteger> sSuccessCounter = Collections.synchronizedMap(new HashMap<Integer, AtomicInteger>());
    private static Map<Integer, AtomicInteger> sFailedCounter = Collections.synchronizedMap(new HashMap<Integer, AtomicInteger>());

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        Request request  = chain.request();
        HttpUrl httpUrl  = request.url();

        try {
            response = chain.proceed(request);
            increaseSuccess(getDomain(httpUrl));
        } catch (Exception e) {
            // Service host unreachable: send the user to the home screen
            if(e.getLocalizedMessage() != null && e.getLocalizedMessage().contains("java.net.ConnectException: Failed to connect to service.example")) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                App.getApplication().startActivity(intent);
            }

            increaseFailed(getDomain(httpUrl));

            throw e;
        }

        return response;
    }

    public static void resetStat() {
        sSuccessCounter.clear();
        sFailedCounter.clear();
    }

    public static boolean isNetworkErr() {
        // Iterates over a snapshot of the keys, so requests that add new hosts meanwhile do not
        // disturb the loop.
        Iterator<Integer> iterator = new ArrayList<>(sFailedCounter.keySet()).iterator();

        while (iterator != null && iterator.hasNext()) {
            int key  = iterator.next();
            int fail = sFailedCounter.get(key).get();
            int suss = 0;

            if (sSuccessCounter.containsKey(key)) {
                suss = sSuccessCounter.get(key).get();
            }

            // A host trips when it has more than 15 failures and more failures than successes: 16
            // failures against 10 successes returns true, while 16 against 20 does not. Its
            // failure count is then zeroed, so the same host is reported again only after it
            // passes both limits anew.
            if(fail > 15 && fail > suss) {
                sFailedCounter.get(key).getAndSet(0);
                return true;
            }
        }

        return false;
    }

    /**
     * Creates the counter at 1 the first time a domain is seen, and increments it after that.
     */
    private void increaseSuccess(String domain) {
        if(sSuccessCounter.containsKey(domain.hashCode())) {
            sSuccessCounter.get(domain.hashCode()).addAndGet(1);
        } else {
            sSuccessCounter.put(domain.hashCode(), new AtomicInteger(1));
        }
    }

    private void increaseFailed (String domain) {
        if(sFailedCounter.containsKey(domain.hashCode())) {
            sFailedCounter.get(domain.hashCode()).addAndGet(1);
        } else {
            sFailedCounter.put(domain.hashCode(), new AtomicInteger(1));
        }
    }

    /**
     * port() gives the scheme's default when the URL names none, so URLs with and without an
     * explicit default port share one key.
     */
    private String getDomain(HttpUrl httpUrl) {
        return String.format("%s:%s", httpUrl.host(), httpUrl.port());
    }
}
