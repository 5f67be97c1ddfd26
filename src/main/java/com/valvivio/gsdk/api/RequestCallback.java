/*
 * Receives the outcome of an API request: a result, or an error code with detail.
 */
package com.valvivio.gsdk.api;

public interface RequestCallback {
    void onSuccess(ApiResult result);
    void onFail(int errCode, String errDetail);
}
