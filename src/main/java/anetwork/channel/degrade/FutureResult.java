/*
 * Wraps a ParcelableFuture whose target can be swapped after it is handed out, so a caller keeps
 * one handle while the request moves from one transport to another. cancel, isCancelled and isDone
 * forward to the current target and report false when there is none or when the call throws. get
 * waits on the current target and, if a swap happened meanwhile, waits again on the new one.
 */
package anetwork.channel.degrade;

import android.os.RemoteException;

import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;

import mtopsdk.common.util.TBSdkLog;

public class FutureResult extends ParcelableFuture.Stub{
    
    /**
     * Current target; while it is null every method reports false or null.
     */
    public ParcelableFuture future;
    
    /**
     * This flag is volatile because the swap happens on a callback thread while another thread may
     * be blocked in get. It is set after the new target, so a get that sees it also sees that target.
     */
    volatile boolean refreshed = false;
    
    private FutureResult(){
        
    }
    
    public FutureResult(ParcelableFuture future){
        this.future = future;
    }
    
    public void setFuture(ParcelableFuture future){
        this.future = future;
    }
    
    public void refreshDelegate(ParcelableFuture future){
        TBSdkLog.i("ANet.FutureResult", "[refreshDelegate]");
        this.setFuture(future);
        refreshed = true;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean result = false;
        if(future != null){
            try {
                result = this.future.cancel(mayInterruptIfRunning);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public boolean isCancelled() {
        boolean result = false;
        if(future != null){
            try {
                result = this.future.isCancelled();
            } catch (Exception e) {
                
            }
        }
        return result;
    }

    @Override
    public boolean isDone() {
        boolean result = false;
        if(future != null){
            try {
                result = this.future.isDone();
            } catch (Exception e) {
                
            }
        }
        return result;
    }

    @Override
    public NetworkResponse get(long timeout) throws RemoteException {
        NetworkResponse result = null;
        if(future != null){
            // If refreshDelegate ran during this wait, the flag is cleared and get recurses on the
            // new target with the full timeout, so one swap can make the total wait twice the
            // timeout, e.g. 40000 ms for 20000.
            result = this.future.get(timeout);
            if(refreshed){
                refreshed = false;
                result = this.get(timeout);
            }
        }
        
        return result;
    }
}
