/*
 * Renders the identify code input cell. bindData shows the "tips" field as HTML and the
 * "placeholder" field as the input hint. A text watcher copies every edit into
 * IdentifyCodeComponent, whose collectData later reports the code.
 */
package com.tmall.mmaster.tower.component;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.tower.CellView;

public class IdentifyCodeCellView extends CellView<IdentifyCodeComponent> {
	private EditText codeInput;

	@Keep
	public IdentifyCodeCellView(Context context) {
		super(context);
	}

	@Override protected View inflateView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.cell_identify_code, parent, false);
	}

	@Override protected void initView(View view) {
		// The lookup uses this.view rather than the parameter, so the base class must have stored
		// the inflated view before it calls initView.
		codeInput = (EditText)this.view.findViewById(R.id.identifyCodeInput);
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override public void afterTextChanged(Editable s) {
				// Only afterTextChanged stores the code; until the user types, the component's
				// code stays null.
				component.setIdentifyCode(s.toString());
			}
		});
	}

	@Override protected void bindData() {
		String tips = component.getFields().getString("tips");
		if (tips != null) {
			((TextView)view.findViewById(R.id.tips)).setText(Html.fromHtml(tips));
		}
		String placeholder = component.getFields().getString("placeholder");
		if (placeholder != null) {
			codeInput.setHint(placeholder);
		}
	}
}
