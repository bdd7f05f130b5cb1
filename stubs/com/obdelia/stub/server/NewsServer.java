/*
 * Answers HTTP requests through one dispatcher: handle decodes the query and the body (url-encoded
 * form or multipart) into one field map and serves paths under media/ as raw bytes. For any other
 * path it names the caller by the uid header, else device_id, before reply builds a JSON answer
 * from the data file and the per-user maps. Replies carry a string code: 200 with data from ok, a
 * failure code and msg from fail, 404 for an unknown path, and 500 with the exception text when a
 * handler throws. The news/list, news/rec and news/local lists read no page field; instead, each
 * request moves a per-user counter on by one page of ten items, and an auth request resets those
 * counters for every user.
 */
package com.obdelia.stub.server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stands in for the news API server the SDK's BusinessManager talks to (it has no public
 * counterpart). A small HTTP server on the loopback address that answers every request
 * BusinessManager sends, from its own data file news.json (catalogs, sources, news, regions, the
 * start-screen ad, the upgrade) plus what users do (follows, likes, subscriptions, plays,
 * profiles, settings), kept in memory. Users are told apart by the uid header, else device_id.
 * It serves the media it points at: a silent WAV for every play URL, a plain PNG for images, the
 * start-screen ad's page, the upgrade package. SMS codes are generated and logged under the tag
 * "NewsServer".
 */
public class NewsServer {
    public static final String TAG = "NewsServer";
    private static final String LOCAL_CATALOG = "29d6168ed172c09fc81d2d71d4ec0686";
    /** The app's 关注 channel: sent in the user's channel list, though no catalog of the server's. */
    private static final String FOLLOW_CHANNEL = "com.obdelia.parser.catalog_id_guanzhu";
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final JSONObject data;
    private final String base;
    private final byte[] wav = silentWav(3);
    private final byte[] png = png(new Color(0x3F, 0x7F, 0xBF));
    private final byte[] apk;
    private final Random random = new Random();

    /** Per user (see userKey): state the app changes. Handlers run one at a time. */
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, List<String>> history = new HashMap<>();
    /** The user's channels in the user's order: catalog ids, the local catalog's id, FOLLOW_CHANNEL. */
    private final Map<String, Set<String>> subscriptions = new HashMap<>();
    /** Per user and list (path and what it is asked for): the pages of it served so far. */
    private final Map<String, Map<String, Integer>> served = new HashMap<>();
    private final Map<String, String> regions = new HashMap<>();
    private final Map<String, JSONObject> settings = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    /** Profiles by openid; avatars uploaded with them. */
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, String> qrLogins = new HashMap<>();

