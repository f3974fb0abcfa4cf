// Stand-in support for the local servers that replace the maker's servers: an HTTP server on a free port of
// 127.0.0.1 that serves one request a connection on its own thread. start() points the request stand-in's
// base URL setting (ServerSettings) at it.
package localserver;

import android.content.Context;

import com.fw.basemodules.request.ServerSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

abstract class LocalServer {
    private ServerSocket socket;

    /** Starts on a free port of 127.0.0.1 and points the app's request base URL at it. */
    public synchronized void start(Context context) throws IOException {
        socket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
        ServerSettings.setBaseUrl(context, getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void stop() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Reads one request from the client and answers it. */
    abstract void handle(Socket client) throws Exception;

    /** Writes a whole answer and its headers. */
    static void respond(Socket client, int status, String contentType, byte[] body) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + contentType + "; charset=UTF-8\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    private void serve() {
        while (!socket.isClosed()) {
            Socket client;
            try {
                client = socket.accept();
            } catch (IOException e) {
                return;
            }
            try {
                handle(client);
            } catch (Exception ignored) {
            } finally {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
