/*
 * Base for components built from a JSON object: the constructor calls load, which requires the
 * object and its "fields" child and reads id, tag and status from it. Subclasses read the stored
 * JSON through the protected members and may override collectData, which does nothing here. The
 * engine reference is set separately after construction.
 */
package com.tmall.mmaster.tower;

import com.alibaba.fastjson.JSONObject;

public abstract class Component {
    protected JSONObject fields;
    protected String tag;
    protected JSONObject data;
    private Status status = Status.NORMAL;
    protected String id;
    private TowerEngine engine;

    /***
     * 加载对象数据
     */
    protected void load(JSONObject json) {
        // Null input or a missing "fields" entry throws IllegalArgumentException, so a constructed
        // component always has fields.
        if (json == null) {
            throw new IllegalArgumentException();
        }
        this.data = json;
        JSONObject fieldsJson = json.getJSONObject("fields");
        if (fieldsJson == null) {
            throw new IllegalArgumentException();
        }
        fields = fieldsJson;
        id = json.getString("id");
        tag = json.getString("tag");
        // An absent status yields NORMAL.
        status = Status.getComponentStatusByDesc(json.getString("status"));
    }


    /***
     * 获取视图元素描述
     * @return JSONObject 视图描述对象
     */
    public JSONObject getFields() {
        return fields;
    }

    public String getTag() {
        return tag;
    }

    public Status getStatus() {
        return status;
    }

    public TowerEngine getEngine() {
        return engine;
    }

    public void setEngine(TowerEngine engine) {
        this.engine = engine;
    }

    public void collectData(JSONObject dataJson) {

    }

    /**
     * load runs inside this constructor, so a subclass override of load executes before the
     * subclass's own field initializers.
     */
    public Component(JSONObject data) {
        load(data);
    }

    public enum Status {
        NORMAL,
        DISABLE,
        HIDDEN;

        /**
         * Exact, case-sensitive match: "disable" gives DISABLE, "hidden" gives HIDDEN, and
         * anything else, including null, empty or "Hidden", gives NORMAL.
         */
        public static Status getComponentStatusByDesc(String desc) {
            Status status = NORMAL;
            if (desc != null && !desc.isEmpty()) {
                if ("disable".equals(desc)) {
                    status = DISABLE;
                } else if ("hidden".equals(desc)) {
                    status = HIDDEN;
                }
            }
            return status;
        }
    }
}