    /** Binds the loopback address; port 0 picks a free port. */
    public NewsServer(int port) throws Exception {
        try (InputStream in = NewsServer.class.getResourceAsStream("news.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        apk = new byte[data.getJSONObject("upgrade").getInt("size")];
        random.nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/";
    }

    public void start() {
        server.start();
        Log.i(TAG, "news server at " + base);
    }

    public void stop() {
        server.stop(0);
    }

    /** The API base URL, for BusinessManager.apiUrlKey. */
    public String baseUrl() {
        return base;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            Map<String, byte[]> files = new HashMap<>();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), q, files);
            } else {
                q.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("media/")) {
                media(ex, path.substring(6));
                return;
            }
            String uid = ex.getRequestHeaders().getFirst("uid");
            String user = uid == null || uid.isEmpty() ? ex.getRequestHeaders().getFirst("device_id") : uid;
            Object reply = reply(path, "POST".equals(ex.getRequestMethod()), q, files, user == null ? "" : user);
            if (reply == null) {
                send(ex, 404, "application/json", ok(null).put("code", "404").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.e(TAG, "request failed: " + ex.getRequestURI(), e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object reply(String path, boolean post, Map<String, String> q, Map<String, byte[]> files, String user) throws Exception {
        switch (path) {
            case "auth": // the app's start (sent before any sign-in names the user): the lists are served from their first page again
                served.clear();
                return ok(new JSONObject().put("token", UUID.randomUUID().toString())
                        .put("expired_at", System.currentTimeMillis() / 1000 + 7 * 24 * 3600))
                        .put("log_id", UUID.randomUUID().toString().replace("-", ""));
            case "catalog/list": {
                // The user's catalogs in the user's order, then the others in data-file order.
                Set<String> ids = new LinkedHashSet<>(subscribed(user));
                for (JSONObject c : list("catalogs"))
                    ids.add(c.getString("catalog_id"));
                JSONArray list = new JSONArray();
                for (String id : ids) {
                    JSONObject c = find("catalogs", "catalog_id", id);
                    if (c == null) // FOLLOW_CHANNEL: the app puts that channel first itself
                        continue;
                    String name = LOCAL_CATALOG.equals(id) ? regions.getOrDefault(user, c.getString("catalog_name")) : c.getString("catalog_name");
                    list.put(new JSONObject().put("catalog_id", id).put("catalog_name", name)
                            .put("user_catalog", subscribed(user).contains(id) ? 1 : 0).put("order_by", list.length()));
                }
                return ok(list);
            }
            case "catalog/subscribed": {
                JSONArray list = new JSONArray();
                for (String id : subscribed(user))
                    list.put(new JSONObject().put("catalog_id", id));
                return ok(list);
            }
            case "catalog/set":
            case "catalog/subscribe": {
                // The list may carry the local catalog as its region's name instead of its id (its
                // own name while no region is set, which news/local takes as none).
                Set<String> ids = subscribed(user);
                ids.clear();
                for (String id : q.getOrDefault("catalog_ids", "").split(",")) {
                    if (find("catalogs", "catalog_id", id) != null || id.equals(FOLLOW_CHANNEL)) {
                        ids.add(id);
                    } else if (!id.isEmpty()) {
                        ids.add(LOCAL_CATALOG);
                        regions.put(user, id);
                    }
                }
                return ok(null);
            }
            case "catalog/edit":
                if (find("catalogs", "catalog_id", q.get("catalog_id")) == null)
                    return fail("400", "unknown catalog");
                if ("1".equals(q.get("add")))
                    subscribed(user).add(q.get("catalog_id"));
                else
                    subscribed(user).remove(q.get("catalog_id"));
                return ok(null);
            // These three are asked with no page: each request has the items after those served before.
            case "news/list":
                return page(newsWhere(user, n -> n.getString("catalog_id").equals(q.get("catalog_id"))),
                        nextPage(user, path + " " + q.get("catalog_id")));
            case "news/rec":
                return page(newsWhere(user, n -> true), nextPage(user, path));
            case "news/local": {
                String city = q.get("ext") == null || q.get("ext").isEmpty()
                        ? regions.get(user) : new JSONObject(q.get("ext")).optString("city");
                // No region, or the local catalog's own name for none: all local news.
                boolean anyCity = city == null || city.isEmpty()
                        || city.equals(find("catalogs", "catalog_id", LOCAL_CATALOG).getString("catalog_name"));
                return page(newsWhere(user, n -> n.getString("catalog_id").equals(LOCAL_CATALOG)
                        && (anyCity || city.equals(n.optString("city")))),
                        nextPage(user, path + " " + city));
            }
            case "news/attention":
                return page(newsWhere(user, n -> set(follows, user).contains(n.getString("source"))),
                        Integer.parseInt(q.getOrDefault("page", "1")));
            case "news/history": {
                List<JSONObject> list = new ArrayList<>();
                for (String sid : history.getOrDefault(user, new ArrayList<>()))
                    list.add(item(find("news", "sid", sid), user));
                return page(list, 1);
            }
            case "news/like":
                if (find("news", "sid", q.get("sid")) == null)
                    return fail("400", "unknown news");
                if ("1".equals(q.get("like")))
                    set(likes, user).add(q.get("sid"));
                else
                    set(likes, user).remove(q.get("sid"));
                return ok(null);
            case "play/url":
                if (find("news", "sid", q.get("sid")) == null)
                    return fail("400", "unknown news");
                return ok(new JSONObject().put("url", base + "media/" + q.get("sid") + ".wav"));
            case "play/report": {
                if (find("news", "sid", q.get("sid")) == null)
                    return fail("400", "unknown news");
                List<String> list = history.computeIfAbsent(user, k -> new ArrayList<>());
                list.remove(q.get("sid"));
                list.add(0, q.get("sid"));
                return ok(null);
            }
            case "search": {
                String key = q.getOrDefault("keyword", "");
                JSONArray sources = new JSONArray();
                for (JSONObject s : list("sources"))
                    if (!key.isEmpty() && s.getString("source_name").contains(key))
                        sources.put(source(s).put("fans", fans(s)));
                List<JSONObject> found = newsWhere(user, n -> !key.isEmpty()
                        && (n.getString("title").contains(key) || n.getString("source").contains(key)));
                return ok(new JSONObject().put("source", new JSONObject().put("data", sources))
                        .put("news", new JSONObject().put("data", new JSONArray(found))));
            }
            case "source/list":
                return ok(sourcesWhere(null));
            case "source/attention":
                if (post) {
                    if (find("sources", "source_name", q.get("source_name")) == null)
                        return fail("400", "unknown source");
                    if ("1".equals(q.get("attention")))
                        set(follows, user).add(q.get("source_name"));
                    else
                        set(follows, user).remove(q.get("source_name"));
                    return ok(null);
                }
                return ok(sourcesWhere(set(follows, user)));
            case "source/rec": {
                JSONArray list = new JSONArray();
                for (JSONObject s : list("sources"))
                    if (!set(follows, user).contains(s.getString("source_name")))
                        list.put(new JSONObject().put("letinghao_name", s.getString("source_name"))
                                .put("letinghao_image", base + "media/source.png")
                                .put("description", s.getString("intro")).put("fans", fans(s)));
                return ok(list);
            }
            case "source/news": {
                JSONObject s = find("sources", "source_name", q.get("source_name"));
                if (s == null)
                    return fail("400", "unknown source");
                List<JSONObject> list = newsWhere(user, n -> n.getString("source").equals(s.getString("source_name")));
                int liked = 0;
                for (Set<String> ids : likes.values())
                    for (JSONObject n : list)
                        if (ids.contains(n.getString("sid")))
                            liked++;
                JSONObject reply = page(list, Integer.parseInt(q.getOrDefault("page", "1")));
                reply.getJSONObject("data").put("amount", new JSONObject()
                        .put("source_name", s.getString("source_name")).put("intro", s.getString("intro"))
                        .put("publish", list.size()).put("fens", fans(s)).put("like", liked)
                        .put("publish_var", String.valueOf(list.size())).put("fens_var", String.valueOf(fans(s)))
                        .put("like_var", String.valueOf(liked)));
                return reply;
            }
            case "region/list":
                return ok(data.getJSONObject("regions"));
            case "sms/send": {
                String phone = q.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}"))
                    return fail("400", "bad phone number");
                String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
                smsCodes.put(phone, code);
                Log.i(TAG, "SMS code for " + phone + ": " + code);
                return ok(null);
            }
            case "sms/login": {
                String phone = q.getOrDefault("phone", "");
                if (!smsCodes.containsKey(phone) || !smsCodes.get(phone).equals(q.get("code")))
                    return fail("401", "wrong code");
                smsCodes.remove(phone);
                return ok(profile("phone_" + phone, phone.substring(0, 3) + "****" + phone.substring(7), ""));
            }
            case "user/login":
                return ok(profile(q.get("openid"), q.get("nickname"), q.get("header_img")));
            case "user/info":
                return profiles.containsKey(q.get("openid")) ? ok(profiles.get(q.get("openid"))) : fail("404", "no such user");
            case "user/update": {
                String openId = q.get("openid");
                if (!profiles.containsKey(openId))
                    return fail("404", "no such user");
                JSONObject p = profiles.get(openId);
                for (String key : new String[]{"nickname", "birth", "profession_first", "profession_second"})
                    if (q.containsKey(key))
                        p.put(key, URLDecoder.decode(q.get(key), "UTF-8"));
                if (q.containsKey("sex"))
                    p.put("sex", Integer.parseInt(q.get("sex")));
                if (files.containsKey("pic")) {
                    avatars.put(openId, files.get("pic"));
                    p.put("header_img", base + "media/avatar/" + openId + ".png");
                }
                return ok(p);
            }
            case "user/status":
                return ok(new JSONObject().put("page_type", q.get("page_type")).put("login", profiles.containsKey(user) ? 1 : 0));
            case "user/settings":
                if (post) {
                    settings.put(user, new JSONObject().put("auto_play", Integer.parseInt(q.get("auto_play")))
                            .put("play_lock", Integer.parseInt(q.get("play_lock"))));
                    return ok(null);
                }
                return ok(settings.getOrDefault(user, data.getJSONObject("settings")));
            case "user/cancel":
                for (Map<String, ?> m : List.of(follows, likes, history, subscriptions, served, regions, settings, profiles))
                    m.remove(user);
                avatars.remove(user);
                return ok(null);
            case "suggestion":
                Log.i(TAG, "suggestion from " + user + ": " + q);
                return ok(null);
            case "qr/confirm":
                if (q.getOrDefault("qr_code", "").isEmpty())
                    return fail("400", "no qr code");
                qrLogins.put(q.get("qr_code"), user);
                Log.i(TAG, "qr login " + q.get("qr_code") + " confirmed by " + user);
                return ok(null);
            case "ad/start": {
                JSONObject ad = new JSONObject(data.getJSONObject("ad").toString());
                ad.remove("page");
                return ok(ad.put("cover", base + "media/ad.png").put("out_url", base + "media/" + ad.getString("out_url"))
                        .put("cm", new JSONArray().put(base + "track?ev=click"))
                        .put("pm", new JSONArray().put(base + "track?ev=show")));
            }
            case "track":
                Log.i(TAG, "ad event " + q.get("ev"));
                return ok(null);
            case "app/upgrade": {
                JSONObject up = data.getJSONObject("upgrade");
                return ok(new JSONObject().put("download_url", base + "media/app.apk").put("version", up.getInt("version"))
                        .put("md5_value", md5(apk)).put("update_desc", up.getString("update_desc")));
            }
            default:
                return null;
        }
    }

    private void media(HttpExchange ex, String name) throws IOException {
        if (name.endsWith(".wav")) {
            send(ex, 200, "audio/wav", wav);
        } else if (name.equals(data.optJSONObject("ad").optString("out_url"))) {
            send(ex, 200, "text/html;charset=utf-8", data.optJSONObject("ad").optString("page").getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("app.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", apk);
        } else if (name.startsWith("avatar/") && avatars.containsKey(name.substring(7, name.length() - 4))) {
            send(ex, 200, "image/png", avatars.get(name.substring(7, name.length() - 4)));
        } else {
            send(ex, 200, "image/png", png);
        }
    }

    private JSONObject profile(String openId, String nickname, String image) throws Exception {
        if (!profiles.containsKey(openId)) {
            profiles.put(openId, new JSONObject().put("openid", openId).put("nickname", nickname == null ? "" : nickname)
                    .put("header_img", image == null || image.isEmpty() ? base + "media/avatar.png" : image)
                    .put("sex", 0).put("birth", "").put("profession_first", "").put("profession_second", ""));
        }
        return profiles.get(openId);
    }

    private Set<String> subscribed(String user) throws Exception {
        if (!subscriptions.containsKey(user)) {
            Set<String> ids = new LinkedHashSet<>();
            for (JSONObject c : list("catalogs"))
                if (c.getInt("subscribed") == 1)
                    ids.add(c.getString("catalog_id"));
            subscriptions.put(user, ids);
        }
        return subscriptions.get(user);
    }

    /** The page of the list to serve the user now: the one after those served before. */
    private int nextPage(String user, String list) {
        return served.computeIfAbsent(user, k -> new HashMap<>()).merge(list, 1, Integer::sum);
    }

    private static Set<String> set(Map<String, Set<String>> map, String user) {
        return map.computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    private List<JSONObject> list(String name) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data.getJSONArray(name);
        for (int i = 0; i < array.length(); i++)
            list.add(array.getJSONObject(i));
        return list;
    }

    /** The entry of the named list whose key field holds value; null when none does. */
    private JSONObject find(String name, String key, String value) throws Exception {
        for (JSONObject o : list(name))
            if (o.getString(key).equals(value))
                return o;
        return null;
    }

    private JSONObject source(JSONObject s) throws Exception {
        return new JSONObject().put("source_name", s.getString("source_name"))
                .put("source_cover", base + "media/source.png").put("intro", s.getString("intro"));
    }

    private JSONArray sourcesWhere(Set<String> names) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject s : list("sources"))
            if (names == null || names.contains(s.getString("source_name")))
                list.put(source(s));
        return list;
    }

    private int fans(JSONObject s) throws Exception {
        int fans = s.getInt("fans");
        for (Set<String> names : follows.values())
            if (names.contains(s.getString("source_name")))
                fans++;
        return fans;
    }

    private interface Filter {
        boolean test(JSONObject news) throws Exception;
    }

    /** The news the filter takes, newest first, as reply items. */
    private List<JSONObject> newsWhere(String user, Filter filter) throws Exception {
        List<JSONObject> raw = list("news");
        raw.sort((a, b) -> a.optInt("minutes_ago") - b.optInt("minutes_ago"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : raw)
            if (filter.test(n))
                list.add(item(n, user));
        return list;
    }

    private JSONObject item(JSONObject n, String user) throws Exception {
        int minutes = n.getInt("minutes_ago");
        int duration = n.getInt("duration");
        return new JSONObject().put("sid", n.getString("sid"))
                .put("catalogId", n.getString("catalog_id")).put("catalog_id", n.getString("catalog_id"))
                .put("title", n.getString("title")).put("source", n.getString("source"))
                .put("source_icon", base + "media/source.png").put("image", base + "media/" + n.getString("sid") + ".png")
                .put("attention", set(follows, user).contains(n.getString("source")) ? 1 : 0)
                .put("duration", duration).put("hms", String.format(Locale.ROOT, "%02d:%02d", duration / 60, duration % 60))
                .put("pub_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)
                        .format(new Date(System.currentTimeMillis() - minutes * 60000L)))
                .put("human_time", minutes < 60 ? minutes + "分钟前" : minutes / 60 + "小时前")
                .put("audio", base + "media/" + n.getString("sid") + ".wav");
    }

    private static JSONObject page(List<JSONObject> items, int page) throws Exception {
        int from = Math.min(items.size(), Math.max(0, page - 1) * PAGE_SIZE);
        return ok(new JSONObject().put("data", new JSONArray(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)))));
    }

