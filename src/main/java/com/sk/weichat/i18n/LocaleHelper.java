/*
 * Looks up a string resource by its name at run time through MyApplication's context, so
 * MyApplication.onCreate must have run before the first call.
 */
package com.sk.weichat.i18n;

import android.content.Context;

import com.sk.weichat.MyApplication;

public class LocaleHelper {
    /**
     * 当前语言下该名字的字符串资源，没有时返回名字本身
     */
    public static String getString(String key) {
        Context context = MyApplication.getInstance();
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }
}
