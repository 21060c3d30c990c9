package com.tmall.mmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tmall.mmaster.AppDriver;
import com.tmall.mmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** TowerActivity renders the sample form its code holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TowerActivityTest {

    /**
     * The tall qualifier (1400dp) lets the RecyclerView lay out all six rows at once, so texts()
     * can see every one.
     */
    @Test
    public void theSampleFormIsRendered() throws Exception {
        Activity activity = AppDriver.launch(TowerActivity.class, new Intent());
        // Gives the list 200 ms to bind its rows before they are read.
        AppDriver.run(200);
        RecyclerView form = (RecyclerView) activity.findViewById(R.id.tower_recycler_view);
        assertEquals(6, form.getAdapter().getItemCount());
        String text = TaskCommonIdentifyActivityTest.texts(form);
        for (String shown : new String[]{"浴柜", "pvc 白色", "王小二", "2018-05-29 14:56:04", "请输入4位核销码"}) {
            assertTrue(shown + " in " + text, text.contains(shown));
        }
    }
}
