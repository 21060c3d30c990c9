/*
 * A modal loading dialog that inflates its layout, starts the frame animation of the image in it
 * and cannot be closed by touching outside. The animation is started in the constructor, so it is
 * already running when the dialog is shown.
 */
package com.tmall.mmaster.mui.component.loadingview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tmall.mmaster.R;

/**
 * 弹出的加载框
 */
public class TMFlexibleLoadingDialog extends Dialog {
    public TMFlexibleLoadingDialog(Context context) {
        super(context, R.style.TMLoadingDialog);
        initView(context);
    }

    private void initView(Context context) {

        View mContentView = LayoutInflater.from(context).inflate(R.layout.tm_loading_dialog, null);
        ImageView dialog_loading_frame = (ImageView)mContentView.findViewById(R.id.dialog_loading_frame);

        // The cast only succeeds if the layout gives this image an AnimationDrawable.
        AnimationDrawable anim = (AnimationDrawable)dialog_loading_frame.getDrawable();
        anim.start();

        this.setContentView(mContentView);
        this.setCanceledOnTouchOutside(false);
    }

}
