/*
 * Sends SDK API requests and parses their replies through one shared instance that holds the
 * session key and IV. request builds the full URL from the debug or production base, adds device
 * and SDK headers, optionally encrypts the body, and calls openConnection, which connects and
 * writes any POST body. The caller then passes the returned connection to parseResponse.
 * parseResponse reads the bytes through readResponse and turns them into an HttpResult by content
 * type, decrypting when asked. setSession must run before any encrypted request or encrypted
 * parse, because both derive their key from desKey and desIv.
 */
package com.valvivio.gsdk.net;

import android.util.Log;

import com.valvivio.gsdk.DeviceInfo;
import com.valvivio.gsdk.GameSdk;
import com.valvivio.gsdk.api.SessionManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求管理类
 *
 */
public class HttpClient {
    /**
     * Every caller shares this instance, so setSession changes the key and IV for all later
     * requests and decryptions.
     */
    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Stays empty until setSession runs; request refuses to encrypt while either value is empty.
     */
    private String desKey = "";/*会话串的前8位*/
    private String desIv = "";/*会话串的第9至16位*/

    private HttpClient() {
    }

    public void setSession(String session){
        // The session must be at least 16 characters or substring throws; e.g.
        // "ABCDEFGH12345678xyz" gives key "ABCDEFGH" and IV "12345678", and the rest is ignored.
        desKey = session.substring(0, 8);
        desIv = session.substring(8, 16);
    }

