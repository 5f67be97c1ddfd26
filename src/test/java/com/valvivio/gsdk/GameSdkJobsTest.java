/*
 * Drives GameSdk's public calls under Robolectric and checks what reaches the test server in
 * server.events and server.actions. Most tests open a session with queryConfig first. A test that
 * needs a special server case, such as real-name checks, a play limit or a newer version, first
 * calls restartServer with one setting. call gives back the ApiResult of the request it runs, and
 * await holds the test until a condition is met.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvivio.gsdk.api.ApiResult;
import com.valvivio.gsdk.api.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.security.MessageDigest;

public class GameSdkJobsTest extends SdkTestBase {

    /**
     * The privacy dialog is taken as the latest one Robolectric recorded after init. agreed only
     * completes once consent is given.
     */
    private Dialog openPrivacyDialog(Result agreed) {
        GameSdk.setPrivacyUrl("https://example.invalid/privacy");
        GameSdk.setUserAgreementUrl("https://example.invalid/agreement");
        GameSdk.init(config(), activity, agreed);
        return ShadowDialog.getLatestDialog();
    }

    private JSONObject lastEvent() {
        // Events are kept in arrival order, so the last one is the newest report; on an empty list
        // get throws.
        return server.events.get(server.events.size() - 1);
    }

    /** Starts the session and waits for its timing report, which is sent after the callback. */
    private void login() {
        call(GameSdk::queryConfig);
        // Without this wait, a later lastEvent() could read the timing report instead of the event
        // under test.
        await(() -> !server.events.isEmpty());
    }

    private String alertTitle() {
        // String.valueOf turns a missing title into the text "null", which makes a failed
        // assertion readable.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void privacyConsentNeedsTheTickAndIsAskedOnce() {
        Result agreed = new Result();
        Dialog dialog = openPrivacyDialog(agreed);
        assertTrue(dialog.isShowing());

        // Enter without the tick leaves the dialog showing and the callback not done.
        dialog.findViewById(R.id.btn_enter).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(agreed.done());

        ((CheckBox) dialog.findViewById(R.id.agree_checkbox)).setChecked(true);
        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(agreed.done());
        // Consent is stored as isShowPrivacy in the data_cache preferences. That is why
        // checkPrivacy below completes at once and the latest dialog is still the old one.
        assertTrue(activity.getSharedPreferences("data_cache", 0).getBoolean("isShowPrivacy", false));

        Result again = new Result();
        GameSdk.checkPrivacy(activity, again);
        assertTrue(again.done());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyLinkOpensThePolicyPage() {
        Dialog privacy = openPrivacyDialog(new Result());
        Spanned text = (Spanned) ((TextView) privacy.findViewById(R.id.tv_privacy_btn)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first of the two spans is the privacy link that this test follows.
        assertEquals(2, links.length);
        links[0].onClick(null);
        // The page opens as a new dialog, possibly after a delay, hence the await.
        await(() -> ShadowDialog.getLatestDialog() != privacy);

        Dialog page = ShadowDialog.getLatestDialog();
        FrameLayout container = page.findViewById(R.id.web_view_container);
        WebView web = (WebView) container.getChildAt(0);
        assertEquals("https://example.invalid/privacy", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.btn_close).performClick();
        assertFalse(page.isShowing());
    }

    @Test
    public void sessionLogsInThenChecksTheStoredSession() throws Exception {
        // A first session is a fresh login, reported as sdk_init__reg with TIME_COST. Its conf
        // fills ClassifyConfManager, so reward_main on top_on resolves.
        login();
        String token = SessionManager.getToken();
        assertEquals("sdk_init__reg", lastEvent().getString("action"));
        assertEquals("TIME_COST", lastEvent().getString("event_id"));
        assertNotNull(ClassifyConfManager.getInstance().getADConfig("reward_main", "top_on"));

        // After saving the session and starting again, the second queryConfig reports sdk_init__cs
        // and the token stays the same.
        SessionManager.saveSession(activity);
        Result restarted = new Result();
        GameSdk.init(config(), activity, restarted);
        await(restarted::done);
        call(GameSdk::queryConfig);
        await(() -> server.events.size() > 1);
        assertEquals("sdk_init__cs", lastEvent().getString("action"));
        assertEquals(token, SessionManager.getToken());
    }

    @Test
    public void realNameRefusalThenSuccessOpensPlay() throws Exception {
        restartServer("antiAddiction", "1");
        call(GameSdk::queryConfig);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = form.findViewById(R.id.name);
        EditText id = form.findViewById(R.id.personId);

        // This submit has an id but no name. It is refused with an alert titled 验证错误, while the
        // form stays open.
        id.setText("110101199003077777");
        form.findViewById(R.id.agree_submit).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != form);
        assertEquals("验证错误", alertTitle());
        assertTrue(form.isShowing());

        // Once the name is filled in, the form closes and the server has received OPEN.
        name.setText("张三");
        form.findViewById(R.id.agree_submit).performClick();
        await(() -> !form.isShowing());
        assertTrue(server.actions.contains("OPEN"));
    }

    @Test
    public void playLimitStopsPlay() throws Exception {
        // With this limit, opening the session raises the 防沉迷提醒 alert, and a later heartbeat
        // answers should_stop_playing 1.
        restartServer("limit", "0");
        call(GameSdk::queryConfig);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("防沉迷提醒", alertTitle());

        ApiResult heartbeat = call(r -> GameSdk.sendAction("HEARTBEAT", r));
        assertEquals(1, heartbeat.body.getInt("should_stop_playing"));
        assertEquals("HEARTBEAT", server.actions.get(server.actions.size() - 1));
    }

    @Test
    public void stageAndGuideReportsReachTheServer() throws Exception {
        login();
        // request(3) reaches the server as an enter_stage event with ext.stage 3.
        call(r -> GameSdk.request(3, r));
        assertEquals("enter_stage", lastEvent().getString("action"));
        assertEquals(3, lastEvent().getJSONObject("ext").getInt("stage"));

        // After the stage, the arguments map in order to status, continue_times, op_times and
        // cost_t: here 1, 2, 40 and 5.
        call(r -> GameSdk.submitStats(3, 1, 2, 40, 5, r));
        JSONObject ext = lastEvent().getJSONObject("ext");
        assertEquals("end_stage", lastEvent().getString("action"));
        assertEquals(1, ext.getInt("status"));
        assertEquals(2, ext.getInt("continue_times"));
        assertEquals(40, ext.getInt("op_times"));
        assertEquals(5, ext.getInt("cost_t"));

        // fetchByCode goes out as new_user_guide and queryByType(4) as skip_guide with guide_id 4.
        // The returned count equals the number of events the server holds.
        call(r -> GameSdk.fetchByCode(2, r));
        assertEquals("new_user_guide", lastEvent().getString("action"));
        ApiResult skip = call(r -> GameSdk.queryByType(4, r));
        assertEquals("skip_guide", lastEvent().getString("action"));
        assertEquals(4, lastEvent().getJSONObject("ext").getInt("guide_id"));
        assertEquals(server.events.size(), skip.body.getInt("count"));
    }

    @Test
    public void assetUpdateKeepsTheGameData() throws Exception {
        call(GameSdk::queryConfig);
        JSONObject ext = new JSONObject().put("gold", 5);
        // The version 7 and the ext object sent come back in the result body.
        ApiResult result = call(r -> GameSdk.post(ext, 7, true, r));
        assertEquals(7, result.body.getInt("version"));
        assertEquals(5, result.body.getJSONObject("ext").getInt("gold"));
    }

    @Test
    public void appUpdateIsOfferedForAnOlderVersion() throws Exception {
        // A server version one above the app's version code makes requestInfo report need_update.
        restartServer("version", String.valueOf(DeviceInfo.getVersionCode() + 1));
        call(GameSdk::queryConfig);
        assertTrue(call(GameSdk::requestInfo).body.getBoolean("need_update"));
    }

    @Test
    public void clientVerifySendsTheSigningFingerprint() throws Exception {
        // The expected fingerprint is the SHA-1 of the bytes 1 to 5, written as two-digit
        // uppercase hex pairs joined by colons. The server compares it, and queryHeartbeat reports
        // verified.
        byte[] digest = MessageDigest.getInstance("SHA1").digest(new byte[] {1, 2, 3, 4, 5});
        StringBuilder sha1 = new StringBuilder();
        for (byte b : digest) {
            sha1.append(sha1.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        restartServer("sha1", sha1.toString());
        call(GameSdk::queryConfig);
        assertTrue(call(GameSdk::queryHeartbeat).body.getBoolean("verified"));
    }

    @Test
    public void backgroundReportsTheForegroundStretch() throws Exception {
        login();
        GameSdk.onForeground();
        // The count is taken after onForeground, so the wait below catches the enter_bg report and
        // not the login one.
        int before = server.events.size();
        GameSdk.onBackground();
        await(() -> server.events.size() > before);
        JSONObject event = lastEvent();
        assertEquals("enter_bg", event.getString("action"));
        assertEquals("ACTIVE_TIME", event.getString("event_id"));
        // The foreground stretch is sent as ext.enter_ts and ext.leave_ts, with the start no later
        // than the end.
        assertTrue(event.getJSONObject("ext").getLong("enter_ts") <= event.getJSONObject("ext").getLong("leave_ts"));
    }

    @Test
    public void closeSdkSavesTheSessionAndSendsClose() {
        call(GameSdk::queryConfig);
        // closeSdk sends CLOSE and stores the session token under "token" in the LWSDK
        // preferences.
        GameSdk.closeSdk();
        await(() -> server.actions.contains("CLOSE"));
        assertEquals(SessionManager.getToken(), activity.getSharedPreferences("LWSDK", 0).getString("token", null));
    }

    @Test
    public void floatWindowShowsHidesAndComesBackOnResume() {
        // Counting the content children shows when the window has been added, since the view is
        // attached with addContentView.
        int before = content().getChildCount();
        GameSdk.showFloatWindow();
        await(() -> content().getChildCount() > before);
        View window = lastContentView();
        assertEquals(View.VISIBLE, window.getVisibility());

        // close detaches the view, but the wish to show it remains. onForeground then attaches a
        // new view, which is why it differs from the old one.
        AdStatusCache.close(activity);
        await(() -> window.getParent() == null);
        GameSdk.onForeground();
        await(() -> content().getChildCount() > before);
        assertNotEquals(window, lastContentView());

        // hide only sets the new view to GONE; the old detached view stays detached.
        GameSdk.hideFloatWindow();
        await(() -> lastContentView().getVisibility() == View.GONE);
        assertNull(window.getParent());
    }
}
