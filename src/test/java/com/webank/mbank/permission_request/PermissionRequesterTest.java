/*
 * Checks PermissionRequester against a bare Robolectric activity. requestPermissions either
 * reports an immediate grant, shows a rationale first, or asks the system.
 * onRequestPermissionsResult later routes the answer to the same callback, but only for the
 * request code it was given. The callback records every call as a string in events and keeps the
 * last RationaleDecision, so a test can proceed or cancel it. handlesPermanentDenial sets the
 * callback's answer to onPermanentlyDenied.
 */
package com.webank.mbank.permission_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * PERMISSION_DENIED is -1, so denied results are recorded as [-1].
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    /**
     * JUnit creates a new instance for every test, so each test gets its own activity, requester
     * and event list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PermissionRequester requester = new PermissionRequester();
    private final List<String> events = new ArrayList<>();
    private PermissionRequester.RationaleDecision decision;
    private boolean handlesPermanentDenial;

    private final PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
        public void showRationale(PermissionRequester.RationaleDecision d) {
            decision = d;
            events.add("rationale");
        }

        public void onPermissionsGranted(String[] permissions) {
            events.add("granted");
        }

        public void onPermissionsResult(String[] permissions, int[] grantResults) {
            events.add("result " + Arrays.toString(grantResults));
        }

        public boolean onPermanentlyDenied(String[] permissions) {
            events.add("permanent");
            // True means the callback dealt with the denial itself; false lets the requester offer
            // the settings screen.
            return handlesPermanentDenial;
        }
    };

    private void rationaleDue(boolean due) {
        // Sets what shouldShowRequestPermissionRationale answers for CAMERA, which chooses between
        // a rationale and a direct request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, due);
    }

    @Test
    public void grantedAtOnceOrAfterTheRationaleAndTheSystemDialog() {
        shadowOf(activity).grantPermissions(CAMERA);
        requester.requestPermissions(activity, 7, callback, CAMERA);
        // Already granted, so only onPermissionsGranted runs: no rationale and no system dialog.
        assertEquals(Arrays.asList("granted"), events);

        shadowOf(activity).denyPermissions(CAMERA);
        rationaleDue(true);
        requester.requestPermissions(activity, 7, callback, CAMERA);
        assertEquals("rationale", events.get(1));
        decision.onCancel();
        // Cancelling the rationale reports a result with null grantResults, which Arrays.toString
        // prints as null.
        assertEquals("result null", events.get(2));
        decision.onProceed();
        // Proceeding asks the system under the caller's request code, 7.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        requester.onRequestPermissionsResult(activity, 8, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // An answer under code 8 belongs to another request, so it adds no event.
        assertEquals(3, events.size());
        requester.onRequestPermissionsResult(activity, 7, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", events.get(3));
        // A second answer under code 7 is still routed. Since the rationale is still due, this
        // denial is an ordinary result, not a permanent one.
        requester.onRequestPermissionsResult(activity, 7, new String[]{CAMERA}, DENIED);
        assertEquals("result [-1]", events.get(4));
    }

    @Test
    public void permanentDenialOffersTheSettingsUnlessTheCallbackHandlesIt() {
        shadowOf(activity).denyPermissions(CAMERA);
        rationaleDue(false);
        // With no rationale due, the system is asked straight away.
        requester.requestPermissions(activity, 7, callback, CAMERA);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        handlesPermanentDenial = true;
        // A denial with no rationale due counts as permanent. Since the callback returns true,
        // nothing else follows.
        requester.onRequestPermissionsResult(activity, 7, new String[]{CAMERA}, DENIED);
        assertEquals(Arrays.asList("permanent"), events);
        handlesPermanentDenial = false;
        // When the callback returns false, the requester shows its own rationale for the settings
        // screen.
        requester.onRequestPermissionsResult(activity, 7, new String[]{CAMERA}, DENIED);
        assertEquals(Arrays.asList("permanent", "permanent", "rationale"), events);
        decision.onProceed();
        // Proceeding opens this package's application details settings, started for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
        // Cancelling that rationale adds no event.
        decision.onCancel();
        assertEquals(3, events.size());
    }

    @Test
    public void invalidArgumentsThrowAndLeaveThePendingRequest() {
        // A null activity, a null callback, and an empty or null permission array must each throw
        // IllegalArgumentException.
        Object[][] calls = {{null, callback, new String[]{CAMERA}}, {activity, null, new String[]{CAMERA}},
                {activity, callback, new String[0]}, {activity, callback, null}};
        for (Object[] call : calls) {
            try {
                requester.requestPermissions((Activity) call[0], 9,
                        (PermissionRequester.PermissionCallback) call[1], (String[]) call[2]);
                fail();
            } catch (IllegalArgumentException expected) {
                // A rejected call stores no callback, so no pending request is left behind.
                assertNull(requester.callback);
            }
        }
        // No callback method runs for a rejected call.
        assertTrue(events.isEmpty());
    }
}
