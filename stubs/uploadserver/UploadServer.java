/*
 * Stand-in for the upload servers (OSS, iFlow and Vou), which can't be had here: a small HTTP server
 * on this machine. It takes the app's multipart uploads, stores the files and answers with their
 * URLs in each endpoint's shape, and serves the stored files (an APK for download among them).
 *   POST /oss/upload, /iflow/upload   part "file"    -> {"code":"0","data":{"downUrl":...}}
 *   POST .../uploadFiles              parts "files", header tokenId
 *                                     -> {"code":"200","data":[{id,fileName,fileSize,originFile,filePath}]}
 *   GET  /files/<path>                a stored file: each endpoint stores under its own folder (oss, iflow, vou)
 * Vou answers code "401" for a token it was not started with (any non-empty token when none was given).
 * Run: java -cp <classpath> uploadserver.UploadServer [port] [dir] [token ...]
 */
package uploadserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadServer {
    private final HttpServer server;
    private final Path dir;
    private final Set<String> tokens;
    private final AtomicInteger ids = new AtomicInteger();

    public UploadServer(int port, Path dir, String... tokens) throws IOException {
        this.dir = Files.createDirectories(dir);
        this.tokens = new HashSet<>(Arrays.asList(tokens));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path dir = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("uploads");
        UploadServer server = new UploadServer(port, dir, args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new String[0]);
        System.out.println("upload server on " + server.baseUrl() + ", files in " + dir);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Path dir() {
        return dir;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
                Path file = dir.resolve(path.substring("/files/".length())).normalize();
                if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "application/octet-stream", new byte[0]);
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
                }
            } else if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/uploadFiles")) {
                vouUpload(exchange);
            } else if ("POST".equals(exchange.getRequestMethod()) && (path.equals("/oss/upload") || path.equals("/iflow/upload"))) {
                String folder = path.substring(1, path.indexOf("/upload"));
                List<Part> files = parts(exchange, "file");
                if (files.isEmpty()) {
                    json(exchange, answer("1", null, "no file"));
                } else {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("downUrl", store(files.get(0), folder));
                    json(exchange, answer("0", data, ""));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void vouUpload(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("tokenId");
        if (token == null || token.isEmpty() || (!tokens.isEmpty() && !tokens.contains(token))) {
            json(exchange, answer("401", null, "token已失效"));
            return;
        }
        List<Part> files = parts(exchange, "files");
        if (files.isEmpty()) {
            json(exchange, answer("400", null, "no file"));
            return;
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Part part : files) {
            String url = store(part, "vou");
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", ids.incrementAndGet());
            entry.put("fileName", url.substring(url.lastIndexOf('/') + 1));
            entry.put("fileSize", part.content.length);
            entry.put("originFile", part.fileName);
            entry.put("filePath", url);
            data.add(entry);
        }
        json(exchange, answer("200", data, ""));
    }

    private String store(Part part, String folder) throws IOException {
        String name = ids.incrementAndGet() + "_" + Paths.get(part.fileName == null ? "file" : part.fileName).getFileName();
        Files.write(Files.createDirectories(dir.resolve(folder)).resolve(name), part.content);
        return baseUrl() + "/files/" + folder + "/" + name;
    }

    private static Map<String, Object> answer(String code, Object data, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("data", data);
        answer.put("msg", msg);
        return answer;
    }

    private static void json(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final class Part {
        String name;
        String fileName;
        byte[] content;
    }

    /** The multipart/form-data parts with this field name that carry a file. */
    private static List<Part> parts(HttpExchange exchange, String field) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return new ArrayList<>();
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + type.substring(at + "boundary=".length()).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            Part part = new Part();
            for (String header : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition")) {
                    part.name = attribute(header, "name");
                    part.fileName = attribute(header, "filename");
                }
            }
            part.content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (field.equals(part.name) && part.fileName != null) {
                parts.add(part);
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            String trimmed = piece.trim();
            if (trimmed.startsWith(key + "=")) {
                return trimmed.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
