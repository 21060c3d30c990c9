package com.ali.user.mobile.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.taobao.windvane.fragment.WVWebViewFragment;
import android.webkit.WebView;

import com.ali.user.mobile.LoginSdkDriver;
import com.ali.user.mobile.security.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login SDK's WindVane page: the bridge callback closes it with its query as result 258. */
@RunWith(RobolectricTestRunner.class)
public class WindVaneWebViewActivityTest {

    @Before
    public void setUp() {
        LoginSdkDriver.initLoginSdk();
    }

    @After
    public void tearDown() {
        LoginSdkDriver.reset();
    }

    @Test
    public void theBridgeCallbackClosesThePageWithItsQuery() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WindVaneWebViewActivity.class);
        intent.putExtra(WVWebViewFragment.URL, "https://127.0.0.1/h5/verify");
        intent.putExtra("securityId", "sec-1");
        WindVaneWebViewActivity page = Robolectric.buildActivity(WindVaneWebViewActivity.class, intent).setup().get();
        WebView web = LoginSdkDriver.platformWebView(page.findViewById(R.id.relativeLayout_windvane));

        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://127.0.0.1/h5/step2"));
        assertFalse(page.isFinishing());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://www.alipay.com/webviewbridge?action=quit&token=t-1"));
        assertTrue(page.isFinishing());
        assertEquals(258, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals("t-1", result.getStringExtra("token"));
        assertEquals("sec-1", result.getStringExtra("securityId"));
    }

    @Test
    public void alipaysHomePageIsNotTakenForTheBridgeCallback() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WindVaneWebViewActivity.class);
        intent.putExtra(WVWebViewFragment.URL, "https://127.0.0.1/h5/verify");
        WindVaneWebViewActivity page = Robolectric.buildActivity(WindVaneWebViewActivity.class, intent).setup().get();
        WebView web = LoginSdkDriver.platformWebView(page.findViewById(R.id.relativeLayout_windvane));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.alipay.com/");
        assertFalse(page.isFinishing());
    }
}
