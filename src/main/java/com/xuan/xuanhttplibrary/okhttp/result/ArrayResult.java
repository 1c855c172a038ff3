/*
 * One list answer: the server's resultCode and resultMsg plus a data list of T, filled field by
 * field by ListCallback. Fields that are never set stay 0 or null, so data is null when the answer
 * carries no list.
 */
package com.xuan.xuanhttplibrary.okhttp.result;

import java.util.List;

public class ArrayResult<T> {
    private int resultCode;
    private String resultMsg;
    private List<T> data;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
