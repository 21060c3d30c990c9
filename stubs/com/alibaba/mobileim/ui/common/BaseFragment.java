// Stand-in for the IM SDK's base of its screens' fragments: the host asks it to handle back and
// tells it when it is shown.
package com.alibaba.mobileim.ui.common;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /** True if the fragment handled the back press. */
    public abstract boolean onBackPressed();

    public abstract void onShow();
}
