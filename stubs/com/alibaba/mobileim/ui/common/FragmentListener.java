// Stand-in for the IM SDK's interface of an activity hosting its fragments: results and removal.
package com.alibaba.mobileim.ui.common;

import android.content.Intent;

public interface FragmentListener {
    void onFragmentResult(int requestCode, int resultCode, Intent data);

    void removeImageFragment();

    void removeMultiImageFragment();
}
