/*
 * Shows a grid of images held as raw encoded bytes. When addable is set and fewer than four images
 * are held, it adds one trailing cell with an add-photo icon. getCount decides how many cells
 * exist, and getView chooses for each position between decoding a stored image and drawing that
 * add icon.
 */
package com.tmall.mmaster.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tmall.mmaster.R;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private List<byte[]> imgs;
    private boolean addable;//是否显示添加图片的功能

    public GridViewAdapter(Context context, List<byte[]> imgs, boolean addable) {
        this.context = context;
        this.imgs = imgs;
        this.addable = addable;
    }

    @Override
    public int getCount() {
        int count = imgs.size();
        // The add cell is offered only below four images: 2 images with addable give 3 cells,
        // while 4 images give just 4.
        if (count < 4 && addable) {
            count = count + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions at or past imgs.size() are only reached when getCount appended the add cell,
        // which needs addable to be true.
        if (position < imgs.size()) {
            byte[] one = imgs.get(position);
            // convertView is never reused; each call decodes the bytes again and inflates a fresh
            // item view.
            Bitmap bit = BitmapFactory.decodeByteArray(one, 0, one.length);
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_verifygriditem, parent, false);
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.img_layout);
            ImageView iv = (ImageView) convertView.findViewById(R.id.gridImageView);
            BitmapDrawable bd = new BitmapDrawable(linearLayout.getResources(), bit);
            // The decoded image is set as the view's background, not its source, while the add
            // cell uses setImageResource.
            iv.setBackgroundDrawable(bd);
        } else {
            if (addable) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_verifygriditem, parent, false);
                LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.img_layout);
                ImageView iv = (ImageView) convertView.findViewById(R.id.gridImageView);
                iv.setImageResource(R.drawable.paizhao_tianjia);
            } else {
                convertView = null;
            }
        }
        return convertView;
    }


}
