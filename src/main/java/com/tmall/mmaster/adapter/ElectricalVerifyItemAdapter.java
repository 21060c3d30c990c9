/*
 * Builds a fixed number of item forms, each with two serial inputs, an install-number input and
 * its own photo grid. The number of rows comes from setCount, not from any data list. Each holder
 * created in getView is stored in viewHolders by position. Clicking a row's photo grid sets
 * activePosition, and setImageUri, removeImage and setIdentifyCode then act on that row. getData
 * reads every stored holder into one ElectricalIdentifyAuctionDTO per row, or returns null after
 * alerting on the first missing required field.
 */
package com.tmall.mmaster.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.net.dto.AuctionDTO;
import com.tmall.mmaster.net.dto.ElectricalIdentifyAuctionDTO;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.widget.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 电器核销商品数据适配器
 */
public class ElectricalVerifyItemAdapter extends BaseAdapter {

    /**
     * 当前商品
     */
    private AuctionDTO mAuction;

    /**
     * 当前操作的项的位置
     */
    private int activePosition;

    /**
     * Number of rows reported by getCount; it stays 0 until setCount is called.
     */
    private int count = 0;

    private Typeface typeface;


    /**
     * 每个item对应的数据视图
     */
    private List<ItemViewHolder> viewHolders = new ArrayList<ItemViewHolder>();

    private Activity activity;

    public ElectricalVerifyItemAdapter(Activity activity) {
        this.activity = activity;
        this.typeface = LogUtils.loadIconFont(activity);
    }

    /**
     * 设置上传图片地址
     *
     * @param url
     * @param imgUri
     */
    public void setImageUri(String url, Uri imgUri) {
        // Adds the uploaded photo to the row last set as active by a photo-grid click;
        // activePosition starts at 0 before any click.
        ItemViewHolder viewHolder = viewHolders.get(activePosition);
        UploadImgGridViewAdapter adapter = viewHolder.picAdapter;
        adapter.addItem(url, imgUri);
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除图片
     *
     * @param index
     */
    public void removeImage(int index) {
        ItemViewHolder viewHolder = viewHolders.get(activePosition);
        UploadImgGridViewAdapter adapter = viewHolder.picAdapter;
        adapter.removeItem(index);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置SN番号
     *
     * @param value
     */
    public void setIdentifyCode(String value, String source) {
        ItemViewHolder viewHolder = viewHolders.get(activePosition);
        // Only a source of "sn2" fills the second serial field; any other source fills the first.
        if (source.equals("sn2")) {
            viewHolder.sn2Edit.setText(value);
        } else {
            viewHolder.sn1Edit.setText(value);
        }

    }

    /**
     * Checks each row in order: first serial, then the second serial when required, then at least
     * one photo. The first failure shows an alert naming the row and returns null; for example, if
     * the first row has no photos, the alert is formatted with 1. The install number is copied
     * without any check.
     */
    public List<ElectricalIdentifyAuctionDTO> getData() {
        List<ElectricalIdentifyAuctionDTO> dtoList = new ArrayList<ElectricalIdentifyAuctionDTO>();
        for (int i = 0; i < viewHolders.size(); i++) {
            ItemViewHolder viewHolder = viewHolders.get(i);
            ElectricalIdentifyAuctionDTO dto = new ElectricalIdentifyAuctionDTO();
            String sn1 = viewHolder.sn1Edit.getText().toString();
            if (TextUtils.isEmpty(sn1)) {
                DialogUtils.showAlertDialog(activity, String.format(activity.getString(R.string.alert_enter_warranty_sn_hint), (viewHolder.position + 1)));
                dtoList = null;
                break;
            }
            dto.setSn1(sn1);
            String sn2 = viewHolder.sn2Edit.getText().toString();
            // The second serial is checked only for the category tested in isSn2Needed; otherwise
            // an empty value is copied as it is.
            if (isSn2Needed() && TextUtils.isEmpty(sn2)) {
                DialogUtils.showAlertDialog(activity, String.format(activity.getString(R.string.alert_enter_key_sn_hint), (viewHolder.position + 1)));
                dtoList = null;
                break;
            }
            dto.setSn2(sn2);
            dto.setInstallNo(viewHolder.installNoEdit.getText().toString());
            List<String> items = viewHolder.picAdapter.getItems();
            if (items == null || items.size() == 0) {
                DialogUtils.showAlertDialog(activity, String.format(activity.getString(R.string.alert_choose_pictures_hint), (viewHolder.position + 1)));
                dtoList = null;
                break;
            }
            dto.setPicUrls(items);
            dtoList.add(dto);
        }
        return dtoList;
    }

    private boolean isSn2Needed() {
        // True only when an auction is set and its category equals the fixed category string; with
        // no auction set, the second serial is optional.
        return mAuction != null && mAuction.getCat().equals("空调");
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAuction(AuctionDTO auction) {
        this.mAuction = auction;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object; their state lives in the holders.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.electrical_verify_item, parent, false);
            viewHolder = new ItemViewHolder();
            // The holder keeps the position it was created for, and getData uses this position in
            // its alerts.
            viewHolder.position = position;
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.electrical_verify_item_title);
            viewHolder.sn1Edit = (EditText) convertView.findViewById(R.id.electrical_verify_item_sn1_input);
            viewHolder.sn2Edit = (EditText) convertView.findViewById(R.id.electrical_verify_item_sn2_input);
            viewHolder.installNoEdit = (EditText) convertView.findViewById(R.id.electrical_verify_item_install_input);
            ((TextView) convertView.findViewById(R.id.hintSn2Star)).setTypeface(typeface);
            ((TextView) convertView.findViewById(R.id.hintInstallStar)).setTypeface(typeface);
            viewHolder.picGridView = (GridView) convertView.findViewById(R.id.upload_img_gridView);
            viewHolder.picAdapter = new UploadImgGridViewAdapter(activity, false);
            viewHolder.picAdapter.setUploadImgItemClickListener(new UploadImgItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    // Records which row's grid was clicked, so that later image results go to that
                    // row's adapter.
                    activePosition = position;
                }
            });
            // Each row's photo adapter starts with one entry that has no URL and no URI before any
            // upload.
            viewHolder.picAdapter.addItem(null, null);
            viewHolder.picAdapter.notifyDataSetChanged();
            viewHolder.picGridView.setAdapter(viewHolder.picAdapter);
            convertView.setTag(viewHolder);
            // A holder is stored only when its slot is empty or past the end of the list, so the
            // first holder for a position is the one kept.
            if (position >= viewHolders.size() || viewHolders.get(position) == null) {
                viewHolders.add(position, viewHolder);
            }
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        // Titles are numbered from 1, so position 0 shows as item 1.
        viewHolder.titleView.setText(String.format(activity.getString(R.string.product_name_title), (position + 1)));

        return convertView;
    }

    class ItemViewHolder {
        int position;
        TextView titleView;
        EditText sn1Edit;
        EditText sn2Edit;
        EditText installNoEdit;
        GridView picGridView;
        UploadImgGridViewAdapter picAdapter;
    }
}
