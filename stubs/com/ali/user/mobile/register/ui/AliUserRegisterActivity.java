// Stand-in for the login SDK's register entry screen: the mobile number form that opens
// AliUserRegisterSMSActivity for a new register session (the token the register screens pass on),
// with a mainland number. The gateway checks the number when it sends the code.
package com.ali.user.mobile.register.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.validator.EditTextHasNullChecker;

import java.util.UUID;

public class AliUserRegisterActivity extends Activity implements View.OnClickListener {
    private EditText mMobileInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aliuser_register);
        mMobileInput = (EditText) findViewById(R.id.registerMobileInput);
        Button next = (Button) findViewById(R.id.nextStep);
        EditTextHasNullChecker hasNullChecker = new EditTextHasNullChecker();
        hasNullChecker.addNeedEnabledButton(next);
        hasNullChecker.addNeedCheckView(mMobileInput);
        mMobileInput.addTextChangedListener(hasNullChecker);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, AliUserRegisterSMSActivity.class);
        intent.putExtra("mobileForSms", mMobileInput.getText().toString().trim());
        intent.putExtra("countryCodeForSms", "86");
        intent.putExtra("displayCountryCode", "+86");
        intent.putExtra("token", UUID.randomUUID().toString());
        startActivity(intent);
    }
}
