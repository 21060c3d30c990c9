package com.tmall.mmaster.net.dto;

import java.io.Serializable;
import java.util.List;

/**
 * One page of tasks from the task list query (TaskListModel).
 */
public class TaskListDTO implements Serializable {

    /**
     * Fixed version, so a serialized page stays readable while the fields keep their names and
     * types.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Nothing sets a default, so this is null when the response carried no list.
     */
    private List<TaskDetailDTO> list;
    private int total;
    /**
     * Only carried here; nothing in this class derives it from the tasks.
     */
    private boolean showCompleteAllButton;

    public List<TaskDetailDTO> getList() {
        return list;
    }

    public void setList(List<TaskDetailDTO> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isShowCompleteAllButton() {
        return showCompleteAllButton;
    }

    public void setShowCompleteAllButton(boolean showCompleteAllButton) {
        this.showCompleteAllButton = showCompleteAllButton;
    }
}
