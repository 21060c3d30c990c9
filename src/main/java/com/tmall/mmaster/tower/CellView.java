/*
 * Base class for one list cell. createView stores the component, inflates the view through the
 * subclass and initializes it. bind then swaps in a new component, fills the view through bindData
 * and reapplies visibility and enabled state from the component's status. createView has to run
 * first, or the refresh finds no view to update.
 */
package com.tmall.mmaster.tower;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tmall.mmaster.util.LogUtils;

public abstract class CellView<T extends Component> implements View.OnClickListener {
    protected View view;
    protected Context context;
    protected T component;
    private View.OnClickListener clickListener;

    public CellView(Context context) {
        this.context = context;
    }

    protected abstract View inflateView(LayoutInflater inflater, ViewGroup parent);

    protected abstract void initView(View view);

    /***
     * 创建视图对象
     * @param data 组件对象
     * @return 创建的视图
     */
    public View createView(T data, ViewGroup parent) {
        component = data;
        view = inflateView(LayoutInflater.from(context), parent);
        if (view != null) {
            try {
                //初始化页面组件
                initView(view);
            } catch (Exception e) {

            }
            //设置监听器
            view.setOnClickListener(clickListener);
        } else {
            // A null inflation result is replaced by an empty View, so createView never returns
            // null; initView and the click listener are skipped for it.
            view = new View(context, null);
        }
        //返回视图
        return view;
    }

    /***
     * 绑定数据
     * @param component Component 数据
     */
    public boolean bind(Component component) {
        this.component = (T) component;
        // A failure in bindData is logged and swallowed, so refresh still runs and bind always
        // returns true.
        try {
            //绑定数据到页面
            bindData();
        } catch (Exception e) {
            LogUtils.log("CellViewHolder", "exception", e);
        }
        refresh();
        return true;
    }

    protected abstract void bindData();

    /**
     * 更新视图组件状态
     */
    private void refresh() {
        updateVisibility();
        updateEnabled();
    }

    /**
     * 更新可见性
     */
    private void updateVisibility() {
        if (view != null && component != null) {
            Component.Status status = component.getStatus();
            // HIDDEN maps to GONE so the cell takes no space; every other status, DISABLE
            // included, shows it.
            view.setVisibility(status == Component.Status.HIDDEN ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 更新是否启用
     */
    private void updateEnabled() {
        if (view != null) {
            view.setEnabled(isEnabled());
        }
    }

    /***
     * 获取是否启用
     * @return boolean 是否启用
     */
    public boolean isEnabled() {
        // A null component counts as disabled; otherwise only DISABLE disables, so a HIDDEN cell
        // stays enabled.
        return component != null && component.getStatus() != Component.Status.DISABLE;
    }

    @Override
    public void onClick(View v) {

    }
}
