/*
 * Callback receiving the tapped view before the upload grid starts an activity.
 */
package com.tmall.mmaster.adapter;

import android.view.View;

public interface UploadImgItemClickListener {
    void onItemClick(View view);
}
