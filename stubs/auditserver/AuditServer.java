package auditserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's server (the addresses in Constants), for runs and tests on this machine.
 * It listens on 127.0.0.1 and serves the client master, quick-check templates, check terms and
 * check conditions from the JSON files in a data folder (stubs/data), stores each posted audit and
 * uploaded photo zip under its audit guid in a store folder, answers an audit with its PDF's name,
 * and serves that PDF, made from the stored audit, under /checks/guid/name.
 * Start it alone with: java -cp ... auditserver.AuditServer PORT [DATA_DIR] [STORE_DIR]
 */
public class AuditServer {
    private final HttpServer server;
    private final File dataDir;
    private final File storeDir;

    public AuditServer(int port, File dataDir, File storeDir) throws IOException {
        this.dataDir = dataDir;
        this.storeDir = storeDir;
        storeDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/ClientMaster/GetClientMasters", dataFile("clients.json"));
        server.createContext("/api/CheckTemplate/GetQuickChecks", dataFile("templates.json"));
        server.createContext("/api/CheckTemplate/GetCheckTerms", dataFile("check_terms.json"));
        server.createContext("/api/CheckCondition", dataFile("check_conditions.json"));
        server.createContext("/api/FireAudit/Post", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                postAudit(exchange);
            }
        });
        server.createContext("/api/FireAudit/PostMultipartAuditFiles", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                postZip(exchange);
            }
        });
        server.createContext("/checks/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                getPdf(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        File store = new File(args.length > 2 ? args[2] : "target/stub-server");
        new AuditServer(port, data, store).start();
        System.out.println("audit server on http://127.0.0.1:" + port);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Where the audit JSON of a guid is stored. */
    public File auditFile(String guid) {
        return new File(storeDir, guid + ".json");
    }

    /** Where the photo zip of a guid is stored. */
    public File zipFile(String guid) {
        return new File(storeDir, guid + ".zip");
    }

    private HttpHandler dataFile(final String name) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, "text/plain", new byte[0]);
                    return;
                }
                send(exchange, 200, "application/json", Files.readAllBytes(new File(dataDir, name).toPath()));
            }
        };
    }

    private void postAudit(HttpExchange exchange) throws IOException {
        try {
            JSONObject audit = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String guid = audit.getString("AuditGuid");
            if (!guid.matches("[A-Za-z0-9-]+")) {
                throw new IllegalArgumentException("bad guid");
            }
            Files.write(auditFile(guid).toPath(), audit.toString().getBytes(StandardCharsets.UTF_8));
            send(exchange, 200, "text/plain", pdfName(audit).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String pdfName(JSONObject audit) {
        return "Audit_" + audit.optString("AuditShortCode", "").replaceAll("[^A-Za-z0-9]", "") + ".pdf";
    }

    /** Keeps the multipart part named "file" as the zip of the guid given in the query. */
    private void postZip(HttpExchange exchange) throws IOException {
        String guid = "";
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("auditCheckGuid=")) {
                guid = pair.substring("auditCheckGuid=".length());
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] file = null;
        if (guid.matches("[A-Za-z0-9-]+") && type != null && type.contains("boundary=")) {
            file = multipartFile(readAll(exchange.getRequestBody()), type.substring(type.indexOf("boundary=") + 9));
        }
        if (file == null) {
            send(exchange, 400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Files.write(zipFile(guid).toPath(), file);
        send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] multipartFile(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.ISO_8859_1);
                if (headers.contains("name=\"file\"")) {
                    byte[] content = new byte[next - 2 - (headersEnd + 4)];
                    System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                    return content;
                }
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** GET /checks/guid/name: the PDF of the stored audit, when name is the one it was given. */
    private void getPdf(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/checks/".length()).split("/");
        File file = parts.length == 2 && parts[0].matches("[A-Za-z0-9-]+") ? auditFile(parts[0]) : null;
        try {
            JSONObject audit = file != null && file.exists()
                    ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
            if (audit == null || !pdfName(audit).equals(parts[1])) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/pdf", pdf(audit));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One line of text each: the audit's title, client and groups, then each line item. */
    static byte[] pdf(JSONObject audit) throws Exception {
        List<String> lines = new ArrayList<>();
        lines.add("Audit: " + audit.optString("FormTitle"));
        lines.add("Client: " + audit.optString("ClientName"));
        lines.add("Auditor: " + audit.optString("InspectedBy"));
        lines.add("Main group: " + audit.optString("MainGroup"));
        lines.add("Sub group: " + audit.optString("SubGroup"));
        lines.add("Fire zone: " + audit.optString("FireZone"));
        lines.add("");
        JSONArray items = audit.optJSONArray("AuditLineItems");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            lines.add(item.optString("CheckTitle") + " - " + item.optString("Condition"));
            lines.add("    Observation: " + item.optString("ObservationText"));
            JSONArray media = item.optJSONArray("MultiMediaItems");
            lines.add("    Photos: " + (media == null ? 0 : media.length()));
        }
        PDDocument document = new PDDocument();
        try {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDPageContentStream stream = null;
            int onPage = 0;
            for (String line : lines) {
                for (int from = 0; from == 0 || from < line.length(); from += 90) {
                    if (stream == null || onPage == 50) {
                        if (stream != null) {
                            stream.endText();
                            stream.close();
                        }
                        PDPage page = new PDPage(PDRectangle.A4);
                        document.addPage(page);
                        stream = new PDPageContentStream(document, page);
                        stream.beginText();
                        stream.setFont(font, 11);
                        stream.newLineAtOffset(50, 790);
                        onPage = 0;
                    }
                    String text = line.substring(from, Math.min(line.length(), from + 90));
                    stream.showText(text.replaceAll("[^\\x20-\\x7E]", "?"));
                    stream.newLineAtOffset(0, -15);
                    onPage++;
                }
            }
            stream.endText();
            stream.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        } finally {
            document.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
