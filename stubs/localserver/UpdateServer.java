// Stand-in for the maker's update server (outside service, not reachable here): a small HTTP server on
// 127.0.0.1 that answers GET update/check?pkg=&vc= with the newest version it offers, as the JSON that
// the UpdateChecker stand-in reads ({"versionName","versionCode","fileSize","updateTime","description",
// "downloadUrl","forceInstall"}), or {} while it offers none, and GET update/app.apk with the offered APK's
// bytes (the offer's downloadUrl). start() points the request stand-in's base URL setting (ServerSettings) at it.
package localserver;



import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public final class UpdateServer extends LocalServer {
    /** The offered version; null offers none. */
    private JSONObject offer;
    /** The offered APK's bytes. */
    private byte[] apk;
    /** How many update/check requests arrived. */
    private int checks;

    /** Offers a version and its APK, after start(): the app updates when versionCode is above its own. */
    public synchronized void offer(String versionName, int versionCode, String fileSize, String updateTime,
                                   String description, byte[] apk, boolean forceInstall) {
        try {
            offer = new JSONObject().put("versionName", versionName).put("versionCode", versionCode)
                    .put("fileSize", fileSize).put("updateTime", updateTime).put("description", description)
                    .put("downloadUrl", getBaseUrl() + "update/app.apk").put("forceInstall", forceInstall);
            this.apk = apk;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized int getCheckCount() {
        return checks;
    }

    @Override
    void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
        String requestLine = in.readLine();
        if (requestLine == null) {
            return;
        }
        String line;
        while ((line = in.readLine()) != null && line.length() > 0) {
            // headers are not needed
        }
        String[] parts = requestLine.split(" ");
        String path = parts.length > 1 ? parts[1] : "/";
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        if (parts[0].equals("GET") && path.equals("/update/app.apk")) {
            byte[] bytes;
            synchronized (this) {
                bytes = apk;
            }
            respond(client, bytes == null ? 404 : 200, "application/vnd.android.package-archive",
                    bytes == null ? new byte[0] : bytes);
            return;
        }
        int status = 200;
        String body;
        if (parts[0].equals("GET") && path.equals("/update/check")) {
            synchronized (this) {
                checks++;
                body = offer == null ? "{}" : offer.toString();
            }
        } else {
            status = 404;
            body = "{}";
        }
        respond(client, status, "application/json", body.getBytes("UTF-8"));
    }
}
