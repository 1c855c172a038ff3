/*
 * A collected emoji, filled through its setters when ListCallback maps each element of the
 * server's data array onto this class. It is Serializable so a list of them can travel in the
 * "list" Intent extra that ManagerEmojiActivity reads.
 */
package com.sk.weichat.bean.collection;

import java.io.Serializable;

/**
 * 收藏的表情；type 7 是表情面板放在第一位的设置项
 */
public class Collectiion implements Serializable {
    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
