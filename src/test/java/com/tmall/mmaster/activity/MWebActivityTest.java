package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MWebActivityTest {

    /**
     * Title and url may each be null; the tests below use both cases.
     */
    private static MWebActivity open(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return AppDriver.launch(MWebActivity.class, intent);
    }

    private static String title(MWebActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_name)).getText().toString();
    }

    @Test
    public void theTitleExtraStaysOverThePageTitle() {
        MWebActivity activity = open("软件许可使用协议", "https://pages.store.example/license");
        WebView web = (WebView) activity.findViewById(R.id.mweb);
        assertEquals("https://pages.store.example/license", shadowOf(web).getLastLoadedUrl());
        // Stands for the page reporting its own title after loading.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page");
        assertEquals("软件许可使用协议", title(activity));
    }

    @Test
    public void withoutATitleThePageTitleIsShown() {
        // A scheme-relative url; the next check expects it to be loaded over https.
        MWebActivity activity = open(null, "//pages.store.example/help");
        WebView web = (WebView) activity.findViewById(R.id.mweb);
        assertEquals("https://pages.store.example/help", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "使用帮助");
        assertEquals("使用帮助", title(activity));
    }

    @Test
    public void backGoesBackInThePageThenLeaves() {
        MWebActivity activity = open("帮助", "https://pages.store.example/help");
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.mweb));
        // Two history entries make going back possible; with one, the back key would have nothing
        // to go back to.
        web.pushEntryToHistory("https://pages.store.example/help");
        web.pushEntryToHistory("https://pages.store.example/help/faq");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // True means the key was used for the page and the screen stays.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The title bar's button leaves even though page history remains.
        activity.findViewById(R.id.l_bt).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAUrlNothingIsLoaded() {
        MWebActivity activity = open("帮助", null);
        assertNull(shadowOf((WebView) activity.findViewById(R.id.mweb)).getLastLoadedUrl());
        assertEquals("帮助", title(activity));
        assertFalse(activity.isFinishing());
    }
}
