package com.melredor.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tencent.tmgp.wswhjzsgxx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {

    /** The code looks resources up by "R.type.name"; the resource apk must give the id the checked-in R holds. */
    @Test
    public void looksUpPinnedResourceByName() {
        Context ctx = RuntimeEnvironment.getApplication();
        int id = ResourceHelper.getIdentifier(ctx, "R.string.app_name");
        assertEquals(R.string.app_name, id);
        // The id resolves to the app's own name string.
        assertEquals("Security", ctx.getString(id));
        // A bare name without the "R.type.name" form gives 0, the platform's value for no such
        // resource.
        assertEquals(0, ResourceHelper.getIdentifier(ctx, "app_name"));
    }
}
