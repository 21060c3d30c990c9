/*
 * Binder stub that passes each network callback on to a wrapped ParcelableNetworkListener, which
 * may be null. With no wrapped listener, void callbacks do nothing and boolean ones return false.
 * The listener state is copied from the wrapped listener once, in the constructor, and kept
 * locally. onDegrade is answered here and never passed on.
 */
package anetwork.channel.util;

import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableInputStream;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;

/**
 * Provide a default implement of Asyn network callback.
 * 
 */
public class CommonNetworkListener extends ParcelableNetworkListener.Stub {

    /**
     * Bit flags that only gain bits, because updateListenerState ORs into them; for example 0x01
     * already set and 0x04 from the wrapped listener give 0x05.
     */
    protected byte listenerState = 0;
    ParcelableNetworkListener listener;

    public CommonNetworkListener(ParcelableNetworkListener listener) {
        this.listener = listener;
        updateListenerState();
    }

    protected void updateListenerState() {
        if (listener != null) {
            try {
                // On a RemoteException the trace is printed and the bits already present stay
                // unchanged.
                listenerState |= listener.getListenerState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataReceived(DefaultProgressEvent event, ParcelableObject bytes) throws RemoteException {
        if (listener != null) {
            listener.onDataReceived(event, bytes);
        }
    }

    @Override
    public void onFinished(DefaultFinishEvent event, ParcelableObject objContext) throws RemoteException {
        if (listener != null) {
            listener.onFinished(event, objContext);
        }
    }

    @Override
    public boolean onResponseCode(int responseCode, ParcelableHeader responseHeaders, ParcelableObject context)
            throws RemoteException {
        if (listener != null) {
            return listener.onResponseCode(responseCode, responseHeaders, context);
        } else {
            return false;
        }
    }

    @Override
    public void onInputStreamGet(ParcelableInputStream stream, ParcelableObject context) throws RemoteException {
        if (listener != null) {
            listener.onInputStreamGet(stream, context);
        }
    }

    @Override
    public boolean onDegrade(int errorCodeFrom, String errorCodeTo, String url, int statusCodeFrom)
            throws RemoteException {
        // Returns false whether or not a wrapped listener is set; the wrapped listener is not
        // asked.
        return false;
    }

    @Override
    public byte getListenerState() throws RemoteException {
        // Returns the cached bits from the last updateListenerState, without a new remote call.
        return listenerState;
    }


    @Override
    public boolean onDegradeRedirect() throws RemoteException {
        if (listener != null) {
            return listener.onDegradeRedirect();
        } else {
            return false;
        }
    }
}
