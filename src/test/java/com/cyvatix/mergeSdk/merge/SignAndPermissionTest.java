package com.cyvatix.mergeSdk.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.cyvatix.mergeSdk.merge.permission.PermissionUtils;
import com.cyvatix.mergeSdk.merge.utils.Md5Hex;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignAndPermissionTest {

    /** SdkRequests signs md5(path + body + gameKey) as 32 lowercase hex chars, leading zeros kept. */
    @Test
    public void md5SignAsRequestsUseIt() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Hex.md5("abc"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Hex.md5("a"));
        assertNull(Md5Hex.md5("  "));
        assertNull(Md5Hex.md5(null));
    }

    /** Only the permissions the app does not hold are asked for. */
    @Test
    public void deniedPermissionsAreTheOnesNotGranted() {
        Application app = RuntimeEnvironment.getApplication();
        String[] wanted = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(Arrays.asList(wanted), PermissionUtils.getDeniedPermissions(app, wanted));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PermissionUtils.getDeniedPermissions(app, wanted));
        assertEquals(Collections.emptyList(), PermissionUtils.getDeniedPermissions(app));
    }
}
