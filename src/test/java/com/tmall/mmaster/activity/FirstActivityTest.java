package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first-use intro: pages with their dots, then on to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Test
    public void aDotTurnsToItsPageAndTheButtonGoesOnToLogin() throws Exception {
        FirstActivity screen = AppDriver.launch(FirstActivity.class, new Intent());
        LinearLayout dots = screen.findViewById(R.id.llayout);
        // The dot of the current page is disabled; page 0 is current at start.
        assertFalse(dots.getChildAt(0).isEnabled());

        // A dot turns to its page: that dot is disabled and the previous one enabled again.
        dots.getChildAt(2).performClick();
        assertFalse(dots.getChildAt(2).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());

        screen.findViewById(R.id.gotoWelcome).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Login is opened with "isExist" set to true.
        assertTrue(next.getBooleanExtra("isExist", false));
        // The intro finishes itself, so back does not return to it.
        assertTrue(screen.isFinishing());
    }
}
