/*
 * Files are registered per session under ids from one shared counter, looked up by file_id and
 * session_id on each request, and streamed through a counting wrapper. Open streams are tracked
 * per session, so clearSession can close them mid-transfer; the blocked post then fails and the
 * listener gets onTerminated. For each download the listener receives onStarted, periodic
 * onProgress calls with byte deltas, and then either onFinished with the bytes not yet reported or
 * onTerminated.
 */
package unnamed;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.HTTPStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the registered files of each session at /fileshare?file_id=..&session_id=.. over the
 * control point's HTTP server, and reports each download to the transport listener.
 */
public class SimpleFileServer {
    /**
     * Bytes sent are reported at most this often while a download runs.
     */
    public static final long PROGRESS_INTERVAL = 500L;

    /**
     * Maps a session id to a map of file id to file.
     */
    public final Map<String, Map<String, File>> sessionFiles = new ConcurrentHashMap<>();
    /**
     * Maps a session id to the streams being served now. The inner map is used as a concurrent
     * set, and its value is always TRUE.
     */
    public final Map<String, Map<InputStream, Boolean>> openStreams = new ConcurrentHashMap<>();
    /**
     * Shared by all sessions, so every file id is unique across sessions; the first file
     * registered gets "1".
     */
    public final AtomicInteger lastFileId = new AtomicInteger(0);
    public TransportListener listener = null;

    public void setListener(TransportListener listener) {
        this.listener = listener;
    }

    /**
     * Registers a file for the session and returns the id that names it in the URL.
     */
    public String registerFile(String sessionId, File file) {
        // incrementAndGet keeps ids distinct even when two registrations race.
        String fileId = String.valueOf(lastFileId.incrementAndGet());
        sessionFiles.computeIfAbsent(sessionId, key -> new ConcurrentHashMap<>()).put(fileId, file);
        return fileId;
    }

    /**
     * Answers a GET with the file's bytes (a Range asks for a part), or 404 for an unknown file.
     */
    public void handleRequest(HTTPRequest httpReq) {
        String fileId = httpReq.getParameterValue("file_id");
        String sessionId = httpReq.getParameterValue("session_id");
        Map<String, File> files = sessionFiles.get(sessionId);
        // An unknown session and an unknown file id both end in the same 404.
        File file = files == null ? null : files.get(fileId);
        // canRead also turns a file that was deleted or made unreadable after registration into a
        // 404.
        if (file == null || !file.canRead()) {
            AppLogger.e("SimpleFileServer", "handleRequest: no such file, session " + sessionId);
            httpReq.returnResponse(HTTPStatus.NOT_FOUND);
            return;
        }
        ProgressInputStream in;
        try {
            in = new ProgressInputStream(new FileInputStream(file), sessionId);
        } catch (IOException e) {
            AppLogger.e("SimpleFileServer", "handleRequest: open file failed");
            httpReq.returnResponse(HTTPStatus.NOT_FOUND);
            return;
        }
        // The stream is registered before posting, so a clearSession during the download can find
        // it and close it.
        Map<InputStream, Boolean> streams = openStreams.computeIfAbsent(sessionId, key -> new ConcurrentHashMap<>());
        streams.put(in, Boolean.TRUE);
        HTTPResponse httpRes = new HTTPResponse();
        httpRes.setStatusCode(HTTPStatus.OK);
        httpRes.setContentType("application/octet-stream");
        httpRes.setContentLength(file.length());
        httpRes.setContentInputStream(in);
        // The listener is read once into a local, so the same listener, or none, gets every event
        // of this download even if setListener runs meanwhile.
        TransportListener transportListener = listener;
        if (transportListener != null) {
            transportListener.onStarted(sessionId);
        }
        // Blocks until the body is written or the stream fails; a stream closed by clearSession
        // makes this return false.
        boolean isSent = httpReq.post(httpRes);
        // The stream is deregistered and closed on both outcomes, so a finished download never
        // stays in openStreams.
        streams.remove(in);
        closeStream(in);
        if (transportListener == null) {
            return;
        }
        if (isSent) {
            // Progress went out as deltas, so only the bytes not yet reported go with onFinished.
            // For example, 1200 KB read with 1000 KB already reported leaves 200 KB here.
            transportListener.onFinished(sessionId, in.takeUnreported());
        } else {
            AppLogger.e("SimpleFileServer", "handleRequest: download of session " + sessionId + " was cut off");
            transportListener.onTerminated(sessionId);
        }
    }

    /**
     * Cuts off the session's downloads that are still running.
     */
    public void clearSession(String sessionId) {
        // The session's map is removed before its streams are closed. A later download in the same
        // session gets a fresh map through computeIfAbsent and is not affected.
        Map<InputStream, Boolean> streams = openStreams.remove(sessionId);
        if (streams != null) {
            for (InputStream in : streams.keySet()) {
                closeStream(in);
            }
        }
    }

    /**
     * Forgets the session's files, so their URLs answer 404 from now on.
     */
    public void removeSession(String sessionId) {
        // Downloads already running keep their open stream and only new requests get 404; pair
        // this with clearSession to stop everything.
        sessionFiles.remove(sessionId);
    }

    public void stop() {
        // ConcurrentHashMap iteration tolerates clearSession removing keys during the loop.
        for (String sessionId : openStreams.keySet()) {
            clearSession(sessionId);
        }
        sessionFiles.clear();
    }

    public final void closeStream(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            AppLogger.e("SimpleFileServer", "close file failed");
        }
    }

    /**
     * Counts the bytes the HTTP server reads from the file and reports them as progress.
     */
    public final class ProgressInputStream extends FilterInputStream {
        public final String sessionId;
        /**
         * Bytes read since the last onProgress; guarded by the instance lock together with
         * lastReportTime.
         */
        public long unreported = 0;
        /**
         * The clock starts when the stream is created, so the first report comes no earlier than
         * PROGRESS_INTERVAL after the file is opened.
         */
        public long lastReportTime = System.currentTimeMillis();

        public ProgressInputStream(InputStream in, String sessionId) {
            super(in);
            this.sessionId = sessionId;
        }

        @Override
        public int read() throws IOException {
            int value = super.read();
            // A value of -1 marks the end of the file and is not counted.
            if (value >= 0) {
                count(1);
            }
            return value;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int size = super.read(buffer, offset, length);
            // Reads that return 0 or -1 add nothing.
            if (size > 0) {
                count(size);
            }
            return size;
        }

        public final synchronized void count(long size) {
            unreported += size;
            long now = System.currentTimeMillis();
            TransportListener transportListener = listener;
            // Reports are driven by reads, not by a timer, so a stalled download reports nothing.
            // With a read every 100 ms, the fifth read after a report reaches 500 ms and sends the
            // sum of those five reads.
            if (transportListener != null && now - lastReportTime >= PROGRESS_INTERVAL) {
                lastReportTime = now;
                transportListener.onProgress(sessionId, takeUnreported());
            }
        }

        /**
         * Returns the bytes read since the last report and starts counting afresh.
         */
        public final synchronized long takeUnreported() {
            long size = unreported;
            unreported = 0;
            return size;
        }
    }
}
