// Stand-in for the app's backup server (https://soccer-backup.example:8080/, see api/ApiClient.kt), which can't
// be had here. It stores each uploaded backup by share code and hands it back:
//   POST /backup          multipart/form-data with parts "shareCode" (text) and "dataFile" (the zip) -> 200 / 400
//   GET  /backup/{code}   the stored bytes as application/zip -> 200 / 404
// Run: java stubs/backup-server/BackupServer.java [port] [storage-dir]   (JDK 17 only, binds 127.0.0.1)
// Defaults: port 8080, storage ${java.io.tmpdir}/soccer-backup-stub (one <code>.zip file per share code).
// It serves HTTPS with a self-signed certificate for soccer-backup.example, which the JDK's keytool makes on the
// first start, run from the project's folder, in stubs/backup-server/backup-server.p12; the tests' JVM trusts
// that file (see pom.xml).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackupServer {
    private static final Pattern CODE = Pattern.compile("[A-Za-z0-9_-]{1,128}");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern PART_NAME = Pattern.compile("(?im)^content-disposition:.*?;\\s*name=\"([^\"]*)\"");
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] BLANK_LINE = {'\r', '\n', '\r', '\n'};
    private static final String HOST = "soccer-backup.example";
    private static final Path KEYSTORE = Path.of("stubs/backup-server/backup-server.p12");
    private static final String KEYSTORE_PASSWORD = "backup-stub";

    private final Path storage;

    private BackupServer(Path storage) {
        this.storage = storage;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path storage = Path.of(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + "/soccer-backup-stub");
        Files.createDirectories(storage);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", new BackupServer(storage)::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("backup server listening on https://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The server's key and certificate, made once by keytool (an argument list, no shell). */
    private static SSLContext sslContext() throws Exception {
        if (!Files.isRegularFile(KEYSTORE)) {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "backup", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                    "-keystore", KEYSTORE.toString(), "-storepass", KEYSTORE_PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + KEYSTORE);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String result;
        try (exchange) {
            if (method.equals("POST") && path.equals("/backup")) {
                result = upload(exchange);
            } else if (method.equals("GET") && path.startsWith("/backup/")) {
                result = download(exchange, path.substring("/backup/".length()));
            } else {
                result = send(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            result = "500 " + e;
            e.printStackTrace();
        }
        System.out.println(method + " " + path + " -> " + result);
    }

    private String upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        Matcher boundary = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (boundary == null || !contentType.toLowerCase().startsWith("multipart/form-data") || !boundary.find()) {
            return send(exchange, 400, "expected multipart/form-data with a boundary");
        }
        Map<String, byte[]> parts = parseMultipart(body, boundary.group(1) != null ? boundary.group(1) : boundary.group(2));
        byte[] data = parts.get("dataFile");
        String code = parts.containsKey("shareCode") ? new String(parts.get("shareCode"), StandardCharsets.UTF_8).trim() : "";
        if (data == null || !CODE.matcher(code).matches()) {
            return send(exchange, 400, "need a valid shareCode part and a dataFile part");
        }
        Path temp = Files.createTempFile(storage, code, ".part");
        Files.write(temp, data);
        Files.move(temp, storage.resolve(code + ".zip"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        return send(exchange, 200, "") + " (stored " + data.length + " bytes for " + code + ")";
    }

    private String download(HttpExchange exchange, String code) throws IOException {
        Path file = storage.resolve(code + ".zip");
        if (!CODE.matcher(code).matches() || !Files.isRegularFile(file)) {
            return send(exchange, 404, "no backup for that share code");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        byte[] data = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        exchange.getResponseBody().write(data);
        return "200 (" + data.length + " bytes)";
    }

    private static String send(HttpExchange exchange, int status, String message) throws IOException {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        return String.valueOf(status);
    }

    /** Splits a multipart body on "--boundary" lines, keeping each named part's raw bytes (first one wins). */
    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] separator = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            int lineEnd = indexOf(body, CRLF, pos);
            int headersEnd = lineEnd < 0 ? -1 : indexOf(body, BLANK_LINE, lineEnd);
            int end = headersEnd < 0 ? -1 : indexOf(body, separator, headersEnd + 4);
            if (end < 0) {
                break;
            }
            String headers = new String(body, lineEnd + 2, Math.max(0, headersEnd - lineEnd - 2), StandardCharsets.UTF_8);
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                parts.putIfAbsent(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, end));
            }
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
