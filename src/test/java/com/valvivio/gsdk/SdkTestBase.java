/*
 * Shared set-up for the Robolectric tests: a game backend stand-in on a free loopback port, an
 * activity, and GameSdk started on them the way a game starts it.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import backend.GameServer;

import com.valvivio.gsdk.api.ApiResult;
import com.valvivio.gsdk.api.RequestCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected GameServer server;
    protected Activity activity;
    protected final Map<String, String> serverOptions = new HashMap<>();

    /** Records what a RequestCallback got. */
    public static class Result implements RequestCallback {
        public ApiResult success;
        public Integer failCode;

        @Override
        public void onSuccess(ApiResult result) {
            success = result == null ? new ApiResult(0, null, null) : result;
        }

        @Override
        public void onFail(int code, String detail) {
            failCode = code;
        }

        public boolean done() {
            return success != null || failCode != null;
        }
    }

    @Before
    public void startSdk() throws Exception {
        serverOptions.put("antiAddiction", "0");
        server = new GameServer(serverOptions);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An installed app is always signed; Robolectric's package has no signature of its own.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] {new Signature("0102030405")};
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-" + System.nanoTime());
        GameSdk.setPrivacyUrl("");
        GameSdk.setUserAgreementUrl("");
        Result started = new Result();
        GameSdk.init(config(), activity, started);
        await(started::done);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the server again on the same port with the given options changed. */
    protected void restartServer(String... keyValues) throws Exception {
        server.stop();
        serverOptions.put("port", String.valueOf(server.port()));
        for (int i = 0; i < keyValues.length; i += 2) {
            serverOptions.put(keyValues[i], keyValues[i + 1]);
        }
        server = new GameServer(serverOptions);
    }

    /** The views that the activity holds on top of its layout, the last one added at the end. */
    protected ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    protected View lastContentView() {
        return content().getChildAt(content().getChildCount() - 1);
    }

    protected ConfigData config() {
        ConfigData cf = new ConfigData();
        cf.sdkName = "demo";
        cf.appId = "http://127.0.0.1:" + server.port();
        return cf;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected ApiResult call(java.util.function.Consumer<RequestCallback> request) {
        Result result = new Result();
        request.accept(result);
        await(result::done);
        if (result.success == null) {
            fail("request failed with code " + result.failCode);
        }
        return result.success;
    }
}
