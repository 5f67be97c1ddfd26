/*
 * Holds raw body bytes and the Content-Type that HttpClient.readResponse collects before parsing.
 */
package com.valvivio.gsdk.net;

public class HttpResponse{

    public byte[] data = null;                  //返回结果的二进制数组
    public String contentType = "";             //返回结果的数据类型：[application/json、application/xml、text、image/jpeg、image/png等]

}
