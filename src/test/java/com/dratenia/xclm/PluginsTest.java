/*
 * Exercises the Share, SaveScreen and FileDisplay plugins and the two WeChat entry activities of
 * the web shell under Robolectric. A share call opens an AlertDialog board, and a click on one of
 * its items shares through ShareAction and answers the page with that platform's code. WeChat
 * replies are built with MMessageActV2 and launched into WXEntryActivity or WXPayEntryActivity.
 * Those activities answer the page through state kept in MainActivity's static shareType and
 * callbackContext, so the tests set that state before each reply. The screenshot and file-display
 * tests check the files written to storage or the cache, and the VIEW intents handed to a viewer.
 */
package com.dratenia.xclm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.common.activity.OfficeFileDisplayActivity;
import com.dratenia.MyApplication;
import com.dratenia.xclm.activity.MainActivity;
import com.dratenia.xclm.wxapi.WXEntryActivity;
import com.dratenia.xclm.wxapi.WXPayEntryActivity;
import com.elralor.baseutils.config.Constants;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.ShareAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest extends AppTestSupport {

    private static AlertDialog shareBoard(MainActivity main, String callbackId) {
        // Reset first, so getLatestDialog cannot return a board from an earlier call and shows
        // null when none was opened.
        ShadowDialog.reset();
        // The arguments are title, description and link, in that order, as the checks on
        // lastShared show.
        exec(main, "Share", "share", callbackId, "[\"标题\",\"描述\",\"" + Constants.BASE_URL + "files/ad.html\"]");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareBoardSharesTheLinkAndReportsThePlatform() {
        MainActivity main = startWebShell();
        AlertDialog board = shareBoard(main, "Share1");
        assertEquals(4, board.getListView().getAdapter().getCount());
        assertEquals("QQ", board.getListView().getAdapter().getItem(0));
        shadowOf(board).clickOnItem(0);
        assertEquals(Constants.BASE_URL + "files/ad.html", ShareAction.lastShared.url);
        assertEquals("标题", ShareAction.lastShared.title);
        assertEquals("描述", ShareAction.lastShared.description);
        // The thumbnail is the launcher icon resource, not an image taken from the shared page.
        assertEquals(R.drawable.ic_launcher, ShareAction.lastShared.thumb.resId);
        // Clicking item 0 answers with n3: the reply carries the platform's code, not its position
        // in the list.
        assertTrue(toPage(main).contains("S01 Share1 n3"));
    }

    @Test
    public void eachPlatformSendsItsCodeAndWeChatOnesSetShareType() {
        MainActivity main = startWebShell();
        // Parallel arrays indexed by list position. The codes sent are 3, 4, 1 and 2, and only the
        // two WeChat entries (positions 2 and 3) change shareType, to 1 and 2.
        String[] names = {"QQ", "QQ空间", "微信", "朋友圈"};
        int[] codes = {3, 4, 1, 2};
        int[] shareTypes = {0, 0, 1, 2};
        // shareType is static and outlives each activity, so it is zeroed here for the first two
        // rounds to expect 0.
        MainActivity.shareType = 0;
        for (int i = 0; i < 4; i++) {
            // Each round opens a fresh board under its own callback id, so every click's reply can
            // be told apart.
            AlertDialog board = shareBoard(main, "Share" + i);
            assertEquals(names[i], board.getListView().getAdapter().getItem(i));
            shadowOf(board).clickOnItem(i);
            assertTrue(toPage(main).contains("S01 Share" + i + " n" + codes[i]));
            assertEquals(shareTypes[i], MainActivity.shareType);
        }
    }

    @Test
    public void shareWithMissingArgumentsOrAnUnknownActionFails() {
        MainActivity main = startWebShell();
        ShadowDialog.reset();
        // With only one argument, the call fails with F08 and no board is shown.
        exec(main, "Share", "share", "Share1", "[\"标题\"]");
        assertTrue(toPage(main).contains("F08 Share1 "));
        assertNull(ShadowDialog.getLatestDialog());
        // An action other than share fails with F07.
        exec(main, "Share", "other", "Share2", "[]");
        assertTrue(toPage(main).contains("F07 Share2 "));
    }

    /** The intent that the WeChat app sends back to the app's entry activity. */
    private static Intent fromWeChat(BaseResp resp, String entry) {
        Bundle bundle = new Bundle();
        // The response is serialized into the bundle in the SDK's own format, which is how the
        // entry activity will read it.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry;
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + MyApplication.WE_APP_ID;
        // send starts the named entry activity. Robolectric only records the start, so the intent
        // is taken from the application's queue and launched by the caller.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token"); // the WeChat app's mark on its replies
    }

    @Test
    public void weChatShareSuccessSendsShareTypeToThePage() {
        MainActivity main = startWebShell();
        // Opening the board leaves a pending Share1 call for the WeChat reply to answer.
        shareBoard(main, "Share1");
        // 2 is the value the Moments entry sets, and the reply must echo it as n2.
        MainActivity.shareType = 2;
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(resp, WXEntryActivity.class.getName())).setup().get();
        // The entry activity must finish itself as soon as it has handled the reply.
        assertTrue(entry.isFinishing());
        assertTrue(toPage(main).contains("S01 Share1 n2"));

        // A cancelled share still finishes the activity but sends nothing to the page.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp, WXEntryActivity.class.getName()))
                .setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("null", toPage(main));
    }

    @Test
    public void weChatPayRepliesReachThePageOnceWithToasts() {
        MainActivity main = startWebShell();
        // Success, a general error (-1) and a user cancel (-2) each give their own page reply and
        // toast.
        int[] errCodes = {BaseResp.ErrCode.ERR_OK, -1, -2};
        String[] sent = {"S01 Pay0 strue", "F09 Pay1 sfalse", "F09 Pay2 sfalse"};
        String[] toasts = {"支付完成", "支付失败", "取消支付"};
        for (int i = 0; i < 3; i++) {
            // The pay result goes out through the static MainActivity.callbackContext. A new
            // context is planted for each round and bound to the shell's Cordova web view.
            MainActivity.callbackContext = new CallbackContext("Pay" + i, (CordovaWebView) plugins(main).getPlugin("CoreAndroid").webView);
            PayResp resp = new PayResp();
            resp.errCode = errCodes[i];
            WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class,
                    fromWeChat(resp, WXPayEntryActivity.class.getName())).setup().get();
            assertTrue(pay.isFinishing());
            assertTrue(toPage(main).contains(sent[i]));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // The context is cleared after use, so a second pay reply cannot reach the page again.
            assertNull(MainActivity.callbackContext);
        }
    }

    @Test
    public void screenshotWritesThePngAndToastsOrReportsTheFailure() {
        MainActivity main = startWebShell();
        File png = new File(Environment.getExternalStorageDirectory(), "screenshot.png");
        // Deleting the file first keeps a stale screenshot from passing the decode check.
        png.delete();
        exec(main, "SaveScreen", "screenshot", "Save1", "[]");
        // decodeFile gives null unless a real image was written.
        assertNotNull(BitmapFactory.decodeFile(png.getPath()));
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(toPage(main).contains("S01 Save1 "));
        png.delete();
        // A directory under the file's name makes the write fail, which must be reported to the
        // page.
        png.mkdir();
        exec(main, "SaveScreen", "screenshot", "Save2", "[]");
        assertTrue(toPage(main).contains("F09 Save2 s保存失败"));
    }

    @Test
    public void fileDisplayDownloadsAUrlAndHandsItToAViewer() throws Exception {
        MainActivity main = startWebShell();
        // The URL is served by the test server from its files folder.
        exec(main, "FileDisplay", "fileDisplay", "File1", "[\"" + Constants.BASE_URL + "files/sample.docx\"]");
        OfficeFileDisplayActivity display = follow(main, OfficeFileDisplayActivity.class);
        // OfficeFileDisplayActivity downloads the file in the background, so the test waits until
        // the viewer intent appears.
        waitFor(() -> shadowOf(display).peekNextStartedActivity() != null);
        Intent view = shadowOf(display).getNextStartedActivity();
        // The download is kept in the display activity's cache dir under the file's own name.
        File file = new File(display.getCacheDir(), "sample.docx");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file.getPath(), view.getData().getPath());
        // The MIME type follows the .docx extension.
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.getType());
        assertEquals("placeholder office document\n", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void fileDisplayHandsALocalPathOnAndNeedsAnArgument() {
        MainActivity main = startWebShell();
        // A local path is handed to the viewer as it is, with no download, so its intent is there
        // without waiting.
        exec(main, "FileDisplay", "fileDisplay", "File1", "[\"/sdcard/report.pdf\"]");
        OfficeFileDisplayActivity display = follow(main, OfficeFileDisplayActivity.class);
        Intent view = shadowOf(display).getNextStartedActivity();
        assertEquals("/sdcard/report.pdf", view.getData().getPath());
        assertEquals("application/pdf", view.getType());

        // With no argument the call fails with F08 and starts no activity.
        exec(main, "FileDisplay", "fileDisplay", "File2", "[]");
        assertTrue(toPage(main).contains("F08 File2 "));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
