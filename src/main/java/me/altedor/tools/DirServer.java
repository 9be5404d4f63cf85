/*
 * Serves HTTP on the first free port from 5000 up. loop accepts connections and passes each socket
 * to its own thread. There, Request reads the request line and headers, and the caller's
 * ResponseDataBuilder supplies headers and a body. RangeResponser then rewrites those headers for
 * a byte range, and the status line, headers and body are written before the socket closes.
 * shutdown stops the accept loop from another thread by closing the server socket.
 */
package me.altedor.tools;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP server bound on every interface. Each accepted connection is answered on its own thread, with
 * a body built by ResponseDataBuilder.
 */
public class DirServer {

    /**
     * Called on the connection's thread once per request that has header lines. A range is only
     * applied when the returned map accepts puts and holds a lowercase content-length key.
     */
    public interface ResponseDataBuilder {
        ResponseData buildResponse(RequestData requestData);
    }

    /**
     * Holds one body beside the headers: a file, a string or a stream. Each constructor sets one
     * of them, and get returns the first non-null in that order, or null if the given body was
     * null.
     */
    public static class ResponseData {
        private Map<String, String> headers;

        private File bodyFile;
        private String bodyString;
        private InputStream ins;

        public ResponseData(Map<String, String> headers, File f) {
            this.headers = headers;
            this.bodyFile = f;
        }

        public ResponseData(Map<String, String> headers, String bodyData) {
            this.headers = headers;
            this.bodyString = bodyData;
        }

        public ResponseData(Map<String, String> headers, InputStream ins) {
            this.headers = headers;
            this.ins = ins;
        }

        public Object get() {
            Object result = null;

            if (bodyFile != null) {
                result = bodyFile;
            } else if (bodyString != null) {
                result = bodyString;
            } else if (ins != null) {
                result = ins;
            }

            return result;
        }
    }

    /**
     * Filled from the request line and headers only. Method, protocol and header keys are
     * lowercased, while path and header values keep their case. Method, path and protocol stay
     * null when the request line has no space past its first character.
     */
    public static final class RequestData {
        public String method;
        public String path;
        public String protocol;
        public String body;

        public Map<String, String> headers;
    }

    /**
     * onInit runs inside the constructor after the port is bound and before loop can run, so
     * getPort is already valid there.
     */
    public interface DirServerStateListener {
        void onInit(DirServer server);
    }

    /**
     * Status starts at 200. RangeResponser may change status and skippedBytesCount while headers
     * are built.
     */
    private class Responser {
        protected Request req;
        protected int status = 200;
        /**
         * Bytes of a file or stream body dropped before sending; only a 206 sets it above 0.
         */
        protected long skippedBytesCount = 0;
        /**
         * Upper bound on file bytes sent; Long.MAX_VALUE means the whole file.
         */
        protected long sentBytesCount = Long.MAX_VALUE;

        Responser(Request req) {
            this.req = req;
        }

        /**
         * A request with no header lines has null data, so the builder is not called and only the
         * status line and a blank line go out.
         */
        public void send(ResponseDataBuilder resBuilder) {
            closeItWith(req.data != null
                    ? resBuilder.buildResponse(req.data)
                    : null);
        }

        /**
         * Closing the buffered stream closes the socket's output stream, and with it the socket.
         * Write failures are dropped.
         */
        private void closeItWith(ResponseData resData) {
            try (BufferedOutputStream bos = new BufferedOutputStream(
                    req.request.getOutputStream())) {
                String headers = resData != null
                        ? buildResponseHeader(resData.headers)
                        : "";

                // Built after the headers, so a 206 or 416 set in buildResponseHeader is the
                // status that goes out.
                String stat = getResponseStatusString();
                Object content = resData != null ? resData.get() : null;
                String body = "";

                // String bodies are sent whole. skippedBytesCount applies only to file and stream
                // bodies.
                if (content != null
                        && content instanceof String
                        && this.status < 400) {
                    body = (String) content;
                }

                // Empty parts are skipped, so a null response still sends the status line and the
                // blank line.
                for (String packet : new String[] {stat, headers, "\r\n", body}) {
                    if (!packet.isEmpty()) {
                        byte[] byteData = packet.getBytes("UTF-8");

                        bos.write(byteData, 0, byteData.length);
                    }
                }

                // At 416 and above no body is sent, matching the content-length 0 set then.
                if (this.status < 400 && content != null) {
                    if (content instanceof File) {
                        writeTo(bos, (File) content);
                    } else if (content instanceof InputStream) {
                        writeTo(bos, (InputStream) content);
                    }
                }
            } catch (Exception e) {

            }
        }

