/*
 * RecyclerView adapter that turns each component's tag hash into a view type. getItemViewType
 * records the component under that hash, and onCreateViewHolder looks it up so the resolver can
 * build a CellView and its view. onBindViewHolder then hands the component at each position to the
 * holder. The type map is filled only by getItemViewType, so it has to run for a type before that
 * type's holder is created, which is the order RecyclerView uses.
 */
package com.tmall.mmaster.tower;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.tmall.mmaster.tower.registry.ViewCreatorResolver;

import java.util.ArrayList;
import java.util.List;

public class TowerAdapter extends RecyclerView.Adapter {

    private ViewCreatorResolver cellViewRegistry;
    private SparseArray<Component> viewTypes;
    private List<Component> components = new ArrayList<>();

    public void setComponents(List<Component> inputComponents) {
        // A null or empty list leaves the current items unchanged; otherwise the list is replaced
        // in place.
        if (inputComponents != null && !inputComponents.isEmpty()) {
            components.clear();
            components.addAll(inputComponents);
        }
    }

    public TowerAdapter(ViewCreatorResolver cellViewRegistry) {
        this.cellViewRegistry = cellViewRegistry;
        viewTypes = new SparseArray<>();
    }

    public ComponentViewHolder createComponentViewHolder(ViewGroup parent, int viewType) {
        // Gives the last component recorded for this type, which is used only to pick the tag and
        // seed createView; bind later supplies each position's own component.
        Component component = viewTypes.get(viewType);
        CellView cellView = cellViewRegistry.createView(component.getTag(), parent.getContext());
        ComponentViewHolder viewHolder = new ComponentViewHolder(cellView, cellView.createView(component, parent));
        return viewHolder;
    }

    public void bindViewHolder(ComponentViewHolder holder, int position) {
        holder.bind(components.get(position));
    }

    public void attachViewHolder(ComponentViewHolder viewHolder) {
        viewHolder.onAttach();
    }

    @Override
    public int getItemViewType(int position) {
        Component viewData = components.get(position);
        // 这里使用hashCode值作为ViewType字段的值。
        int viewTypeValue = viewData.getTag().hashCode();
        viewTypes.put(viewTypeValue, viewData);
        return viewTypeValue;
    }

    @Override
    public int getItemCount() {
        return components == null ? 0 : components.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ComponentViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachViewHolder((ComponentViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createComponentViewHolder(parent, viewType);
    }
}
