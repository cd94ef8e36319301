/*
 * Immutable outcome of one request. Code 0 carries the response body in resultStr; code 1 carries
 * the exception text.
 */
package com.bririnix.baselibrary.http.entity;

/**
 * 网络请求结果：errorCode 为 0 时 resultStr 是服务端返回的内容
 */
public class HttpResultEntity {

    private int errorCode;
    private String resultStr;

    public HttpResultEntity(int errorCode, String resultStr) {
        this.errorCode = errorCode;
        this.resultStr = resultStr;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getResultStr() {
        return resultStr;
    }
}
