/*
 * Lists message categories, with one row each for an icon, title, time, preview text and an unread
 * badge. The list passed to the constructor is kept and changed in place by setData and
 * removeItemById, and both then tell the view to redraw. getView reuses rows through a holder kept
 * in each view's tag. The constructor casts the context to Activity to read the display metrics,
 * so it must be given an Activity.
 */
package com.tmall.mmaster.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.login4android.Login;
import com.tmall.mmaster.R;
import com.tmall.mmaster.model.MessageCategory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MyMsgAdapter extends BaseAdapter {

    private static final String TAG = "MyMsgCategoryAdapter";

    //one day time
    private static final int ONE_DATE_TIME = 1 * 24 * 60 * 60 * 1000;

    /**
     * Badge text size in sp: 16 for counts up to 99, 12 (16 - 4) for larger ones.
     */
    private float unreadTextSize = 16;
    /**
     * After construction this holds the display's scaledDensity rather than a size; getView
     * multiplies sp sizes by it to set the paint's pixel size.
     */
    private float maxUnreadTextSize = 66;

    private Context context;
    private List<MessageCategory> categoryInfos;

    public MyMsgAdapter(Context context, List<MessageCategory> categoryInfos) {
        this.context = context;
        this.categoryInfos = categoryInfos;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        maxUnreadTextSize = metrics.scaledDensity;
    }

    /**
     * Clears the very list given to the constructor, so the caller's list is emptied and refilled
     * too; null data leaves the adapter empty.
     */
    public void setData(List<MessageCategory> data) {
        categoryInfos.clear();
        if (data != null) {
            this.categoryInfos.addAll(data);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first category whose id matches and redraws only then; with no match,
     * nothing changes and no notification is sent.
     */
    public void removeItemById(long id) {
        if (categoryInfos != null) {
            Iterator<MessageCategory> iterator = categoryInfos.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().id == id) {
                    iterator.remove();
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return categoryInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tm_messagebox_view_category_item, null);
            CategoryViewHolder holder = new CategoryViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.category_icon);
            holder.title = (TextView) convertView.findViewById(R.id.category_title);
            holder.time = (TextView) convertView.findViewById(R.id.category_time);
            holder.detail = (TextView) convertView.findViewById(R.id.category_detail);
            holder.unread = (TextView) convertView.findViewById(R.id.category_unread);
            convertView.setTag(holder);
        }
        CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();

        MessageCategory msg = categoryInfos.get(position);

        // Zero or negative iconRes hides the icon.
        if (msg.iconRes > 0) {
            holder.icon.setImageResource(msg.iconRes);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        holder.title.setText(msg.title);


        // Category id 3 always gets the normal title colour; every other category gets it only
        // while the login session is valid, otherwise gray.
        if(msg.id == 3) {
            holder.title.setTextColor(context.getResources().getColor(R.color.mui_c1));
        }else if (Login.checkSessionValid()) {
            holder.title.setTextColor(context.getResources().getColor(R.color.mui_c1));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.tm_messagebox_category_gray));
        }

        holder.detail.setText(msg.emptyText);

        // A time of 0 means none; INVISIBLE, unlike GONE, keeps the time's space so rows stay
        // aligned.
        if (msg.time != 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // Same day index shows only the clock time, otherwise the date. Example: 86,399,999 ms
            // gives day 0 and 86,400,000 ms gives day 1, so one millisecond apart across UTC
            // midnight still shows a date.
            long nowTime = System.currentTimeMillis() / ONE_DATE_TIME;
            long dateTime = msg.time / ONE_DATE_TIME;
            if (nowTime == dateTime) {
                formatter.applyPattern("HH:mm:ss");
            }
            holder.time.setText(formatter.format(new Date(msg.time)));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.INVISIBLE);
        }

        // Counts of 100 or more show an ellipsis at 12 sp. The paint is also sized directly in
        // pixels, for example 12 × 3.0 = 36 px at a scaledDensity of 3.
        if (msg.count == 0) {
            holder.unread.setVisibility(View.INVISIBLE);
        } else {
            if (msg.count >= 100) {
                holder.unread.setTextSize(unreadTextSize - 4);
				holder.unread.getPaint().setTextSize((unreadTextSize - 4) * maxUnreadTextSize);
                holder.unread.setText("･･･");
            } else {
                holder.unread.setTextSize(unreadTextSize);
                holder.unread.getPaint().setTextSize(unreadTextSize * maxUnreadTextSize);
                holder.unread.setText("" + msg.count);
            }
            holder.unread.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById.
     */
    private static class CategoryViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView time;
        public TextView detail;
        public TextView unread;
    }

}
