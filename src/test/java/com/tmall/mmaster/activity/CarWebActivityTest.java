package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.net.dto.MsfUserDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An account user's stored tab URL is loaded into the page, and the back button is hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class CarWebActivityTest {

    @Test
    public void anAccountUserGetsTheStoredTabPage() {
        MsfUserDTO user = new MsfUserDTO();
        user.setAccessToken("token-13800000000");
        user.setMobile("13800000000");
        user.setTab1Url("https://pages.store.example/car/tab1");
        // Saved before launch because the screen reads the stored user when it is created.
        SessionManager2.saveUserData(user, RuntimeEnvironment.getApplication());

        CarWebActivity activity = AppDriver.launch(CarWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarWebActivity.class));
        WebView web = (WebView) activity.findViewById(R.id.mweb);
        // The shadow records loadUrl without going to the network.
        assertEquals("https://pages.store.example/car/tab1", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.header_left_btn).getVisibility());
    }
}
