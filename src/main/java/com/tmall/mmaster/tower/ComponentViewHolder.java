/*
 * RecyclerView holder that keeps the CellView which built its item view and forwards each bind to
 * it.
 */
package com.tmall.mmaster.tower;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ComponentViewHolder extends RecyclerView.ViewHolder {
    public CellView cellView;

    public void bind(Component component) {
        cellView.bind(component);
    }

    public ComponentViewHolder(CellView cellView, View view) {
        super(view);
        this.cellView = cellView;
    }

    public void onAttach() {

    }
}
