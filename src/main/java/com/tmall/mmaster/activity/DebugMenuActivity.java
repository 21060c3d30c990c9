/*
 * Debug screen with a toggle that starts and stops the location service and logs each received
 * position to a text view. A button opens a fixed hybrid test page in MWebActivity. Positions
 * arrive through the base class's broadcast receiver, which calls the onLocationChanged override
 * here.
 */
package com.tmall.mmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tmall.mmaster.R;

public class DebugMenuActivity extends BaseActivity{

    private TextView locationResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_menu);
        ToggleButton tbLocation = (ToggleButton) findViewById(R.id.tb_location);
        // Fires only when the checked state changes, so the start and stop calls alternate.
        tbLocation.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    DebugMenuActivity.this.startLocation();
                }
                else{
                    DebugMenuActivity.this.stopLocation();
                }
            }
        });

        locationResult = (TextView) findViewById(R.id.result_location);
        Button btnHybridTest = (Button) findViewById(R.id.btn_hybrid_test);
        btnHybridTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebugMenuActivity.this, MWebActivity.class);
                intent.putExtra("url", "https://pages.tmall.com/wow/jz/act/hybridtest");
                if(hasActivity(intent)) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the service on exit so tracking started from this menu does not keep running;
        // before super, so the receiver that this may register is released there.
        stopLocationService();
        super.onDestroy();
    }

    public void startLocation() {
        locationResult.append("Start Location \n");
        // Resetting the counter makes the numbering of the new run start at 1.
        locationCount = 0;
        startLocationService();
    }

    public void stopLocation() {
        // Clears the log before stopping, so no old positions remain.
        locationResult.setText("");
        stopLocationService();
    }

    private int locationCount = 0;
    public void onLocationChanged() {
        locationCount++;
        // Caps the log at ten entries: the eleventh update clears the view and prints index=0,
        // then counting resumes at 1.
        if(locationCount>10) {
            locationCount=0;
            locationResult.setText("");
        }
        // Printed as longitude first, then latitude.
        locationResult.append("index=" + locationCount + ", " + mLocationDTO.getLongitude() + "," + mLocationDTO.getLatitude()+ "\n");
    }
}
