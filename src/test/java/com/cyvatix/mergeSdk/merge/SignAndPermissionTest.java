/*
 * Robolectric tests for two helpers of the merge layer: the MD5 hex digest and the runtime
 * permission flow. The permission tests find which permissions are missing, start a request that
 * adds a fragment to the activity, then feed results into that fragment and check which single
 * callback fires. Permissions are granted through the shadow application, so each test starts with
 * none held and grants them step by step.
 */
package com.cyvatix.mergeSdk.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.cyvatix.mergeSdk.merge.permission.PermissionCallback;
import com.cyvatix.mergeSdk.merge.permission.PermissionFragment;
import com.cyvatix.mergeSdk.merge.permission.PermissionRequest;
import com.cyvatix.mergeSdk.merge.permission.PermissionUtils;
import com.cyvatix.mergeSdk.merge.utils.Md5Hex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Application, activities and shadow package manager that the permission
 * checks read.
 */
@RunWith(RobolectricTestRunner.class)
public class SignAndPermissionTest {

    /** SdkRequests signs md5(path + body + gameKey) as 32 lowercase hex chars, leading zeros kept. */
    @Test
    public void md5SignAsRequestsUseIt() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Hex.md5("abc"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Hex.md5("a"));
        // Whitespace-only input yields null rather than a digest, as does null.
        assertNull(Md5Hex.md5("  "));
        assertNull(Md5Hex.md5(null));
    }

    /** Only the permissions the app does not hold are asked for. */
    @Test
    public void deniedPermissionsAreTheOnesNotGranted() {
        Application app = RuntimeEnvironment.getApplication();
        String[] wanted = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With nothing granted, every wanted permission comes back, in the order given.
        assertEquals(Arrays.asList(wanted), PermissionUtils.getDeniedPermissions(app, wanted));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PermissionUtils.getDeniedPermissions(app, wanted));
        // Called with no permissions, the result is an empty list, not null.
        assertEquals(Collections.emptyList(), PermissionUtils.getDeniedPermissions(app));
    }

    /** A request answered in part reports once, judged by the denied permissions alone. */
    @Test
    public void aPartlyDeniedRequestIsReportedOnceForItsDeniedPermission() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String phone = Manifest.permission.READ_PHONE_STATE;
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        final List<String> calls = new ArrayList<>();
        // The callback only records which outcome fired, so the assertions can check that exactly
        // one fired per result.
        new PermissionRequest(activity).permissions(phone, storage).request(new PermissionCallback() {
            @Override
            public void onGranted() {
                calls.add("granted");
            }

            @Override
            public void onDenied() {
                calls.add("denied");
            }

            @Override
            public void onNeverAskAgain() {
                calls.add("never");
            }
        });
        // The request is expected to have added its fragment under this tag; the test drives it
        // directly instead of waiting for a system dialog.
        PermissionFragment fragment = (PermissionFragment) activity.getFragmentManager().findFragmentByTag("XPermission");
        // Phone state is granted before the results are delivered, so the helper sees it as held
        // and judges the outcome by storage alone.
        shadowOf(activity.getApplication()).grantPermissions(phone);
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // With a rationale to show, the denied storage permission counts as a plain denial.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        // Phone is marked granted and storage denied; the same request code and results are used
        // in both deliveries, so only the rationale flag differs.
        fragment.onRequestPermissionsResult(0x42, new String[]{phone, storage}, results);
        assertEquals(List.of("denied"), calls);
        calls.clear();
        // Without a rationale the same denial is read as never ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        fragment.onRequestPermissionsResult(0x42, new String[]{phone, storage}, results);
        assertEquals(List.of("never"), calls);
    }

    /** checkPermission asks for what is missing of phone state and storage in one request. */
    @Test
    public void checkPermissionAsksForBothInOneRequest() {
        String[] both = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing is granted yet, so both permissions are expected in one request.
        SDKTools.checkPermission(activity);
        assertEquals(Arrays.asList(both), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fresh activity after phone state is granted still gets a request listing both, so the
        // request is not trimmed to the missing one.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        SDKTools.checkPermission(second);
        assertNotNull("storage is still asked for", shadowOf(second).getLastRequestedPermission());
        assertEquals(Arrays.asList(both), Arrays.asList(shadowOf(second).getLastRequestedPermission().requestedPermissions));
    }
}
