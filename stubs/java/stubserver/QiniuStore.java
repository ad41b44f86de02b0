/*
 * Stand-in for the Qiniu cloud storage the app uploads its user photos to (and for the backend's
 * /API/Qiniu/token that hands out upload tokens): tokens in the form the Qiniu Android SDK 7.0.9 parses
 * ("<ak>:<sign>:<urlsafe-base64 JSON policy with scope and deadline>", signed with HMAC-SHA1), the
 * multipart form upload the SDK's FormUploader posts (fields token, crc32, file and an optional key),
 * answered with {"key":..,"hash":..}, and the stored files served back under /upload/<key>.
 * Files are kept in memory.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class QiniuStore {

    static final String ACCESS_KEY = "stub-access-key";
    static final String BUCKET = "toutiao-photo";
    private static final int BLOCK = 4 * 1024 * 1024;

    private final byte[] secretKey;
    /**
     * Uploaded files exist only in this map, so they are lost when the process ends and are
     * visible only to this instance, unlike Qiniu storage, which keeps them.
     */
    private final Map<String, byte[]> files = new HashMap<>();

    /** One answer: HTTP status and JSON body. */
    static class Answer {
        final int status;
        final String json;

        Answer(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    /**
     * This stub draws a new random secret key for each instance, so checkToken accepts only tokens
     * that the same instance signed in the same process; Qiniu instead checks the signature
     * against the account's fixed secret key.
     */
    QiniuStore() {
        secretKey = new byte[20];
        new java.security.SecureRandom().nextBytes(secretKey);
    }

    static String urlSafe(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return urlSafe(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A token for the bucket, valid for one hour. */
    String token() {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = urlSafe(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    /** null when the token is good, else the reason. */
    private String checkToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
            return "bad token";
        }
        try {
            JsonObject policy = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
            // Of the put policy, only the deadline is checked here, and the scope is never read.
            // Qiniu also enforces the scope, which names the bucket (and optionally the key) that
            // the token may write to.
            if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
                return "token out of date";
            }
        } catch (RuntimeException e) {
            return "bad token";
        }
        return null;
    }

    /** Qiniu's etag: urlsafe base64 of 0x16 + sha1(data) up to 4 MB, else 0x96 + sha1(sha1 of each 4 MB block). */
    static String etag(byte[] data) {
        try {
            if (data.length <= BLOCK) {
                byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
                byte[] r = new byte[21];
                r[0] = 0x16;
                System.arraycopy(sha, 0, r, 1, 20);
                return urlSafe(r);
            }
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int off = 0; off < data.length; off += BLOCK) {
                all.update(MessageDigest.getInstance("SHA-1").digest(
                        Arrays.copyOfRange(data, off, Math.min(data.length, off + BLOCK))));
            }
            byte[] r = new byte[21];
            r[0] = (byte) 0x96;
            System.arraycopy(all.digest(), 0, r, 1, 20);
            return urlSafe(r);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Answer error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Answer(status, o.toString());
    }

    /** The multipart form upload (POST to the zone's up address). */
    synchronized Answer upload(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String boundary = null;
        for (String part : (contentType == null ? "" : contentType).split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                boundary = part.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return error(400, "no multipart body");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || next < 0 || headerEnd > next) {
                return error(400, "bad multipart body");
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next);
            String name = null;
            boolean isFile = false;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    for (String attr : line.split(";")) {
                        attr = attr.trim();
                        if (attr.startsWith("name=")) {
                            name = attr.substring(5).replace("\"", "");
                        } else if (attr.startsWith("filename=")) {
                            isFile = true;
                        }
                    }
                }
            }
            if ("file".equals(name) || (isFile && file == null)) {
                file = content;
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
        String bad = checkToken(fields.get("token"));
        if (bad != null) {
            return error(401, bad);
        }
        if (file == null) {
            return error(400, "file is empty");
        }
        if (fields.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file);
            if (!String.valueOf(crc.getValue()).equals(fields.get("crc32").trim())) {
                return error(406, "crc32 not match");
            }
        }
        String hash = etag(file);
        String key = fields.containsKey("key") ? fields.get("key") : hash;
        if (files.containsKey(key) && !Arrays.equals(files.get(key), file)) {
            return error(614, "file exists");
        }
        files.put(key, file);
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", hash);
        return new Answer(200, o.toString());
    }

    synchronized byte[] get(String key) {
        return files.get(key);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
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
