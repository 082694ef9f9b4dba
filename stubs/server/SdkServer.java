// STAND-IN: the SDK server (an ad service, not rebuilt here). A small HTTP server on 127.0.0.1 that
// answers BannerManager's slot request from the slots file it holds (a JSON object from app key to
// its weight_data array), in the format JsonUtils reads, and records SdkClient's registrations.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SdkServer {

    /** the bodies of the registrations received, oldest first */
    public final BlockingQueue<String> registrations = new LinkedBlockingQueue<>();
    private final HttpServer http;
    private final File slotsFile;

    public SdkServer(File slotsFile) throws IOException {
        this.slotsFile = slotsFile;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/slots", exchange -> answer(exchange, slots(exchange.getRequestURI().getRawQuery())));
        http.createContext("/register", exchange -> {
            registrations.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, "{\"error_code\":0,\"message\":\"ok\"}");
        });
        http.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private String slots(String query) {
        try {
            String appKey = "";
            for (String pair : query.split("&")) {
                if (pair.startsWith("app_key=")) {
                    appKey = URLDecoder.decode(pair.substring(8), "UTF-8");
                }
            }
            JSONObject slots = new JSONObject(new String(Files.readAllBytes(slotsFile.toPath()), StandardCharsets.UTF_8));
            JSONObject answer = new JSONObject().put("request_id", UUID.randomUUID().toString()).put("request_str", query);
            if (!slots.has(appKey)) {
                return answer.put("error_code", 1).put("message", "unknown app key").toString();
            }
            return answer.put("error_code", 0).put("message", "ok").put("weight_data", slots.getJSONArray(appKey)).toString();
        } catch (Exception e) {
            return "{\"error_code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
