/*
 * Checks that the app's resources load under Robolectric: the application's app_name string must
 * equal the expected name, which fails if R ids do not match the resource package loaded.
 */
package com.calbera.pocketfitness;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Build smoke test (to be replaced): the app's R ids resolve in the resource package Robolectric loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {
    @Test
    public void appResourcesAreLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        // The literal is the exact expected app_name, so any change to that string resource must
        // be mirrored here.
        assertEquals("口袋健身", app.getString(R.string.app_name));
    }
}
