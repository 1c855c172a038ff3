/*
 * Carries the collected-emoji list address, which CoreManager.getConfig builds anew on each call.
 */
package com.sk.weichat;

public class AppConfig {
    public String collectionListUrl;
}
