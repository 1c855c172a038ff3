// Stand-in for the chat server, which can't be had here: its collected-emoji list endpoint and the
// emoji image files, on 127.0.0.1. Users and their emojis come from a plain data file (collections.txt
// beside this file), read again on every request.
// Run: CollectionServer [port] [data file] [images folder]; defaults 8092, stubs/server/collections.txt,
// stubs/server/images (the app's default server address points at port 8092).
package stub;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionServer {
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8092,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/collections.txt"),
                Paths.get(args.length > 2 ? args[2] : "stubs/server/images"));
    }

    public static HttpServer start(int port, Path dataFile, Path imagesDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/images/";
        server.createContext("/user/emoji/list", exchange -> {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Map<String, Object> answer = new LinkedHashMap<>();
            String[] user = findUser(dataFile, query.get("userId"));
            if (user == null || !user[1].equals(query.get("access_token"))) {
                answer.put("resultCode", 0);
                answer.put("resultMsg", "access_token does not belong to user " + query.get("userId"));
            } else {
                List<Map<String, Object>> emojis = new ArrayList<>();
                for (int i = 2; i < user.length; i++) {
                    String[] typeAndFile = user[i].split(":", 2);
                    Map<String, Object> emoji = new LinkedHashMap<>();
                    emoji.put("type", Integer.parseInt(typeAndFile[0]));
                    emoji.put("url", base + typeAndFile[1]);
                    emojis.add(emoji);
                }
                answer.put("resultCode", 1);
                answer.put("data", emojis);
            }
            send(exchange, 200, "application/json", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/images/", exchange -> {
            Path file = imagesDir.resolve(exchange.getRequestURI().getPath().substring("/images/".length()));
            if (!Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, file.toString().endsWith(".gif") ? "image/gif" : "image/png", Files.readAllBytes(file));
        });
        server.start();
        return server;
    }

    /** The data file's line for that user: user id, access token, then type:image file for each emoji. */
    private static String[] findUser(Path dataFile, String userId) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (!line.startsWith("#") && fields.length >= 2 && fields[0].equals(userId)) {
                return fields;
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
