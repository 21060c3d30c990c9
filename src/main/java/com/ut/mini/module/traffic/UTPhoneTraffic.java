/*
 * Accumulates received and transmitted byte counts for mobile and Wi-Fi from a series of
 * cumulative counter snapshots. Both increment methods share one previous snapshot. Each one turns
 * the difference between that snapshot and the new one into a delta, and adds it to the mobile or
 * Wi-Fi totals. The getters read those totals, clear zeroes them and drops the snapshot, and all
 * access goes through the instance lock.
 */
package com.ut.mini.module.traffic;

public class UTPhoneTraffic {
    private UTTrafficItem mTsMobile;

    private UTTrafficItem mTsWifi;

    /**
     * Last snapshot passed to either increment method; it is the baseline for the next delta and
     * is shared by both networks.
     */
    private UTTrafficItem mTrafficItem;

    public UTPhoneTraffic() {
        mTsMobile = null;
        mTsWifi = null;
        mTrafficItem = null;
        mTsMobile = new UTTrafficItem();
        mTsWifi = new UTTrafficItem();
    }

    public synchronized long getMobileTotal() {
        if (mTsMobile != null) {
            return mTsMobile.getTotal();
        } else {
            return 0;
        }

    }

    public synchronized long getWifiTotal() {
        if (mTsWifi != null) {
            return mTsWifi.getTotal();
        } else {
            return 0;
        }

    }

    public synchronized long getMobileRx() {
        if (mTsMobile != null) {
            return mTsMobile.getRX();
        } else {
            return 0;
        }

    }

    public synchronized long getMobileTx() {
        if (mTsMobile != null) {
            return mTsMobile.getTX();
        } else {
            return 0;
        }

    }

    public synchronized long getWifiRx() {
        if (mTsWifi != null) {
            return mTsWifi.getRX();
        } else {
            return 0;
        }

    }

    public synchronized long getWifiTx() {
        if (mTsWifi != null) {
            return mTsWifi.getTX();
        } else {
            return 0;
        }

    }

    /**
     * Returns the field itself, so later increments and clear change the object the caller holds.
     */
    public synchronized UTTrafficItem getMobileItem() {
        return mTsMobile;
    }

    public synchronized UTTrafficItem getWifiItem() {
        return mTsWifi;
    }

    public void doMobileIncrement(UTTrafficItem pTrafficItem) {
        synchronized (this) {
            long rx = 0, tx = 0;

            if (pTrafficItem != null) {
                if (mTrafficItem != null) {
                    rx = pTrafficItem.getRX() - mTrafficItem.getRX();
                    tx = pTrafficItem.getTX() - mTrafficItem.getTX();

                    // Deltas are added only when both grow. For example, previous rx 1000, tx 400
                    // and new rx 1500, tx 600 add 500 and 200, but a new tx of 400 adds nothing.
                    if (tx > 0 && rx > 0) {
                        mTsMobile.increaseRx(rx);
                        mTsMobile.increaseTx(tx);
                    }
                }
                // The baseline moves even when nothing was added, so the next delta starts from
                // this snapshot.
                mTrafficItem = pTrafficItem;
            }
        }
    }

    public void doWifiIncrement(UTTrafficItem pTrafficItem) {
        synchronized (this) {
            long rx = 0, tx = 0;

            if (pTrafficItem != null) {
                if (mTrafficItem != null) {
                    rx = pTrafficItem.getRX() - mTrafficItem.getRX();
                    tx = pTrafficItem.getTX() - mTrafficItem.getTX();

                    if (tx > 0 && rx > 0) {
                        mTsWifi.increaseRx(rx);
                        mTsWifi.increaseTx(tx);
                    }
                }
                mTrafficItem = pTrafficItem;
            }
        }
    }

    public void clear() {
        synchronized (this) {
            if (mTsMobile != null) {
                mTsMobile.setRX(0);
                mTsMobile.setTX(0);
            }
            if (mTsWifi != null) {
                mTsWifi.setRX(0);
                mTsWifi.setTX(0);
            }
            // With no baseline, the next increment only records its snapshot and adds nothing.
            mTrafficItem = null;
        }
    }
}
