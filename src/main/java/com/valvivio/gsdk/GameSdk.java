/*
 * Static facade for a game SDK that handles the privacy consent gate, real-name verification,
 * anti-addiction checks and play-time reporting. init stores the activity and runs checkPrivacy.
 * Once the user has agreed, init sets up SessionManager, DeviceInfo and Umeng analytics. Real-name
 * verification leads to an "OPEN" action through sendAction and then to periodic "HEARTBEAT"
 * actions. A server reply with should_stop_playing set to 1 shows a blocking dialog that ends the
 * process. All state lives in static fields, so setters such as setAppKey, setPrivacyUrl and
 * setUserToken must run before the calls that read them.
 */
package com.valvivio.gsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivio.gsdk.api.ApiResult;
import com.valvivio.gsdk.api.CachedConfig;
import com.valvivio.gsdk.api.RequestCallback;
import com.valvivio.gsdk.api.SdkApi;
import com.valvivio.gsdk.api.SessionManager;
import com.valvivio.gsdk.ui.PrivacyDialog;
import com.valvivio.gsdk.ui.WebPolicyDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, so there is one configuration, one activity and
 * one verify dialog for each process.
 */
public class GameSdk {

    /**
     * Set by init and read by the dialog, lifecycle and Umeng code. Methods that need it before
     * init either return early or fail.
     */
    private static Activity activity;
    // ==================== 会话管理 ====================

    private static long sessionStartTime = System.currentTimeMillis() / 1000;

    // ==================== 配置管理 ====================

    private static int status = 0;

    /**
     * Read by UmengInitializer. If it is still empty when init succeeds, analytics initialisation
     * is skipped.
     */
    private static String appKey = "";
    private static String channel = "";
    private static int gameCode = 0;
    private static int orientation = 0;
    private static JSONObject gameInfo;
    // ==================== 其他信息 ====================
    private static  int age = 0;
    private static  int level = 0;

    private static int playMinutes = 0;
    private static  int limitSeconds = 0;

    private static String userName = "";
    /**
     * Passed with every sendAction request. It stays empty until setUserToken is called.
     */
    private static String userToken = "";
    private static String sdkVersion = "4.9.5";

    /**
     * Kept so that a successful "OPEN" reply can dismiss the real-name dialog from inside a nested
     * callback.
     */
    private static AlertDialog verifyDialog = null;
    /** Runs every heartbeat started since the last closeSdk, which cancels it. */
    private static Timer heartbeatTimer;

    /**
     * The privacy dialog is shown only when this and userAgreementUrl are both non-empty. Set them
     * before init.
     */
    private static String privacyUrl = "";
    private static String userAgreementUrl = "";
    private static boolean enableAnalytics = true;
    private static boolean inGame = false;
    private static boolean enableRealName = true;
    /**
     * Mirrors the privacy checkbox. It is static, so a tick survives for the whole process even if
     * the dialog is rebuilt.
     */
    private static boolean privacyAgreed = false;
    private static boolean inBackground = false;
    private static int interstitialRegisterCount = 0;
    private static int keyActionCount = 0;


    public static void setInGame(boolean inGame) {
        GameSdk.inGame = inGame;
    }

    public static void setAge(int age) {
        GameSdk.age = age;
    }

    public static void setLevel(int level) {
        GameSdk.level = level;
    }

