/*
 * Runs ExampleGameActivity under Robolectric, the example's host here: starts the backend
 * stand-in, answers the privacy dialog as a person would and prints what the game logged.
 * Run with: mvn -B -Pexample test
 */
package com.valvivio.gsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import backend.GameServer;

import com.valvivio.gsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/**
 * Runs the example as a single Robolectric test and drives the main looper by hand, because the
 * activity's callbacks go through runOnUiThread.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    @Test
    public void runTheExampleGame() throws Exception {
        GameServer server = new GameServer(new HashMap<>());
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.port());
        // A device has an Android id and an installed app is signed; Robolectric gives neither.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // Gives the package one signing certificate so that code reading the package signatures
        // finds one.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                .signatures = new Signature[] {new Signature("0102030405")};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                .putExtra("server", "http://127.0.0.1:" + server.port());
        // setup takes the activity through create, start and resume, so onCreate has already
        // called init before the dialog is read below.
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();

        // The tick must come before the click: GameSdkJobsTest shows that enter without it leaves
        // the dialog open and init unfinished.
        Dialog privacy = ShadowDialog.getLatestDialog();
        ((CheckBox) privacy.findViewById(R.id.agree_checkbox)).setChecked(true);
        privacy.findViewById(R.id.btn_enter).performClick();

        // Waits up to 15 seconds for a log line starting with "stage report", the last step
        // startAds asks for.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && ShadowLog.getLogsForTag(ExampleGameActivity.TAG).stream()
                .noneMatch(item -> item.msg.startsWith("stage report"))) {
            // Each pass runs the main looper's pending tasks so that the posted steps advance,
            // then sleeps 20 ms to let background work arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // An extra wait and one more idle let ad callbacks that arrive after the report be logged
        // before the print.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("What the example game got:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleGameActivity.TAG)) {
            System.out.println("  " + item.msg);
        }
        // The activity is torn down before the server stops.
        game.pause().stop().destroy();
        server.stop();
    }
}
