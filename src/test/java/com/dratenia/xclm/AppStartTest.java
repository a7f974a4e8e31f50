/*
 * Checks that the application object set itself up and that the launcher intent opens the splash
 * screen. It verifies the singleton, the api field and the weixin platform id, then runs
 * SplashActivity through its full lifecycle and looks for its two views.
 */
package com.dratenia.xclm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.dratenia.MyApplication;
import com.dratenia.xclm.activity.SplashActivity;
import com.umeng.socialize.PlatformConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void applicationStartsAndLauncherOpensSplash() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        assertNotNull(MyApplication.api);
        // The first entry stored under "weixin" must be the app id that MyApplication defines.
        assertEquals(MyApplication.WE_APP_ID, PlatformConfig.configs.get("weixin")[0]);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start, resume and visible, so the views are checked after a full
        // start.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.iv_splash_pic));
        assertNotNull(splash.findViewById(R.id.tv_jump));
    }
}
