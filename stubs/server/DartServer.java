// Stand-in for the measurement SDK's servers (com.zalmevex.agilelab.dartsdk), which can't be had
// here: the speed-test nodes (node1..3.speedtest.example/speedtest/), the configuration file
// (config.example:8081/leap/konnectapp.json), the records ingress (ingress.example/Ingress/...) and
// the Leap downloads (downloads.example:8081/leap/<name>.zip). The SDK's hosts stay as written; the
// JVM properties konnect.dartNode1..3, konnect.dartConfig, konnect.dartIngress and
// konnect.dartDownloads point them here.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class DartServer {
    /** Size of the generated download file and the pace it is sent at, like a node behind a link. */
    static final int DOWNLOAD_BYTES = 3 << 20;
    private static final int CHUNK = 32 << 10;
    private static final int CHUNK_MILLIS = 12;

    private DartServer() {
    }

    static void register(ReplacementServer s) {
        s.path("/speedtest/", ex -> speedTest(ex));
        s.path("/leap/", ex -> leap(s, ex));
        s.path("/Ingress/records/open/mobile/create/", ex -> ingress(s, ex));
    }

    private static void speedTest(HttpExchange ex) throws Exception {
        String file = ex.getRequestURI().getPath().substring("/speedtest/".length());
        switch (file) {
            case "latency.txt":
                ReplacementServer.reply(ex, 200, "text/plain", "test=test");
                break;
            case "random4000x4000.jpg":
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(200, DOWNLOAD_BYTES);
                byte[] chunk = new byte[CHUNK];
                java.util.Random random = new java.util.Random(4000);
                try (OutputStream out = ex.getResponseBody()) {
                    for (int sent = 0; sent < DOWNLOAD_BYTES; sent += CHUNK) {
                        random.nextBytes(chunk);
                        out.write(chunk, 0, Math.min(CHUNK, DOWNLOAD_BYTES - sent));
                        out.flush();
                        Thread.sleep(CHUNK_MILLIS);
                    }
                }
                break;
            case "upload.php":
                // the node answers with the number of bytes it received
                int received = ReplacementServer.body(ex).length;
                ReplacementServer.reply(ex, 200, "text/plain", "key=" + received);
                break;
            default:
                ReplacementServer.reply(ex, 404, "text/plain", "not found");
        }
    }

    private static void leap(ReplacementServer s, HttpExchange ex) throws Exception {
        String file = ex.getRequestURI().getPath().substring("/leap/".length());
        if (file.equals("konnectapp.json")) {
            ReplacementServer.reply(ex, 200, "application/json", s.db.getJSONObject("dartConfig").toString());
        } else if (file.endsWith(".zip")) {
            // the site list of that name, built from the stored cell sites, as <name>/sites.csv in a zip
            String name = file.substring(0, file.length() - 4);
            JSONArray sites = s.list("dartCells");
            String[] cols = {"mccmnc", "radio", "cellid", "lac", "latitude", "longitude", "sitetype", "siteid",
                    "sitename", "carrier", "sector", "tech", "bsc", "rnc", "lac3g", "tac", "pci"};
            StringBuilder csv = new StringBuilder(String.join(",", cols)).append('\n');
            int rows = 0;
            for (int i = 0; i < sites.length(); i++) {
                JSONObject site = sites.getJSONObject(i);
                if (!name.equals(site.optString("list"))) continue;
                for (int c = 0; c < cols.length; c++) csv.append(c > 0 ? "," : "").append(site.optString(cols[c]));
                csv.append('\n');
                rows++;
            }
            if (rows == 0) {
                ReplacementServer.reply(ex, 404, "text/plain", "not found");
                return;
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                z.putNextEntry(new ZipEntry(name + "/sites.csv"));
                z.write(csv.toString().getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            ReplacementServer.reply(ex, 200, "application/zip", zip.toByteArray());
        } else {
            ReplacementServer.reply(ex, 404, "text/plain", "not found");
        }
    }

    /** Stores each uploaded record set under its API key and answers 201 Created. */
    private static void ingress(ReplacementServer s, HttpExchange ex) throws Exception {
        if (!ex.getRequestMethod().equals("POST")) {
            ReplacementServer.reply(ex, 405, "text/plain", "POST only");
            return;
        }
        String apiKey = ex.getRequestURI().getPath().substring("/Ingress/records/open/mobile/create/".length());
        JSONObject payload = new JSONObject(new String(ReplacementServer.body(ex), StandardCharsets.UTF_8));
        payload.put("path_apikey", apiKey);
        synchronized (s) {
            s.list("dartRecords").put(payload);
        }
        ReplacementServer.log("dart records stored for " + apiKey + " (" + payload.optString("raw").split("\n").length + " lines)");
        ReplacementServer.reply(ex, 201, "application/json", "");
    }
}
