/*
 * Holds task DTOs for a list view and draws each row with one of three row layouts picked by
 * business type. Callers fill it with add or refresh, then update or drop rows with removeById and
 * with updateTaskDetail, which reads a Bundle of status changes. A separate total is kept apart
 * from the list size. When the adapter is marked as the pending page, setTotal sends that total as
 * a local broadcast. All row builders share helpers that write text, prefixes and images, and the
 * text helpers blank missing values so a recycled row does not keep an earlier task's text.
 */
package com.tmall.mmaster.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.taobao.windvane.config.EnvEnum;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.mmaster.R;
import com.tmall.mmaster.constants.EnvConstants;
import com.tmall.mmaster.net.dto.TaskDetailDTO;
import com.tmall.mmaster.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {
    /**
     * Backing list in display order; adapter position i maps directly to index i here.
     */
    private List<TaskDetailDTO> mList = new ArrayList<TaskDetailDTO>();
    private Activity context;
    private Typeface typeface;
    /**
     * Count kept apart from mList.size(); only setTotal changes it, and updateTaskDetail lowers it
     * when it removes a finished task.
     */
    private int total;

    /**
     * When true, setTotal also broadcasts the new count; set through setPendingPage.
     */
    private boolean isPendingPage = false;

    /**
     * View type ids from getItemViewType; they must stay within 0 to 3 because getViewTypeCount
     * reports 4.
     */
    private final int TYPE_DEFAULT = 0;
    private final int TYPE_INTIME = 1;
    private final int TYPE_MILK = 2;
    private final int TYPE_JZ = 3;

    public TaskListAdapter(Activity context) {
        this.context = context;
        // Loads an icon font from the app assets once; buildJzView applies it to its triangle
        // glyph view.
        typeface = Typeface.createFromAsset(context.getAssets(), "tae_sdk_plugins/msficonfont.ttf");
    }

    /**
     * Appends without notifying and leaves total unchanged, so the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    public void add(List<TaskDetailDTO> list) {
        mList.addAll(list);
    }

    /**
     * Removes the first entry whose id equals taskId, refreshes the list and returns whether one
     * was found; total is not adjusted here.
     */
    public boolean removeById(Long taskId) {
        boolean result = false;

        for (TaskDetailDTO tdto : mList) {
            if (tdto.getId().equals(taskId)) {
                mList.remove(tdto);
                result = true;

                notifyDataSetChanged();
                // The loop must end right after remove, because continuing a for-each over an
                // ArrayList after a structural change throws ConcurrentModificationException.
                break;
            }
        }

        return result;
    }

    /**
     * Handles three Bundle shapes, checked in order: a "workCardId" updates that row's status name
     * and status in place; otherwise a positive "doneTaskId" removes the row with that id;
     * otherwise a "doneWorkCardId" removes the row with that work card. Only the removals lower
     * total.
     */
    public void updateTaskDetail(Bundle b) {
        String workCardId = b.getString("workCardId");

        if (workCardId != null) {
            for (TaskDetailDTO tdto : mList) {
                if (tdto.getWorkCardId().equals(workCardId)) {
                    tdto.setStatusName(b.getString("statusName"));
                    tdto.setWorkCardStatus(b.getString("workCardStatus"));

                    notifyDataSetChanged();
                    break;
                }
            }
        }
        else {
            // getLong yields 0 when the key is absent, so a Bundle without doneTaskId falls
            // through to the doneWorkCardId branch.
            long taskId = b.getLong("doneTaskId");

            if (taskId > 0L) {
                for (TaskDetailDTO tdto : mList) {
                    if (tdto.getId().longValue() == taskId) {
                        mList.remove(tdto);
                        // Going through setTotal rather than the field keeps the pending-count
                        // broadcast in step: a total of 5 becomes 4, and a pending page broadcasts
                        // count 4.
                        setTotal(getTotal() - 1);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
            else {
                String wcId = b.getString("doneWorkCardId");
                if (wcId != null) {
                    for (TaskDetailDTO tdto : mList) {
                        if (tdto.getWorkCardId().equals(wcId)) {
                            mList.remove(tdto);
                            setTotal(getTotal() - 1);
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces all contents in one step; like add, it leaves notifying the view to the caller.
     */
    public void refresh(List<TaskDetailDTO> list) {
        mList.clear();
        mList.addAll(list);
    }

    public void clear() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TaskDetailDTO getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the DTO's hashCode, not from its position.
        return mList.get(i).hashCode();
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * One type per layout getView builds, so a recycled row always has the views its builder
     * looks up: "jc_install" and "period_delivery" have layouts of their own.
     */
    @Override
    public int getItemViewType(int position) {
        int type = TYPE_DEFAULT;
        String bizType = getItem(position).getBizType();

        if (bizType != null) {
            if (bizType.equals("shoppe_clothes")) {
                type = TYPE_INTIME;
            }
            else if (bizType.equals("period_delivery")) {
                type = TYPE_MILK;
            }
            else if (bizType.equals("jc_install")) {
                type = TYPE_JZ;
            }
        }

        return type;
    }

    /**
     * Sends jc_install to buildJzView and period_delivery to buildMilkView; every other bizType,
     * null included, goes to buildInTimeView.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TaskDetailDTO item = getItem(position);
        String bizType = item.getBizType();

        View tempView;

        if (bizType != null) {
            if (bizType.equals("jc_install")) {
                tempView = buildJzView(item, view, viewGroup);
            }
            else if (bizType.equals("period_delivery")) {
                tempView = buildMilkView(item, view, viewGroup);
            }
            else {
                tempView = buildInTimeView(item, view, viewGroup);
            }
        }
        else {
            tempView = buildInTimeView(item, view, viewGroup);
        }

        return tempView;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Stores the count. Only on the pending page does it also send a local broadcast with action
     * com.tmall.mmaster.PendingTaskCount and extra "count", so setPendingPage(true) must come
     * first.
     */
    public void setTotal(int total) {
        this.total = total;

        if (isPendingPage) {
            Intent intent = new Intent("com.tmall.mmaster.PendingTaskCount");
            intent.putExtra("count", total);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Fills a task_list_item2 row and inflates one only when no recycled view is passed in.
     */
    private View buildJzView(TaskDetailDTO item, View view, ViewGroup vg) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.task_list_item2, vg, false);
        }

        TextView tvTri = (TextView) view.findViewById(R.id.task_item_one_triggle);
        // The glyph view is styled only when the inflated layout has it.
        if (tvTri != null) {
            tvTri.setTypeface(typeface);
        }

        setImageContent(view, R.id.img_content2, item.getPicUrl());
        setTextViewContent(view, R.id.task_item_title, getReceiverName(item));
        setTextViewContent(view, R.id.task_item_daddress2, item.getStatusName());

        TextView auction1 = (TextView) view.findViewById(R.id.task_item_order1);
        TextView auction2 = (TextView) view.findViewById(R.id.task_item_order2);
        TextView auction3 = (TextView) view.findViewById(R.id.task_item_order3);
        TextView auctionMore = (TextView) view.findViewById(R.id.task_item_more);

        // All three auction rows and the more marker are hidden first, because a recycled row may
        // still show entries from an earlier task.
        auction1.setVisibility(View.GONE);
        auction2.setVisibility(View.GONE);
        auction3.setVisibility(View.GONE);
        auctionMore.setVisibility(View.GONE);

        // At most three auctions are shown, plus a "more" marker when there are over three: with
        // five auctions, rows 1 to 3 are filled and the marker appears. A null list leaves
        // everything hidden.
        List<String> auctions = item.getAuctions();

        if (auctions != null) {
            if (auctions.size() > 0) {
                setHolderItem(auction1, 1, auctions.get(0));
            }

            if (auctions.size() > 1) {
                setHolderItem(auction2, 2, auctions.get(1));
            }

            if (auctions.size() > 2) {
                setHolderItem(auction3, 3, auctions.get(2));
            }

            if (auctions.size() > 3) {
                auctionMore.setVisibility(View.VISIBLE);
            }
        }

        View tempView = view.findViewById(R.id.new_task_tag2);
        // The new-task tag is shown only when taskStatus is 0.
        tempView.setVisibility(item.getTaskStatus() == 0 ? View.VISIBLE : View.GONE);

        return view;
    }

    private void setHolderItem(TextView view, int position, String auction) {
        view.setVisibility(View.VISIBLE);
        // Auction strings are parsed as HTML, so any markup in them renders as styled text.
        view.setText(Html.fromHtml(auction));
    }

    /**
     * Fills a task_list_item row; both the time label and the time value depend on bizType.
     */
    private View buildInTimeView(TaskDetailDTO item, View view, ViewGroup vg) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.task_list_item, vg, false);
        }

        String bizType = item.getBizType();
        String timeStr = "";
        String timeValue = "";

        // shoppe_clothes rows show the service begin time; every other type shows the appointment
        // time under one of two label strings.
        if ("shoppe_clothes".equals(bizType)) {
            timeStr = "开始时间";
            timeValue = item.getServiceBeginTimeStr();
        }
        else if ("period_delivery".equals(bizType)) {
            timeStr = "配送时间";
            timeValue = item.getAppointTimeStr();
        }
        else {
            timeStr = "预约时间";
            timeValue = item.getAppointTimeStr();
        }

        setImageContent(view, R.id.img_content, item.getPicUrl());
        setTextViewContent(view, R.id.task_item_daddress, item.getStatusName());
        // The label and value are joined with a space: label L and value "10:00" give "L 10:00".
        setTextViewContent(view, R.id.task_item_address1_text, timeValue, timeStr + " ");
        setTextViewContent(view, R.id.task_item_address2_text, getReceiverName(item), "服务对象 ");
        setTextViewContent(view, R.id.task_item_dbai_title, item.getTitle());
        setTextViewContent(view, R.id.task_item_sku, item.getSku());
        // Quantity gets an "x" prefix, so "3" shows as "x3".
        setTextViewContent(view, R.id.task_item_count, item.getQty(), "x");

        // Visibility is set in both branches, so a recycled row whose earlier address was shown
        // gets hidden when the new address is empty.
        if (TextUtils.isEmpty(item.getBuyerAddress())) {
            view.findViewById(R.id.task_item_address3).setVisibility(View.GONE);
        }
        else {
            view.findViewById(R.id.task_item_address3).setVisibility(View.VISIBLE);
            setTextViewContent(view, R.id.task_item_address3, item.getBuyerAddress());
        }

        View tempView = view.findViewById(R.id.new_task_tag);
        tempView.setVisibility(item.getTaskStatus() == 0 ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Fills a task_list_item3 row; unlike the other builders, it sets no new-task tag.
     */
    private View buildMilkView(TaskDetailDTO item, View view, ViewGroup vg) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.task_list_item3, vg, false);
        }

        setImageContent(view, R.id.item_image, item.getPicUrl());
        setTextViewContent(view, R.id.task_item_daddress3, item.getStatusName());
        setTextViewContent(view, R.id.task_item_time, item.getAppointTimeStr(), "配送时间 ");
        setTextViewContent(view, R.id.task_item_target, getReceiverName(item), "服务对象 ");
        setTextViewContent(view, R.id.task_item_title3, item.getTitle());
        setTextViewContent(view, R.id.task_item_color, item.getSku());
        setTextViewContent(view, R.id.task_item_address2, item.getBuyerAddress());
        setTextViewContent(view, R.id.task_item_count3, item.getQty(), "x");

        return view;
    }

    /**
     * Content that is null or the literal string "null" clears the view's text.
     */
    private void setTextViewContent(View parent, int resId, String content) {
        setTextViewContent(parent, resId, content, null);
    }

    /**
     * A non-null prefix is placed directly before the content with nothing in between: prefix "x"
     * and content "2" give "x2".
     */
    private void setTextViewContent(View parent, int resId, String content, String prefix) {
        if (content != null && !content.equals("null")) {
            TextView view = (TextView) parent.findViewById(resId);

            if (prefix == null) {
                view.setText(content);
            }
            else {
                view.setText(prefix + content);
            }
        }
        else {
            ((TextView) parent.findViewById(resId)).setText("");
        }
    }

    /**
     * A null or empty imageId leaves the image view untouched; otherwise the image loads from the
     * URI that NetUtils.getImageUri builds from the id and 200.
     */
    private void setImageContent(View parent, int resId, String imageId) {
        if (!TextUtils.isEmpty(imageId)) {
            SimpleDraweeView view = (SimpleDraweeView) parent.findViewById(resId);
            view.setImageURI(NetUtils.getImageUri(imageId, 200));
        }
    }

    private String getReceiverName(TaskDetailDTO item) {
        String result = item.getReceiverName();

        // 非线上环境在名字前显示任务 id
        if (EnvConstants.getEnvEnum() != EnvEnum.ONLINE) {
            // For example, id 42 and name "A" give "(42)A".
            result = "(" + item.getId() + ")" + result;
        }

        return result;
    }

    /**
     * Must be set before setTotal for that call to broadcast.
     */
    public void setPendingPage(boolean pendingPage) {
        isPendingPage = pendingPage;
    }
}
