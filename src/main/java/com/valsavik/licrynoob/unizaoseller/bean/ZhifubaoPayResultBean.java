/*
 * Copies the resultStatus and result entries out of a raw string map at construction; a missing
 * key leaves that field null.
 */
package com.valsavik.licrynoob.unizaoseller.bean;

import java.util.Map;

/**
 * 支付宝 payV2 返回的结果（resultStatus、result）
 */
public class ZhifubaoPayResultBean {

    private String mResultStatus;
    private String mResult;

    public ZhifubaoPayResultBean(Map<String, String> rawResult) {
        mResultStatus = rawResult.get("resultStatus");
        mResult = rawResult.get("result");
    }

    public String getResultStatus() {
        return mResultStatus;
    }

    public String getResult() {
        return mResult;
    }
}
