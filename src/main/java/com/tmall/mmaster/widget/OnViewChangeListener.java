package com.tmall.mmaster.widget;

/**
 * Told by {@link InitScrollLayout} which page it has settled on.
 */
public interface OnViewChangeListener {

    void OnViewChange(int view);
}
