/*
 * Carries the signed-in user's id, set by CoreManager.getSelf from preferences.
 */
package com.sk.weichat.bean;

public class User {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
