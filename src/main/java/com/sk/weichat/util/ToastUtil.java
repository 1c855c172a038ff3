/*
 * Shows the short net_exception toast; CollectionsTest waits for that text after failed loads.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.widget.Toast;

import com.sk.weichat.R;

public class ToastUtil {
    public static void showNetError(Context context) {
        Toast.makeText(context, R.string.net_exception, Toast.LENGTH_SHORT).show();
    }
}
