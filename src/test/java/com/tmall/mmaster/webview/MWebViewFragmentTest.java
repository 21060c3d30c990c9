package com.tmall.mmaster.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tmall.mmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** MWebViewFragment has no host screen in the app; a plain FragmentActivity holds it here. */
@RunWith(RobolectricTestRunner.class)
public class MWebViewFragmentTest {

    private static MWebViewFragment show(FragmentActivity host) {
        MWebViewFragment fragment = new MWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://pages.store.example/detail");
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so getView() is non-null when show returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void theFragmentShowsItsPageAndGoesBackWithinIt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MWebViewFragment fragment = show(host);
        View view = fragment.getView();
        assertEquals(host.getString(R.string.web_view_title),
                ((TextView) view.findViewById(R.id.base_title_text)).getText().toString());
        ShadowWebView web = shadowOf((WebView) view.findViewById(R.id.web_view));
        assertEquals("https://pages.store.example/detail", web.getLastLoadedUrl());

        // With no history, the back key is not consumed, so the host handles it.
        assertFalse(fragment.onBackKeyDown(KeyEvent.KEYCODE_BACK));
        // Two entries are needed before the web view can go back.
        web.pushEntryToHistory("https://pages.store.example/detail");
        web.pushEntryToHistory("https://pages.store.example/detail/more");
        assertTrue(fragment.onBackKeyDown(KeyEvent.KEYCODE_BACK));
        // Exactly one goBack: the first press, with no history, went back nowhere.
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void offlineTheFragmentSaysTheNetworkIsDown() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Set before show, because the fragment checks the network as it is created and answers
        // with a toast.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        show(host);
        assertEquals(host.getString(R.string.network_error_message), ShadowToast.getTextOfLatestToast());
    }
}
