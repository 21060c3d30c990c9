package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;
import com.tmall.mmaster.common.db.UserStore;
import com.tmall.mmaster.mtop.MsfUserDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older profile screen: the stored user, masked; edit; logout. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Other tests reuse this; the mobile decides whether the gateway knows the worker.
     */
    static void storeUser(long mobile) {
        MsfUserDTO user = new MsfUserDTO();
        user.setMobile(mobile);
        user.setName("张大师傅");
        user.setCompanyName("安装服务队");
        UserStore.saveUser(user, RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTheMaskedUserOpensTheEditorAndLogsOut() {
        storeUser(13800000000L);
        UserInfoActivity screen = AppDriver.launch(UserInfoActivity.class, new Intent());
        // The name keeps its first and last characters and masks the rest. The mobile keeps 3
        // leading and 4 trailing digits, so 13800000000 shows as 138****0000.
        assertEquals("张**傅", ((TextView) screen.findViewById(R.id.nameTV)).getText().toString());
        assertEquals("138****0000", ((TextView) screen.findViewById(R.id.mobileTV)).getText().toString());

        screen.findViewById(R.id.editUser).performClick();
        assertEquals(UserInfoEditActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // After logout the stored user is gone, and getUser returns one with an empty name, not
        // null.
        screen.logout(null);
        assertTrue(screen.isFinishing());
        assertFalse(UserStore.hasSavedUser(screen));
        assertEquals("", UserStore.getUser(screen).getName());
    }
}