    /**
     * Returns a connected connection with the body already sent, but reads nothing; any exception
     * prints and returns null. Only the connect timeout is set (3000 ms); the read timeout keeps
     * the library default.
     */
    public HttpURLConnection openConnection(String url, HttpMethod method, byte[] dataContent, Map<String, String> headers) {
        try {
            URL connect = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) connect.openConnection();
            urlConn.setConnectTimeout(3000);

            if (method == HttpMethod.HTTP_METHOD_POST) {
                urlConn.setDoInput(true);
                urlConn.setRequestMethod("POST");
                urlConn.setDoOutput(true);
                // Chunk length 0 lets HttpURLConnection choose its default chunk size, so the body
                // streams out without being held whole and no Content-Length is needed.
                urlConn.setChunkedStreamingMode(0);//不使用缓冲区
            }
            else {
                urlConn.setRequestMethod("GET");
            }

            // 设置缓存
            urlConn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String headerName = entry.getKey();
                    String headerValue = entry.getValue();
                    urlConn.setRequestProperty(headerName, headerValue);

                }
            }

            // Set after the caller's headers so it replaces any same-named value they passed.
            urlConn.setRequestProperty("Content-type", "application/json");

            // All request properties must be set before this call, because HttpURLConnection
            // rejects setRequestProperty once connected.
            urlConn.connect();

            /* HTTP_METHOD_GET时，不需要以下步骤 */
            if(method == HttpMethod.HTTP_METHOD_POST && dataContent !=null) {
                //将二进制内容输出
                 BufferedOutputStream output = new BufferedOutputStream (urlConn.getOutputStream());
                 // Only POST writes a body; a GET ignores dataContent even when it is non-null.
                 output.write(dataContent,0,dataContent.length);
                 output.flush();
                 output.close();
            }
            return  urlConn;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取网络返回数据
     */
    private HttpResponse readResponse(HttpURLConnection urlConn) {

        HttpResponse response = null;
        try {
            int responseCode = urlConn.getResponseCode();
            // For 4xx/5xx statuses HttpURLConnection.getInputStream throws, so this method returns
            // null and parseResponse reports 400005.
            InputStream inStream = urlConn.getInputStream();
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            response = new HttpResponse();
            // A missing Content-Type becomes "" so the string checks in parseResponse never see
            // null; an empty type falls through to the 400004 branch.
            response.contentType = urlConn.getContentType() != null ? urlConn.getContentType() : "";
            if (inStream != null) {
                // Copies 1024 bytes at a time until read returns -1 at end of stream.
                while ((count = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, count);
                }
                outStream.flush();
                response.data = outStream.toByteArray();
                outStream.close();
            }
            return response;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the three-argument form with privatization set to false.
     */
    public HttpResult parseResponse(HttpURLConnection urlConn, boolean encrypt) {
        return parseResponse(urlConn,encrypt,false);
    }

    /*
     * 解析网络返回数据
     * urlConn:网络连接对象
     * encrypt:是否需要解密
     * */
    public HttpResult parseResponse(HttpURLConnection urlConn, boolean encrypt,boolean privatization) {

        // Result codes: 400005 for no or empty body, 400004 for an unsupported type, 400003 for a
        // JSON or decryption failure, otherwise 0 for text or the server's "c".
        HttpResponse response = readResponse(urlConn);
        if(response!=null && response.data!=null && response.data.length>0){
            // Decodes with the platform default charset.
            String strResult = new String(response.data);
            // Any type containing "text" (e.g. "text/plain") returns the raw body with code 0.
            // This case-sensitive check runs before the JSON check, which lowercases the type
            // first.
            if (response.contentType.indexOf("text")!=-1){
                return new HttpResult(0, null, null, strResult);
            } else  if (response.contentType.toLowerCase().startsWith("application/json")){
                if (encrypt)
                {
					try {
						JSONObject obj = new JSONObject(strResult);
						String data = obj.getString("data");
						// The key is derived the same way request derives it, so the token and
						// session must match the ones in use when the request was sent.
						String key = CryptoUtil.sign(GameSdk.getToken(), desKey, desIv);
						data = CryptoUtil.decrypt(data, key);
						JSONObject jsonObject = new JSONObject(data);

						// optInt and optString fall back to 0 and "" when fields are missing,
						// whereas the unencrypted branch uses getInt and getString and drops to
						// 400003.
						int code = jsonObject.optInt("c");
						String message = jsonObject.optString("m");
						JSONObject dataContect = jsonObject.optJSONObject("d");
						String result1 = null;
						if (dataContect != null) {
							return new HttpResult(code, message, dataContect, result1);
						} else {
							// A "d" that is not an object, such as a number, string or array, goes
							// to stringData as text; e.g. "d":5 gives stringData "5".
							Object oDataContent = jsonObject.opt("d");
							if (oDataContent != null) {
								result1 = oDataContent.toString();
							}
							return new HttpResult(code, message, null, result1);
						}
					}catch (Exception ex){
						ex.printStackTrace();
						Log.e("LWSDK","Error: " + ex.getLocalizedMessage());
						Log.e("LWSDK",strResult);
						return new HttpResult(400003, "JSON解析异常", null, null);
					}
                }else {
					try {
						JSONObject jsonObject = new JSONObject(strResult);
						// Unencrypted replies must carry both "c" and "m"; a "d" that is not an
						// object is dropped.
						int code = jsonObject.getInt("c");
						String message = jsonObject.getString("m");
						JSONObject dataContect = jsonObject.optJSONObject("d");
						return new HttpResult(code, message, dataContect, null);
					}catch (Exception ex){
						ex.printStackTrace();
						Log.e("LWSDK","Error: " + ex.getLocalizedMessage());
						Log.e("LWSDK",strResult);
						return new HttpResult(400003, "JSON解析异常", null, null);
					}
                }
            }else {
                return new HttpResult(400004, "不支持的ContentType: " + response.contentType, null, null);
            }
        }else {
            return new HttpResult(400005, "请求返回数据异常", null, null);
        }
    }

    /**
     * 构造统一的GET/POST网络请求体（包括连接、发起请求等步骤）
     * @param url           请求地址
     * @param postData      请求参数内容
     * @param method        请求方式GET/POST
     * @param isEncrypt     参数是否需要加密
     * @return          网络连接对象HttpURLConnection
     */
    public HttpURLConnection request(String url, String postData, HttpMethod method, boolean isEncrypt) {
        // Returns null without connecting, so callers must null-check before parseResponse.
        if(url == null || url.isEmpty()){
            Log.e("LWSDK","Request url为空");
            return null;
        }
        String sendUrl = "";
        // url is a path appended to the base URL chosen by the debug flag.
        if (SessionManager.isDebug()) {
            sendUrl = SessionManager.getDebugServerUrl() + url;
        } else {
            sendUrl = SessionManager.getServerUrl() + url;
        }
        byte[] dataContent = null;
        Map<String, String> headers = new HashMap<>();

        // 设备信息
        headers.put("platform", DeviceInfo.getPlatform());
        headers.put("model", DeviceInfo.getModel());
        headers.put("brand", DeviceInfo.getBrand());
        headers.put("language", DeviceInfo.getCountryCode());

        // SDK相关信息
        headers.put("chn", GameSdk.getToken());
        headers.put("pixel-ratio", DeviceInfo.getDensityDpi());
        headers.put("screen-width", DeviceInfo.getWidthPx());
        headers.put("screen-height", DeviceInfo.getHeightPx());
        headers.put("window-width", DeviceInfo.getScreenWidth());
        headers.put("window-height", DeviceInfo.getScreenHeight());
        headers.put("os-ver", DeviceInfo.getOsVersion());
        headers.put("gsdk-ver", GameSdk.getSdkVersion());
        headers.put("network", DeviceInfo.getNetworkType());
        headers.put("app-ver", DeviceInfo.getVersionName());
        boolean bLogined = GameSdk.isLoggedIn();
        // The "debug" header carries login state: "1" when logged in, otherwise "0".
        headers.put("debug", bLogined?"1":"0");
        headers.put("app-env", DeviceInfo.getOsType());
        headers.put("channel-class", DeviceInfo.getChannel());
        headers.put("channel-entry", DeviceInfo.getExtraInfo());
        headers.put("gsdk-name", "android_topon");
        headers.put("ev", "2");

        headers.put("dk", desKey);
        headers.put("dv", desIv);

        if (isEncrypt) {
            // Without setSession the request is abandoned and null is returned before any
            // connection is made.
            if (desKey==null || desKey.isEmpty() || desIv==null || desIv.isEmpty()){
                Log.e("LWSDK","(Encrypt) DesrgbKey or DesrgbIV is IsNullOrEmpty,please check session" );
                return null;
            }
            String key = CryptoUtil.sign(GameSdk.getToken(), desKey, desIv);
            // Replaces the plaintext with {"data": "<cipher>"} serialized as text.
            postData = CryptoUtil.encrypt(postData, key).toString();
        }

        if(postData!= null){
            // Default-charset bytes; a null postData sends no body.
            dataContent = postData.getBytes();
        }
        // The caller should pass this connection to parseResponse with the same encrypt flag so
        // the reply is decrypted with the same key.
        return openConnection(sendUrl, method, dataContent, headers);
    }

}
