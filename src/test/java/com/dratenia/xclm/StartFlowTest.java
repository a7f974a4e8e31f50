/*
 * Walks the app's start flow under Robolectric. SplashActivity asks the test server for a start
 * ad, counts down on tv_jump, then routes to GuideActivity. Once the FIRST_START flag in CacheUtil
 * is false, it routes to MainActivity instead, and ad taps and the ad page's back actions route
 * the same way. Other tests check that the guide pager clears that flag and that MainActivity
 * requests its permissions and loads Constants.WEB_URL with its plugins whatever the answer. They
 * also check that it offers only a strictly newer version, and opens NonetworkActivity on a load
 * error. Timers run on main-looper time, while network replies are awaited in real time.
 */
package com.dratenia.xclm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dratenia.MyApplication;
import com.dratenia.xclm.activity.GuideActivity;
import com.dratenia.xclm.activity.MainActivity;
import com.dratenia.xclm.activity.SplashActivity;
import com.dratenia.xclm.activity.WebActivity;
import com.common.activity.NonetworkActivity;
import com.elralor.baseutils.config.Constants;
import com.elralor.baseutils.util.CacheUtil;
import com.elralor.baseutils.widget.MyWebView;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends AppTestSupport {
    private static void idleFor(long millis) {
        // Moves the main looper's clock forward by the given time and runs the delayed tasks that
        // fall due. Countdowns and fades advance this way without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void passGuide() {
        // Marks the guide as seen, so later routes go to MainActivity instead of GuideActivity.
        CacheUtil.putBoolean(RuntimeEnvironment.getApplication(), MyApplication.FIRST_START, false);
    }

    /** A splash whose ad has shown; the texts of tv_jump are recorded into jumpTexts. */
    private SplashActivity splashWithAd(List<String> jumpTexts) throws InterruptedException {
        // The number of HttpCallback log lines before the splash exists, handed to awaitReply so
        // it can wait for the ad request's own reply.
        int replies = ShadowLog.getLogsForTag("HttpCallback").size();
        // Only create runs at first, so the watcher is attached before any countdown text is set.
        // Start, resume and visible follow once the ad is showing.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        final TextView jump = splash.findViewById(R.id.tv_jump);
        jump.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }

            public void onTextChanged(CharSequence s, int a, int b, int c) { }

            public void afterTextChanged(Editable s) {
                jumpTexts.add(s.toString());
            }
        });
        awaitReply(replies);
        // tv_jump turns visible only when an ad is shown; with no ad it stays GONE.
        waitFor(() -> jump.getVisibility() == View.VISIBLE);
        controller.start().resume().visible();
        return splash;
    }

    @Test
    public void splashAdCountsDownThenOpensGuide() throws Exception {
        // The key is type/companyCode, the form fields the server joins for its lookup, and {base}
        // becomes the server's address. The query is dropped from the request log, which keeps
        // only the path.
        writeData("startimg.json", "{\"5/HLT201807260003\":{\"activeImg\":\"{base}files/ad.png?count\",\"pathType\":\"1\"}}");
        List<String> texts = new ArrayList<>();
        SplashActivity splash = splashWithAd(texts);
        // The countdown starts at 4s. Five seconds of looper time must step it through 3s, 2s and
        // 1s and end at 0s, then route.
        assertEquals("4s 跳过", texts.get(0));
        waitFor(() -> server.requests.contains("GET /files/ad.png"));
        idleFor(5000);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("3s 跳过", "2s 跳过", "1s 跳过")));
        assertEquals("0s 跳过", texts.get(texts.size() - 1));
        // Without passGuide the countdown routes to the guide.
        follow(splash, GuideActivity.class);
    }

    @Test
    public void adTapOpensItsLinkForEachPathTypeAndJumpSkips() throws Exception {
        // pathType 1, 2 and 3 take their link from activeUrl, attachmentUrl and detail
        // respectively.
        String[] keys = {"activeUrl", "attachmentUrl", "detail"};
        for (int type = 1; type <= 3; type++) {
            String link = Constants.BASE_URL + "files/link" + type + ".html";
            writeData("startimg.json", "{\"5/HLT201807260003\":{\"activeImg\":\"{base}files/ad.png?" + type + "\",\"pathType\":\""
                    + type + "\",\"" + keys[type - 1] + "\":\"" + link + "\"}}");
            SplashActivity splash = splashWithAd(new ArrayList<>());
            // Tapping the ad opens WebActivity with the link as the adUrl extra, and that page
            // loads it.
            splash.findViewById(R.id.iv_splash_pic).performClick();
            WebActivity web = follow(splash, WebActivity.class);
            assertEquals(link, web.getIntent().getStringExtra("adUrl"));
            assertEquals(link, shadowOf((MyWebView) web.findViewById(R.id.s_webview)).getLastLoadedUrl());
            // After a tap, the countdown must not route again: five more seconds start nothing.
            idleFor(5000);
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
        SplashActivity splash = splashWithAd(new ArrayList<>());
        // Skipping routes at once, and the countdown starts nothing afterwards.
        splash.findViewById(R.id.tv_jump).performClick();
        follow(splash, GuideActivity.class);
        idleFor(5000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noAdRoutesAfterFadeToGuideThenMain() throws Exception {
        // No ad under the key, so the server answers NO_DATA.
        writeData("startimg.json", "{}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> server.requests.contains("POST /login/getStartImg"));
        // 1100 ms of looper time is enough for the fade to end and the splash to route.
        idleFor(1100);
        assertEquals(View.GONE, splash.findViewById(R.id.tv_jump).getVisibility());
        follow(splash, GuideActivity.class);

        passGuide();
        // With the server stopped the ad request fails. The splash still routes after the fade,
        // now to MainActivity because the guide was passed.
        server.stop();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(1100);
        follow(splash, MainActivity.class);
    }

    @Test
    public void guideShowsEnterOnLastPageAndClearsFirstStart() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide_bg);
        View enter = guide.findViewById(R.id.btn_guide_enter);
        // There are three guide pages, and the enter button shows only on the last one (index 2).
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, enter.getVisibility());
        }
        enter.performClick();
        follow(guide, MainActivity.class);
        // Entering must have written false; the default of true is read back only if nothing was
        // stored.
        assertFalse(CacheUtil.getBoolean(guide, MyApplication.FIRST_START, true));

        // Now that the flag is false, a splash with an ad routes to MainActivity after its
        // countdown.
        SplashActivity splash = splashWithAd(new ArrayList<>());
        idleFor(5000);
        follow(splash, MainActivity.class);
    }

    @Test
    public void leftSwipeOnLastGuidePageEntersMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide_bg);
        // On the first page, a left swipe only changes page and starts no activity.
        swipeLeft(pager);
        assertNull(shadowOf(guide).getNextStartedActivity());
        pager.setCurrentItem(2);
        // The last page has nothing further to the left, so the swipe enters MainActivity instead.
        swipeLeft(pager);
        follow(guide, MainActivity.class);
        assertFalse(CacheUtil.getBoolean(guide, MyApplication.FIRST_START, true));
    }

    private static void swipeLeft(View view) {
        // A 200-pixel drag to the left, from x 300 to x 100 on row 100, with 50 ms between down
        // and up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void adPageBackAndBackArrowRouteLikeSplash() {
        Intent intent = new Intent().putExtra("adUrl", Constants.BASE_URL + "files/ad.html");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        MyWebView webView = web.findViewById(R.id.s_webview);
        assertEquals(Constants.BASE_URL + "files/ad.html", shadowOf(webView).getLastLoadedUrl());
        // Links followed inside the ad page are taken over by its WebViewClient, which returns
        // true and loads them in the same MyWebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Constants.BASE_URL + "files/detail.html"));
        assertEquals(Constants.BASE_URL + "files/detail.html", shadowOf(webView).getLastLoadedUrl());
        // The back key routes as the splash would: to the guide before passGuide.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        follow(web, GuideActivity.class);

        passGuide();
        web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // After passGuide, the title bar's back arrow goes to MainActivity.
        web.findViewById(R.id.title_back_img).performClick();
        follow(web, MainActivity.class);
    }

    @Test
    public void webShellLoadsWebAppWithPluginsWhenPermitted() {
        MainActivity main = startWebShell();
        SystemWebView webView = main.findViewById(R.id.tutorialView);
        assertEquals(Constants.WEB_URL, shadowOf(webView).getLastLoadedUrl());
        // Each service name the web app calls must have a plugin registered.
        for (String service : new String[]{"Share", "SaveScreen", "FileDisplay", "Face", "CloudOCR"}) {
            assertNotNull(service, plugins(main).getPlugin(service));
        }
    }

    @Test
    public void webShellAsksForPermissionsAndLoadsWhateverTheAnswer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SystemWebView webView = main.findViewById(R.id.tutorialView);
        // Nothing is loaded while the permission request is still open.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals(MAIN_PERMISSIONS.length, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        // Every permission is answered as denied, under the shell's own request code, and the web
        // app loads anyway.
        int[] denied = new int[MAIN_PERMISSIONS.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, MAIN_PERMISSIONS, denied);
        assertEquals(Constants.WEB_URL, shadowOf(webView).getLastLoadedUrl());
    }

    private AlertDialog updateDialogFor(String versionName) throws Exception {
        writeData("version.json", "{\"appUrl\":\"{base}files/xclm-1.0.1.apk\",\"versionName\":\"" + versionName
                + "\",\"newDescribe\":\"新版本说明\"}");
        ShadowDialog.reset();
        // Clearing the log lets the wait below see this shell's own version request.
        server.requests.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MAIN_PERMISSIONS);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.requests.contains("POST /version/getVersion"));
        // The reply arrives on a server thread in real time. So the loop alternates a 50 ms sleep
        // with idling the looper, for up to 20 rounds (about one second), and returns null if no
        // dialog appears.
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            idleFor(10);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        AlertDialog dialog = updateDialogFor("1.0.1");
        assertEquals("新版本说明", shadowOf(dialog).getMessage().toString());
        // Accepting starts the download, and the install intent appears only once the download is
        // done, hence the wait.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The apk is saved under the last segment of appUrl and opened with the package-archive
        // MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("xclm-1.0.1.apk", apk.getName());
        assertEquals("placeholder apk of version 1.0.1\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void sameOlderOrTwoPartVersionOffersNothing() throws Exception {
        // 1.0.0, 0.9.9 and the two-part 1.1 offer nothing, while 1.0.10 does. So parts compare as
        // numbers (10 is above 1), not as text, and 1.1 does not count as newer.
        for (String version : new String[]{"1.0.0", "0.9.9", "1.1"}) {
            assertNull(version, updateDialogFor(version));
        }
        assertNotNull(updateDialogFor("1.0.10"));
    }

    @Test
    public void loadErrorOpensNoNetworkScreenWhoseRetryReopensMain() {
        MainActivity main = startWebShell();
        // A failed load of WEB_URL finishes the shell and opens NonetworkActivity, whose retry
        // button starts MainActivity again.
        main.onReceivedError(-2, "net::ERR_CONNECTION_REFUSED", Constants.WEB_URL);
        assertTrue(main.isFinishing());
        NonetworkActivity noNetwork = follow(main, NonetworkActivity.class);
        noNetwork.findViewById(R.id.btn_retry).performClick();
        follow(noNetwork, MainActivity.class);
    }
}
