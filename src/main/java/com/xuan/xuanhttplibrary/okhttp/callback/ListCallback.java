/*
 * Reads the body on okhttp's thread and delivers either onResponse(result) or onError, once per
 * call and always on the main looper. Any failure reading or parsing the body, such as a non-JSON
 * answer, goes to onError just like a network failure. The HTTP status is not looked at: whether
 * the body parses is the only thing that decides.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Parses {"resultCode":..,"resultMsg":..,"data":[..]} into an ArrayResult and hands it,
 * or the failure, to the main thread.
 */
public abstract class ListCallback<T> implements Callback {
    /**
     * Posting through this Handler moves the abstract callbacks onto the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Class<T> clazz;

    public ListCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Runs on the main thread; getData is null when the body had no data array.
     */
    public abstract void onResponse(ArrayResult<T> result);

    public abstract void onError(Call call, Exception e);

    @Override
    public void onFailure(Call call, IOException e) {
        MAIN.post(() -> onError(call, e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        ArrayResult<T> result = new ArrayResult<>();
        try {
            // A body that is not JSON throws here and is reported through onError below.
            JSONObject body = JSON.parseObject(response.body().string());
            // getIntValue gives 0 when resultCode is absent, so such a body reads as code 0.
            result.setResultCode(body.getIntValue("resultCode"));
            result.setResultMsg(body.getString("resultMsg"));
            JSONArray data = body.getJSONArray("data");
            // fastjson maps each element onto clazz; a missing data key leaves data null, not an
            // empty list.
            result.setData(data == null ? null : data.toJavaList(clazz));
        } catch (Exception e) {
            MAIN.post(() -> onError(call, e));
            // Returning here keeps onResponse(result) from also being posted after an error.
            return;
        }
        MAIN.post(() -> onResponse(result));
    }
}
