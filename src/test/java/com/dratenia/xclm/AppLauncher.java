/*
 * Walks the whole first start against the stub backend, printing view trees instead of asserting.
 * It opens the splash screen from the launcher intent, waits for its first HTTP reply, and lets
 * its timers run out. It then pages through the guide, enters the web shell, and waits for the
 * update dialog. Each step uses follow to build the next activity from the intent the previous one
 * started. Unlike AppTestSupport, it uses the stub data directory itself and leaves Constants
 * untouched, so the app calls its built-in addresses.
 */
package com.dratenia.xclm;

import static com.dratenia.xclm.AppTestSupport.follow;
import static com.dratenia.xclm.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dratenia.xclm.activity.GuideActivity;
import com.dratenia.xclm.activity.MainActivity;
import com.dratenia.xclm.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import backend.BackendServer;

/**
 * The app's start in its host, Robolectric: `mvn test -Dtest=AppLauncher`. Starts the backend
 * stand-in, opens the launcher activity as a phone's launcher would, follows each activity the app
 * starts and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The data directory is not copied, so anything the server writes lands in the stub files.
        BackendServer server = new BackendServer(BackendServer.DEFAULT_PORT, new File("stubs/backend/data"));
        server.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The count is taken before create, so awaitReply waits for the reply to the request
            // that create sends.
            int replies = ShadowLog.getLogsForTag("HttpCallback").size();
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).create();
            SplashActivity splash = controller.get();
            print(splash, "start");
            AppTestSupport.awaitReply(replies);
            // Delivers the reply that the HTTP thread posted to the main looper, before the
            // activity goes visible.
            shadowOf(Looper.getMainLooper()).idle();
            controller.start().resume().visible();
            print(splash, "after the start-ad request");
            // Six seconds of looper time let the splash timers expire, so the splash has started
            // the guide by the time follow runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

            GuideActivity guide = follow(splash, GuideActivity.class);
            ViewPager pager = guide.findViewById(R.id.vp_guide_bg);
            for (int page = 0; page < 3; page++) {
                pager.setCurrentItem(page);
                print(guide, "page " + (page + 1));
            }
            guide.findViewById(R.id.btn_guide_enter).performClick();

            // Permissions are granted before MainActivity is created, so it gets past its
            // permission check as a user who allowed them would.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppTestSupport.MAIN_PERMISSIONS);
            MainActivity main = follow(guide, MainActivity.class);
            // The update dialog appears only after the web shell's version request returns, so the
            // looper is run until a dialog exists.
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            print(main, "web shell");
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("  dialog: " + shadowOf(update).getTitle() + " / " + shadowOf(update).getMessage());
            System.out.println("backend requests: " + server.requests);
        } finally {
            server.stop();
        }
    }

    /**
     * Prints a heading line and then the visible view tree of the activity's window.
     */
    private static void print(Activity activity, String state) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + state + ")");
        describe(activity.getWindow().getDecorView(), "  ");
    }

    private static void describe(View view, String indent) {
        // A hidden view skips its whole subtree, since its children cannot be seen either.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only positive ids in the app's own resource package (0x7f) are named; framework and
        // generated ids give null and are left out of the output.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        String what = view instanceof WebView ? "url " + shadowOf((WebView) view).getLastLoadedUrl()
                : view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : null;
        // Views with neither a name nor text are not printed, but their children still are, at the
        // same indent. For example a TextView tv_jump prints as TextView #tv_jump "text".
        if (id != null || what != null) {
            System.out.println(indent + view.getClass().getSimpleName() + (id == null ? "" : " #" + id)
                    + (what == null ? "" : " " + what));
        }
        // A WebView's internal children are not described; its line shows the last loaded URL
        // instead.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), id == null ? indent : indent + "  ");
            }
        }
    }
}
