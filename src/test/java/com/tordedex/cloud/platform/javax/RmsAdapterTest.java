package com.tordedex.cloud.platform.javax;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tordedex.cloud.platform.CocosMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RmsAdapterTest {

    @Test
    public void stringAndIntReadBackAfterTheStoreIsReopened() {
        CocosMethods.activity = Robolectric.buildActivity(Activity.class).setup().get();
        RmsAdapter rms = new RmsAdapter("userRMS");
        rms.put("userRMS", "user-42", 0);
        rms.put("userRMS", 7, 1);

        RmsAdapter reopened = new RmsAdapter("userRMS");
        assertEquals("user-42", reopened.getString("userRMS", 0));
        assertEquals(7, reopened.getInt("userRMS", 1));
    }
}
