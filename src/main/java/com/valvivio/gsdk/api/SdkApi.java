/*
 * Wraps the game backend's HTTP endpoints as static calls that build a JSON body, send it through
 * the shared HttpClient on a background executor, and hand the parsed result to a RequestCallback
 * on the current activity's UI thread. Most bodies carry a seconds timestamp under t and the token
 * held by SessionManager, and a server code of 0 counts as success. initSession is the entry
 * point: it either logs in from device identifiers or revalidates a stored token through
 * checkSession, which itself falls back to login when the server rejects the token or reports a
 * non-positive ttl. Login stores the returned token and session in SessionManager and HttpClient,
 * and the other requests read that token. Stage, guide and timing reports are packed into
 * CachedConfig objects and funneled through reportEvents to the stat event endpoint.
 */
package com.valvivio.gsdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.valvivio.gsdk.AdStatusCache;
import com.valvivio.gsdk.DeviceInfo;
import com.valvivio.gsdk.GameSdk;
import com.valvivio.gsdk.net.HttpClient;
import com.valvivio.gsdk.net.HttpMethod;
import com.valvivio.gsdk.net.HttpResult;
import com.valvivio.gsdk.utils.AsyncExecutor;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkApi {

    /**
     * Routes passed to HttpClient.request; each one is used by exactly one method below, except
     * statEventPath, which both reportEvents and reportModuleEvents post to.
     */
    private static String loginPath = "/api/auth/client/login_v2";
    private static String checkSessionPath = "/api/auth/check_session/v2";
    private static String assetUpdatePath = "/api/user/asset/update";
    private static String statEventPath = "/api/stat/event";
    private static String appUpdatePath = "/api/update/check_apk_update";
    private static String verifyPath = "/api/client/verify";
    private static String timestampPath = "/api/timestamp";
    private static String reportResultPath = "/api/effect/report_result";
    private static String reportApplyResultPath = "/api/effect/report_apply_result";
    private static String realNameVerifyPath = "/api/anti_addiction/real_name_verify";
    private static String checkOnlineTimePath = "/api/anti_addiction/check_online_time";

    /**
     * Holds skip_ad from the last successful initSession response; it is 0 before that and
     * whenever the field is absent, and it is written on the UI thread inside initSession.
     */
    private static int skipAd = 0;
    public static int getSkipAd() {
        return skipAd;
    }

    /**
     * Posts the player's real name and ID number with timestamp and token, encrypted, to the
     * real-name endpoint; code 0 reaches onSuccess with the response JSON as body, any other code
     * reaches onFail with the server's code and message.
     */
    public static void verifyRealName(String realName, String idNum, RequestCallback callback) {
        AsyncExecutor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                // Seconds since the epoch cast to int, e.g. 1712345678901 ms becomes 1712345678.
                body.put("t", (int) (System.currentTimeMillis() / 1000));
                body.put("token", SessionManager.getToken());
                body.put("real_name", realName);
                body.put("id_num", idNum);

                // Encryption is requested with true here and the same true flag is passed to
                // parseResponse on the next line, keeping sending and parsing in step.
                HttpURLConnection connection = HttpClient.getInstance().request(realNameVerifyPath, body.toString(), HttpMethod.HTTP_METHOD_POST, true);
                HttpResult result = HttpClient.getInstance().parseResponse(connection, true);

                // GameSdk.getActivity() must return a live activity when the reply arrives, since
                // the callback is posted to its UI thread.
                Activity activity = GameSdk.getActivity();
                activity.runOnUiThread(() -> {
                    if (result.code == 0) {
                        ApiResult apiResult = new ApiResult(result.code, result.message, result.jsonData);
                        callback.onSuccess(apiResult);
                    } else {
                        callback.onFail(result.code, result.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from building the body, sending or parsing lands here as code 99,
                // and this onFail runs on the executor thread, not the UI thread.
                callback.onFail(99, "未知错误");
            }
        });
    }

    /**
     * Establishes the player's session off the UI thread, then applies the server's flags on the
     * UI thread. Without a stored session or token it logs in from scratch; otherwise it restores
     * the session and validates the token, and checkSession logs in again itself if the token is
     * refused.
     */
    public static void initSession(RequestCallback requestCallback) {
        AsyncExecutor.execute(() -> {
            String session = SessionManager.getSession();
            String token = SessionManager.getToken();
            ApiResult apiResult;
            if(session == null || session.isEmpty() || token == null || token.isEmpty()) {
                apiResult = login();
            } else {
                // The stored session is set on HttpClient before checkSession so the encrypted
                // check request uses it, as login does with its fresh key.
                HttpClient.getInstance().setSession(session);
                apiResult = checkSession(token);
            }

            Activity activity = GameSdk.getActivity();
            activity.runOnUiThread(() -> {
                // Every result, success or failure, is handed to AdStatusCache before its code is
                // inspected.
                AdStatusCache.cacheResult(apiResult);
                int code = apiResult.code;
                if(code == 0) {
                    // optString yields an empty string for a missing field, so a body without
                    // real_name_status skips the real-name prompt; body is non-null on code 0
                    // because both login and checkSession return their response JSON with that
                    // code.
                    String realNameStatus = apiResult.body.optString("real_name_status");
                    int antiAddictionStatus = apiResult.body.optInt("anti_addiction_status");

                    // A fresh random 32-character hex string is made on every session start, a
                    // UUID with its four dashes removed.
                    String userToken = UUID.randomUUID().toString().replace("-","");
                    GameSdk.setUserToken(userToken);
                    // 防沉迷
                    if(realNameStatus.equals("NOT_VERIFY") && antiAddictionStatus == 1) {
                        // The real-name prompt appears only when real_name_status is NOT_VERIFY
                        // and anti_addiction_status is 1; on that path no OPEN action is sent and
                        // no heartbeat is started here.
                        GameSdk.showRealName();
                    } else {
                        // Otherwise an OPEN action is sent, and the server's should_stop_playing
                        // flag then decides between blocking the player and starting the
                        // heartbeat.
                        GameSdk.sendAction("OPEN", new RequestCallback() {
                            @Override
                            public void onSuccess(ApiResult apiResult) {
                                int shouldStop = apiResult.body.optInt("should_stop_playing", 0);
                                // 上报通过
                                if(shouldStop == 1) {
                                    // With no current activity the stop request is dropped and the
                                    // heartbeat is not started either.
                                    if(GameSdk.getActivity() != null) {
                                        // The dialog cannot be cancelled and its only button kills
                                        // the app process, so play cannot continue past it.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(GameSdk.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                        builder.setTitle("防沉迷提醒");
                                        builder.setMessage("根据我国相关法律法规以及我司青少年保护政策，您当前时间段不可进行游戏，请下线休息");
                                        builder.setPositiveButton("下线休息", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        });
                                        builder.setCancelable(false);
                                        builder.show();
                                    }
                                } else {
                                    // The heartbeat starts only when OPEN succeeds with
                                    // should_stop_playing other than 1; a failed OPEN starts
                                    // nothing because onFail below is empty.
                                    GameSdk.startHeartbeat();
                                }
                            }

                            @Override
                            public void onFail(int i, String s) {

                            }
                        });
                    }

                    // 初始化视频广告开关
                    String hashedUid = apiResult.body.optString("hashed_uid", "uid");
                    Log.i("LWSDK", "uid:" + hashedUid);
                    // Per-user switches are cached in the private data_cache preferences keyed by
                    // hashed uid; a response without hashed_uid falls back to the literal key uid,
                    // so all such users share one set of values.
                    SharedPreferences preferences = activity.getSharedPreferences("data_cache", Context.MODE_PRIVATE);

                    // Each value defaults to 0 for a user with nothing stored.
                    int defl_status = preferences.getInt(hashedUid, 0);
                    GameSdk.setUserName(hashedUid);
                    GameSdk.setStatus(defl_status);

                    // 激励视频游戏广告开关
                    int defl_game = preferences.getInt(hashedUid + "video", 0);
                    // The video and inter entries append a suffix to the uid key, e.g. a hashed
                    // uid abc reads keys abc, abcvideo and abcinter.
                    GameSdk.setGameCode(defl_game);
                    int defl_inter = preferences.getInt(hashedUid + "inter", 0);
                    GameSdk.setOrientation(defl_inter);

                    // Overwrites the static value returned by getSkipAd; a missing skip_ad resets
                    // it to 0.
                    skipAd = apiResult.body.optInt("skip_ad", 0);

                    Log.i("LWSDK", "skipAd:" + skipAd);
                    // 次留上报
                    int userDayAge = apiResult.body.optInt("user_day_age", 0);
                    // Only day ages 1 through 6 are reported, so 0 and 7 or more are skipped; e.g.
                    // a user at day age 3 triggers reportNewUser(3).
                    if(userDayAge >= 1 && userDayAge <= 6) {
                        Log.i("LWSDK", "进入次留上报");
                        AdStatusCache.reportNewUser(userDayAge);
                    }

                    // optBoolean is false when register is absent, so registration is reported
                    // only for an explicit true and only while GameSdk.getAge() still returns -1.
                    if(apiResult.body.optBoolean("register")) {
                        if (GameSdk.getAge() == -1) {
                            Log.i("LWSDK", "激励视频次数需要次数为 -1 进入注册");
                            AdStatusCache.reportRegister();
                        }
                    }

                    // Success is delivered after all flags above are applied, so the caller
                    // already sees skipAd and the user settings; the OPEN request and any dialogs
                    // are not awaited.
                    requestCallback.onSuccess(apiResult);
                } else {
                    String msg = apiResult.message;
                    // Code 10017 never reaches the caller: a non-cancelable dialog shows the
                    // server's message and its only button kills the process, so onFail is not
                    // called for it.
                    if(code == 10017) {
                        Log.e("LWSDK", "code:" + code + ",msg:" + msg);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setMessage(msg);
                        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        requestCallback.onFail(code, msg);
                    }
                }
            });
        });
    }

    /**
     * Sends the keystore SHA-1 from DeviceInfo.getSignatureSha1 with timestamp and token to the
     * verify endpoint; delivery of success and failure matches verifyRealName.
     */
    public static void verifyClient(RequestCallback callback) {
        AsyncExecutor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("t", (int) (System.currentTimeMillis() / 1000));
                body.put("token", SessionManager.getToken());
                body.put("keystore_sha1", DeviceInfo.getSignatureSha1());

                HttpURLConnection connection = HttpClient.getInstance().request(verifyPath, body.toString(), HttpMethod.HTTP_METHOD_POST, true);
                HttpResult result = HttpClient.getInstance().parseResponse(connection, true);

                Activity activity = GameSdk.getActivity();
                activity.runOnUiThread(() -> {
                    if (result.code == 0) {
                        ApiResult apiResult = new ApiResult(result.code, result.message, result.jsonData);
                        callback.onSuccess(apiResult);
                    } else {
                        callback.onFail(result.code, result.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(99, "未知错误");
            }
        });
    }

    /**
     * General request for any route and method: body must be a JSON object string, and its keys
     * are copied in after t and token, so a caller-supplied t or token replaces the defaults.
     * Unlike the fixed endpoints, the success result also carries the raw string data.
     */
    public static void postRequest(String route, String body, HttpMethod method,boolean isEncrypt, RequestCallback callback) {
        AsyncExecutor.execute(()->{
            try {
                JSONObject trueBody = new JSONObject();
                trueBody.put("t", (int) (System.currentTimeMillis() / 1000));
                trueBody.put("token", SessionManager.getToken());
                // A body string that is not a JSON object throws here and is reported as code 99.
                JSONObject obj = new JSONObject(body);
                Iterator<String> keys = obj.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    trueBody.put(key, obj.get(key));
                }

                HttpURLConnection connection = HttpClient.getInstance().request(route, trueBody.toString(), method, isEncrypt);
                // The same isEncrypt flag drives both sending and parsing, so the two always
                // agree.
                HttpResult result = HttpClient.getInstance().parseResponse(connection, isEncrypt);
                Activity activity = GameSdk.getActivity();
                activity.runOnUiThread(() -> {
                    if (result.code == 0) {
                        ApiResult apiResult = new ApiResult(result.code, result.message, result.jsonData, result.stringData);
                        callback.onSuccess(apiResult);
                    } else {
                        callback.onFail(result.code, result.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(99, "未知错误");
            }
        });
    }

    /**
     * Uploads the caller's ext object with a version number and the use_client_version flag, all
     * passed through unchanged, to the asset update endpoint.
     */
    public static void updateAsset(JSONObject ext, int version, boolean useClientVersion, RequestCallback callback) {
        AsyncExecutor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("t", (int) (System.currentTimeMillis() / 1000));
                body.put("token", SessionManager.getToken());
                // ext is nested as a JSON object rather than a string; a null ext leaves the key
                // out, since org.json's put removes a key when given null.
                body.put("ext", ext);
                body.put("version", version);
                body.put("use_client_version", useClientVersion);

                HttpURLConnection connection = HttpClient.getInstance().request(assetUpdatePath, body.toString(), HttpMethod.HTTP_METHOD_POST, true);
                HttpResult result = HttpClient.getInstance().parseResponse(connection, true);

                Activity activity = GameSdk.getActivity();
                activity.runOnUiThread(() -> {
                    if (result.code == 0) {
                        ApiResult apiResult = new ApiResult(result.code, result.message, result.jsonData);
                        callback.onSuccess(apiResult);
                    } else {
                        callback.onFail(result.code, result.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(99, "未知错误");
            }
        });
    }

    /**
     * Builds a skip_guide event carrying guide_id and hands it to reportEvent under the
     * USER_ACTION id; CachedConfig's expireTime holds the event time in seconds, version the
     * action name and payload the ext object. Only the JSON building runs on the caller's thread;
     * the send is asynchronous.
     */
    public static void reportSkipGuide(int idx, RequestCallback callback) {
        try {
            CachedConfig event = new CachedConfig();
            event.expireTime = (int) (System.currentTimeMillis() / 1000);
            event.version = "skip_guide";
            JSONObject obj = new JSONObject();
            obj.put("guide_id", idx);

            event.payload =obj;
            reportEvent(event, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }

    /**
     * Same shape as reportSkipGuide, with the action new_user_guide.
     */
    public static void reportNewUserGuide(int idx, RequestCallback callback) {
        try {
            CachedConfig event = new CachedConfig();
            event.expireTime = (int) (System.currentTimeMillis() / 1000);
            event.version = "new_user_guide";
            JSONObject obj = new JSONObject();
            obj.put("guide_id", idx);

            event.payload =obj;
            reportEvent(event, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }

    /**
     * Fetches server time with an unencrypted GET and no body; on code 0 the raw response string
     * is wrapped as a timestamp field for onSuccess.
     */
    public static void fetchTimestamp(RequestCallback callback) {
        AsyncExecutor.execute(() -> {
            HttpURLConnection connection = HttpClient.getInstance().request(timestampPath, null, HttpMethod.HTTP_METHOD_GET, false);
            HttpResult result = HttpClient.getInstance().parseResponse(connection, false);

            Activity activity = GameSdk.getActivity();
            activity.runOnUiThread(() -> {
                if (result.code == 0) {
                    JSONObject obj = new JSONObject();
                    try {
                        // The timestamp stays the response's string data rather than being parsed
                        // into a number.
                        obj.put("timestamp", result.stringData);
                        ApiResult apiResult = new ApiResult(result.code, result.message, obj);
                        callback.onSuccess(apiResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    callback.onFail(result.code, result.message);
                }
            });
        });
    }

    /**
     * Reports one ad display outcome with a fresh event id. Optional fields are left out when
     * serverEid or extObj is null or a gap equals -1, so -1 marks a missing gap; e.g. adTypeGap -1
     * and adIdGap 2.5 send only ad_id_gap.
     */
    public static void reportAdResult(String loc, String adPlatform, String adId, String adType,
                                      int result, float stayTime, float displayTime, String serverEid,
                                      JSONObject extObj, float adTypeGap, float adIdGap, RequestCallback callback) {
        AsyncExecutor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("t", (int) (System.currentTimeMillis() / 1000));
                body.put("token", SessionManager.getToken());
                // A new 32-character id is made on every call, so sending the same display twice
                // yields two distinct events.
                body.put("eid", UUID.randomUUID().toString().replaceAll("-", ""));
                body.put("ad_platform", adPlatform);
                body.put("ad_id", adId);
                body.put("ad_type", adType);
                body.put("loc", loc);
                body.put("result", result);
                body.put("stay_time", stayTime);
                body.put("display_time", displayTime);
                if(serverEid != null) {
                    body.put("server_eid", serverEid);
                }
                if(extObj != null) {
                    body.put("ext", extObj);
                }
                if(adTypeGap != -1) {
                    body.put("ad_type_gap", adTypeGap);
                }
                if(adIdGap != -1) {
                    body.put("ad_id_gap", adIdGap);
                }

                HttpURLConnection connection = HttpClient.getInstance().request(reportResultPath, body.toString(), HttpMethod.HTTP_METHOD_POST, true);
                HttpResult httpResult = HttpClient.getInstance().parseResponse(connection, true);
                Activity activity = GameSdk.getActivity();
                activity.runOnUiThread(() -> {
                    if (httpResult.code == 0) {
                        ApiResult apiResult = new ApiResult(httpResult.code, httpResult.message, httpResult.jsonData);
                        callback.onSuccess(apiResult);
                    } else {
                        callback.onFail(httpResult.code, httpResult.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(99, "未知错误");
            }
        });
    }

    /**
     * Reports a single ad request outcome wrapped in a one-element apply_ad_list array, with loc
     * kept at the top level of the body.
     */
    public static void reportAdApply(String loc, String adPlatform, String adId, String adType,
                                      int applyResult, float applyTimestamp, JSONObject extObj, RequestCallback callback) {
        AsyncExecutor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("t", (int) (System.currentTimeMillis() / 1000));
                body.put("token", SessionManager.getToken());
                body.put("loc", loc);

                JSONArray list = new JSONArray();
                JSONObject listObj = new JSONObject();
                listObj.put("ad_platform", adPlatform);
                listObj.put("ad_id", adId);
                listObj.put("ad_type", adType);
                listObj.put("apply_result", applyResult);
                listObj.put("apply_timestamp", applyTimestamp);
                if(extObj != null) {
                    listObj.put("ext", extObj);
                }
                list.put(listObj);

                body.put("apply_ad_list", list);

                HttpURLConnection connection = HttpClient.getInstance().request(reportApplyResultPath, body.toString(), HttpMethod.HTTP_METHOD_POST, true);
                HttpResult httpResult = HttpClient.getInstance().parseResponse(connection, true);
                Activity activity = GameSdk.getActivity();
                activity.runOnUiThread(() -> {
                    if (httpResult.code == 0) {
                        ApiResult apiResult = new ApiResult(httpResult.code, httpResult.message, httpResult.jsonData);
                        callback.onSuccess(apiResult);
                    } else {
                        callback.onFail(httpResult.code, httpResult.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(99, "未知错误");
            }
        });
    }

    /**
     * Logs in afresh off the UI thread, as GameSdk.queryRealName asks, and hands the login result,
     * with its real_name_status, to the callback on the UI thread.
     */
    public static void login(RequestCallback callback) {
        AsyncExecutor.execute(() -> {
            ApiResult result = login();
            GameSdk.getActivity().runOnUiThread(() -> {
                if (result.code == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail(result.code, result.message);
                }
            });
        });
    }

    /**
     * Logs in from device identifiers and returns its ApiResult synchronously, so it runs on the
     * background thread, as initSession and checkSession call it there. On success it also stores
     * the new token and session, sets the log switch and passes the conf block on.
     */
    private static ApiResult login() {
        try {
            try {
                // Waits at most one second for DeviceInfo to finish initializing; on timeout or
                // interruption login proceeds with whatever identifiers are available.
                DeviceInfo.getInitLatch().await(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Start time in whole seconds for the cost figure in the timing report below.
            long currentLoginSec = System.currentTimeMillis()/1000;
            String openid = DeviceInfo.getDeviceId();
            JSONObject body = new JSONObject();
            body.put("openid", openid);
            body.put("imei", DeviceInfo.getAdId());
            body.put("oaid", DeviceInfo.getOaid());

            // 获取SDK支持的广告平台列表
            JSONArray supportPlatforms = new JSONArray();
            try {
                // The ad module is looked up by reflection, so a missing class leaves ad_platforms
                // an empty array; other reflection errors, such as a missing method, fall to the
                // outer catch and fail login with code 99.
                Class<?> adManager = Class.forName("com.valvivio.gsdk.ad.AdManager");
                Method func = adManager.getMethod("getSupportAdPlatforms");
                String[] platforms = (String[])func.invoke(null);
                for(String platform : platforms) {
                    supportPlatforms.put(platform);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            body.put("ad_platforms", supportPlatforms);
            body.put("android_id", DeviceInfo.getAndroidId());
            body.put("attribution_mode", SessionManager.getSdkVersion());

            // 生成本次固定用秘钥
            String encryptKey = UUID.randomUUID().toString().replace("-", "");
            // The per-call key replaces any previous HttpClient session before the request is
            // sent, and is itself replaced by the server's session after a successful reply.
            HttpClient.getInstance().setSession(encryptKey);
            String originStr = body.toString();
            HttpURLConnection connection = HttpClient.getInstance().request(loginPath, originStr, HttpMethod.HTTP_METHOD_POST, true);
            // This is the only parseResponse call here with a third true argument; every other
            // call passes two.
            HttpResult httpResult = HttpClient.getInstance().parseResponse(connection, true, true);
            // On failure the server's code and message are returned with a null body, and
            // SessionManager keeps its previous token and session.
            if(httpResult.code != 0) {
                Log.e("LWSDK", httpResult.message);
                return new ApiResult(httpResult.code, httpResult.message, null);
            } // 此处开始结果可用

            // Timing report: action sdk_init__reg for a newly registered player and
            // sdk_init__login otherwise, with cost the whole seconds between start and reply, e.g.
            // a start at 100 and a reply at 102 give cost 2; res is always 0 because failures
            // returned above.
            final CachedConfig report = new CachedConfig();
            if(httpResult.jsonData.optBoolean("register", false)) {
                report.version = "sdk_init__reg";
            } else {
                report.version = "sdk_init__login";
            }

            report.expireTime = System.currentTimeMillis()/1000;

            report.payload = new JSONObject();
            report.payload.put("cost", report.expireTime - currentLoginSec);
            report.payload.put("res", httpResult.code);
            // Sent under the TIME_COST id without waiting; its outcome is only logged.
            SdkApi.reportEvent(report, "TIME_COST", new RequestCallback() {
                @Override
                public void onSuccess(ApiResult apiResult) {
                    Log.i("LWSDK", report.version + " report success");
                }

                @Override
                public void onFail(int code, String msg) {
                    Log.e("LWSDK", "login report err: " + msg);
                }
            });

            JSONObject result = httpResult.jsonData;
            // getString throws when token or session is missing, turning an otherwise successful
            // reply into code 99 after the timing report has already been queued.
            SessionManager.setToken(result.getString("token"));
            SessionManager.setSession(result.getString("session"));
            // From here on HttpClient uses the server-issued session instead of the per-call key.
            HttpClient.getInstance().setSession(SessionManager.getSession());

            // 取开关
            boolean isLogOn = result.getJSONObject("conf").getInt("audit_status") > 0;
            GameSdk.setLogEnabled(isLogOn);

            // 广告分级
            try {
                // The conf block is passed as a JSON string to an optional manager found by
                // reflection; when its class is absent this step is skipped and login still
                // succeeds.
                Class<?> classifyManager = Class.forName("com.valvivio.gsdk.ClassifyConfManager");
                Method getInstance = classifyManager.getMethod("getInstance");
                Method initFunc = classifyManager.getMethod("initConf", String.class);
                initFunc.invoke(getInstance.invoke(null), result.getJSONObject("conf").toString());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // The whole login response becomes the result body, from which initSession reads flags
            // such as skip_ad, hashed_uid and register.
            return new ApiResult(0, null, result);
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResult(99, "未知错误", null);
        }
    }

    /**
     * Sends a play-session id and an action with timestamp and token to the online-time endpoint;
     * delivery of success and failure matches the other encrypted posts.
     */
    public static void checkOnlineTime(String sessionId, String action, RequestCallback callback) {
        AsyncExecutor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("t", (int) (System.currentTimeMillis() / 1000));
                body.put("token", SessionManager.getToken());
                body.put("play_session", sessionId);
                body.put("action", action);
                HttpURLConnection connection = HttpClient.getInstance().request(checkOnlineTimePath, body.toString(), HttpMethod.HTTP_METHOD_POST, true);
                HttpResult result = HttpClient.getInstance().parseResponse(connection, true);

                Activity activity = GameSdk.getActivity();
                activity.runOnUiThread(() -> {
                    if (result.code == 0) {
                        ApiResult apiResult = new ApiResult(result.code, result.message, result.jsonData);
                        callback.onSuccess(apiResult);
                    } else {
                        callback.onFail(result.code, result.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(99, "未知错误");
            }
        });
    }

    /**
     * Defaults the event id to USER_ACTION, which the single-event stage and guide reports rely on
     * through reportEvent.
     */
    public static void reportEvents(CachedConfig[] events, RequestCallback callback) {
        reportEvents(events, "USER_ACTION", callback);
    }

    /**
     * Sends all given events in one request as a data array, mapping each CachedConfig's
     * expireTime to timestamp, version to action and payload to ext. An empty array still posts a
     * request with an empty data list; a null array throws and is reported as code 99.
     */
    public static void reportEvents(CachedConfig[] events, String eventId, RequestCallback callback) {
        AsyncExecutor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("t", (int) (System.currentTimeMillis() / 1000));
                body.put("token", SessionManager.getToken());
                body.put("event_id", eventId);

                JSONArray dataArr = new JSONArray();
                for(CachedConfig event : events) {
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("timestamp", event.expireTime);
                    dataObj.put("action", event.version);
                    dataObj.put("ext", event.payload);
                    dataArr.put(dataObj);
                }
                body.put("data", dataArr);

                HttpURLConnection connection = HttpClient.getInstance().request(statEventPath, body.toString(), HttpMethod.HTTP_METHOD_POST, true);
                HttpResult result = HttpClient.getInstance().parseResponse(connection, true);

                Activity activity = GameSdk.getActivity();
                activity.runOnUiThread(() -> {
                    if (result.code == 0) {
                        ApiResult apiResult = new ApiResult(result.code, result.message, result.jsonData);
                        callback.onSuccess(apiResult);
                    } else {
                        callback.onFail(result.code, result.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(99, "未知错误");
            }
        });
    }

    /**
     * Posts to the same endpoint as reportEvents but for AdEvent items, mapping timestamp to
     * timestamp, adType to action, value to duration, platform to mod_session and placement to
     * module.
     */
    public static void reportModuleEvents(AdEvent[] events, String eventId, RequestCallback callback) {
        AsyncExecutor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("t", (int) (System.currentTimeMillis() / 1000));
                body.put("token", SessionManager.getToken());
                body.put("event_id", eventId);

                JSONArray dataArr = new JSONArray();
                for(AdEvent event : events) {
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("timestamp", event.timestamp);
                    dataObj.put("action", event.adType);
                    dataObj.put("duration", event.value);

                    dataObj.put("mod_session", event.platform);
                    dataObj.put("module", event.placement);

                    dataArr.put(dataObj);
                }
                body.put("data", dataArr);

                HttpURLConnection connection = HttpClient.getInstance().request(statEventPath, body.toString(), HttpMethod.HTTP_METHOD_POST, true);
                HttpResult result = HttpClient.getInstance().parseResponse(connection, true);

                Activity activity = GameSdk.getActivity();
                activity.runOnUiThread(() -> {
                    if (result.code == 0) {
                        ApiResult apiResult = new ApiResult(result.code, result.message, result.jsonData);
                        callback.onSuccess(apiResult);
                    } else {
                        callback.onFail(result.code, result.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(99, "未知错误");
            }
        });
    }

    /**
     * Wraps one event in a one-element array and sends it under USER_ACTION.
     */
    public static void reportEvent(CachedConfig event, RequestCallback callback) {
        reportEvents(new CachedConfig[]{event}, callback);
    }

    /**
     * Wraps one event in a one-element array under the given event id, as login and checkSession
     * do with TIME_COST.
     */
    public static void reportEvent(CachedConfig event, String eventId, RequestCallback callback) {
        reportEvents(new CachedConfig[]{event}, eventId, callback);
    }

    /**
     * Sends an enter_stage event carrying the stage number; only JSON errors raised here, before
     * the asynchronous send, reach onFail on the caller's thread.
     */
    public static void reportEnterStage(int stage, RequestCallback callback) {
        try {
            CachedConfig event = new CachedConfig();
            event.expireTime = (int) (System.currentTimeMillis() / 1000);
            event.version = "enter_stage";
            JSONObject obj = new JSONObject();
            obj.put("stage", stage);

            event.payload =obj;
            reportEvent(event, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }

    /**
     * Sends an end_stage event in which contTimes is sent as continue_times, opTime as op_times and
     * costT as cost_t.
     */
    public static void reportEndStage(int stage, int status, int contTimes, int opTime,int costT, RequestCallback callback) {
        try {
            CachedConfig event = new CachedConfig();
            event.expireTime = (int) (System.currentTimeMillis() / 1000);
            event.version = "end_stage";
            JSONObject obj = new JSONObject();
            obj.put("stage", stage);
            obj.put("status", status);
            obj.put("continue_times", contTimes);
            obj.put("op_times", opTime);
            obj.put("cost_t", costT);

            event.payload =obj;
            reportEvent(event, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(99, "未知错误");
        }
    }

    /**
     * Asks the update endpoint about the installed version code; the chn field takes
     * GameSdk.getToken(), which is separate from the SessionManager token sent as token.
     */
    public static void checkAppUpdate(RequestCallback callback) {
        AsyncExecutor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("t", (int) (System.currentTimeMillis() / 1000)); // 10位秒时间戳
                body.put("version_code", DeviceInfo.getVersionCode());
                body.put("chn", GameSdk.getToken());
                body.put("token", SessionManager.getToken());

                HttpURLConnection connection = HttpClient.getInstance().request(appUpdatePath, body.toString(), HttpMethod.HTTP_METHOD_POST, true);
                HttpResult result = HttpClient.getInstance().parseResponse(connection, true);
                Activity activity = GameSdk.getActivity();
                activity.runOnUiThread(() -> {
                    if (result.code == 0) {
                        ApiResult apiResult = new ApiResult(result.code, result.message, result.jsonData);
                        callback.onSuccess(apiResult);
                    } else {
                        callback.onFail(result.code, result.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(99, "未知错误");
            }
        });
    }

    /**
     * Validates a stored token and returns synchronously. A non-zero code or a ttl of 0 or less
     * falls back to login, so the caller then receives a login result; a response without ttl
     * throws and returns code 99 without trying login.
     */
    private static ApiResult checkSession(String token) {
        try {
            // Start time in whole seconds for the cost in the sdk_init__cs report.
            long currentLoginSec = System.currentTimeMillis()/1000;
            JSONObject body = new JSONObject();
            body.put("t", (int) (System.currentTimeMillis() / 1000)); // 10位秒时间戳
            body.put("token", token);

            // 获取SDK支持的广告平台列表
            JSONArray supportPlatforms = new JSONArray();
            // Same reflective platform lookup as in login: a missing ad module sends an empty
            // ad_platforms array.
            try {
                Class<?> adManager = Class.forName("com.valvivio.gsdk.ad.AdManager");
                Method func = adManager.getMethod("getSupportAdPlatforms");
                String[] platforms = (String[])func.invoke(null);
                for(String platform : platforms) {
                    supportPlatforms.put(platform);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            body.put("ad_platforms", supportPlatforms);

            HttpURLConnection connection = HttpClient.getInstance().request(checkSessionPath, body.toString(), HttpMethod.HTTP_METHOD_POST, true);
            HttpResult httpResult = HttpClient.getInstance().parseResponse(connection, true);
            if(httpResult.code != 0) {
                return login();
            } else {
                JSONObject result = httpResult.jsonData;
                int ttl = result.getInt("ttl");
                if(ttl <= 0) {
                    return login();
                }else {
                    // Unlike login, token and session are not updated on this path; the values
                    // already in SessionManager stay in use.
                    boolean isLogOn = result.getJSONObject("conf").getInt("audit_status") > 0;
                    GameSdk.setLogEnabled(isLogOn);

                    // Timing report under TIME_COST with action sdk_init__cs; only a failed send
                    // is logged.
                    final CachedConfig report = new CachedConfig();
                    report.version = "sdk_init__cs";

                    report.expireTime = System.currentTimeMillis()/1000;

                    report.payload = new JSONObject();
                    report.payload.put("cost", report.expireTime - currentLoginSec);
                    report.payload.put("res", httpResult.code);
                    SdkApi.reportEvent(report, "TIME_COST", new RequestCallback() {
                        @Override
                        public void onSuccess(ApiResult apiResult) {
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            Log.e("LWSDK", "login report err: " + msg);
                        }
                    });

                    try {
                        Class<?> classifyManager = Class.forName("com.valvivio.gsdk.ClassifyConfManager");
                        Method getInstance = classifyManager.getMethod("getInstance");
                        Method initFunc = classifyManager.getMethod("initConf", String.class);
                        initFunc.invoke(getInstance.invoke(null), result.getJSONObject("conf").toString());
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The check response, not a login response, becomes the body from which
                    // initSession reads its flags.
                    return new ApiResult(0, null, result);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResult(99, "未知错误", null);
        }
    }
}
