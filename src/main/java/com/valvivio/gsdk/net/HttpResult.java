/*
 * Holds the outcome built by HttpClient.parseResponse: code is the server's "c", 0 for text
 * bodies, or a local 400003–400005 failure code, with the payload in jsonData or stringData.
 */
package com.valvivio.gsdk.net;

import org.json.JSONObject;

public class HttpResult{
    public int code = 0;                        // 错误码
    public JSONObject jsonData = null;          // 返回JSON数据
    public String stringData = null;            // 返回string数据
    public String message = null;               // 错误信息

    public HttpResult(int code, String message, JSONObject jsonData, String stringData){
        this.code = code;
        this.message = message;
        this.stringData = stringData;
        this.jsonData = jsonData;
    }
}
