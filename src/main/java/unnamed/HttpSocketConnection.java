/*
 * Wraps a socket for writing HTTP messages. The constructor caches the power manager, stores the
 * socket and opens its streams. post writes a request's header block followed by its body, taken
 * from either a byte array or an input stream, in plain or chunked framing; a head-only call sends
 * just the headers. Each post closes the output stream in its finally block, and closing a
 * socket's stream also closes the socket, so one connection carries one post. close shuts the
 * streams and the socket, waiting briefly first when the device is not interactive.
 */
package unnamed;

import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;

public class HttpSocketConnection {
    public PowerManager powerManager = null;
    public Socket socket = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;

    public HttpSocketConnection(Socket socket) {
        // The power manager must be set before close can run, since close queries it first.
        initPowerManager();
        this.setSocket(socket);
        // The boolean result is ignored; if the socket's streams cannot be opened, both stay null.
        this.initStreams();
    }

    public boolean close() {
        try {
            // When the device is not interactive, close waits 300 ms before shutting the streams.
            if (!this.powerManager.isInteractive()) {
                Log.d("HTTPSocket", "enter delay process");
                SystemClock.sleep(300);
            }
            if (this.inputStream != null) {
                this.inputStream.close();
            }
            if (this.outputStream != null) {
                this.getOutputStream().close();
            }
            this.getSocket().close();
            // Any exception during the wait or any close returns false; streams closed before the
            // failure stay closed.
            return true;
        } catch (Exception exception) {
            return false;
        }

    }

    public InputStream getInputStream() {
        return this.inputStream;
    }

    public String getLocalAddress() {
        return this.getSocket().getLocalAddress().getHostAddress();
    }

    public final OutputStream getOutputStream() {
        return this.outputStream;
    }

    public Socket getSocket() {
        return this.socket;
    }

    public final void initPowerManager() {
        this.powerManager =  (PowerManager)AppContextHolder.getContext().getSystemService("power");
    }

    @Override
    public void finalize() {
        // Lets the garbage collector close a connection that was never closed explicitly.
        this.close();
    }

    public boolean initStreams() {
        Socket socket = this.getSocket();
        try {
            this.inputStream = socket.getInputStream();
            this.outputStream = socket.getOutputStream();
            return true;
        } catch (Exception exception) {
            return false;
        }

    }

    public boolean post(HttpRequest request, long start, long length, boolean head) {
        // A request with a content stream is sent from that stream; otherwise its byte content is
        // used.
        if (request.hasContentInputStream()) {
            return this.postStream(request, request.getContentInputStream(), start, length, head);
        } else {
            return this.postBytes(request, request.getContent(), start, length, head);
        }
    }

    public final boolean postBytes(HttpRequest request, byte[] bytes, long start, long length, boolean head) {
        request.setDate(Calendar.getInstance());
        OutputStream out = this.getOutputStream();
        try {
            request.setContentLength(length);
            String httpRequestString = request.getHeaderString();
            // The extra CRLF ends the header block.
            httpRequestString = httpRequestString + "\r\n";
            out.write(httpRequestString.getBytes("UTF-8"));
            // With head set, only the header block is sent and the body arguments are ignored.
            if (head) {
                out.flush();
                return true;
            }
            boolean chunked = request.isChunked();
            // In chunked mode the whole range goes out as one chunk: the hex length, CRLF, the
            // data, CRLF, then a zero-size marker. Example: a length of 300 writes "12c" as the
            // size line.
            if (chunked) {
                out.write(Long.toHexString(length).getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            // start and length are cast to int, so the range must lie within the array.
            out.write(bytes, (int)start, (int)length);
            if (chunked) {
                out.write("\r\n".getBytes("UTF-8"));
                out.write("0".getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.flush();
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException exception) {
                    ErrorLog.print("HTTPSocket", "out.close() fail !");
                }
            }
        }
    }

    public final boolean postStream(HttpRequest request, InputStream in, long start, long length, boolean head) {
        DebugLog.log("/HTTPSocket/post 2");
        request.setDate(Calendar.getInstance());
        OutputStream out = this.getOutputStream();
        try {
            request.setContentLength(length);
            String httpRequestString = request.getHeaderString();
            httpRequestString = httpRequestString + "\r\n";
            out.write(httpRequestString.getBytes("UTF-8"));
            if (head) {
                out.flush();
                return true;
            }
            boolean chunked = request.isChunked();
            long remaining;
            if (0 < start) {
                // The number of bytes actually skipped is only logged, not checked.
                long actual = in.skip(start);
                Log.w("HTTPSocket", "in.skip =" + String.valueOf(actual));
            }
            int BUFFER_SIZE = IoConfig.getBufferSize();
            byte[] buffer = new byte[BUFFER_SIZE];
            // Each read asks for at most one buffer, or the bytes still due if fewer. Example:
            // with an 8192-byte buffer and a length of 10000, the reads ask for 8192 and then
            // 1808.
            int bufferSize = (long)BUFFER_SIZE < length ? BUFFER_SIZE : (int)length;
            remaining = 0;
            bufferSize = in.read(buffer, 0, bufferSize);
            // The loop ends when a read returns 0 or less, or when the bytes written reach length;
            // in chunked mode each read becomes one chunk sized by what was read.
            while (bufferSize > 0 && remaining < length) {
                if (chunked) {
                    out.write(Long.toHexString(bufferSize).getBytes("UTF-8"));
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(buffer, 0, bufferSize);
                if (chunked) {
                    out.write("\r\n".getBytes("UTF-8"));
                }
                // remaining counts bytes already written, not bytes left.
                remaining += bufferSize;
                long remainingBuffSize = length - remaining;
                bufferSize = (long)BUFFER_SIZE < remainingBuffSize ? BUFFER_SIZE : (int)remainingBuffSize;
                bufferSize = in.read(buffer, 0, bufferSize);
            }
            if (chunked) {
                out.write("0".getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.flush();
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            try {
                // The request decides whether its input stream outlives the post; the output
                // stream is closed either way.
                if (!request.keepInputStream()) {
                    Log.d("HTTPSocket", "/HTTPSocket/post 2 close in stream");
                    in.close();
                }
                out.close();
            } catch (IOException exception) {
                Log.d("HTTPSocket", "/HTTPSocket/post failed for exception");
            }
        }
    }

    public final void setSocket(Socket socket) {
        this.socket = socket;
    }
}
