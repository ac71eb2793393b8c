// The Graph API v2.8 over graph-data.json: ids lookup, edges (videos, posts, likes, comments) paged
// at most CAP items a page, search, posting and deleting comments, errors 21, 100, 190, 200, 2500.
// Items with "count" in the data are templates: "%d" in their strings takes n (from "start", 1 by
// default) and each "vary" array is cycled. URLs, pictures, thumbnails and times left out are derived.
package standin.graph;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GraphData {
    static final String GRAPH = "https://graph.facebook.com/v2.8", IMG = "https://scontent.xx.fbcdn.net/v/",
            VID = "https://video.xx.fbcdn.net/v/";
    /** Items a page holds at most, whatever limit asks (as the real API caps it). */
    static final int CAP = 10;
    private static final List<String> INTERNAL = Arrays.asList(
            "token", "permissions", "likes", "migrated_to", "comment_count", "like_count", "_k", "_o");

    static final class Reply {
        final int status;
        final JSONObject body;
        Reply(int status, JSONObject body) { this.status = status; this.body = body; }
    }

    private static final class GraphError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        final String type;
        GraphError(int code, String type, String message) { super(message); this.code = code; this.type = type; }
    }

    private final Map<String, JSONObject> objs = new HashMap<>(), tokens = new HashMap<>(), media = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, List<JSONObject>> lists = new HashMap<>();
    private final List<JSONObject> pages = new ArrayList<>();
    private final JSONObject hd;
    /**
     * Comment ids come from this counter and posted or deleted comments change only these
     * in-memory maps, so they are gone once the object is rebuilt; the real Graph API keeps them.
     */
    private int nextCommentId = 900001;

    GraphData(String json) throws JSONException {
        JSONObject r = new JSONObject(json);
        JSONArray us = r.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            tokens.put(u.getString("token"), u);
            names.put(u.getString("id"), u.getString("name"));
            add(u, "user", null, 0);
        }
        JSONObject people = r.getJSONObject("people");
        for (Iterator<String> k = people.keys(); k.hasNext(); ) {
            String id = k.next();
            names.put(id, people.getString(id));
        }
        for (JSONObject p : expand(r.getJSONArray("pages"))) pages.add(add(p, "page", null, 0));
        for (String kind : new String[] {"video", "post", "comment"}) {
            JSONObject byParent = r.getJSONObject(kind + "s");
            for (Iterator<String> k = byParent.keys(); k.hasNext(); ) {
                String parent = k.next();
                List<JSONObject> l = expand(byParent.getJSONArray(parent));
                for (int i = 0; i < l.size(); i++) add(l.get(i), kind, parent, i);
            }
        }
        for (int i = 0; i < us.length(); i++) {
            JSONArray likes = us.getJSONObject(i).getJSONArray("likes");
            for (int j = 0; j < likes.length(); j++) list(us.getJSONObject(i).getString("id") + "/likes").add(objs.get(likes.getString(j)));
        }
        hd = r.getJSONObject("hd");
    }

    private static List<JSONObject> expand(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject t = a.getJSONObject(i);
            if (!t.has("count")) {
                out.add(t);
                continue;
            }
            JSONObject vary = t.optJSONObject("vary");
            for (int s = t.optInt("start", 1), n = s; n < s + t.getInt("count"); n++) {
                JSONObject o = new JSONObject();
                for (Iterator<String> k = t.keys(); k.hasNext(); ) {
                    String key = k.next();
                    Object v = t.get(key);
                    if (!key.matches("count|start|vary")) o.put(key, v instanceof String ? String.format((String) v, n) : v);
                }
                for (Iterator<String> k = vary == null ? null : vary.keys(); k != null && k.hasNext(); ) {
                    String key = k.next();
                    JSONArray v = vary.getJSONArray(key);
                    o.put(key, v.get((n - s) % v.length()));
                }
                out.add(o);
            }
        }
        return out;
    }

    private JSONObject add(JSONObject o, String kind, String parent, int index) throws JSONException {
        String id = o.getString("id"), bare = id.substring(id.indexOf('_') + 1);
        o.put("_k", kind);
        if (parent != null) list(parent + "/" + kind + "s").add(o.put("_o", parent));
        if (kind.equals("page") || kind.equals("user")) {
            def(o, "picture", IMG + kind + "_" + id + ".png?w=200&h=200");
        } else if (kind.equals("comment")) {
            String from = o.getString("from");
            o.put("from", new JSONObject().put("id", from).put("name", names.get(from))
                    .put("picture", IMG + "user_" + from + ".png?w=100&h=100"));
            def(o, "created_time", time(index));
        } else {
            def(o, "source", VID + bare + "_n.mp4");
            if (o.isNull("source")) o.remove("source");
            def(o, "created_time", time(index));
            media.put(bare, o);
            if (kind.equals("post")) {
                def(o, "picture", IMG + bare + "_s.png?w=130&h=73");
                def(o, "full_picture", IMG + bare + "_full.png?w=480&h=270");
                def(o, "type", "video");
                def(o, "link", "https://www.facebook.com/" + parent + "/videos/" + bare + "/");
            } else {
                def(o, "picture", IMG + bare + "_p.png?w=320&h=180");
                Object t = o.has("thumbnails") ? o.get("thumbnails") : "640x360";
                if (t instanceof String) {
                    String[] wh = ((String) t).split("x");
                    o.put("thumbnails", new JSONArray().put(new JSONObject().put("id", bare + "1")
                            .put("width", Integer.parseInt(wh[0])).put("height", Integer.parseInt(wh[1])).put("scale", 1)
                            .put("is_preferred", true).put("uri", IMG + bare + "_t.png?w=" + wh[0] + "&h=" + wh[1])));
                } else if (Boolean.FALSE.equals(t)) {
                    o.remove("thumbnails");
                }
            }
        }
        objs.put(id, o);
        return o;
    }

    private static void def(JSONObject o, String key, Object value) throws JSONException {
        if (!o.has(key)) o.put(key, value);
    }

    private List<JSONObject> list(String key) {
        return lists.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static String time(int index) {
        return format(new Date(1490591700000L - index * 23 * 3600_000L));
    }

    private static String format(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    // ---- requests ----

    synchronized Reply handle(String method, String path, Map<String, String> q) {
        try {
            return new Reply(200, route(method, path.replaceFirst("^/v\\d+\\.\\d+", ""), q));
        } catch (GraphError e) {
            return error(e.code, e.type, e.getMessage());
        } catch (JSONException e) {
            return error(1, "OAuthException", "An unknown error has occurred.");
        }
    }

    private static Reply error(int code, String type, String message) {
        try {
            return new Reply(400, new JSONObject().put("error", new JSONObject().put("message", message)
                    .put("type", type).put("code", code).put("fbtrace_id", "StandIn")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject route(String method, String path, Map<String, String> q) throws GraphError, JSONException {
        String token = q.get("access_token");
        JSONObject user = token == null ? null : tokens.get(token);
        if (user == null) throw new GraphError(190, "OAuthException", token == null
                ? "An active access token must be used to query information about the current user."
                : "Invalid OAuth access token.");
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        String first = parts[0], edge = parts.length > 1 ? parts[1] : null;
        if (parts.length > 2) unknownPath(path);
        if ("GET".equals(method)) {
            if (first.isEmpty()) return lookupIds(q);
            if (first.equals("search") && edge == null) return search(q, path);
            String id = resolve(first.equals("me") ? user.getString("id") : first);
            if (edge == null) return render(objs.get(id), fields(q.get("fields")), q);
            if (!edge.matches("videos|posts|likes|comments")) unknownPath(path);
            List<JSONObject> l = lists.get(id + "/" + edge);
            return pageOf(l == null ? new ArrayList<>() : l, q, path);
        } else if ("POST".equals(method) && "comments".equals(edge)) {
            String id = resolve(first), message = q.get("message");
            if (message == null || message.isEmpty()) throw new GraphError(100, "OAuthException", "(#100) Missing message or attachment");
            JSONObject c = new JSONObject().put("id", id.substring(id.indexOf('_') + 1) + "_" + nextCommentId++)
                    .put("from", user.getString("id")).put("message", message).put("created_time", format(new Date()));
            add(c, "comment", null, 0);
            list(id + "/comments").add(0, c.put("_o", id));
            return new JSONObject().put("id", c.getString("id"));
        } else if ("DELETE".equals(method) && edge == null) {
            JSONObject c = objs.get(first);
            if (c == null || !c.getString("_k").equals("comment")) noObject(first);
            if (!c.getJSONObject("from").getString("id").equals(user.getString("id"))) {
                throw new GraphError(200, "OAuthException", "(#200) Permissions error");
            }
            objs.remove(first);
            lists.get(c.getString("_o") + "/comments").remove(c);
            List<JSONObject> replies = lists.remove(first + "/comments");
            if (replies != null) for (JSONObject r : replies) objs.remove(r.getString("id"));
            return new JSONObject().put("success", true);
        }
        unknownPath(path);
        return null;
    }

    private static void unknownPath(String path) throws GraphError {
        throw new GraphError(2500, "OAuthException", "Unknown path components: " + path);
    }

    private static void noObject(String id) throws GraphError {
        throw new GraphError(100, "GraphMethodException", "Unsupported get request. Object with ID '" + id
                + "' does not exist, cannot be loaded due to missing permissions, or does not support this operation.");
    }

    private String resolve(String id) throws GraphError {
        String c = find(id);
        if (c == null) noObject(id);
        return c;
    }

    /** The id the data knows the object by ("pageId_videoId" also finds a video), null if none; 21 if migrated. */
    private String find(String id) throws GraphError {
        JSONObject o = objs.get(id);
        if (o != null && o.has("migrated_to")) {
            throw new GraphError(21, "OAuthException", "Page ID " + id + " was migrated to page ID " + o.optString("migrated_to") + ".");
        }
        if (o != null) return id;
        String bare = id.substring(id.indexOf('_') + 1);
        return id.contains("_") && objs.containsKey(bare) ? bare : null;
    }

    private JSONObject lookupIds(Map<String, String> q) throws GraphError, JSONException {
        String ids = q.get("ids");
        if (ids == null) unknownPath("/");
        JSONObject out = new JSONObject();
        for (String id : ids.split(",")) {
            String c = id.trim().isEmpty() ? null : find(id.trim());
            if (c != null) out.put(id.trim(), render(objs.get(c), fields(q.get("fields")), q));
        }
        return out;
    }

    private JSONObject search(Map<String, String> q, String path) throws GraphError, JSONException {
        String text = q.get("q");
        if (text == null || text.trim().isEmpty()) throw new GraphError(100, "OAuthException", "(#100) Missing parameter: q");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : pages) {
            if ("page".equals(q.get("type")) && !p.has("migrated_to")
                    && p.getString("name").toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT))) {
                found.add(p);
            }
        }
        Map<String, String> q2 = new LinkedHashMap<>(q);
        q2.putIfAbsent("fields", "name,id");
        return pageOf(found, q2, path);
    }

    // ---- shapes ----

    /** Top-level names of a fields parameter, each with its full entry; null for none. */
    static Map<String, String> fields(String spec) {
        if (spec == null || spec.trim().isEmpty()) return null;
        Map<String, String> out = new LinkedHashMap<>();
        int depth = 0, start = 0;
        for (int i = 0; i <= spec.length(); i++) {
            char ch = i < spec.length() ? spec.charAt(i) : ',';
            if (ch == '{' || ch == '(') depth++;
            else if (ch == '}' || ch == ')') depth--;
            else if (ch == ',' && depth == 0) {
                String entry = spec.substring(start, i).trim();
                if (!entry.isEmpty()) out.put(entry.split("[.{(]", 2)[0], entry);
                start = i + 1;
            }
        }
        return out;
    }

    private static String inner(String entry) {
        int a = entry == null ? -1 : entry.indexOf('{');
        return a < 0 ? null : entry.substring(a + 1, entry.lastIndexOf('}'));
    }

    /** .name(n) of an entry: its number, 1 for true, else dflt. */
    private static int modifier(String entry, String name, int dflt) {
        int brace = entry.indexOf('{');
        Matcher m = Pattern.compile("\\." + name + "\\((\\w+)\\)").matcher(brace < 0 ? entry : entry.substring(0, brace));
        return !m.find() ? dflt : m.group(1).equals("true") ? 1 : m.group(1).matches("\\d+") ? Integer.parseInt(m.group(1)) : dflt;
    }

    /** The object in Graph shape: the requested fields (all known ones when none), id always. */
    private JSONObject render(JSONObject o, Map<String, String> f, Map<String, String> q) throws JSONException {
        String id = o.getString("id"), kind = o.getString("_k");
        boolean item = !kind.equals("page") && !kind.equals("user");
        List<String> keys = new ArrayList<>();
        if (f == null) {
            for (Iterator<String> k = o.keys(); k.hasNext(); ) keys.add(k.next());
            if (item) keys.addAll(Arrays.asList("comments", "likes"));
        } else {
            keys.add("id");
            keys.addAll(f.keySet());
        }
        JSONObject out = new JSONObject();
        for (String name : keys) {
            String entry = f == null ? name + ".summary(true).limit(0)" : f.get(name);
            Object v;
            if (name.equals("comments") && item) {
                List<JSONObject> l = lists.get(id + "/comments");
                Map<String, String> q2 = new LinkedHashMap<>();
                q2.put("access_token", q.get("access_token"));
                if (inner(entry) != null) q2.put("fields", inner(entry));
                q2.put("limit", String.valueOf(modifier(entry, "limit", CAP)));
                v = pageOf(l == null ? new ArrayList<>() : l, q2, "/" + id + "/comments");
                // The summary always says order "ranked" and can_comment true here, whatever the
                // object or caller; the real API reports these per object and request.
                if (modifier(entry, "summary", 0) == 1) ((JSONObject) v).put("summary", new JSONObject()
                        .put("order", "ranked").put("total_count", (l == null ? 0 : l.size()) + o.optInt("comment_count"))
                        .put("can_comment", true));
            } else if (name.equals("likes") && !kind.equals("user")) {
                // The likes here always have an empty data array and has_liked false, with only
                // total_count taken from like_count or fan_count; the real API lists the likers in
                // data and says whether the caller has liked.
                v = new JSONObject().put("data", new JSONArray()).put("summary", new JSONObject()
                        .put("total_count", o.optInt(item ? "like_count" : "fan_count")).put("can_like", true).put("has_liked", false));
            } else if (name.equals("picture") && !item) {
                v = new JSONObject().put("data", new JSONObject().put("is_silhouette", false).put("url", o.optString("picture")));
            } else if (name.equals("thumbnails") && o.has("thumbnails")) {
                v = new JSONObject().put("data", o.getJSONArray("thumbnails"));
            } else if (name.equals("from") && kind.equals("comment")) {
                JSONObject from = o.getJSONObject("from");
                v = new JSONObject().put("id", from.getString("id")).put("name", from.getString("name"));
                String sub = inner(entry);
                if (sub == null || fields(sub).containsKey("picture")) ((JSONObject) v).put("picture", new JSONObject()
                        .put("data", new JSONObject().put("is_silhouette", false).put("url", from.getString("picture"))));
            } else if (name.equals("from") && item) {
                JSONObject page = objs.get(o.getString("_o"));
                v = new JSONObject().put("name", page.getString("name")).put("id", page.getString("id"));
            } else {
                v = INTERNAL.contains(name) ? null : o.opt(name);
            }
            if (v != null) out.put(name, v);
        }
        return out;
    }

    /** One page of a list: data, and paging with cursors and (only while more remain) next. */
    private JSONObject pageOf(List<JSONObject> all, Map<String, String> q, String path) throws JSONException {
        int limit = Math.min(CAP, number(q.get("limit"))), from = q.containsKey("after") ? cursor(q.get("after")) : 0;
        int to = Math.min(all.size(), from + limit);
        JSONArray data = new JSONArray();
        for (int i = from; i < to; i++) data.put(render(all.get(i), fields(q.get("fields")), q));
        JSONObject out = new JSONObject().put("data", data);
        if (to <= from) return out;
        JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("before", cursor(from)).put("after", cursor(to)));
        if (to < all.size()) {
            StringBuilder next = new StringBuilder(GRAPH).append(path).append("?limit=").append(limit);
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (!e.getKey().matches("after|limit")) next.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
            }
            paging.put("next", next.append("&after=").append(cursor(to)).toString());
        }
        return out.put("paging", paging);
    }

    private static int number(String v) {
        try {
            return v == null ? CAP : Math.max(0, Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            return CAP;
        }
    }

    private static String cursor(int index) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("i:" + index).getBytes(StandardCharsets.UTF_8));
    }

    private static int cursor(String c) {
        try {
            return Integer.parseInt(new String(Base64.getUrlDecoder().decode(c), StandardCharsets.UTF_8).substring(2));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- https://facebook.com/<owner>/videos/<id> ----

    /** The video's page; its HD source quoted unless "hd" names the form ("unquoted", or null for "hd_src":null). */
    synchronized String videoPage(String owner, String videoId) {
        JSONObject o = media.get(videoId);
        String sd = o == null ? "" : slashes(o.optString("source")), hdSrc = slashes(VID + videoId + "_hd.mp4");
        String player = !sd.contains("fbcdn") ? "\"is_live\":false"
                : hd.has(videoId) && hd.isNull(videoId) ? "\"hd_src\":null,\"sd_src\":\"" + sd + "\""
                : "unquoted".equals(hd.optString(videoId)) ? "hd_src:\"" + hdSrc + "\",sd_src:\"" + sd + "\""
                : "\"hd_src\":\"" + hdSrc + "\",\"sd_src\":\"" + sd + "\"";
        // The page holds only a title, a data-owner attribute and one VideoPlayer script with the
        // id and sources, far less than a real facebook.com video page.
        return "<!DOCTYPE html>\n<html><head><title>Video " + videoId + "</title></head><body data-owner=\"" + owner
                + "\">\n<script>new VideoPlayer({\"video_id\":\"" + videoId + "\"," + player + "});</script>\n</body></html>\n";
    }

    private static String slashes(String url) {
        return url.replace("/", "\\/");
    }
}
