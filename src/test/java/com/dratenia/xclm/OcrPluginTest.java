/*
 * Drives the CloudOCR plugin of the web shell under Robolectric against the local test server.
 * Each test starts MainActivity, sends a cloudOCR call under a callback id, and reads what the
 * plugin sends back to the page. A successful scan must carry the card's fields plus the captured
 * photo, which result checks by re-encoding the cached ocr_<mode>.jpg file. Failures must reach
 * the page and be logged under OcrManager. Without the camera permission, no recognition request
 * may reach the server.
 */
package com.dratenia.xclm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.Base64;

import com.dratenia.xclm.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OcrPluginTest extends AppTestSupport {

    private static MainActivity permittedShell() {
        // The camera is granted before the shell starts, so the plugin can go straight to scanning
        // instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return startWebShell();
    }

    /** Calls cloudOCR with [sign, nonce, userId, type, appId] and waits for the page's answer. */
    private static String scan(MainActivity main, String sign, String type) {
        // The callback id is "Ocr" plus the card type, so type "0" answers under Ocr0.
        exec(main, "CloudOCR", "cloudOCR", "Ocr" + type, "[\"" + sign + "\",\"nonce\",\"user\",\"" + type + "\",\"appId\"]");
        // A one-element array lets the lambda keep the message it last read. The wait ends as soon
        // as toPage gives anything but the text "null", and that message is returned.
        String[] sent = new String[1];
        waitFor(() -> !(sent[0] = toPage(main)).equals("null"));
        return sent[0];
    }

    private static JSONObject result(String sent, String callbackId, String mode) throws Exception {
        assertTrue(sent, sent.contains("S01 " + callbackId + " {"));
        // The JSON payload starts at the first brace after the callback id.
        JSONObject json = new JSONObject(sent.substring(sent.indexOf('{')));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ocr_" + mode + ".jpg");
        // The image field must equal the file's bytes encoded with Base64.DEFAULT, line breaks
        // included. This shows the page gets the very photo the plugin saved for that mode.
        assertEquals(Base64.encodeToString(Files.readAllBytes(photo.toPath()), Base64.DEFAULT), json.getString("image"));
        return json;
    }

    @Test
    public void idCardFrontBackAndBankCardReturnTheirFieldsAndPhoto() throws Exception {
        MainActivity main = permittedShell();
        // Types 0, 1 and 2 map to the front-side, back-side and bank-card modes, and each mode
        // saves its own cached photo.
        JSONObject front = result(scan(main, "sign", "0"), "Ocr0", "WBOCRSDKTypeFrontSide");
        assertEquals("张三", front.getString("name"));
        assertEquals("11010519491231002X", front.getString("idcard"));
        assertEquals("北京市朝阳区建国路1号", front.getString("address"));
        // The recognized name must never be written to the CloudOCR log.
        assertFalse(ShadowLog.getLogsForTag("CloudOCR").stream().anyMatch(log -> log.msg.contains("张三")));
        // The back side returns nothing but the photo: one key, image.
        assertEquals(1, result(scan(main, "sign", "1"), "Ocr1", "WBOCRSDKTypeBackSide").length());
        JSONObject bank = result(scan(main, "sign", "2"), "Ocr2", "WBOCRSDKTypeBankSide");
        assertEquals("6222020200112233445", bank.getString("bankcardNo"));
        // Two keys: the card number and the image.
        assertEquals(2, bank.length());
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("OcrManager").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void networkFailureEmptyReplyAndLoginFailureAreReported() throws Exception {
        MainActivity main = permittedShell();
        // With an empty ocr.json the server finds no card for any type and replies with an empty
        // body. The plugin must turn that into the failure reply and log code -30000.
        writeData("ocr.json", "{}");
        assertTrue(scan(main, "sign", "0").contains("F09 Ocr0 s识别失败"));
        assertTrue(logged("-30000 内部服务异常"));
        // With the server stopped the request cannot connect, which must be logged as code 100101.
        server.stop();
        assertTrue(scan(main, "sign", "2").contains("F09 Ocr2 s识别失败"));
        assertTrue(logged("100101 网络出小差啦"));

        // An empty sign is rejected before any scan starts. A toast warns about the arguments, and
        // the page still gets the failure reply.
        exec(main, "CloudOCR", "cloudOCR", "Ocr3", "[\"\",\"nonce\",\"user\",\"0\",\"appId\"]");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("传入参数有误！"));
        assertTrue(toPage(main).contains("F09 Ocr3 s识别失败"));
    }

    @Test
    public void missingPermissionsAreRequestedAndNoScanStarts() {
        MainActivity main = startWebShell();
        // The camera is denied after the shell has started, so it is missing at the moment
        // cloudOCR runs.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        exec(main, "CloudOCR", "cloudOCR", "Ocr0", "[\"sign\",\"nonce\",\"user\",\"0\",\"appId\"]");
        assertTrue(java.util.Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        // No recognition request reaches the server, and nothing is sent to the page, which toPage
        // shows as "null".
        assertFalse(server.requests.contains("POST /ocr/recognize"));
        assertEquals("null", toPage(main));
    }
}
