package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About: the version, and the copyright, licence and feedback pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static Intent page(AboutActivity screen) {
        // Takes the next start off the queue, so each call checks the page opened by the tap just
        // before it.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(MWebActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    @Test
    public void showsTheVersionAndOpensItsPages() {
        AboutActivity screen = AppDriver.launch(AboutActivity.class, new Intent());
        // The expected text uses the same format resource, so only the arguments are checked.
        assertEquals(screen.getString(R.string.text_about_version, "1.0.0", 1),
                ((TextView) screen.findViewById(R.id.version_text_view)).getText().toString());

        // The handlers are called directly, with no clicked view.
        screen.aboutCopyright(null);
        assertEquals(screen.getString(R.string.text_copyright), page(screen).getStringExtra("title"));
        screen.aboutSoftware(null);
        // This title is checked as a literal, not a resource.
        assertEquals("软件许可使用协议", page(screen).getStringExtra("title"));
        screen.userFeedback(null);
        assertEquals(screen.getString(R.string.text_about_user_feedback), page(screen).getStringExtra("title"));
    }
}
