/*
 * Plain mutable holder of an int type and text and image strings, each with a public getter and
 * setter. The type defaults to 0 and the strings to null until set.
 */
package com.dramelia.android.smartcommunity.server.models;

/**
 * MQTT 消息，由 fastjson 经 setter 解析
 */
public class TestModel {
    private int type;
    private String text;
    private String image;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
