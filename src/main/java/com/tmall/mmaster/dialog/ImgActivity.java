/*
 * Shows one image full screen, taken from the "uri" extra or, when that is absent, the "url"
 * string extra. When the caller passes a non-negative "imgIndex", a delete button appears. It
 * finishes with RESULT_OK and returns that index as "removeImgIndex", so the caller can drop that
 * image. Without an index the screen only displays.
 */
package com.tmall.mmaster.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.mmaster.R;
import com.tmall.mmaster.activity.BaseActivity;
import com.tmall.mmaster.util.NetUtils;

public class ImgActivity extends BaseActivity {

    //大图显示的uri字段
    private Uri uri = null;
    //用于修改删除
    private int imgIndex = -1;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_img);

        Intent intent = getIntent();
        if (intent != null) {
            imgIndex = intent.getIntExtra("imgIndex", -1);
            uri = intent.getParcelableExtra("uri");
            url = intent.getStringExtra("url");
        }
        initBodyView();
    }

    private void initBodyView() {

        // The default -1 from getIntExtra means no index was given, so the delete button stays
        // hidden.
        if (imgIndex > -1) {
            View deleteView = findViewById(R.id.b_delete_image);
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("removeImgIndex", imgIndex);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

        View closeView = findViewById(R.id.img_close_btn);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.tenImgView);

        if (uri != null) {
            simpleDraweeView.setImageURI(uri);
        } else if (url != null) {
            simpleDraweeView.setImageURI(Uri.parse(NetUtils.normalizeUrl(url)));
        }
    }
}