    private static JSONObject ok(Object value) throws Exception {
        JSONObject reply = new JSONObject().put("code", "200");
        return value == null ? reply : reply.put("data", value);
    }

    private static JSONObject fail(String code, String message) throws Exception {
        return new JSONObject().put("code", code).put("msg", message);
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /**
     * Splits a multipart/form-data body: text parts into fields, parts with a filename into files.
     * An empty part or a missing closing delimiter is rejected, as strict servers do.
     */
    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        if (!raw.endsWith("--" + boundary + "--\r\n"))
            throw new IllegalArgumentException("multipart body not closed");
        String[] parts = raw.split("--" + boundary);
        for (int i = 1; i < parts.length - 1; i++) {
            String part = parts[i];
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
                throw new IllegalArgumentException("empty multipart part");
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n"))
                value = value.substring(0, value.length() - 2);
            int n = head.indexOf("name=\"") + 6;
            String name = head.substring(n, head.indexOf('"', n));
            if (head.contains("filename=\""))
                files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            else
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** 8 kHz, 8-bit mono PCM of silence. */
    private static byte[] silentWav(int seconds) {
        int size = 8000 * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + size, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 8000, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, size, 4);
        for (int i = 0; i < size; i++)
            out.write(128);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++)
            out.write((value >> (8 * i)) & 0xFF);
    }

    private static byte[] png(Color color) {
        try {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 96; x++)
                for (int y = 0; y < 96; y++)
                    image.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
            sb.append(String.format(Locale.ROOT, "%02x", b));
        return sb.toString();
    }
}
