/*
 * Runs the app's start through AppDriver under Robolectric and asserts that the activity it
 * reaches is exactly RegisterGuidActivity.
 */
package com.elberel.saylan;

import android.app.Activity;

import com.elberel.saylan.ui.activity.loginregister.RegisterGuidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoSessionTheStartReachesTheRegisterGuide() {
        Activity reached = AppDriver.start();
        // The classes are compared for equality, so a subclass of RegisterGuidActivity would fail
        // this check.
        assertEquals(RegisterGuidActivity.class, reached.getClass());
    }
}