        private void writeTo(BufferedOutputStream bos, File f) {
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f))) {
                // skippedBytesCount is rangeStart for a 206 and 0 otherwise.
                bis.skip(skippedBytesCount);

                // For a 206 of bytes 100-199 from a 1000-byte file, binaryLen is 100; without a
                // range it is the file length.
                long binaryLen = Math.min(f.length(), sentBytesCount);
                long readCount = 0;

                // The loop ends after sentBytesCount bytes or at end of file, where read returns -1.
                // readCount counts only bytes after the skip.
                while (readCount < binaryLen) {
                    byte[] data = new byte[1000];
                    // Each read asks for at most the bytes still owed, so the last chunk never
                    // runs past the range.
                    int size = bis.read(data, 0, (int) Math.min(data.length, binaryLen - readCount));

                    if (size >= 0) {
                        readCount += size;

                        bos.write(data, 0, size);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {

            }
        }

        /**
         * Stream bodies drop skippedBytesCount bytes and are then copied to their end;
         * sentBytesCount plays no part here.
         */
        private void writeTo(BufferedOutputStream bos, InputStream ins) {
            try (BufferedInputStream bis = new BufferedInputStream(ins)) {
                bis.skip(skippedBytesCount);

                while (true) {
                    byte[] data = new byte[1000];
                    int size = bis.read(data, 0, data.length);

                    if (size >= 0) {
                        bos.write(data, 0, size);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {

            }
        }

        private String getResponseStatusString() {
            return "HTTP/1.1 " + status + " OK" + "\r\n";
        }

        /**
         * Calls the hook first so range changes to the map show in the text. Each entry becomes
         * one "key: value" line, in the map's iteration order.
         */
        private String buildResponseHeader(Map<String, String> headers) {
            onBuildResponseHeader(headers);

            String result = "";

            for (Map.Entry<String, String> e : headers.entrySet()) {
                result += e.getKey() + ": " + e.getValue() + "\r\n";
            }

            return result;
        }

        /**
         * Hook for subclasses; does nothing here.
         */
        public void onBuildResponseHeader(Map<String, String> headers) {

        }
    }

    /**
     * Parses the range header in its constructor and applies it to the builder's headers once they
     * are built.
     */
    private class RangeResponser extends Responser {
        private long rangeStart = -1;
        private long rangeEnd = -1;

        RangeResponser(Request req) {
            super(req);

            try {
                // With no range header, or no request data, this throws and is caught. Start and
                // end then stay -1, and the response goes out as a plain 200.
                initResponseLength(req.data.headers.get("range"));
            } catch (Exception e) {

            }
        }

        private void initResponseLength(String v) {
            // The end is kept one past the last byte. Examples: "bytes=100-199" gives start 100, end
            // 200. "bytes=100-" splits to one element, so lens[1] throws and end becomes 0.
            // "bytes=-500" fails on the empty start, which stays -1.
            v = v.replace("bytes=", "");

            String[] lens = v.split("-");

            if (lens.length > 0) {
                try {
                    this.rangeStart = Math.abs(Long.valueOf(lens[0]));
                    this.rangeEnd = Math.abs(Long.valueOf(lens[1].trim().length() == 0 ? "0" : lens[1])) + 1;
                } catch (Exception e) {
                    if (this.rangeStart >= 0) {
                        this.rangeEnd = 0;
                    }
                }
            }
        }

        @Override
        public void onBuildResponseHeader(Map<String, String> headers) {
            // Looked up by lowercase key only; when it is absent or not a number, the response is
            // left unchanged.
            String v = headers.get("content-length");

            if (v != null) {
                try {
                    long len = Long.valueOf(v);

                    // With len 1000 and range 100-199: content-length 100, content-range
                    // "bytes 100-199/1000", skip 100, status 206. An end of 0 means up to len, e.g.
                    // 100- sends 900 bytes. An end past the file, or before the start, gives 416 with
                    // content-length 0 and no body. A start at or past len leaves a plain 200.
                    if (this.rangeStart < len && this.rangeStart >= 0) {
                        if (this.rangeEnd <= len) {
                            if (this.rangeEnd == 0 || this.rangeEnd < 0) {
                                this.rangeEnd = len;
                            }

                            if (this.rangeEnd > this.rangeStart) {
                                headers.put(
                                        "content-length",
                                        String.valueOf(this.rangeEnd-this.rangeStart));

                                headers.put("content-range", "bytes " + this.rangeStart + "-"
                                        + (this.rangeEnd - 1) + "/" + len);

                                this.skippedBytesCount = this.rangeStart;
                                this.sentBytesCount = this.rangeEnd - this.rangeStart;
                                this.status = 206;
                            } else {
                                headers.put("content-length", "0");
                                this.status = 416;
                            }
                        } else {
                            headers.put("content-length", "0");
                            this.status = 416;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Reads the header lines in its constructor, which blocks until the client sends a blank line
     * or closes its side. A read failure throws IllegalStateException out of the constructor, and
     * response catches it.
     */
    private final class Request {
        private Socket request;
        private RequestData data = null;

        public Request(Socket request) {
            this.request = request;

            initRequestData(readHeaderLines());
        }

        /**
         * Stops at the first line that is empty after trimming; the body is never read. On success
         * the reader is left open, since closing it would close the socket before the reply is
         * written.
         */
        private List<String> readHeaderLines() {
            List<String> headerLines = new ArrayList<>();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(
                        this.request.getInputStream(), "UTF-8"
                ));

                String line;

                while ((line = br.readLine()) != null) {
                    line = line.trim();

                    if (!line.isEmpty()) {
                        headerLines.add(line);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                // On failure the reader is closed and IllegalStateException is thrown either way.
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ex) {
                        throw new IllegalStateException();
                    }
                }

                throw new IllegalStateException();
            }

            return headerLines;
        }

        private void initRequestData(List<String> headerLines) {
            // No lines, as from a client that connects and closes at once, leave data null.
            if (headerLines.size() > 0) {
                this.data = new RequestData();

                fillMethodToRequestData(this.data, headerLines.get(0));

                this.data.headers = buildHeadersMap(headerLines);
            }
        }

        /**
         * With "GET /a b.txt HTTP/1.1", the method is "get", the path "/a b.txt" (split at the
         * last space) and the protocol "http/1.1". "GET /" has no second space, so path and
         * protocol are empty.
         */
        private void fillMethodToRequestData(RequestData data, String methodLine) {
            int spaceIndex;

            if ((spaceIndex = methodLine.indexOf(" ")) > 0) {
                String method = methodLine.substring(0, spaceIndex);

                methodLine = methodLine.replaceFirst(method + " ", "");
                String protocol = "";
                String path;

                if ((spaceIndex = methodLine.lastIndexOf(" ")) > 0) {
                    path = methodLine.substring(0, spaceIndex);
                    protocol = methodLine.substring(spaceIndex + 1);
                } else {
                    path = "";
                }

                data.protocol = protocol.toLowerCase();
                data.method = method.toLowerCase();
                data.path = path;
            }
        }

        /**
         * Every line is tried, the request line too, and only lines with ": " count. A trimmed
         * "Host:x" is dropped, and a repeated key keeps its last value.
         */
        private Map<String, String> buildHeadersMap(List<String> headerLines) {
            Map<String, String> result = new ConcurrentHashMap<>();
            int separatorIndex;

            for (String headerLine : headerLines) {
                if ((separatorIndex = headerLine.indexOf(": ")) >= 0) {
                    String key = headerLine.substring(0, separatorIndex).toLowerCase();
                    String value = (separatorIndex+2) < headerLine.length()
                            ? headerLine.substring(separatorIndex+2)
                            : "";

                    result.put(key, value);
                }
            }

            return result;
        }
    }

    private static final String TAG = "Main.Net";

    /**
     * Set by shutdown and checked by loop each time accept returns or fails.
     */
    private boolean stopped;

    private ResponseDataBuilder builder;
    private DirServerStateListener listener;

    private ServerSocket server;
    /**
     * Stays -1 until a port binds.
     */
    private int port = -1;

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

    public int getPort() {
        return this.port;
    }

    public DirServer(DirServerStateListener listener, ResponseDataBuilder builder) {
        // Takes the first port from 5000 to 65534 that binds, with backlog 50. If none
        // binds, it throws.
        for (int i = 5000; i < 65535; i++) {
            try {
                this.server = new ServerSocket(i, 50);
                this.port = i;
                break;
            } catch (Exception e) {

            }
        }

        if (this.port >= 0) {
            this.listener = listener;
            this.builder = builder;

            listener.onInit(this);
        } else {
            throw new IllegalStateException();
        }
    }

    public boolean shutdown() {
        try {
            // The flag is set before closing, so the accept that fails on the closed socket ends
            // the loop instead of retrying.
            this.stopped = true;
            this.server.close();
        } catch (Exception e) {

        }

        return false;
    }

    public void loop() {
        this.stopped = false;

        while (!this.stopped) {
            try {
                Socket socket = this.server.accept();

                // Each connection gets its own thread, so a slow client does not hold up accept.
                Async.run(() -> {
                    try {
                        response(socket);
                    } catch (Exception e) {

                    }
                });
            } catch (Exception e) {

            }
        }
    }

    private void response(Socket socket) {
        try {
            // Every request goes through RangeResponser; without a usable range header it acts as
            // a plain Responser.
            Responser responser = new RangeResponser(new Request(socket));

            responser.send(this.builder);
        } catch (Exception e) {

        }
    }
}
