// Stand-in for the maker's notification-rule server (outside service, not reachable here): a small HTTP
// server on 127.0.0.1 that keeps rules and marks and answers nfc/config, nfc/query, nfc/mark and
// config/notifyWhiteLists in the JSON forms the app reads. Parameters and answers go through the same
// StringCipher the app uses. start() points the request stand-in's base URL setting at it.
package localserver;

import android.net.Uri;

import com.fw.basemodules.utils.StringCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NotificationRuleServer extends LocalServer {
    /** Rule timeout and config timeout handed out, in ms (one day). */
    public long timeout = 86400000L;
    /** The "switch" of nfc/config. */
    public int switchOn = 1;
    /** The packages of config/notifyWhiteLists. */
    public final List<String> whiteList = new ArrayList<String>();
    /** Every mark payload received, in order (for inspection). */
    public final List<JSONObject> marks = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The path of every request served, in order (for inspection). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** pkg -> (nid -> type): 2 spam, 0 normal. */
    private final Map<String, Map<Integer, Integer>> rules = new HashMap<String, Map<Integer, Integer>>();
    /** Packages marked "block the app" (mark type 3, value 2). */
    private final Set<String> blockedApps = new HashSet<String>();

    public synchronized void setRule(String pkg, int nid, int type) {
        Map<Integer, Integer> byId = rules.get(pkg);
        if (byId == null) {
            byId = new LinkedHashMap<Integer, Integer>();
            rules.put(pkg, byId);
        }
        byId.put(nid, type);
    }

    /** The class of one notification: its own rule, else 2 for a blocked app, else 0. */
    public synchronized int typeOf(String pkg, int nid) {
        Map<Integer, Integer> byId = rules.get(pkg);
        if (byId != null && byId.containsKey(nid)) {
            return byId.get(nid);
        }
        return blockedApps.contains(pkg) ? 2 : 0;
    }

    @Override
    void handle(Socket client) throws IOException, JSONException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        String requestLine = readLine(in);
        if (requestLine == null) {
            return;
        }
        int length = 0;
        String header;
        while ((header = readLine(in)) != null && header.length() > 0) {
            int colon = header.indexOf(':');
            if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(header.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String[] parts = requestLine.split(" ");
        String target = parts.length > 1 ? parts[1] : "/";
        String path = target;
        String query = "";
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            query = target.substring(q + 1);
        }
        Map<String, String> params = parseForm(query);
        params.putAll(parseForm(new String(body, 0, read, "UTF-8")));

        requests.add(path);
        String answer = answer(path, params);
        if (answer == null) {
            respond(client, 404, "text/plain", new byte[0]);
        } else {
            respond(client, 200, "text/plain", StringCipher.transform(answer, -15).getBytes("UTF-8"));
        }
    }

    /** The plain JSON answer for a path, or null for an unknown path. */
    synchronized String answer(String path, Map<String, String> params) throws JSONException {
        if (path.endsWith("/nfc/config")) {
            return new JSONObject().put("data", new JSONObject().put("switch", switchOn).put("timeout", timeout)).toString();
        }
        if (path.endsWith("/config/notifyWhiteLists")) {
            return new JSONObject().put("data", new JSONObject().put("list", new JSONArray(whiteList)).put("timeOut", timeout)).toString();
        }
        if (path.endsWith("/nfc/query")) {
            JSONArray lists = new JSONArray();
            JSONArray asked = dataArray(decode(params.get("data")));
            boolean perNotification = "2".equals(decode(params.get("qtype")));
            for (int i = 0; i < asked.length(); i++) {
                JSONObject item = asked.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String pkg = item.optString("pkg");
                if (perNotification) {
                    int nid = item.optInt("nid");
                    lists.put(new JSONObject().put("pkg", pkg).put("nid", nid).put("type", typeOf(pkg, nid)));
                } else if (rules.containsKey(pkg)) {
                    for (Map.Entry<Integer, Integer> rule : rules.get(pkg).entrySet()) {
                        lists.put(new JSONObject().put("pkg", pkg).put("nid", rule.getKey()).put("type", rule.getValue()));
                    }
                }
            }
            return new JSONObject().put("data", new JSONObject().put("timeout", timeout).put("lists", lists)).toString();
        }
        if (path.endsWith("/nfc/mark")) {
            String data = decode(params.get("data"));
            JSONObject mark = data == null ? null : new JSONObject(data);
            if (mark == null || mark.optString("pkg").length() == 0) {
                return new JSONObject().put("code", 1).toString();
            }
            marks.add(mark);
            String pkg = mark.optString("pkg");
            int type = mark.optInt("type");
            boolean on = mark.optInt("value") == 2;
            if (type == 1) {
                setRule(pkg, mark.optInt("nid"), on ? 2 : 0);
            } else if (type == 3) {
                if (on) {
                    blockedApps.add(pkg);
                } else {
                    blockedApps.remove(pkg);
                }
            }
            return new JSONObject().put("code", 0).toString();
        }
        return null;
    }

    private static JSONArray dataArray(String json) throws JSONException {
        JSONArray array = json == null ? null : new JSONObject(json).optJSONArray("data");
        return array == null ? new JSONArray() : array;
    }

    private static String decode(String value) {
        return value == null ? null : StringCipher.transform(value, -15);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.length() == 0) {
            return params;
        }
        Uri uri = Uri.parse("http://localhost/?" + form);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }
}
