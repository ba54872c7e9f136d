// Stand-in for google-http-client-android's AndroidHttp: its transport is a local Drive v2 server over files of the local cloud.
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class AndroidHttp {

    /** Serves Drive under the folder "drive" of the local cloud (system property carlife.cloud.dir). */
    public static HttpTransport newCompatibleTransport() {
        // The library's transport sends real HTTP to the URL; this one answers every request
        // in-process from files under this root, which falls back to carlife-cloud in the JVM temp
        // directory when the property is unset.
        return new LocalDrive(Paths.get(System.getProperty("carlife.cloud.dir",
                System.getProperty("java.io.tmpdir") + "/carlife-cloud"), "drive"));
    }

    /**
     * Drive v2 for the app folder: get "appfolder", list by q "'folder' in parents and title = 't'",
     * download (alt=media) and resumable upload. Each account's app folder is the directory named by
     * its id; a file is stored as {id} (bytes) and {id}.json (metadata).
     */
    private static final class LocalDrive extends HttpTransport {

        private static final String BASE = "https://www.googleapis.com";
        private static final JsonFactory JSON = GsonFactory.getDefaultInstance();
        private static final Pattern QUERY = Pattern.compile(
                "'((?:[^'\\\\]|\\\\.)*)' in parents and title = '((?:[^'\\\\]|\\\\.)*)'");
        private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

        private final Path root;
        /**
         * Resumable upload sessions live only in this map; Drive keeps them server-side, but here
         * a session begun on one transport is unknown to another, and a PUT for it gets 404.
         */
        private final Map<String, File> uploads = Collections.synchronizedMap(new HashMap<String, File>());

        LocalDrive(Path root) {
            this.root = root;
        }

        @Override
        protected LowLevelHttpRequest buildRequest(final String method, final String url) {
            return new LowLevelHttpRequest() {
                private final Map<String, String> headers = new HashMap<>();

                @Override
                public void addHeader(String name, String value) {
                    headers.put(name.toLowerCase(Locale.ROOT), value);
                }

                @Override
                public LowLevelHttpResponse execute() throws IOException {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (getStreamingContent() != null) {
                        getStreamingContent().writeTo(body);
                    }
                    byte[] bytes = body.toByteArray();
                    if ("gzip".equals(getContentEncoding())) {
                        bytes = new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
                    }
                    return serve(method, URI.create(url), headers, bytes);
                }
            };
        }

        private Response serve(String method, URI uri, Map<String, String> headers, byte[] body) throws IOException {
            String auth = headers.get("authorization");
            String[] token = auth == null ? new String[0] : auth.split("\\.");
            // Only tokens shaped like the stub GoogleAuthUtil's pass, where Drive would check
            // OAuth tokens: 'Bearer local.X.Y' splits on dots into three parts, the folder becomes
            // appdata-X, and the scope hash Y is never checked, so any scope reaches the same
            // files.
            if (token.length != 3 || !token[0].equals("Bearer local")) {
                return error(401, "Invalid Credentials");
            }
            String folderId = "appdata-" + token[1];
            Path folder = root.resolve(folderId);
            Map<String, String> query = new HashMap<>();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            String path = uri.getPath();
            if (method.equals("GET") && path.equals("/drive/v2/files")) {
                Matcher m = QUERY.matcher(String.valueOf(query.get("q")));
                // Drive takes its full query language; here any q other than this one
                // parent-and-title form answers 400, and so does a missing q, which String.valueOf
                // turns into the text null.
                if (!m.matches()) {
                    return error(400, "Invalid query");
                }
                String title = unescape(m.group(2));
                List<File> items = new ArrayList<>();
                if (unescape(m.group(1)).equals(folderId) && Files.isDirectory(folder)) {
                    try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*.json")) {
                        for (Path p : files) {
                            File f = JSON.fromString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8), File.class);
                            if (title.equals(f.getTitle())) {
                                items.add(f);
                            }
                        }
                    }
                }
                return json(new FileList().setItems(items));
            }
            if (method.equals("GET") && path.startsWith("/drive/v2/files/")) {
                String id = path.substring("/drive/v2/files/".length());
                if (id.equals("appfolder")) {
                    return json(new File().setId(folderId).setTitle("Application Data")
                            .setMimeType("application/vnd.google-apps.folder"));
                }
                Path data = folder.resolve(id);
                if (id.contains("/") || !Files.exists(data)) {
                    return error(404, "File not found: " + id);
                }
                if ("media".equals(query.get("alt"))) {
                    return new Response(200, null, Files.readAllBytes(data));
                }
                return new Response(200, "application/json; charset=UTF-8", Files.readAllBytes(folder.resolve(id + ".json")));
            }
            if (path.equals("/upload/drive/v2/files") && "resumable".equals(query.get("uploadType"))) {
                if (method.equals("POST")) {
                    File meta = body.length == 0 ? new File()
                            : JSON.fromString(new String(body, StandardCharsets.UTF_8), File.class);
                    List<ParentReference> parents = meta.getParents();
                    // Only the caller's app folder may be the first parent; Drive would accept any
                    // folder the account can write to.
                    if (parents == null || parents.isEmpty() || !folderId.equals(parents.get(0).getId())) {
                        return error(404, "File not found: parent");
                    }
                    if (meta.getMimeType() == null) {
                        meta.setMimeType(headers.get("x-upload-content-type"));
                    }
                    String uploadId = UUID.randomUUID().toString().replace("-", "");
                    uploads.put(uploadId, meta);
                    Response r = new Response(200, null, new byte[0]);
                    r.header = new String[]{"Location", BASE + path + "?uploadType=resumable&upload_id=" + uploadId};
                    return r;
                }
                String uploadId = query.get("upload_id");
                File meta = uploads.get(uploadId);
                if (!method.equals("PUT") || meta == null) {
                    return error(404, "No such upload");
                }
                Files.createDirectories(folder);
                Path part = folder.resolve(uploadId + ".part");
                String range = String.valueOf(headers.get("content-range"));
                Matcher m = RANGE.matcher(range);
                long total;
                if (m.matches()) {
                    try (RandomAccessFile out = new RandomAccessFile(part.toFile(), "rw")) {
                        out.seek(Long.parseLong(m.group(1)));
                        out.write(body);
                    }
                    total = Long.parseLong(m.group(3));
                    // For example, a range 'bytes 0-262143/600000' writes at offset 0, and since
                    // 262143 + 1 = 262144 is below 600000 it answers 308 with Range bytes=0-262143
                    // to ask for the rest; the chunk whose end is total minus 1 finishes the file.
                    if (Long.parseLong(m.group(2)) + 1 < total) {
                        Response r = new Response(308, null, new byte[0]);
                        r.header = new String[]{"Range", "bytes=0-" + m.group(2)};
                        return r;
                    }
                } else {
                    // the whole content in one request (no range, or "bytes */n")
                    Files.write(part, body);
                    total = body.length;
                }
                uploads.remove(uploadId);
                String id = UUID.randomUUID().toString().replace("-", "");
                DateTime now = new DateTime(System.currentTimeMillis());
                meta.setId(id).setCreatedDate(now).setModifiedDate(now).setFileSize(total)
                        .setDownloadUrl(BASE + "/drive/v2/files/" + id + "?alt=media");
                Files.move(part, folder.resolve(id), StandardCopyOption.REPLACE_EXISTING);
                Files.write(folder.resolve(id + ".json"), JSON.toByteArray(meta));
                return json(meta);
            }
            return error(404, "Not found: " + method + " " + path);
        }

        private static String unescape(String quoted) {
            return quoted.replaceAll("\\\\(.)", "$1");
        }

        private static Response json(Object o) throws IOException {
            return new Response(200, "application/json; charset=UTF-8", JSON.toByteArray(o));
        }

        private static Response error(int code, String message) throws IOException {
            Map<String, Object> err = new HashMap<>();
            err.put("code", code);
            err.put("message", message);
            return new Response(code, "application/json; charset=UTF-8",
                    JSON.toByteArray(Collections.singletonMap("error", err)));
        }
    }

    private static final class Response extends LowLevelHttpResponse {

        private final int status;
        private final String type;
        private final byte[] body;
        String[] header = {};

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        @Override
        public InputStream getContent() {
            return new ByteArrayInputStream(body);
        }

        @Override
        public String getContentEncoding() {
            return null;
        }

        @Override
        public long getContentLength() {
            return body.length;
        }

        @Override
        public String getContentType() {
            return type;
        }

        @Override
        public String getStatusLine() {
            return "HTTP/1.1 " + status + " " + getReasonPhrase();
        }

        @Override
        public int getStatusCode() {
            return status;
        }

        @Override
        public String getReasonPhrase() {
            switch (status) {
                case 200: return "OK";
                case 308: return "Resume Incomplete";
                case 400: return "Bad Request";
                case 401: return "Unauthorized";
                default: return "Not Found";
            }
        }

        @Override
        public int getHeaderCount() {
            return header.length / 2;
        }

        @Override
        public String getHeaderName(int index) {
            return header[2 * index];
        }

        @Override
        public String getHeaderValue(int index) {
            return header[2 * index + 1];
        }
    }
}
