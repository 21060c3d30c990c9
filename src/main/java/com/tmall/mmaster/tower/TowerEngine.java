/*
 * Turns a JSON description into a vertical list of components shown in a RecyclerView, and gathers
 * the user's input back into JSON. Construction fills two registries keyed by the same tag names:
 * one maps a tag to a component class, the other maps it to a cell view class. render reads the
 * "structure" array and creates one component for each recognised tag. It gives each component a
 * reference back to this engine and passes the list to a TowerAdapter that shares the cell view
 * registry. collectData later asks every rendered component to write into a single result object.
 */
package com.tmall.mmaster.tower;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tmall.mmaster.tower.component.AppointmentCellView;
import com.tmall.mmaster.tower.component.AppointmentComponent;
import com.tmall.mmaster.tower.component.BlockTitleCellView;
import com.tmall.mmaster.tower.component.BlockTitleComponent;
import com.tmall.mmaster.tower.component.ButtonCellView;
import com.tmall.mmaster.tower.component.ButtonComponent;
import com.tmall.mmaster.tower.component.FieldLabelsCellView;
import com.tmall.mmaster.tower.component.FieldLabelsComponent;
import com.tmall.mmaster.tower.component.IdentifyCodeCellView;
import com.tmall.mmaster.tower.component.IdentifyCodeComponent;
import com.tmall.mmaster.tower.component.OrderItemCellView;
import com.tmall.mmaster.tower.component.OrderItemComponent;
import com.tmall.mmaster.tower.component.UploadCellView;
import com.tmall.mmaster.tower.component.UploadComponent;
import com.tmall.mmaster.tower.component.WorkCardStatusCellView;
import com.tmall.mmaster.tower.component.WorkCardStatusComponent;
import com.tmall.mmaster.tower.registry.ComponentResolver;
import com.tmall.mmaster.tower.registry.ViewCreatorResolver;
import com.tmall.mmaster.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 塔式视图渲染引擎
 */
public class TowerEngine {
    private Context context;
    private RecyclerView recyclerView;
    private TowerAdapter adapter;
    private JSONObject data;
    //视图注册表
    private ViewCreatorResolver cellViewRegistry;
    //组件工厂
    private ComponentResolver componentFactory;

    /**
     * Reused across calls to render and cleared at the start of each one, so collectData only sees
     * components from the most recent successful render.
     */
    private List<Component> components = new ArrayList<>();


    public TowerEngine(Context context, RecyclerView recyclerView) {
        init(context, recyclerView);
    }

    public TowerEngine(Context context, View view) {
        // The view must really be a RecyclerView, otherwise the cast throws ClassCastException
        // before any tag is registered.
        init(context, (RecyclerView) view);
    }

    /***
     * 初始化
     */
    private void init(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        //初始化视图注册表
        cellViewRegistry = new ViewCreatorResolver<>();
        componentFactory = new ComponentResolver<>();
        //注册视图
        register("fieldlabels", FieldLabelsComponent.class, FieldLabelsCellView.class);
        register("workcardstatus", WorkCardStatusComponent.class, WorkCardStatusCellView.class);
        register("blocktitle", BlockTitleComponent.class, BlockTitleCellView.class);
        register("orderitem", OrderItemComponent.class, OrderItemCellView.class);
        register("appointment", AppointmentComponent.class, AppointmentCellView.class);
        register("identifycode", IdentifyCodeComponent.class, IdentifyCodeCellView.class);
        register("upload", UploadComponent.class, UploadCellView.class);
        register("buttons", ButtonComponent.class, ButtonCellView.class);
    }

    /***
     * 渲染视图
     * @param structure JSONObject 视图描述Json对象
     */
    public void render(JSONObject structure) {
        // Every call installs a new layout manager and a new adapter, which discards whatever was
        // shown before.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        //初始化适配器
        adapter = new TowerAdapter(cellViewRegistry);
        recyclerView.setAdapter(adapter);
        JSONArray componentInfoList = structure.getJSONArray("structure");
        // When "structure" is absent this throws after the new, still empty adapter is already
        // set, and the components from the previous render are kept for collectData.
        if (componentInfoList == null) {
            throw new IllegalArgumentException();
        }
        components.clear();
        for (int index = 0; index < componentInfoList.size(); index++) {
            JSONObject componentInfo = componentInfoList.getJSONObject(index);
            //获取组件的标签名称
            String tagName = componentInfo.getString("tag");
            // Entries with no tag or an unregistered tag are logged and skipped, not rejected; for
            // example, tags "blocktitle", "foo", "buttons" yield two components.
            if (tagName == null || !componentFactory.contains(tagName)) {
                LogUtils.log("TowerEngine", tagName + " cannot resolve");
                continue;
            }
            Component component = componentFactory.createComponent(tagName, componentInfo);
            component.setEngine(this);
            components.add(component);
        }
        // The adapter is notified only once the whole list is built, so it refreshes a single time
        // per render.
        adapter.setComponents(components);
        adapter.notifyDataSetChanged();
    }


    /***
     * 设置视图数据
     * @param data JSONObject 视图数据
     */
    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * 获取数据
     *
     * @return JSONObject 对象数据
     */
    public JSONObject getData() {
        return data;
    }

    public JSONObject collectData() {
        // All components write into this one object in structure order; before any render the
        // result is empty.
        JSONObject result = new JSONObject();
        for (Component component : components) {
            component.collectData(result);
        }
        return result;
    }


    /***
     * 注册字段映射
     * @param tagName 字段名称
     * @param componentClass 组件对象
     * @param CellViewClass 样式对象
     */
    @SuppressWarnings("unchecked")
    private <T extends Component, V extends CellView> void register(String tagName, Class<T> componentClass, Class<V> CellViewClass) {
        // Each class is registered only when it is non-null. render checks only componentFactory,
        // so a tag that has a component class but no cell view class is still created.
        if (componentClass != null) {
            componentFactory.register(tagName, componentClass);
        }
        if (CellViewClass != null) {
            cellViewRegistry.register(tagName, CellViewClass);
        }
    }
}
