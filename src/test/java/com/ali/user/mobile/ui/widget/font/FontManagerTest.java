package com.ali.user.mobile.ui.widget.font;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import com.ali.user.mobile.LoginSdkDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login SDK's icon font comes from the app's assets, once. */
@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {

    @After
    public void tearDown() {
        LoginSdkDriver.reset();
    }

    @Test
    public void theIconFontLoadsFromTheAssets() {
        // Initialised here instead of in a @Before. tearDown still resets it.
        LoginSdkDriver.initLoginSdk();
        Typeface font = FontManager.FLFont.getFont(FontManager.FontType.TANG_SH);
        assertNotNull(font);
        // A second call returns the same instance, so the font is read from the assets only once.
        assertSame(font, FontManager.FLFont.getFont(FontManager.FontType.TANG_SH));
    }
}