    public static int getGameCode() {
        return gameCode;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getDeviceId() {
        return DeviceInfo.getChannel();
    }

    public static String getToken() {
        return SessionManager.getAppId();
    }

    public static boolean isLoggedIn() {
        return SessionManager.isDebug();
    }

    public static void setScreenOrientation(int i) {
    }

    public static void setSoundEnabled(boolean bEffectOn) {
    }

    public static void setLogEnabled(boolean bFlag) {
    }

    // ==================== Getter / Setter ====================

    public static JSONObject getGameInfo() {
        return gameInfo;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static boolean isEnableRealName() {
        return enableRealName;
    }

    public static boolean isEnableAnalytics() {
        return enableAnalytics;
    }

    public static boolean isInGame() {
        return inGame;
    }

    public static String getAndroidId() {
        return DeviceInfo.getNetworkType();
    }

    public static String getOaid() {
        return DeviceInfo.getPlatform();
    }


    public static int getPlayMinutes() {
        return playMinutes;
    }

    public static int getLimitSeconds() {
        return limitSeconds;
    }

    public static int getAge() {
        return age;
    }

    public static int getLevel() {
        return level;
    }

    public static int getSdkType() {
        return 1;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static Context getContext() {
        return activity;
    }

    /**
     * The reward-video count is kept in status, which initSession restores from the data_cache
     * preferences under getWatchCountKey, the hashed uid.
     */
    public static int getRewardWatchCount() {
        return status;
    }

    public static void setRewardWatchCount(int count) {
        status = count;
    }

    /**
     * The interstitial count is kept in orientation, restored from getWatchCountKey plus "inter".
     */
    public static int getInterstitialWatchCount() {
        return orientation;
    }

    public static void setInterstitialWatchCount(int count) {
        orientation = count;
    }

    public static String getWatchCountKey() {
        return userName;
    }

    /**
     * The reward-video count that starts registration is kept in age; -1 registers at sign-up.
     */
    public static int getRewardRegisterCount() {
        return age;
    }

    public static int getInterstitialRegisterCount() {
        return interstitialRegisterCount;
    }

    public static void setInterstitialRegisterCount(int count) {
        interstitialRegisterCount = count;
    }

    public static int getKeyActionCount() {
        return keyActionCount;
    }

    public static void setKeyActionCount(int count) {
        keyActionCount = count;
    }

    public static void setUserToken(String userToken) {
        GameSdk.userToken = userToken;
    }

    public static void setUserName(String userName) {
        GameSdk.userName = userName;
    }

    public static void setUserAgreementUrl(String userAgreementUrl) {
        GameSdk.userAgreementUrl = userAgreementUrl;
    }

    public static void setPlayMinutes(int playMinutes) {
        GameSdk.playMinutes = playMinutes;
    }

    public static void setLimitSeconds(int limitSeconds) {
        GameSdk.limitSeconds = limitSeconds;
    }

    public static int getOrientation() {
        return orientation;
    }

    public static int getStatus() {
        return status;
    }

    public static void setPrivacyUrl(String privacyUrl) {
        GameSdk.privacyUrl = privacyUrl;
    }

    public static void setStatus(int status) {
        GameSdk.status = status;
    }

    public static void setEnableAnalytics(boolean enableAnalytics) {
        GameSdk.enableAnalytics = enableAnalytics;
    }

    public static void setEnableRealName(boolean enableRealName) {
        GameSdk.enableRealName = enableRealName;
    }

    public static void setAppKey(String appKey) {
        GameSdk.appKey = appKey;
    }

    public static void setChannel(String channel) {
        GameSdk.channel = channel;
    }

    public static void setOrientation(int orientation) {
        GameSdk.orientation = orientation;
    }

    /**
     * Stops the heartbeat, saves the session, closes AdStatusCache and sends a "CLOSE" action. The server's reply and
     * any failure are both ignored.
     */
    public static void closeSdk() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        SessionManager.saveSession(activity);
        AdStatusCache.close(activity);
        sendAction("CLOSE", new RequestCallback() {
            @Override
            public void onSuccess(ApiResult d) {

            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }
    /**
     * Resets the session start to now in epoch seconds. The next onBackground or reportExit then
     * measures time from this return to the foreground.
     */
    public static void onForeground() {
        inBackground = false;
        Log.i("LWSDK", "isAppInBack:"+inBackground);
        AdStatusCache.resume(activity);
        sessionStartTime = System.currentTimeMillis() / 1000;
        Log.i("LWSDK", "showTime:"+sessionStartTime);
    }

    /**
     * Reports one foreground stretch as an "enter_bg" event. For example, if the app came to the
     * foreground at second 1000 and goes to the background at 1600, the payload carries enter_ts
     * 1000 and leave_ts 1600.
     */
    public static void onBackground() {
        inBackground = true;
        Log.i("LWSDK", "isAppInBack:"+inBackground);
        // Nothing is reported without a session token. The stretch is then lost, because
        // onForeground overwrites sessionStartTime.
        if (SessionManager.getToken() != null&&!SessionManager.getToken().isEmpty()) {
            final CachedConfig event = new CachedConfig();
            event.version = "enter_bg";
            // In seconds, matching sessionStartTime, so the two timestamps in the payload can be
            // subtracted directly.
            event.expireTime = System.currentTimeMillis() / 1000;
            event.payload = new JSONObject();
            try {
                event.payload.put("enter_ts", sessionStartTime);
                event.payload.put("leave_ts", event.expireTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A failure is only logged. The event is neither retried nor queued.
            SdkApi.reportEvent(event, "ACTIVE_TIME", new RequestCallback() {
                @Override
                public void onSuccess(ApiResult d) {
                }

                @Override
                public void onFail(int code, String msg) {
                    Log.e("LWSDK", event.version + " report err: " + msg);
                }
            });
        }else{
            Log.e("LWSDK", "token 为空，不进行上报");
        }
    }
    /**
     * Same report as onBackground, with the version "exit", but sent whether or not a session
     * token exists.
     */
    public static void reportExit() {
        final CachedConfig event = new CachedConfig();
        event.version = "exit";
        event.expireTime = System.currentTimeMillis() / 1000;
        event.payload = new JSONObject();
        try {
            event.payload.put("enter_ts", sessionStartTime);
            event.payload.put("leave_ts", event.expireTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkApi.reportEvent(event, "ACTIVE_TIME", new RequestCallback() {
            @Override
            public void onSuccess(ApiResult d) {
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e("LWSDK", event.version + " report err: " + msg);
            }
        });
    }

    public static void showFloatWindow() {
        AdStatusCache.showFloatWindow();
    }
    public static void hideFloatWindow() {
        AdStatusCache.hideFloatWindow();
    }

    /**
     * Shows a real-name form that cannot be dismissed. The only ways out are the exit button,
     * which ends the process, or a verification that the server accepts and whose "OPEN" reply
     * does not demand a stop.
     */
    public static void showRealNameDialog() {
        // Without an activity there is no window to attach dialogs to, so the call does nothing.
        if (activity == null) {
            return;
        }
        // 创建弹窗对象
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // 加载弹窗布局
        View view = LayoutInflater.from(activity).inflate(R.layout.real_name_verify, null);
        final EditText nameInput = view.findViewById(R.id.name);
        final EditText idInput = view.findViewById(R.id.personId);
        RelativeLayout exitBtn = view.findViewById(R.id.exit);
        RelativeLayout notAgreeSubmit = view.findViewById(R.id.not_agree_submit);
        RelativeLayout agreeSubmit = view.findViewById(R.id.agree_submit);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity == null) {
                    return;
                }
                // Kills the whole app process, not just the dialog, because the game may not be
                // played unverified.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        // Built once and shown again for each later failure: a missing field, or a "NOT_VERIFY"
        // server status.
        final AlertDialog.Builder errorNameBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        errorNameBuilder.setTitle("验证错误");
        errorNameBuilder.setMessage("姓名未输入，身份证输入不符合规范或名字与身份证不符!");
        errorNameBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Shown when the verification request itself fails.
        final AlertDialog.Builder errorNetworkBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        errorNetworkBuilder.setTitle("验证错误");
        errorNetworkBuilder.setMessage("网络错误，请重新提交!");
        errorNetworkBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        agreeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String personId = "";
                String nameText = "";
                // A null ID text counts as invalid input. An empty string passes this check and
                // goes to the server.
                if (idInput.getText() != null) {
                    personId = idInput.getText().toString();
                    Log.i("LWSDK", personId.length()+"");
                    // Only an upper bound is checked locally. For example, a 31-character ID is
                    // rejected here, while an ID of any length up to 30 goes to the server.
                    if (personId.length() > 30) {
                        AlertDialog.Builder errorNetworkBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        errorNetworkBuilder.setTitle("验证错误");
                        errorNetworkBuilder.setMessage("身份证输入长度过长!");
                        errorNetworkBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        errorNetworkBuilder.show();
                        return;
                    }
                } else {
                    errorNameBuilder.show();
                    return;
                }
                // An empty name is not rejected here either. The server reply decides.
                if (nameInput.getText() != null) {
                    nameText = nameInput.getText().toString();
                    Log.i("LWSDK", "nameText length:"+nameText.length());
                    Log.i("LWSDK", "personId length:"+personId.length());
                } else {
                    errorNameBuilder.show();
                    return;
                }
                // The name and ID are sent as typed, with no trimming.
                SdkApi.verifyRealName(nameText, personId, new RequestCallback() {


                    @Override
                    public void onFail(int code, String msg) {
                        Log.i("LWSDK","code:"+code+",msg:"+msg);
                        // Any transport or server failure shows the generic network error, and the
                        // form stays open for another try.
                        errorNetworkBuilder.show();
                    }

                    @Override
                    public void onSuccess(ApiResult d) {
                        Log.i("LWSDK","code:"+d.code+",d:"+d.body.toString());
                        // Only the exact status "NOT_VERIFY" counts as a mismatch. Any other
                        // value, including a missing field, moves on to the "OPEN" check.
                        if (d.body.optString("real_name_status").equals("NOT_VERIFY")) {
                            errorNameBuilder.show();
                        } else {
                            // The anti-addiction check runs only after verification succeeds.
                            GameSdk.sendAction("OPEN", new RequestCallback() {
                                @Override
                                public void onSuccess(ApiResult d) {
                                    int mode = d.body.optInt("should_stop_playing", 0);
                                    // A value of 1 means the current time is blocked for this
                                    // player. A missing field defaults to 0, which means play may
                                    // continue.
                                    if (mode == 1) {
                                        if (getActivity() != null) {
                                            AlertDialog.Builder errorNetworkBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                            errorNetworkBuilder.setTitle("防沉迷提醒");
                                            errorNetworkBuilder.setMessage("根据我国相关法律法规以及我司青少年保护政策，您当前时间段不可进行游戏，请下线休息");
                                            errorNetworkBuilder.setPositiveButton("下线休息", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    android.os.Process.killProcess(android.os.Process.myPid());
                                                }
                                            });
                                            // Not cancelable, so the back key cannot skip the
                                            // forced logout.
                                            errorNetworkBuilder.setCancelable(false);
                                            errorNetworkBuilder.show();
                                        }
                                    } else {
                                        // The form is removed only when play is allowed. In the
                                        // blocked case it stays under the logout dialog.
                                        if (verifyDialog != null) {
                                            verifyDialog.dismiss();
                                        }
                                        // Each successful verification starts a new heartbeat
                                        // timer.
                                        startHeartbeat();
                                    }
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    // The form stays open for another try, as when the
                                    // verification request fails.
                                    errorNetworkBuilder.show();
                                }
                            });
                        }
                    }
                });

            }
        });
        agreeSubmit.setVisibility(View.VISIBLE);
        notAgreeSubmit.setVisibility(View.GONE);
        // 设置弹窗布局
        builder.setView(view);
        // The back key cannot close the form, so verification cannot be bypassed.
        builder.setCancelable(false);
        // The window size is applied after show, once the dialog's window exists.
        verifyDialog = builder.show();
        verifyDialog.getWindow().setLayout(
                dpToPx(activity, 350),
                dpToPx(activity, 340)
        );
    }
    public static void showRealName() {
        showRealNameDialog();
    }
    /**
     * Rounds to the nearest pixel for positive values. For example, at density 2.75, 350 dp gives
     * 962.5 + 0.5 = 963 px, and 340 dp gives 935 + 0.5 = 935.5, which truncates to 935 px.
     */
    public static int dpToPx(Activity activity, float dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static void queryByType(int i, RequestCallback requestCallback) {
        SdkApi.reportSkipGuide(i, requestCallback);
    }

    public static void setGameCode(int gameCode) {
        GameSdk.gameCode = gameCode;
    }

    public static void queryHeartbeat(RequestCallback requestCallback) {
        SdkApi.verifyClient(requestCallback);
    }

    /**
     * Sends "HEARTBEAT" on a background Timer thread and shows the same forced-logout dialog when
     * a reply has should_stop_playing set to 1. Failures are ignored, and the next tick simply
     * tries again.
     */
    public static void startHeartbeat() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                sendAction("HEARTBEAT", new RequestCallback() {
                    @Override
                    public void onSuccess(ApiResult d) {
                        int mode = d.body.optInt("should_stop_playing", 0);
                        if (mode == 1) {
                            if (getActivity() != null) {
                                AlertDialog.Builder errorNetworkBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                errorNetworkBuilder.setTitle("防沉迷提醒");
                                errorNetworkBuilder.setMessage("根据我国相关法律法规以及我司青少年保护政策，您当前时间段不可进行游戏，请下线休息");
                                errorNetworkBuilder.setPositiveButton("下线休息", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                });
                                errorNetworkBuilder.setCancelable(false);
                                errorNetworkBuilder.show();
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
            }
        };
        // Every call schedules on the shared timer, so two calls produce two independent heartbeat
        // streams, both cancelled by closeSdk.
        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
        }
        // 5 × 60 × 1000 = 300000 ms. The first heartbeat comes five minutes after the start, then
        // one every five minutes.
        long delay = 5 * 60 * 1000;
        long intervalPeriod = 5 * 60 * 1000;
        heartbeatTimer.schedule(timerTask, delay, intervalPeriod);
    }


    public static void setGameInfo(JSONObject d) {
        gameInfo = d;
    }

    /**
     * Currently just the privacy gate. The callback fires once the user has agreed, or at once if
     * no dialog is needed.
     */
    public static void startSdk(Activity activity, RequestCallback requestCallback) {
        checkPrivacy(activity, requestCallback);
    }

    public static void queryConfig(RequestCallback requestCallback) {
        SdkApi.initSession(requestCallback);
    }

    /**
     * Order matters. The activity is stored first, because the success callback reads the static
     * field for Umeng. SessionManager and DeviceInfo are set up only after consent.
     */
    public static void init(ConfigData data,Activity ctx, RequestCallback requestCallback) {
        activity = ctx;
        startSdk(ctx, new RequestCallback() {
            @Override
            public void onSuccess(ApiResult d) {
                // Runs only after privacy consent. If the user never agrees, or ctx is null, none
                // of this runs and requestCallback is never called.
                SessionManager.init(data,ctx);
                DeviceInfo.init(ctx);
                UmengInitializer.initUmeng(activity.getApplicationContext());
                // Callers receive a null ApiResult, so they must not read code or body from it.
                requestCallback.onSuccess(null);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    public static void queryRealName(RequestCallback requestCallback) {
        SdkApi.login(requestCallback);
    }

    public static void fetchByCode(int i, RequestCallback requestCallback) {
        SdkApi.reportNewUserGuide(i, requestCallback);
    }

    public static void post(JSONObject jsonObject, int i, boolean bool, RequestCallback requestCallback) {
        SdkApi.updateAsset(jsonObject, i , bool,requestCallback);
    }

    public static void reportEvent(CachedConfig event, RequestCallback requestCallback) {
        SdkApi.reportEvent(event, requestCallback);
    }

    public static void request(int i, RequestCallback requestCallback) {
        SdkApi.reportEnterStage(i, requestCallback);
    }

    public static void submitStats(int mainStage, int subStage, int result, int duration , int adWatchCount, RequestCallback requestCallback) {
        SdkApi.reportEndStage(mainStage, subStage, result, duration , adWatchCount, requestCallback);
    }

    public static void requestInfo(RequestCallback requestCallback) {
        SdkApi.checkAppUpdate(requestCallback);
    }

    /**
     * Shows the consent dialog at most until the user agrees once per install. The agreement is
     * stored as "isShowPrivacy" in the "data_cache" preferences, and the dialog is skipped without
     * a stored flag if either URL is empty.
     */
    public static void checkPrivacy(final Activity activity, final RequestCallback requestCallback) {
        // Returns without calling the callback, so a null activity leaves the caller waiting.
        if (activity == null) {
            return;
        }
        final SharedPreferences privacypref = activity.getSharedPreferences("data_cache", Activity.MODE_PRIVATE);
        boolean isShowPrivacy = privacypref.getBoolean("isShowPrivacy", false);
        // Example: with the flag unset and both URLs set, the dialog is shown. With the flag true,
        // or with either URL empty, the callback succeeds immediately.
        if (!isShowPrivacy && !privacyUrl.isEmpty() && !userAgreementUrl.isEmpty()) {
            final PrivacyDialog dialog = new PrivacyDialog(activity);
            TextView tv_privacy_btn = dialog.findViewById(R.id.tv_privacy_btn);
            TextView btn_exit = dialog.findViewById(R.id.btn_exit);
            TextView btn_enter = dialog.findViewById(R.id.btn_enter);
            CheckBox agree_checkbox = dialog.findViewById(R.id.agree_checkbox);
            agree_checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The enter button reads this flag rather than the checkbox itself.
                    privacyAgreed = b;
                }
            });
            dialog.show();
            String privacy_look = activity.getResources().getString(R.string.sdk_privacy_look);
            String privacy_tips_key = activity.getResources().getString(R.string.sdk_privacy_tips_key);
            // The key must occur in the display text. Otherwise indexOf returns -1 and setSpan
            // throws on a negative start.
            int privacy_index = privacy_look.indexOf(privacy_tips_key);//隐私政策索引
            int privacy_end_index = privacy_index + privacy_tips_key.length();
            SpannableString span_privacy = new SpannableString(privacy_look);
//设置颜色
            span_privacy.setSpan(new ForegroundColorSpan(
                            activity.getResources().getColor(R.color.colorBlue)),
                    privacy_index, privacy_end_index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            span_privacy.setSpan(new AbsoluteSizeSpan(14, true), //设置文字大小
                    privacy_index, privacy_index + privacy_tips_key.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            span_privacy.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openWebPage(activity, privacyUrl);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // 不使用默认的链接颜色和下划线
                }
            }, privacy_index, privacy_end_index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            String userAgreement_tips_key = activity.getResources().getString(R.string.sdk_userAgreement_tips_key);
            // Same rule as the privacy key: the user-agreement key must appear in the same display
            // text.
            int userAgreement_index = privacy_look.indexOf(userAgreement_tips_key);
            int userAgreement_end_index = userAgreement_index + userAgreement_tips_key.length();
            span_privacy.setSpan(new ForegroundColorSpan(
                            activity.getResources().getColor(R.color.colorBlue)),
                    userAgreement_index, userAgreement_end_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span_privacy.setSpan(new AbsoluteSizeSpan(14, true), //设置文字大小
                    userAgreement_index, userAgreement_index + userAgreement_tips_key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span_privacy.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openWebPage(activity, userAgreementUrl);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // 不使用默认的链接颜色和下划线
                }
            }, userAgreement_index, userAgreement_end_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what makes the ClickableSpans react to taps. The transparent
            // highlight hides the press colour.
            tv_privacy_btn.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明
            tv_privacy_btn.setMovementMethod(LinkMovementMethod.getInstance());
            tv_privacy_btn.setText(span_privacy);

            Display display = activity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Set after show, on the shown window. For example, a 1080-pixel-wide display gives a
            // dialog 972 pixels wide.
            lp.width = (int) (display.getWidth() * 0.9); //设置弹窗的宽度为屏幕宽度的90%
            dialog.getWindow().setAttributes(lp);
            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });

            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without the checkbox ticked, the dialog stays and only a toast is shown.
                    if (privacyAgreed) {
                        dialog.dismiss();
                        // The callback runs before the flag is saved, so init's setup happens even
                        // if saving later fails.
                        requestCallback.onSuccess(null);
                        // 保持已阅读隐私权限状态
                        SharedPreferences.Editor privacypref_editor = privacypref.edit();
                        // apply writes asynchronously. Once it is stored, future launches skip the
                        // dialog.
                        privacypref_editor.putBoolean("isShowPrivacy", true);
                        privacypref_editor.apply();
                    } else {
                        Toast.makeText(activity, "请查看并同意隐私政策才能进入游戏哦~", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // The skip path calls back synchronously, inside the checkPrivacy call.
            requestCallback.onSuccess(null);
        }
    }

    /**
     * Posts to the UI thread, so this can be called from any thread.
     */
    public static void openWebPage(final Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WebPolicyDialog dialog = new WebPolicyDialog(activity);
                FrameLayout web_view_container = dialog.findViewById(R.id.web_view_container);
                Button btn_close = dialog.findViewById(R.id.btn_close);
                dialog.show();
                // Created with the application context and added by code into the dialog's
                // container. The close button destroys it after dismissing the dialog.
                WebView  webView = new WebView(activity.getApplicationContext());
                webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                webView.setWebViewClient(new WebViewClient());
                web_view_container.addView(webView);
                webView.loadUrl(url);
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        webView.destroy();
                    }
                });
                Display display = activity.getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // 80% of each display dimension. For example, a 1080×2400 display gives an
                // 864×1920 dialog.
                lp.width = (int) (display.getWidth() * 0.8); //设置弹窗的宽度为屏幕宽度的80%
                lp.height = (int) (display.getHeight() * 0.8);
                dialog.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * The action name, such as "OPEN", "HEARTBEAT" or "CLOSE", goes to checkOnlineTime together
     * with the current userToken. The result is logged and then passed unchanged to the caller.
     */
    public static void sendAction(String action, final RequestCallback requestCallback) {
        SdkApi.checkOnlineTime(userToken, action, new RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                Log.i("LWSDK","code:"+code+",msg:"+msg);
                requestCallback.onFail(code, msg);
            }

            @Override
            public void onSuccess(ApiResult d) {
                Log.i("LWSDK","code:"+d.code+",d:"+d.body.toString());
                requestCallback.onSuccess(d);
            }
        });
    }
}
