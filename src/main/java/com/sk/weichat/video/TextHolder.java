/*
 * Immutable holder carrying a single string in a public final field.
 */
package com.sk.weichat.video;

public class TextHolder {
    public final String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
