package com.renmebex.pushlib.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message as a receiver builds it: the channel, the raw extra string, extra key/values and the data map.
 */
public class Message {
    private Target target;
    private String extra;
    private Map<String, String> extraMap = new HashMap<>();
    private Map<String, String> data;

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Map<String, String> getExtraMap() {
        return extraMap;
    }

    public void setExtraMapValue(String key, String value) {
        extraMap.put(key, value);
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
