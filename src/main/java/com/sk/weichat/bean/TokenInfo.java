/*
 * Carries the access token that CoreManager.getTokenInfo reads from preferences.
 */
package com.sk.weichat.bean;

public class TokenInfo {
    public String accessToken;
}
