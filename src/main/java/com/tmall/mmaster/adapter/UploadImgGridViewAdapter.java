/*
 * Runs an image-upload grid of up to maxCount cells, backed by two parallel lists of image strings
 * and file Uris in which a null entry marks an empty "add" cell. addItem and removeItem keep a
 * trailing empty cell while there is room, and getItems returns only the real images. Each cell
 * shows either the add layout or a preview. Tapping the add cell starts PicDialogActivity for
 * result, tapping a preview starts ImgActivity with the index and Uri, and the delete icon removes
 * that cell.
 */
package com.tmall.mmaster.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.mmaster.R;
import com.tmall.mmaster.dialog.ImgActivity;
import com.tmall.mmaster.dialog.PicDialogActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片上传 gridview adapter
 */
public class UploadImgGridViewAdapter extends BaseAdapter {
    /**
     * imgs and uris change only together, through _addItem and _removeItem, so index i in one
     * always matches index i in the other.
     */
    private List<String> imgs = new LinkedList<String>();
    private List<Uri> uris = new LinkedList<Uri>();
    /**
     * Cell limit, public so callers can change it; addItem stops appending the empty cell once
     * getCount reaches it.
     */
    public int maxCount = 4;
    /**
     * Passed to PicDialogActivity as the "hideGalleryPick" extra.
     */
    private boolean filter = false;
    private Activity activity;
    private Typeface typeface;
    private UploadImgItemClickListener uploadImgItemClickListener;

    /**
     * Shared by the preview and pick handlers; it is set while a handler runs, so a nested click
     * in that time is ignored.
     */
    private volatile boolean clickNow = false;

    public UploadImgGridViewAdapter(Activity activity, Boolean filterPhoto) {
        this.activity = activity;
        typeface = Typeface.createFromAsset(this.activity .getAssets(), "tae_sdk_plugins/msficonfont.ttf");
        this.filter = filterPhoto;
    }

    public void setUploadImgItemClickListener(UploadImgItemClickListener uploadImgItemClickListener) {
        this.uploadImgItemClickListener = uploadImgItemClickListener;
    }

    /**
     * A non-null uri fills the trailing empty cell, then appends a new empty cell if still under
     * maxCount. With maxCount 4, [a, b, null] plus c gives [a, b, c, null], while [a, b, c, null]
     * plus d gives [a, b, c, d]. If the last entry is not empty, the image is dropped. A null uri
     * only appends an empty cell while under the limit, which seeds an empty grid.
     */
    public void addItem(String uri, Uri fileUri) {
        if (uri != null) {
            // 用新图片替换末尾的空占位项
            int index = getCount() - 1;
            if (index >= 0 && imgs.get(index) == null) {
                _removeItem(index);
                _addItem(uri, fileUri);
                if (getCount() < maxCount) {
                    _addItem(null, null);
                }
            }
        } else {
            if (getCount() < maxCount) {
                _addItem(null, null);
            }
        }
    }

    /**
     * Removes the cell if index is below getCount, then appends an empty cell if none remains, so
     * a full [a, b, c, d] losing b becomes [a, c, d, null].
     */
    public void removeItem(int index) {
        if (index < getCount()) {
            _removeItem(index);
        }
        boolean needAdd = true;
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i) == null) {
                needAdd = false;
            }
        }
        if (needAdd) {
            _addItem(null, null);
        }
    }

    private void _addItem(String url, Uri uri) {
        imgs.add(url);
        uris.add(uri);
    }

    private void _removeItem(int index) {
        imgs.remove(index);
        uris.remove(index);
    }

    @Override
    public int getCount() {
        return imgs.size();
    }

    @Override
    public String getItem(int position) {
        // Positions at or past the end give null, the same value as the empty cell.
        if (position < getCount()) {
            return imgs.get(position);
        }
        return null;
    }

    public Uri getUriItem(int position) {
        if (position < uris.size()) {
            return uris.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int idx, View view, ViewGroup vg) {
        View v = null;
        ViewHolder holder = null;
        // A newly inflated cell gets its holder and its preview and pick listeners only once;
        // those listeners read the position from the preview tag, not from idx.
        if (view == null) {
            v = LayoutInflater.from(activity).inflate(R.layout.upload_img_gridview_item, vg, false);
            holder = new ViewHolder();
            holder.imageView = (SimpleDraweeView) v.findViewById(R.id.uploadImage);
            holder.previewLayout = (LinearLayout) v.findViewById(R.id.uploadPreviewLayout);
            // Gaining focus runs the same click handler as a tap.
            holder.previewLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.performClick();
                    }
                }
            });
            holder.previewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickNow) {
                        clickNow = true;
                        if (uploadImgItemClickListener != null) {
                            uploadImgItemClickListener.onItemClick(v);
                        }
                        Intent intent = new Intent(activity, ImgActivity.class);
                        // The index is read from the view's tag, which getView updates on
                        // every bind, so a recycled view uses its current position.
                        int index = (Integer) v.getTag();
                        intent.putExtra("imgIndex", index);
                        intent.putExtra("uri", uris.get(index));
                        // Request code 2002 (preview) and 2001 (pick) let the hosting activity
                        // tell the two results apart in onActivityResult.
                        activity.startActivityForResult(intent, 2002);
                        clickNow = false;
                    }
                }
            });
            holder.pickLayout = (LinearLayout) v.findViewById(R.id.uploadPickLayout);
            holder.pickLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.performClick();
                    }
                }
            });
            holder.pickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickNow) {
                        clickNow = true;
                        if (uploadImgItemClickListener != null) {
                            uploadImgItemClickListener.onItemClick(v);
                        }
                        Intent intent = new Intent(activity,
                                PicDialogActivity.class);
                        intent.putExtra("hideGalleryPick", filter);
                        activity.startActivityForResult(intent,
                                2001);
                        clickNow = false;
                    }
                }
            });
            holder.iconView = (TextView) v.findViewById(R.id.uploadIcon);
            holder.iconView.setTypeface(typeface);

            v.setTag(holder);
        } else {
            v = view;
            holder = (ViewHolder) v.getTag();
        }
        // The delete listener is bound on every call, so it uses the current idx.
        holder.deleteLayout = (RelativeLayout) v.findViewById(R.id.uploadDeleteIcon);
        holder.deleteLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.performClick();
                }
            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(idx);
                UploadImgGridViewAdapter.this.notifyDataSetChanged();
            }
        });
        holder.addLayout = (RelativeLayout) v.findViewById(R.id.uploadAddLayout);
        holder.contentLayout = (RelativeLayout) v.findViewById(R.id.uploadPreviewContentLayout);
        holder.previewLayout.setTag(idx);

        // A null Uri marks the empty cell, which shows the add layout instead of a preview.
        Uri uri = uris.get(idx);

        if (uri != null) {
            holder.addLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.imageView.setImageURI(uri);
        } else {
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Collects the non-null image strings in order and skips the empty cell, so [a, null] gives
     * [a].
     */
    public List<String> getItems() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < getCount(); i++) {
            String uri = getItem(i);
            if (uri != null) {
                list.add(uri);
            }
        }
        return list;
    }

    /**
     * Caches view lookups for each inflated cell; deleteLayout, addLayout and contentLayout are
     * looked up again on every bind.
     */
    class ViewHolder {
        SimpleDraweeView imageView;
        LinearLayout previewLayout;
        LinearLayout pickLayout;
        TextView iconView;
        RelativeLayout deleteLayout;
        RelativeLayout addLayout;
        RelativeLayout contentLayout;
    }
}
