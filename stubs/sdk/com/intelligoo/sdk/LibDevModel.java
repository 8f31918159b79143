// Stand-in for the intelligoo BLE door SDK: no radio; every call returns 0 and answers code 0 on the main looper, cards are kept per device serial in memory.
package com.intelligoo.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Nothing goes over Bluetooth: devMac, devType and eKey are unused. Cards live in a static
 * in-memory map keyed by devSn, shared by all instances and lost when the process ends. Each set
 * keeps insertion order and drops duplicates, so writing [A, B, A] and then deleting [A] reads
 * back 1 card, [B].
 */
public class LibDevModel {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Set<String>> CARDS = new HashMap<>();

    public String devSn;
    public String devMac;
    public int devType;
    public String eKey;

    private static Set<String> cards(LibDevModel device) {
        return CARDS.computeIfAbsent(device.devSn, sn -> new LinkedHashSet<>());
    }

    private static int done(LibInterface.ManagerCallback callback) {
        HANDLER.post(() -> callback.onResult(0, new Bundle()));
        return 0;
    }

    public static int openDoor(Context context, LibDevModel device, LibInterface.ManagerCallback callback) {
        return done(callback);
    }

    public static synchronized int writeCard(Context context, LibDevModel device, List<String> cardList, LibInterface.ManagerCallback callback, boolean flag) {
        cards(device).addAll(cardList);
        return done(callback);
    }

    public static synchronized int deleteCard(Context context, LibDevModel device, List<String> cardList, LibInterface.ManagerCallback callback) {
        cards(device).removeAll(cardList);
        return done(callback);
    }

    public static synchronized int cleanCard(Context context, LibDevModel device, LibInterface.ManagerCallback callback) {
        cards(device).clear();
        return done(callback);
    }

    public static synchronized int getCardNumbersFromDevice(Context context, LibDevModel device, LibInterface.ReadCardCallback callback) {
        ArrayList<String> list = new ArrayList<>(cards(device));
        HANDLER.post(() -> callback.onResult(0, list.size(), list));
        return 0;
    }
}
