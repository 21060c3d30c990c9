package com.alibaba.mobileim.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.alibaba.mobileim.ui.chat.ImageDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host of the IM fragments, in place of the SDK's chat activity (not in the tree): an IM
 * BaseActivity that records the results and removals its fragments ask for.
 */
public class ImHostActivity extends BaseActivity implements FragmentListener,
        ImageDetailFragment.OnImageFragmentListener {
    /**
     * Id given to the content container; show() adds every fragment into it.
     */
    public static final int CONTAINER = 0x7f0affff;

    public final List<Object[]> results = new ArrayList<Object[]>();
    public int removals;
    public int singleTouches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        setContentView(container);
    }

    public void show(Fragment fragment) {
        // commitNow creates the fragment's views before show returns, so tests can find them right
        // away.
        getSupportFragmentManager().beginTransaction().add(CONTAINER, fragment).commitNow();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Each entry is {requestCode, resultCode, data}, in that order; the tests read it by
        // index.
        results.add(new Object[]{requestCode, resultCode, data});
    }

    @Override
    public void removeImageFragment() {
        // Both removal callbacks count into the one field, so a test cannot tell which was called.
        removals++;
    }

    @Override
    public void removeMultiImageFragment() {
        removals++;
    }

    @Override
    public void onSingleTouch() {
        singleTouches++;
    }

    @Override
    public void onDialogClick() {
    }
}
