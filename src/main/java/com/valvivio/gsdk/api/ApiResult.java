/*
 * Carries a request's code, message and JSON body, plus an error detail that only the
 * four-argument constructor sets.
 */
package com.valvivio.gsdk.api;

import org.json.JSONObject;

public class ApiResult {
    public int code = 0;
    public JSONObject body = null;
    public String message = null;
    public String errorDetail = null;

    public ApiResult(int code, String message, JSONObject body, String errorDetail) {
        this.code = code;
        this.body = body;
        this.message = message;
        this.errorDetail = errorDetail;
    }

    /**
     * Leaves errorDetail at its null default.
     */
    public ApiResult(int code, String message, JSONObject body) {
        this.code = code;
        this.body = body;
        this.message = message;
    }
}
