/*
 * Base for task screens: loads the icon font in onCreate for subclasses to use after
 * super.onCreate, and records finished tasks on the application.
 */
package com.tmall.mmaster.activity;

import android.graphics.Typeface;
import android.os.Bundle;

import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.util.LogUtils;

public class TaskBaseActivity extends BaseActivity {

    protected Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = LogUtils.loadIconFont(this);
    }

    /**
     * Puts the id under "doneTaskId" in a new bundle handed to the application instance.
     */
    protected void markTaskDone(long taskId) {
        Bundle bundle = new Bundle();
        bundle.putLong("doneTaskId", taskId);

        MasterApplication.getInstance().setTaskBundle(bundle);
    }
}
