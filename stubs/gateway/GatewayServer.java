// Stand-in for the app's gateway server: answers POST /<API_NAME>/<VERSION> (a JSON object of
// the request's properties) with {"api":..,"v":..,"ret":["CODE::message"],"data":{...}}, computed
// by the API's handler from the request and the state loaded from a JSON data file (the state
// changes with the calls and is not written back). Loopback only.
//
//   java gateway.GatewayServer [port [data-file]]   (port 0 = a free port; the default data file
//                                                     is stubs/gateway/sample-data.json)
//   GatewayServer server = GatewayServer.start(0, new File("stubs/gateway/sample-data.json"));
//   System.setProperty("mtop.gateway", server.url());  ...  server.stop();
package gateway;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class GatewayServer {

    /** The API groups, one class per area of the app. */
    private static final ApiGroup[] API_GROUPS = {new ConfigApis(), new TowerApis(), new ScanApis(), new UploadApis(), new InstallApis(), new AuthApis(), new DeliveryApis(), new TaskListApis(), new InfraApis(), new ProfileApis(), new LoginSdkApis()};

    public static final ObjectMapper MAPPER = JsonMapper.builder()
            .enable(JsonReadFeature.ALLOW_JAVA_COMMENTS).build();

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Api> apis = new HashMap<String, Api>();
    private final ObjectNode state;
    private HttpServer http;

    private GatewayServer(ObjectNode state) {
        this.state = state;
        for (ApiGroup group : API_GROUPS) {
            group.register(this);
        }
    }

    public static GatewayServer start(int port, File dataFile) throws IOException {
        InputStream in = new FileInputStream(dataFile);
        try {
            return start(port, in);
        } finally {
            in.close();
        }
    }

    public static GatewayServer start(int port, InputStream data) throws IOException {
        GatewayServer server = new GatewayServer((ObjectNode) MAPPER.readTree(data));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.createContext(DownloadApis.PATH, exchange -> DownloadApis.serve(exchange, server.state));
        server.http.createContext("/upload/", exchange -> UploadApis.serve(server.state, exchange));
        server.http.start();
        return server;
    }

    public void register(String apiName, Api api) {
        apis.put(apiName, api);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the mtop.gateway setting, e.g. http://127.0.0.1:8089. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The live state; lock on it while reading it from another thread. */
    public ObjectNode state() {
        return state;
    }

    /** The worker whose accessToken the request carries; "311" (session invalid) when none. */
    public static ObjectNode worker(ObjectNode state, JsonNode params) throws ApiException {
        String token = params.path("accessToken").asText("");
        for (JsonNode user : state.path("users")) {
            if (!token.isEmpty() && token.equals(user.path("accessToken").asText())) {
                return (ObjectNode) user;
            }
        }
        throw new ApiException("311", "登录已失效，请重新登录");
    }

    /** The worker's task of that id, or null. */
    public static ObjectNode task(ObjectNode state, JsonNode worker, long taskId) {
        for (JsonNode task : state.path("tasks")) {
            if (task.path("id").asLong() == taskId && isWorkers(task, worker)) {
                return (ObjectNode) task;
            }
        }
        return null;
    }

    /** The task named by the request's taskId, of the worker whose accessToken it carries. */
    public static ObjectNode task(ObjectNode state, JsonNode params) throws ApiException {
        ObjectNode task = task(state, worker(state, params), params.path("taskId").asLong());
        if (task == null) {
            throw new ApiException("FAIL_BIZ_TASK_NOT_EXIST", "工单不存在");
        }
        return task;
    }

    /** Whether the task (or work card) belongs to the worker: its "worker" is the worker's mobile. */
    public static boolean isWorkers(JsonNode entry, JsonNode worker) {
        return entry.path("worker").asText().equals(worker.path("mobile").asText());
    }

    /** The first entry of the state's list whose field has this (non-empty) value, or null. */
    public static ObjectNode find(ObjectNode state, String list, String field, String value) {
        for (JsonNode entry : state.path(list)) {
            if (!value.isEmpty() && value.equals(entry.path(field).asText())) {
                return (ObjectNode) entry;
            }
        }
        return null;
    }

    /** A DTO the app sends as JSON text; FAIL_SYS_PARAMINVALID_ERROR when it is not a JSON object. */
    public static JsonNode dto(JsonNode text) throws ApiException {
        try {
            JsonNode dto = MAPPER.readTree(text.asText(""));
            if (dto != null && dto.isObject()) {
                return dto;
            }
        } catch (IOException e) {
            // not JSON: a bad request
        }
        throw new ApiException("FAIL_SYS_PARAMINVALID_ERROR", "参数错误");
    }

    /** A new code of that many random digits, as the SMS gateway sends. */
    public static String smsCode(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

    /** The handler, with each error's code and message also put in the reply's data. */
    public static Api errorData(final Api api) {
        return (params, state) -> {
            try {
                return api.call(params, state);
            } catch (ApiException e) {
                ObjectNode data = e.getData() != null ? e.getData() : MAPPER.createObjectNode();
                data.put("errorCode", e.getCode());
                data.put("errorMessage", e.getMessage());
                throw new ApiException(e.getCode(), e.getMessage(), data);
            }
        };
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String api = path.length > 2 ? path[path.length - 2] : "";
        String version = path.length > 2 ? path[path.length - 1] : "";
        ObjectNode reply = MAPPER.createObjectNode();
        reply.put("api", api);
        reply.put("v", version);
        String ret;
        JsonNode data = null;
        try {
            JsonNode params = MAPPER.readTree(exchange.getRequestBody());
            if (params == null || params.isMissingNode()) {
                params = MAPPER.createObjectNode();
            }
            Api handler = apis.get(api);
            if (handler == null) {
                throw new ApiException("FAIL_SYS_API_NOT_FOUNDED", "API not found: " + api);
            }
            if (!params.isObject()) {
                throw new ApiException("FAIL_SYS_PARAMINVALID_ERROR", "the request is not a JSON object");
            }
            synchronized (state) {
                data = handler.call((ObjectNode) params, state);
            }
            ret = "SUCCESS::call succeeded";
        } catch (ApiException e) {
            ret = e.getCode() + "::" + e.getMessage();
            data = e.getData();
        } catch (Exception e) {
            e.printStackTrace();
            ret = "FAIL_SYS_SERVICE_INNER_FAULT::" + e;
        }
        reply.putArray("ret").add(ret);
        reply.set("data", data != null ? data : MAPPER.createObjectNode());
        System.out.println("[gateway] " + api + " -> " + ret);
        byte[] body = MAPPER.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/gateway/sample-data.json");
        GatewayServer server = start(port, dataFile);
        System.out.println("[gateway] listening on " + server.url() + " with " + dataFile);
    }
}
