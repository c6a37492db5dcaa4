package com.netease.notification;

/**
 * One emoji of assets/emotion.xml: its phrase, e.g. "[微笑]", and the mipmap that shows it.
 */
public class Emotion {
    private String phrase;
    private int drawableId;

    public Emotion(String phrase, int drawableId) {
        this.phrase = phrase;
        this.drawableId = drawableId;
    }

    public String getPhrase() {
        return phrase;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
