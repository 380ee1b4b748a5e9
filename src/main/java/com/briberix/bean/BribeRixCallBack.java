/*
 * Base callback for one server request: subclasses must implement onFinish, while the start,
 * success, failure and progress hooks default to doing nothing.
 */
package com.briberix.bean;

/**
 * 处理一个camfi server请求的返回结果的公共类
 */
public abstract class BribeRixCallBack {
    public abstract void onFinish();

    public void onStart() {

    }

    public void onSuccess(byte[] responseBody) {

    }

    public void onFailure(int statusCode, byte[] responseBody) {

    }

    public void onFailure(Throwable error) {

    }

    public void onProgress(int written, int totalSize) {

    }

}
