/*
 * Builds a new User, TokenInfo or AppConfig on every call from the default SharedPreferences, so a
 * value written there takes effect on the next call. CollectionsTest relies on this by writing
 * these keys before it starts the activity. All three lookups go through setting, which falls back
 * to a string resource.
 */
package com.sk.weichat.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sk.weichat.AppConfig;
import com.sk.weichat.R;
import com.sk.weichat.bean.TokenInfo;
import com.sk.weichat.bean.User;

/**
 * Stand-in for the sign-in service: the signed-in user, the token and the chat server's address
 * are settings in the app's preferences, with defaults in res/values.
 */
public class CoreManager {
    /**
     * Preference keys; tests write these same keys to point the app at a local server, user and
     * token.
     */
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_SERVER_ADDRESS = "server_address";

    private static String setting(Context context, String key, int defaultRes) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key returns the resource default; any stored value, even an empty string, is
        // used instead of it.
        return preferences.getString(key, context.getString(defaultRes));
    }

    public static TokenInfo getTokenInfo(Context context) {
        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.accessToken = setting(context, KEY_ACCESS_TOKEN, R.string.default_access_token);
        return tokenInfo;
    }

    public static User getSelf(Context context) {
        User user = new User();
        user.setUserId(setting(context, KEY_USER_ID, R.string.default_user_id));
        return user;
    }

    public static AppConfig getConfig(Context context) {
        AppConfig config = new AppConfig();
        // The path is appended with no separator, so the stored address must end in a slash, as
        // the one CollectionsTest builds does, for user/emoji/list to follow it as a path.
        config.collectionListUrl = setting(context, KEY_SERVER_ADDRESS, R.string.default_server_address) + "user/emoji/list";
        return config;
    }
}
