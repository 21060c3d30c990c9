package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The help title, the manual page, and back finishing the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void opensTheHelpManual() {
        HelpActivity screen = AppDriver.launch(HelpActivity.class, new Intent());
        assertEquals("用户帮助", ((TextView) screen.findViewById(R.id.top_title)).getText().toString());
        // Called directly, with no clicked view.
        screen.userHelp(null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(MWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("帮助手册", page.getStringExtra("title"));
        screen.findViewById(R.id.button_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
