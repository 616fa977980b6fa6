/*
 * Stand-in for the scheduled-job admin, a server that commands other machines and is not rebuilt here.
 * This JDK-only program serves the six /jobinfo/api/... calls that XxlJobService makes, under any
 * context path (for example http://127.0.0.1:8802/xxl-job-admin). The groups are the app names given
 * at start, numbered from 1; posted jobs are kept in memory, stopped or started, under a new id.
 * Every answer is a ReturnT JSON body: code 200 with its content, or code 500 with a message.
 *
 * Start: java stubs/servers/XxlJobAdmin.java [port] [appname ...]   (port 8802 by default)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class XxlJobAdmin {

    private static final String API = "/jobinfo/api/";
    private static final List<String> GROUPS = new ArrayList<>();
    /** job id -> [job JSON, "started" or "stopped"] */
    private static final Map<Integer, String[]> JOBS = new HashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8802;
        if (args.length > 1) {
            GROUPS.addAll(Arrays.asList(args).subList(1, args.length));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", XxlJobAdmin::handle);
        server.start();
        System.out.println("job admin stand-in listening on http://127.0.0.1:" + port + ", groups " + GROUPS);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.contains(API) ? path.substring(path.indexOf(API) + API.length()) : "";
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        switch (call) {
            case "getGroupId":
                int group = GROUPS.indexOf(query.get("appName")) + 1;
                answer = group > 0 ? ok(String.valueOf(group)) : fail("appName=" + query.get("appName") + "不存在");
                break;
            case "addJob":
            case "addAndStart":
                int id = IDS.incrementAndGet();
                JOBS.put(id, new String[]{body, call.equals("addJob") ? "stopped" : "started"});
                answer = ok("\"" + id + "\"");
                break;
            case "removeJob":
            case "pauseJob":
            case "startJob":
                String[] job = JOBS.get(parseId(query.get("jobId")));
                if (job == null) {
                    answer = fail("jobId=" + query.get("jobId") + "不存在");
                } else if (call.equals("removeJob")) {
                    JOBS.remove(parseId(query.get("jobId")));
                    answer = ok("null");
                } else {
                    job[1] = call.equals("pauseJob") ? "stopped" : "started";
                    answer = ok("null");
                }
                break;
            default:
                answer = fail("unknown call " + path);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " -> " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Integer parseId(String jobId) {
        try {
            return Integer.valueOf(jobId);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String ok(String content) {
        return "{\"code\":200,\"msg\":null,\"content\":" + content + "}";
    }

    private static String fail(String msg) {
        return "{\"code\":500,\"msg\":\"" + msg.replace("\"", "\\\"") + "\",\"content\":null}";
    }
}
