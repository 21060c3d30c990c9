// Stand-in for the IM SDK's list adapter that loads its rows' data in the background.
package com.alibaba.mobileim.ui.common;

public interface IWwAsyncBaseAdapter {
    void notifyDataSetChanged();

    void notifyDataSetChangedWithAsyncLoad();
}
