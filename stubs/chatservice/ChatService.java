// Stand-in for the app's chat service at Constant.MAIN_URL: a small in-memory HTTP server on 127.0.0.1.
package chatservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ChatService {

    static final long DAY = 24L * 60 * 60 * 1000;
    static final long LIKE_DAYS = 7;
    // Profile keys the app sends -> JSON fields of the profile it reads back.
    static final Map<String, String> FIELDS = map("NOMBRE", "full_name", "SEXO", "gender", "ORIENTACION", "sexual_orientation",
            "CUMPLEANOS", "date_of_birth", "CUERPO", "body_type", "OJOS", "eyes", "PELO", "hair", "PIEL", "skin",
            "ESTADO", "marital_status", "NIVEL", "highest_school_level", "PROFESION", "occupation", "CIUDAD", "city",
            "PAIS", "country", "PROVINCIA", "province", "USSTATE", "usstate", "INTERESES", "interests", "RELIGION", "religion");
    // Store item code -> {flowers, crowns}.
    static final Map<String, int[]> ITEMS = map("3FLOWERS", new int[]{3, 0}, "1CROWN", new int[]{0, 1},
            "PACK_SMALL", new int[]{5, 1}, "PACK_MEDIUM", new int[]{10, 2}, "PACK_LARGE", new int[]{15, 3});

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Random RANDOM = new SecureRandom();
    static final Map<String, User> USERS = new LinkedHashMap<>();   // by email
    static final Map<String, User> NAMES = new HashMap<>();         // by username
    static final Map<String, String> PINS = new HashMap<>();        // email -> PIN
    static final Map<String, User> SESSIONS = new HashMap<>();      // token -> user
    static final Map<String, byte[]> PICTURES = new HashMap<>();    // file name -> JPEG
    static final Map<String, Long> LIKES = new HashMap<>();         // "from>to" -> made at
    static final Set<String> ANSWERED = new HashSet<>();            // "from>to", yes or no
    static final Map<String, Long> MATCHES = new HashMap<>();       // "a|b" (sorted) -> matched at
    static final List<Note> NOTES = new ArrayList<>();
    static String sBase;
    static int sPictureSeq;

    static class User {
        String username, lang = "", picture = "";
        boolean saved, crowned;
        int flowers, crowns;
        Map<String, Object> profile = new HashMap<>();
    }

    static class Note {
        User from, to;
        String text;
        int id;
        long time;
        boolean read;
    }

    public static synchronized String start(int port) {
        if (sBase == null) {
            try {
                final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", ChatService::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "chat-service");
                    t.setDaemon(true);
                    return t;
                }));
                // The dispatcher thread takes its daemon flag from the thread that starts it.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                sBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return sBase;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8085));
        Thread.currentThread().join();
    }

    public static synchronized String pin(String email) {
        return email == null ? null : PINS.get(email.trim().toLowerCase());
    }

    // The language last sent for that email (the app sends it with "perfil LANG").
    public static synchronized String lang(String email) {
        User user = email == null ? null : USERS.get(email.trim().toLowerCase());
        return user == null ? null : user.lang;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        synchronized (ChatService.class) {
            byte[] picture = path.startsWith("/picture/") ? PICTURES.get(path.substring(9)) : null;
            if (picture != null) {
                out = picture;
                type = "image/jpeg";
            } else {
                Map<String, Object> reply;
                try {
                    if (!"POST".equals(ex.getRequestMethod())) {
                        status = 404;
                        throw new IllegalArgumentException("Not found");
                    }
                    reply = route(path, form(new String(body, StandardCharsets.UTF_8)));
                } catch (RuntimeException e) {
                    reply = map("code", "error", "message", e.getMessage() != null ? e.getMessage() : e.toString());
                }
                out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, Object> route(String path, Map<String, String> p) {
        if (path.equals("/api/start")) {
            String email = p.getOrDefault("email", "").trim().toLowerCase();
            if (email.indexOf('@') < 1) {
                throw new IllegalArgumentException("Invalid email");
            }
            User user = USERS.get(email);
            if (user == null) {
                user = new User();
                String name = email.substring(0, email.indexOf('@'));
                user.username = name;
                for (int i = 2; NAMES.containsKey(user.username); i++) {
                    user.username = name + i;
                }
                USERS.put(email, user);
                NAMES.put(user.username, user);
            }
            user.lang = p.getOrDefault("lang", user.lang);
            String pin = String.format("%04d", RANDOM.nextInt(10000));
            PINS.put(email, pin);
            System.out.println("PIN for " + email + ": " + pin);
            return map("code", "ok", "newuser", user.saved ? "false" : "true");
        }
        if (path.equals("/api/auth")) {
            String email = p.getOrDefault("email", "").trim().toLowerCase();
            if (!PINS.containsKey(email) || !PINS.get(email).equals(p.get("pin"))) {
                throw new IllegalArgumentException("Wrong PIN");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(token, USERS.get(email));
            return map("code", "ok", "token", token);
        }
        User me = SESSIONS.get(p.getOrDefault("token", ""));
        if (path.equals("/api/logout") || path.equals("/run/api")) {
            if (me == null) {
                throw new IllegalArgumentException("bad authentication");
            }
            if (path.equals("/api/logout")) {
                SESSIONS.remove(p.get("token"));
                return map("code", "ok");
            }
            return run(me, p.getOrDefault("subject", "").trim(), p.getOrDefault("attachment", ""));
        }
        throw new IllegalArgumentException("Not found");
    }

    static Map<String, Object> run(User me, String subject, String attachment) {
        long now = System.currentTimeMillis();
        LIKES.values().removeIf(t -> now - t >= LIKE_DAYS * DAY);
        String[] w = subject.split(" ", 3);
        String verb = w.length > 1 ? w[0] + " " + w[1] : subject;
        String rest = w.length > 2 ? w[2].trim() : "";
        Map<String, Object> r = map("code", "ok");
        if (verb.startsWith("perfil @")) {
            User u = user(w[1]);
            r.put("profile", map("username", u.username, "about_me", aboutMe(u), "interests", interests(u), "gender", field(u, "gender")));
        } else if (verb.equals("perfil bulk")) {
            JsonObject o = GSON.fromJson(rest, JsonObject.class);
            if (o == null) {
                throw new IllegalArgumentException("Empty profile");
            }
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                setKey(me, e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
        } else if (verb.equals("perfil FOTO")) {
            byte[] jpeg = Base64.getMimeDecoder().decode(attachment);
            if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
                throw new IllegalArgumentException("The attachment is not a JPEG");
            }
            PICTURES.remove(me.picture);
            me.picture = me.username + "-" + (++sPictureSeq) + ".jpg";
            PICTURES.put(me.picture, jpeg);
        } else if (w[0].equals("perfil") && w.length > 1) {
            setKey(me, w[1], rest);
        } else if (verb.equals("piropazo profile")) {
            r.putAll(map("username", me.username, "flowers", "" + me.flowers, "crowns", "" + me.crowns, "crowned", me.crowned ? "1" : "0"));
            Map<String, Object> profile = map("username", me.username);
            for (String f : FIELDS.values()) {
                profile.put(f, f.equals("interests") ? interests(me) : field(me, f));
            }
            profile.put("picture", me.picture.isEmpty() ? "0" : "1");
            profile.put("pictureHTTP", pictureUrl(me));
            r.put("profile", profile);
        } else if (w[0].equals("piropazo") && w.length == 2 && w[1].matches("\\d+")) {
            List<Map<String, Object>> people = new ArrayList<>();
            List<User> candidates = new ArrayList<>();
            for (User u : USERS.values()) {
                if (u != me && u.saved && !ANSWERED.contains(me.username + ">" + u.username) && !MATCHES.containsKey(pair(me, u))) {
                    candidates.add(u);
                }
            }
            candidates.sort((a, b) -> Boolean.compare(b.crowned, a.crowned));
            for (User u : candidates.subList(0, Math.min(Integer.parseInt(w[1]), candidates.size()))) {
                // No country goes as "null": the dashboard shows no flag for it.
                String country = field(u, "country").isEmpty() ? "null" : field(u, "country");
                people.add(map("username", u.username, "pictureURL", pictureUrl(u), "gender", field(u, "gender"),
                        "crown", u.crowned ? "1" : "0", "age", age(u), "country", country, "location", location(u),
                        "tags", interests(u)));
            }
            r.put("people", people);
        } else if (verb.equals("piropazo si")) {
            User u = user(rest);
            ANSWERED.add(me.username + ">" + u.username);
            if (LIKES.remove(u.username + ">" + me.username) != null) {
                MATCHES.put(pair(me, u), now);
            } else if (!MATCHES.containsKey(pair(me, u))) {
                LIKES.putIfAbsent(me.username + ">" + u.username, now);
            }
        } else if (verb.equals("piropazo no")) {
            User u = user(rest);
            LIKES.remove(me.username + ">" + u.username);
            LIKES.remove(u.username + ">" + me.username);
            ANSWERED.add(me.username + ">" + u.username);
        } else if (verb.equals("piropazo parejas")) {
            List<Map<String, Object>> people = new ArrayList<>();
            int[] counters = new int[3];
            for (User u : USERS.values()) {
                Long matched = MATCHES.get(pair(me, u));
                Long liked = LIKES.get(me.username + ">" + u.username);
                Long waiting = LIKES.get(u.username + ">" + me.username);
                if (u == me || (matched == null && liked == null && waiting == null)) {
                    continue;
                }
                String type = matched != null ? "MATCH" : liked != null ? "LIKE" : "WAITING";
                Long since = matched != null ? matched : liked != null ? liked : waiting;
                counters[matched != null ? 2 : liked != null ? 0 : 1]++;
                people.add(map("username", u.username, "picture", u.picture.isEmpty() ? "0" : "1", "pictureURL", pictureUrl(u),
                        "gender", field(u, "gender"), "type", type, "matched_on", matched != null ? time(matched) : "",
                        "time_left", matched != null ? "" : "" + (LIKE_DAYS - (now - since) / DAY)));
            }
            r.putAll(map("likeCounter", "" + counters[0], "waitingCounter", "" + counters[1], "matchCounter", "" + counters[2],
                    "people", people));
        } else if (verb.equals("piropazo borrar")) {
            MATCHES.remove(pair(me, user(rest)));
        } else if (verb.equals("piropazo flor")) {
            user(rest);
            if (me.flowers < 1) {
                throw new IllegalArgumentException("Not enought flowers");
            }
            me.flowers--;
        } else if (subject.equals("piropazo corona")) {
            if (me.crowns < 1) {
                throw new IllegalArgumentException("Not enought crowns");
            }
            me.crowns--;
            me.crowned = true;
        } else if (verb.equals("piropazo confirm")) {
            int[] item = ITEMS.get(rest);
            if (item == null) {
                throw new IllegalArgumentException("Unknown item " + rest);
            }
            me.flowers += item[0];
            me.crowns += item[1];
        } else if (subject.equals("piropazo unread")) {
            Map<User, Note> newest = new LinkedHashMap<>();
            Map<User, Integer> counts = new HashMap<>();
            for (Note n : NOTES) {
                if (n.to == me && !n.read) {
                    newest.put(n.from, n);
                    counts.merge(n.from, 1, Integer::sum);
                }
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map.Entry<User, Note> e : newest.entrySet()) {
                items.add(map("username", e.getKey().username, "sent", time(e.getValue().time), "counter", "" + counts.get(e.getKey())));
            }
            r.put("items", items);
        } else if (verb.equals("nota post")) {
            String[] a = rest.split(" ", 2);
            Note n = new Note();
            n.to = user(a[0]);
            n.from = me;
            n.text = a.length > 1 ? a[1].trim() : "";
            if (n.text.isEmpty()) {
                throw new IllegalArgumentException("Empty note");
            }
            n.id = NOTES.size() + 1;
            n.time = now;
            NOTES.add(n);
        } else if (verb.equals("nota get")) {
            String[] a = rest.split(" ");
            User u = user(a[0]);
            int lastId = a.length > 1 && a[1].matches("\\d+") ? Integer.parseInt(a[1]) : 0;
            List<Map<String, Object>> chats = new ArrayList<>();
            for (int i = NOTES.size() - 1; i >= 0 && NOTES.get(i).id > lastId; i--) {
                Note n = NOTES.get(i);
                if ((n.from == me && n.to == u) || (n.from == u && n.to == me)) {
                    chats.add(map("id", "" + n.id, "username", n.from.username, "text", n.text));
                    n.read |= n.to == me;
                }
            }
            r.put("last_id", chats.isEmpty() ? "0" : chats.get(0).get("id"));
            r.put("chats", chats);
        } else {
            throw new IllegalArgumentException("Unknown subject " + subject);
        }
        return r;
    }

    static void setKey(User me, String key, String value) {
        if (key.equals("LANG")) {
            me.lang = value;
            return;
        }
        String field = FIELDS.get(key);
        if (field == null) {
            throw new IllegalArgumentException("Unknown profile key " + key);
        }
        if (key.equals("INTERESES")) {
            me.profile.put(field, nonEmpty(value.split(",")));
        } else if (key.equals("CUMPLEANOS") && value.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
            String[] d = value.split("/");
            me.profile.put(field, String.format("%s-%02d-%02d", d[2], Integer.parseInt(d[1]), Integer.parseInt(d[0])));
        } else {
            me.profile.put(field, value);
        }
        me.saved = true;
    }

    static User user(String at) {
        String name = at.trim().replaceFirst("^@", "").toLowerCase();
        User u = NAMES.get(name);
        if (u == null) {
            throw new IllegalArgumentException("Unknown user @" + name);
        }
        return u;
    }

    static String field(User u, String f) {
        Object v = u.profile.get(f);
        return v == null ? "" : v.toString();
    }

    @SuppressWarnings("unchecked")
    static List<String> interests(User u) {
        Object v = u.profile.get("interests");
        return v == null ? new ArrayList<>() : new ArrayList<>((List<String>) v);
    }

    static String pictureUrl(User u) {
        return u.picture.isEmpty() ? "" : sBase + "picture/" + u.picture;
    }

    static String age(User u) {
        try {
            return String.valueOf(Period.between(LocalDate.parse(field(u, "date_of_birth")), LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return "";
        }
    }

    // "city, province or state, country" from what is stored, skipping empty parts.
    static String location(User u) {
        String country = field(u, "country");
        String region = field(u, country.equals("CU") ? "province" : country.equals("US") ? "usstate" : "-");
        return String.join(", ", nonEmpty(field(u, "city"), region, country));
    }

    static String aboutMe(User u) {
        String age = age(u).isEmpty() ? "" : age(u) + " years";
        String from = location(u).isEmpty() ? "" : "from " + location(u);
        return String.join(", ", nonEmpty(field(u, "full_name"), age, field(u, "occupation"), from));
    }

    static List<String> nonEmpty(String... parts) {
        List<String> list = new ArrayList<>();
        for (String s : parts) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    static String pair(User a, User b) {
        return a.username.compareTo(b.username) < 0 ? a.username + "|" + b.username : b.username + "|" + a.username;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], (V) kv[i + 1]);
        }
        return m;
    }

    static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String kv : body.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }
}
