/*
 * Drives the Face plugin through the web shell, as the page's cordova.js would. Each call reads
 * back the result string sent to the page, the latest toast, and how often CloudFace logged an
 * onLogin. Together these show whether input validation stopped the call before the SDK or the SDK
 * ran.
 */
package com.dratenia.xclm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.dratenia.xclm.activity.MainActivity;

import org.apache.cordova.cloudface.CloudFace;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacePluginTest extends AppTestSupport {
    private MainActivity main;

    /** Calls Face with [appId, tid, merchantId, -, sign, name, ID number]; returns what the page got. */
    private String face(String sign, String name, String id) {
        // JUnit builds a new instance per test, so each test starts its own web shell and reuses
        // it across its calls.
        if (main == null) main = startWebShell();
        // Clearing logs first makes logins() count only this call.
        ShadowLog.clear();
        exec(main, "Face", "Face", "Face1", "[\"appId\",\"tid\",\"merchant\",\"\",\"" + sign + "\",\"" + name + "\",\"" + id + "\"]");
        return toPage(main);
    }

    /**
     * Counts onLogin entries that CloudFace logged under its class name.
     */
    private static long logins() {
        return ShadowLog.getLogsForTag(CloudFace.class.getName()).stream()
                .filter(log -> log.msg.startsWith("onLogin")).count();
    }

    @Test
    public void validIdLogsInTwiceVerifiesAndAnswersTrue() {
        // S marks a success result and strue its string payload true; a lowercase x in the ID is
        // accepted.
        assertTrue(face("sign", "张三", "11010519491231002x").contains("S01 Face1 strue"));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog the plugin showed must be dismissed by the end of the flow.
        assertFalse(dialog.isShowing());
        assertEquals(2, logins());
        assertEquals("刷脸成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNameOrIdAndInvalidIdsAnswerFalseWithoutTheSdk() {
        String[][] cases = {{"", "11010519491231002X", "用户姓名不能为空"}, {"张三", "", "用户证件号不能为空"},
                {"张三", "110105194912310021", "用户证件号错误"}, {"张三", "110105194902300021", "用户证件号错误"},
                {"张三", "11010519491231002", "用户证件号错误"}, {"张三", "1101051949123100AX", "用户证件号错误"}};
        for (String[] c : cases) {
            // F09 marks an error result; each rejected name or ID gets its own toast and never
            // reaches the SDK.
            assertTrue(c[1], face("sign", c[0], c[1]).contains("F09 Face1 sfalse"));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals(0, logins());
        }
    }

    @Test
    public void emptySignFailsTheLoginWithAParameterToast() {
        // An uppercase X also passes validation, so the call reaches one login, which the empty
        // sign then fails.
        assertTrue(face("", "张三", "11010519491231002X").contains("F09 Face1 sfalse"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("传入参数有误！"));
        assertEquals(1, logins());
    }
}
