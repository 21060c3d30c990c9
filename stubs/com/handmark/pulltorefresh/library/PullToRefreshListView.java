// Stand-in for the pull-to-refresh widget library's list: a ListView inside the pull wrapper,
// with a header row above the items.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The wrapper keeps the id from the layout; the list gets the usual list id.
        listView.setId(android.R.id.list);
        // As in the library, the list's first row is the pull header (here an empty one), so the
        // adapter's positions are the list's minus one.
        listView.addHeaderView(new View(context), null, false);
        return listView;
    }
}
