/*
 * Receives each request's outcome, success or failure, as one HttpResultEntity.
 */
package com.bririnix.baselibrary.http;

import com.bririnix.baselibrary.http.entity.HttpResultEntity;

/**
 * 网络请求结果回调
 */
public interface IHttpResult {
    void noticeResult(HttpResultEntity entity);
}
