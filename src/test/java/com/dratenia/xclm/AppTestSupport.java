/*
 * Base for tests that need the app's backend. Before each test it copies the stub data into a
 * fresh temp directory and serves it on a free port, then rewrites Constants to point there.
 * Helpers drive the main looper, follow activity starts, and reach into Cordova by reflection.
 * With them a test can call a plugin as the page would and read back the result sent to the page.
 * Subclasses change backend data with writeData between calls.
 */
package com.dratenia.xclm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dratenia.xclm.activity.MainActivity;
import com.elralor.baseutils.config.Constants;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.BackendServer;

/**
 * Runs the backend stand-in on a free port over a copy of its data, with Constants pointed at it,
 * and follows the activities the app starts, as Android would.
 */
public abstract class AppTestSupport {
    /**
     * Everything MainActivity asks for; granting all of them before it is created keeps it from
     * waiting on a permission prompt.
     */
    public static final String[] MAIN_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,
            Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_APN_SETTINGS};
    protected BackendServer server;
    protected File dataDir;

    @Before
    public void startBackend() throws IOException {
        // Each test gets its own copy, so writeData never changes the stub files or leaks into the
        // next test.
        dataDir = Files.createTempDirectory("backend").toFile();
        Path source = Paths.get("stubs/backend/data");
        try (Stream<Path> paths = Files.walk(source)) {
            // Files.walk lists a directory before its contents, so each target directory exists
            // before its files are copied.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = dataDir.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target);
            }
        }
        // Port 0 lets the server pick any free port, read back through port().
        server = new BackendServer(0, dataDir);
        server.start();
        Constants.BASE_URL = "http://localhost:" + server.port() + "/";
        // WEB_URL was built from BASE_URL when Constants loaded, so it must be rebuilt after
        // BASE_URL changes.
        Constants.WEB_URL = Constants.BASE_URL + "files/index.html";
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    protected void writeData(String name, String text) throws IOException {
        Files.write(new File(dataDir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper, as the app's threads post to it, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds, polling every 20 ms; the condition is checked after each
        // idle, so work just posted has run before it is judged.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Reads a private field declared on owner; any reflection failure becomes an AssertionError,
     * failing the test.
     */
    private static Object field(Class<?> owner, String name, Object from) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(from);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The web shell's PluginManager, the part of the page's cordova.js bridge on the native side. */
    public static PluginManager plugins(CordovaActivity activity) {
        return ((CordovaWebView) field(CordovaActivity.class, "appView", activity)).getPluginManager();
    }

    private static NativeToJsMessageQueue toPageQueue(CordovaActivity activity) {
        // Requires appView to be a CordovaWebViewImpl, since the queue field is looked up on that
        // class.
        return (NativeToJsMessageQueue) field(CordovaWebViewImpl.class, "nativeToJsMessageQueue",
                field(CordovaActivity.class, "appView", activity));
    }

    /** Calls a plugin as cordova.js does. */
    public static void exec(CordovaActivity activity, String service, String action, String callbackId, String args) {
        plugins(activity).exec(service, action, callbackId, args);
    }

    /** What Cordova has sent back to the page since the last call, e.g. "S01 Share1 n3" for success(3). */
    public static String toPage(CordovaActivity activity) {
        // Pops everything queued since the last call; when nothing is queued, String.valueOf turns
        // null into "null".
        return String.valueOf(toPageQueue(activity).popAndEncode(false));
    }

    /**
     * MainActivity as the user who allowed its permissions sees it: the web app loaded in Cordova,
     * whose cordova.js has picked the polling bridge that it reads plugin results through.
     */
    public static MainActivity startWebShell() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MAIN_PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        toPageQueue(main).setBridgeMode(0);
        return main;
    }

    /**
     * Waits, without running the main looper, until the app's next HTTP reply is in (HttpCallback
     * logs it as it arrives), so that a splash's fade cannot overtake a fast server.
     */
    public static void awaitReply(int repliesBefore) throws InterruptedException {
        // Polls the HttpCallback log for at most 250 × 20 ms = 5 s, then sleeps 50 ms more so the
        // reply has been posted before the caller runs the looper.
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("HttpCallback").size() == repliesBefore; i++) Thread.sleep(20);
        Thread.sleep(50);
    }

    /** The activity that from started next, created from its intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so calling follow twice on the same activity
        // needs two started activities.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
