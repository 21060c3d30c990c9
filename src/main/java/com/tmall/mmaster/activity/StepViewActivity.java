/*
 * Shows a service-progress list. The step items arrive as a parcelable list extra named "list" and
 * are handed to a StepViewAdapter bound to the ListView, while the back button, drawn with the
 * bundled icon font, calls back.
 */
package com.tmall.mmaster.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.StepViewAdapter;

import java.util.ArrayList;

public class StepViewActivity extends BaseActivity {

    private StepViewAdapter adapter;
    private ListView listView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_step_view);
        UTPageName="StepViewPage";
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "tae_sdk_plugins/msficonfont.ttf");
        Button btn = (Button)findViewById(R.id.btnBack);
        btn.setVisibility(View.VISIBLE);
        btn.setTypeface(typeface);
        btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				back();
			}
        });
        TextView txv = (TextView)findViewById(R.id.txvTitle);
        txv.setText("服务进度");
        
        // Stays an empty list when the launching intent has no "list" extra, so a missing extra
        // never gives the adapter null.
        ArrayList list = new ArrayList();
        Intent intent= getIntent();    
        if (intent.hasExtra("list")) {
            list = intent.getParcelableArrayListExtra("list");
        }
        adapter = new StepViewAdapter(this);
        listView = (ListView)findViewById(R.id.lstStepView);
        listView.setAdapter(adapter);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        
    }
}
