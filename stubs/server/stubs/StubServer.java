/*
 * Stand-in for the app's outside servers (start-up documents, their pages, the watch data, the
 * thumbnails and video pages, and the upload receiver), not the real services. It serves the data
 * files in stubs/data on a loopback port; "{{name}}" in a file is replaced by a setting (defaults
 * below, changed by tests through set), "{{base}}" by the server's own base URL.
 *
 * By hand: java -cp target/test-classes stubs.StubServer [port] [uploadDir]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    public static final File DATA = new File(System.getProperty("stubs.data", "stubs/data"));

    private final HttpServer server;
    private final File uploadDir;
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final AtomicInteger uploads = new AtomicInteger();

    public StubServer(int port, File uploadDir) throws IOException {
        this.uploadDir = uploadDir;
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Puts every value the data files take back to its default. */
    public void reset() {
        settings.put("termsMajor", "1");
        settings.put("noticeMajor", "1");
        settings.put("infoId", "1");
        settings.put("infoTitle", "お知らせ");
        settings.put("infoContents", "投稿をお待ちしています。");
        settings.put("infoEndDate", "209912312359");
        settings.put("serviceStatus", "0");
        settings.put("appVersion", "3.2.7");
        settings.put("uploadStatus", "200");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Changes a value the data files take, e.g. set("termsMajor", "2"). */
    public void set(String name, String value) {
        settings.put(name, value);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/upload/receive_app.php")) {
                receiveUpload(exchange);
            } else if (path.equals("/video/page")) {
                if (exchange.getRequestHeaders().getFirst("X-API-Key") == null) {
                    send(exchange, 403, "text/plain", "no api key".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                String vid = query.replaceAll("^.*vid=([A-Za-z0-9]+).*$", "$1");
                sendText(exchange, "pages/video.html", "text/html", Map.of("vid", vid));
            } else if (path.startsWith("/images/")) {
                File file = dataFile(path.substring(1));
                if (file == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                }
            } else {
                String name = DOCUMENTS.get(path);
                if (name == null && path.startsWith("/pages/")) {
                    name = path.substring(1);
                }
                if (name == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    sendText(exchange, name, name.endsWith(".html") ? "text/html" : name.endsWith(".xml") ? "text/xml" : "application/json", Map.of());
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** The start-up and watch documents, at the paths the app's settings point at. */
    public static final Map<String, String> DOCUMENTS = Map.of(
            "/app/version.xml", "terms_version.xml",
            "/config_3_0/info.json", "info.json",
            "/app/service.json", "service.json",
            "/config_3_0/config.json", "config.json",
            "/config_3_0/constants.json", "constants.json",
            "/notice/version.xml", "notice_version.xml",
            "/getdata/watch_list.json", "watch_list.json");

    private File dataFile(String name) {
        File file = new File(DATA, name);
        return file.isFile() && !name.contains("..") ? file : null;
    }

    private void sendText(HttpExchange exchange, String name, String type, Map<String, String> extra) throws IOException {
        File file = dataFile(name);
        if (file == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        text = text.replace("{{base}}", baseUrl());
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            text = text.replace("{{" + entry.getKey() + "}}", entry.getValue());
        }
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            text = text.replace("{{" + entry.getKey() + "}}", entry.getValue());
        }
        send(exchange, 200, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Parses a multipart/form-data upload and stores it as upload-N/: the file part under its
     * filename and each field as fields.properties. Answers uploadStatus, or 400 without a file.
     */
    private void receiveUpload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        byte[] body = readAll(exchange.getRequestBody());
        if (!exchange.getRequestMethod().equals("POST") || at < 0) {
            send(exchange, 400, "text/plain", "not multipart".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] delimiter = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] fileData = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headerEnd < 0 ? start : headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                fileName = headers.replaceAll("(?s).*filename=\"?([^\"\r\n;]*)\"?.*", "$1");
                fileData = data;
            } else {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        if (fileData == null) {
            send(exchange, 400, "text/plain", "no file part".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int status = Integer.parseInt(settings.get("uploadStatus"));
        if (status == 200) {
            File dir;
            synchronized (StubServer.class) {
                do {
                    dir = new File(uploadDir, "upload-" + uploads.incrementAndGet());
                } while (dir.exists());
                dir.mkdirs();
            }
            Files.write(new File(dir, new File(fileName).getName()).toPath(), fileData);
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                text.append(entry.getKey()).append('=').append(entry.getValue().replace("\n", "\\n")).append('\n');
            }
            Files.write(new File(dir, "fields.properties").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        }
        send(exchange, status, "text/plain", (status == 200 ? "OK" : "refused").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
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

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "target/uploads");
        StubServer stub = new StubServer(port, dir);
        System.out.println("stub server at " + stub.baseUrl() + ", uploads in " + dir);
    }
}
