package server;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Reads FormUpload's multipart form: the file part is stored under target/replacement-files, the text parts become the request. */
final class Multipart {

    private Multipart() {
    }

    static Path store() throws IOException {
        Path p = Paths.get("target", "replacement-files").toAbsolutePath();
        Files.createDirectories(p);
        return p;
    }

    static JSONObject parse(ReplacementServer s, String type, byte[] body) throws Exception {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JSONObject req = new JSONObject();
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int start = at + boundary.length();
            if (text.startsWith("--", start)) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = text.substring(start, headEnd);
            String value = text.substring(headEnd + 4, next);
            String name = attr(head, "name");
            if (head.contains("filename=")) {
                String file = attr(head, "filename") + "." + attr(head, "ext");
                Files.write(store().resolve(Paths.get(file).getFileName()), value.getBytes(StandardCharsets.ISO_8859_1));
                req.put("storedFile", file);
                req.put("storedBytes", value.length());
            } else if (name != null) {
                req.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
        return req;
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 2;
        return head.substring(from, head.indexOf('"', from));
    }
}
