/*
 * Stand-in for the blade-system service (the system service that takes home-page widget registrations).
 * It is another server and is not rebuilt here: this JDK-only program answers the one call this project
 * makes, POST /client/component/register, keeps the widget texts it is sent under the service name
 * (a service's new list replaces its old one) and answers an R JSON body.
 *
 * Start: java stubs/servers/BladeSystem.java [port]   (port 8801 by default)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BladeSystem {

    private static final Map<String, List<Object>> COMPONENTS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8801;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/client/component/register", BladeSystem::register);
        server.start();
        System.out.println("blade-system stand-in listening on http://127.0.0.1:" + port);
    }

    private static void register(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            Map<?, ?> params = (Map<?, ?>) new Json(body).value();
            Object serviceName = params.get("serviceName");
            Object jsonList = params.get("jsonList");
            if (!"POST".equals(exchange.getRequestMethod()) || !(serviceName instanceof String) || !(jsonList instanceof List)) {
                throw new IllegalArgumentException("serviceName and jsonList are required");
            }
            COMPONENTS.put((String) serviceName, new ArrayList<>((List<?>) jsonList));
            System.out.println("kept " + ((List<?>) jsonList).size() + " widget(s) of " + serviceName + ": " + jsonList);
            answer = "{\"code\":200,\"success\":true,\"data\":" + COMPONENTS.get(serviceName).size() + ",\"msg\":\"操作成功\"}";
        } catch (RuntimeException e) {
            System.out.println("refused " + body + ": " + e.getMessage());
            answer = "{\"code\":400,\"success\":false,\"data\":null,\"msg\":\"注册失败\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small JSON reader: objects, arrays, strings, numbers, true, false and null. */
    static class Json {
        private final String text;
        private int pos;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                while (next() != '}') {
                    String key = string();
                    expect(':');
                    map.put(key, value());
                    if (next() == ',') pos++;
                }
                pos++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                while (next() != ']') {
                    list.add(value());
                    if (next() == ',') pos++;
                }
                pos++;
                return list;
            }
            if (c == '"') return string();
            int start = pos;
            while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) pos++;
            String word = text.substring(start, pos);
            switch (word) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default: return Double.valueOf(word);
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = text.charAt(pos++)) != '"') {
                if (c == '\\') {
                    c = text.charAt(pos++);
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 't': c = '\t'; break;
                        case 'r': c = '\r'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'u': c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16); pos += 4; break;
                        default: break;
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }

        private char next() {
            skip();
            return text.charAt(pos);
        }

        private void expect(char c) {
            if (next() != c) throw new IllegalArgumentException("expected " + c + " at " + pos);
            pos++;
        }

        private void skip() {
            while (Character.isWhitespace(text.charAt(pos))) pos++;
        }
    }
}
