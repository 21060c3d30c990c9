// Stand-in for the login SDK's form check: the buttons added are enabled only while none of the
// fields added is empty; it re-checks on each text change of a field it watches.
package com.ali.user.mobile.ui.widget.validator;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class EditTextHasNullChecker implements TextWatcher {
    private final List<Button> mButtons = new ArrayList<Button>();
    private final List<EditText> mFields = new ArrayList<EditText>();

    public void addNeedEnabledButton(Button button) {
        mButtons.add(button);
    }

    public void addNeedCheckView(EditText field) {
        mFields.add(field);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean filled = true;
        for (EditText field : mFields) {
            if (field.getText().length() == 0) {
                filled = false;
            }
        }
        for (Button button : mButtons) {
            button.setEnabled(filled);
        }
    }
}
