/*
 * Supplies list rows for AuctionDTO items, each showing a title, SKU, image and quantity.
 * setAuctionList copies the given items into the adapter's own list. getView reuses recycled rows
 * through the AuctionViewHolder kept in each view's tag.
 */
package com.tmall.mmaster.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.mmaster.R;
import com.tmall.mmaster.net.dto.AuctionDTO;
import com.tmall.mmaster.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class AuctionsAdapter extends BaseAdapter {

	private List<AuctionDTO> list = new ArrayList<AuctionDTO>();
	private Activity context ;
	
	public AuctionsAdapter(Activity mContext) {
		this.context = mContext;
	}
	
	/**
	 * Replaces the contents by clearing and copying the given list, so later changes to mList do
	 * not reach the adapter; this method does not call notifyDataSetChanged.
	 */
	public void setAuctionList(List<AuctionDTO> mList ){
		if (list != null) {
			list.clear();
		}else {
			list = new ArrayList<AuctionDTO>();
		}
		list.addAll(mList);
	} 
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AuctionDTO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AuctionViewHolder viewHolder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.auction_item, parent,false);
			viewHolder = new AuctionViewHolder();
			viewHolder.titleView = (TextView)convertView.findViewById(R.id.orderTitle);
			viewHolder.skuView = (TextView)convertView.findViewById(R.id.orderSku);
			viewHolder.qtyView = (TextView)convertView.findViewById(R.id.auction_qty);
			viewHolder.imageView = (SimpleDraweeView)convertView.findViewById(R.id.auction_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AuctionViewHolder) convertView.getTag();
		}
		
       AuctionDTO auction = getItem(position);
       if (auction != null) {
			// Title and SKU are treated as HTML, so their markup is rendered rather than shown as
			// text.
			viewHolder.titleView.setText(Html.fromHtml(auction.getTitle()));
			viewHolder.imageView.setImageURI(NetUtils.getImageUri(auction.getUrl(), 200));
			// When the SKU is null the view is not updated.
			if (auction.getSku() != null) {
				viewHolder.skuView.setText(Html.fromHtml(auction.getSku()));
			}
			// Quantity is prefixed with " X ", so a quantity of 3 shows as " X 3".
			viewHolder.qtyView.setText(" X "+auction.getQty());
		}
       
		return convertView;
	}

	class AuctionViewHolder {
		
		TextView titleView;
		TextView skuView;
		TextView qtyView;
		ImageView imageView; 
	}
	
	
}
