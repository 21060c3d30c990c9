/*
 * Supplies rows for a step list. setList copies each WorkCardStepViewItemDTO and marks the newest
 * and oldest entries. StepViewItemBuilder creates each row view and binds it to its step.
 */
package com.tmall.mmaster.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tmall.mmaster.net.dto.WorkCardStepViewItemDTO;
import com.tmall.mmaster.widget.StepViewItemBuilder;

import java.util.ArrayList;
import java.util.List;

public class StepViewAdapter extends BaseAdapter {
	
	private List<WorkCardStepViewItemDTO> list = new ArrayList<WorkCardStepViewItemDTO>();
	private Context context;

	public StepViewAdapter(Context context) {
		this.context = context;		
	}

	public void setList(List<WorkCardStepViewItemDTO> mList) {
		if (list != null) {
			list.clear();
		}

		// Each step becomes a new object with only its title and process date, so the flags below
		// are set on copies and the caller's objects stay unchanged.
		int size = mList.size();
		
		for (int i = 0; i < size; i++) {
			WorkCardStepViewItemDTO source = mList.get(i);
			WorkCardStepViewItemDTO item = new WorkCardStepViewItemDTO();
			item.setTitle(source.getTitle());
			item.setProcessDate(source.getProcessDate());
			list.add(item);
		}
		
		// Index 0 is marked newest and the last index oldest. With one step, both flags land on
		// the same item; with three steps, item 0 is newest and item 2 is oldest; an empty list
		// sets no flags.
		if (size  == 1) {
			list.get(0).isNewest = true;
			list.get(0).isOldest = true;
		} else if (size > 1) {
			list.get(0).isNewest = true;
			list.get(size - 1).isOldest = true;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WorkCardStepViewItemDTO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is created only when none is recycled; each row is bound to its own step.
		if (convertView == null) {
			convertView = StepViewItemBuilder.createView(context, parent);
		}
		WorkCardStepViewItemDTO item =  getItem(position);
		if (item != null) {
			StepViewItemBuilder.bindView(context, convertView, item);
		}
		return convertView;
	}
	
}
