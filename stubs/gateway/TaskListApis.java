// Part of the gateway's server stand-in: the worker's task lists and "complete all".
// State: "tasks", one shared array. A task is a JSON object with TaskDetailDTO's property names
// (id, workCardId, workCardStatus, statusName, bizType, taskStatus, status, title, sku, qty, picUrl,
// auctions, receiverName, receiverMobile, buyerAddress, appointTimeStr, resvDate, resvTime,
// customInfo, route, ...) plus "worker", the mobile of the worker it belongs to. "taskStatus" 0
// is a task still to be done: the pending list (the app's status "0"); any other taskStatus is
// done: the processed list (status "1"). No status: all of the worker's tasks. Fields that are
// not TaskDetailDTO's (the worker, codes, work orders, tracks) stay on the server.
// An empty page is an error whose message the app shows in its empty-list tip (first page) or
// takes as the end of the list (later pages).
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskListApis implements ApiGroup {

    private static final String API = "mtop.tmall.fuwufront.msf.";

    /** TaskDetailDTO's properties: what the list sends of a task. */
    private static final Set<String> TASK_DETAIL = new HashSet<String>(Arrays.asList(
            "id", "workCardId", "workCardStatus", "statusName", "bizType", "bizOrderType",
            "taskStatus", "status", "title", "sku", "qty", "price", "picUrl", "auctions",
            "auctionList", "receiverName", "receiverMobile", "buyerAddress", "appointTimeStr",
            "serviceBeginTimeStr", "signTime", "resvDate", "resvTime", "cancelReasons",
            "customInfo", "route"));

    @Override
    public void register(GatewayServer server) {
        server.register(API + "queryTaskList", (params, state) -> {
            ObjectNode worker = GatewayServer.worker(state, params);
            String status = params.path("status").asText(null);
            List<JsonNode> tasks = new ArrayList<JsonNode>();
            for (JsonNode task : state.path("tasks")) {
                if (GatewayServer.isWorkers(task, worker) && (status == null || status.equals(isDone(task) ? "1" : "0"))) {
                    tasks.add(task);
                }
            }
            tasks.sort((a, b) -> Long.compare(a.path("id").asLong(), b.path("id").asLong()));
            int pageSize = params.path("pageSize").asInt();
            int from = (params.path("pageNum").asInt() - 1) * pageSize;
            if (pageSize <= 0 || from < 0 || from >= tasks.size()) {
                throw new ApiException("FAIL_BIZ_NO_TASK", "暂无任务");
            }
            ObjectNode data = GatewayServer.MAPPER.createObjectNode();
            ArrayNode list = data.putArray("list");
            for (JsonNode task : tasks.subList(from, Math.min(from + pageSize, tasks.size()))) {
                ObjectNode item = list.addObject();
                task.fields().forEachRemaining(field -> {
                    if (TASK_DETAIL.contains(field.getKey())) {
                        item.set(field.getKey(), field.getValue().deepCopy());
                    }
                });
            }
            data.put("total", tasks.size());
            // Only what is still to be done can be completed.
            data.put("showCompleteAllButton", "0".equals(status));
            return data;
        });
        server.register(API + "completeAllTasks", (params, state) -> {
            ObjectNode worker = GatewayServer.worker(state, params);
            int count = 0;
            for (JsonNode task : state.path("tasks")) {
                if (GatewayServer.isWorkers(task, worker) && !isDone(task)) {
                    ((ObjectNode) task).put("taskStatus", 1);
                    ((ObjectNode) task).put("statusName", "已完成");
                    count++;
                }
            }
            if (count == 0) {
                throw new ApiException("FAIL_BIZ_NO_TASK", "没有待处理的任务");
            }
            return null;
        });
    }

    private static boolean isDone(JsonNode task) {
        return task.path("taskStatus").asInt() != 0;
    }
}
