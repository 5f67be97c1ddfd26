/*
 * Signs and wraps request payloads: sign hashes token, session key and IV into a 16-character
 * uppercase key, encrypt wraps DesUtil output as {"data": ...}, and decrypt reverses DesUtil with
 * the same key.
 */
package com.valvivio.gsdk.net;

import com.valvivio.gsdk.utils.DesUtil;

import org.json.JSONObject;

/**
 *处理请求加密/解密与签名处理公用类
 *
 */
public class CryptoUtil {

	/**
	 * 签名处理
     */
	public static String sign(String token,String key,String iv){
		String str = token + key + iv;
		return Md5Util.md5Short(str, "utf-8").toUpperCase();
	}

	/**
	 * 加密处理
     */
	public static JSONObject encrypt(String data,String key) {
		JSONObject reqObj = null;
		try {
			String result = DesUtil.encrypt(data,key);
			reqObj = new JSONObject();
			reqObj.put("data", result);
		}catch (Exception e){
			e.printStackTrace();
			reqObj = null;
		}
		return reqObj;
	}

	/**
	 * 解密处理
     */
	public static String decrypt(String data,String key) {
		return DesUtil.decrypt(data,key);
	}

}
