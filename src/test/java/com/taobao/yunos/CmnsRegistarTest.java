package com.taobao.yunos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * YunOS push registration: the CMNS client reads the service's token over its binder, and a kept
 * token stops further registration until unregister drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class CmnsRegistarTest {

    @Test
    public void theClientReadsTheTokenAndUnregisterDropsAKeptOne() throws Exception {
        // The system's CMNS service, as YunOS offers it from its own process.
        final CmnsClientSDK.Stub service = new CmnsClientSDK.Stub() {
            @Override
            public boolean getBool() {
                return true;
            }

            @Override
            public String getLabel() {
                return "cmns-token-1";
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        IBinder remote = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.onTransact(code, data, reply, flags);
            }
        };
        CmnsClientSDK client = CmnsClientSDK.Stub.asInterface(remote);
        assertEquals("cmns-token-1", client.getLabel());
        assertTrue(client.getBool());

        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("pref_cmns", Context.MODE_MULTI_PROCESS).edit()
                .putString("cmns_device_token", client.getLabel()).commit();
        assertTrue(CmnsRegistar.hasCmnsDeviceToken(app));
        CmnsRegistar.unregister(app);
        assertFalse(CmnsRegistar.hasCmnsDeviceToken(app));
    }
}
