// The stand-in replacing the app's backend (the API of RalfRequest): an HTTP server on 127.0.0.1:18089
// keeping each event's collections in memory from stubs/backend/seed.json ("now+N": N minutes from load).
// Plain sockets, as com.sun.net.httpserver cannot send a 401 whose reason is not "Unauthorized".
package net.lanranor.backend;

import com.google.gson.Gson;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final int PORT = 18089;
    private static final Gson GSON = new Gson();
    private static final List<String> PAGING = Arrays.asList("last_update", "page", "rpp", "source");
    private static final List<String> USER_OWNED = Arrays.asList("bookmark", "mail", "blacklist");
    // Robolectric loads a copy of test classes per sandbox: each copy uses the system class loader's one.
    private static final boolean SHARED = BackendServer.class.getClassLoader() == ClassLoader.getSystemClassLoader();
    private static ServerSocket sSocket;
    private static Map<String, Map<String, List<Map<String, Object>>>> sEvents;
    private static final Map<String, byte[]> IMAGES = new HashMap<>();
    private static long sNextId = 1000;

    /** Starts serving once (later calls do nothing). */
    public static synchronized void start() throws IOException {
        if (!SHARED) { shared("start"); return; }
        if (sSocket != null) return;
        reset();
        sSocket = new ServerSocket();
        sSocket.setReuseAddress(true);
        sSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread thread = new Thread(() -> {
            while (true) try (Socket socket = sSocket.accept()) {
                serve(socket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Reloads every event from the seed. */
    public static synchronized void reset() throws IOException {
        if (!SHARED) { shared("reset"); return; }
        sEvents = new HashMap<>();
        parse(Files.readAllBytes(Paths.get("stubs/backend/seed.json"))).forEach((slug, event) -> {
            if (!slug.startsWith("_")) sEvents.put(slug, cast(event));
        });
        sEvents.values().forEach(event -> event.values().forEach(items -> items.forEach(item -> item.put("updated", now()))));
    }

    /** The live items of an event's collection. */
    public static synchronized List<Map<String, Object>> items(String slug, String collection) {
        if (!SHARED) return cast(shared("items", slug, collection));
        return sEvents.get(slug).computeIfAbsent(collection, c -> new ArrayList<>());
    }

    /** Stores a new item (changed now) in an event's collection and returns its new id. */
    public static synchronized long add(String slug, String collection, Map<String, Object> item) {
        if (!SHARED) return (Long) shared("add", slug, collection, item);
        item.put("id", ++sNextId);
        item.put("updated", now());
        items(slug, collection).add(item);
        return sNextId;
    }

    private static Object shared(String name, Object... args) {
        try {
            for (Method method : ClassLoader.getSystemClassLoader().loadClass(BackendServer.class.getName()).getMethods())
                if (method.getName().equals(name)) return method.invoke(null, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException(name);
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // JSON numbers come as doubles: whole ones become longs; "now+N" becomes epoch ms N minutes from now.
    private static Object normalize(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return ((Double) o).longValue();
        if (o instanceof String && ((String) o).matches("now[+-]\\d+"))
            return System.currentTimeMillis() + Long.parseLong(((String) o).substring(3)) * 60000;
        if (o instanceof List) ((List<Object>) cast(o)).replaceAll(BackendServer::normalize);
        if (o instanceof Map) ((Map<String, Object>) cast(o)).replaceAll((k, v) -> normalize(v));
        return o;
    }

    private static Map<String, Object> parse(byte[] body) {
        Map<String, Object> map = GSON.fromJson(new String(body, UTF_8), Map.class);
        return cast(normalize(map == null ? new HashMap<>() : map));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) if (c != '\r') line.append((char) c);
        return line.toString();
    }

    private static void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String[] request = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line; !(line = readLine(in)).isEmpty(); )
            headers.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        new DataInputStream(in).readFully(body);
        URI uri = URI.create(request[1]);
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) for (String pair : uri.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        Reply reply = handle(request[0], uri.getPath().split("/"), query, headers, body);
        reply.headers.put("Content-Length", String.valueOf(reply.body.length));
        reply.headers.put("Connection", "close");
        StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status + " " + reply.reason + "\r\n");
        for (Map.Entry<String, String> header : reply.headers.entrySet())
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(head.append("\r\n").toString().getBytes(ISO_8859_1));
        if (!request[0].equals("HEAD")) out.write(reply.body);
        out.flush();
    }

    private static class Reply {
        final int status;
        final String reason;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String reason, Object json) {
            this.status = status;
            this.reason = reason;
            body = GSON.toJson(json).getBytes(UTF_8);
            headers.put("Content-Type", "application/json; charset=UTF-8");
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Reply json(Object json) {
        return new Reply(200, "OK", json);
    }

    private static Reply error(int status, String reason) {
        return new Reply(status, reason, map());
    }

    private static Reply ids(Object id) {
        return json(Collections.singletonList(id));
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String field, Object value) {
        for (Map<String, Object> item : items) if (String.valueOf(item.get(field)).equals(String.valueOf(value))) return item;
        return null;
    }

    // The user whose pass hash the request's Authorization header carries.
    private static Map<String, Object> user(String slug, Map<String, String> headers) {
        String auth = headers.get("authorization");
        return auth == null ? null : find(items(slug, "user"), "pass_hash", auth);
    }

    // Items changed since last_update that have every other query field's value, one page of them;
    // the total is in header ralf-count-<collection>.
    private static Reply list(List<Map<String, Object>> items, Map<String, String> query, String collection) {
        long since = Long.parseLong(query.getOrDefault("last_update", "0"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : items) {
            boolean match = (Long) item.get("updated") >= since;
            for (Map.Entry<String, String> filter : query.entrySet())
                if (!PAGING.contains(filter.getKey())) match &= filter.getValue().equals(String.valueOf(item.get(filter.getKey())));
            if (match) found.add(item);
        }
        int rpp = Integer.parseInt(query.getOrDefault("rpp", String.valueOf(found.size())));
        int from = Math.min(found.size(), (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * rpp);
        Reply reply = json(map("last_update", now(), "content", found.subList(from, Math.min(found.size(), from + rpp))));
        reply.headers.put("ralf-count-" + collection, String.valueOf(found.size()));
        return reply;
    }

    private static Map<String, byte[]> parts(Map<String, String> headers, byte[] body) {
        String type = headers.get("content-type");
        String data = new String(body, ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : data.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
            if (split > 0 && name.find() && name.start() < split)
                parts.put(name.group(1), part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1));
        }
        return parts;
    }

    private static String image(Map<String, String> headers, byte[] bytes) {
        String name = ++sNextId + ".jpg";
        IMAGES.put(name, bytes);
        return "http://" + headers.get("host") + "/images/" + name;
    }

    private static Map<String, Object> login(String slug, Map<String, Object> user) {
        return map("id", user.get("id"), "pass_hash", user.get("pass_hash"), "person", find(items(slug, "person"), "id", user.get("person")));
    }

    private static synchronized Reply handle(String method, String[] path, Map<String, String> query,
                                             Map<String, String> headers, byte[] body) {
        if (path.length == 3 && path[1].equals("images")) {
            Reply reply = json(null);
            reply.body = IMAGES.get(path[2]);
            reply.headers.put("Content-Type", "image/jpeg");
            return reply.body == null ? error(404, "Not Found") : reply;
        }
        // /users/{id}/leads[/backup]?source={slug}: a user's leads in an event
        if (path.length >= 4 && path[1].equals("users") && path[3].equals("leads")) {
            String slug = query.get("source");
            Map<String, Object> user = sEvents.containsKey(slug) ? user(slug, headers) : null;
            if (user == null || !String.valueOf(user.get("id")).equals(path[2])) return error(401, "Unauthorized");
            if (path.length == 5) return ids(add(slug, "trigger", map("user", user.get("id"))));
            if (method.equals("POST")) {
                Map<String, Object> lead = parse(body);
                lead.put("from_person", user.get("person"));
                // the event's person with that credential, if any
                Map<String, Object> person = find(items(slug, "person"), "credential_id", lead.get("credential_id"));
                if (person != null) lead.putAll(map("person", person.get("id"), "name", person.get("name"), "company_name", person.get("company_name")));
                return ids(add(slug, "lead", lead));
            }
            query.put("from_person", String.valueOf(user.get("person")));
            Reply reply = list(items(slug, "lead"), query, "lead");
            boolean none = method.equals("HEAD") && reply.headers.get("ralf-count-lead").equals("0");
            return none ? error(404, "Not Found") : reply;
        }
        if (path.length < 4 || !path[1].equals("events") || !sEvents.containsKey(path[2])) return error(404, "Not Found");
        String slug = path[2], collection = path[3];
        Map<String, Object> user = user(slug, headers);
        if (collection.equals("login")) {
            Map<String, Object> login = parse(body);
            Map<String, Object> found = find(items(slug, "user"), "name", login.get("name"));
            String secret = path.length == 5 ? "pass_hash" : "password";
            if (found == null || !found.get(secret).equals(login.get(secret)))
                return new Reply(401, "Unauthorized", map("errorCode", found == null ? "401.1" : "401.2"));
            switch (String.valueOf(found.get("state"))) {
                case "blocked": return error(403, "Forbidden");
                case "pending": return error(409, "Conflict");
                case "locked": return error(401, "Unauthorized");
                case "expired": return error(401, "Expired");
                default: return json(login(slug, found));
            }
        }
        if (collection.equals("user") && method.equals("POST")) {
            // the account keeps the whole form; a name or e-mail already registered is refused
            Map<String, Object> account = parse(body);
            if (find(items(slug, "user"), "name", account.get("name")) != null
                    || find(items(slug, "person"), "email", account.get("email")) != null) return error(409, "Conflict");
            account.put("person", add(slug, "person", map("name", account.get("name"), "email", account.get("email"),
                    "job_title", account.get("jobTitle"), "company_name", account.get("company"))));
            account.put("pass_hash", UUID.randomUUID().toString());
            add(slug, "user", account);
            return json(login(slug, account));
        }
        if (collection.equals("image")) {
            List<String> url = Collections.singletonList(image(headers, parts(headers, body).get("image")));
            return json(map("image", url, "thumbnail", url));
        }
        if (collection.equals("backup") || USER_OWNED.contains(collection)) {
            if (user == null) return error(401, "Unauthorized");
            query.put("user", String.valueOf(user.get("id")));
        }
        if (collection.equals("backup")) {
            Map<String, byte[]> parts = parts(headers, body);
            return ids(add(slug, "backup", map("user", user.get("id"), "type", new String(parts.get("type"), UTF_8),
                    "file", new String(parts.get("file"), UTF_8))));
        }
        // /events/{slug}/{mode}/{link}/bookmark: every user's active bookmarks on one entity
        if (path.length == 6 && path[5].equals("bookmark")) {
            query.put("mode", path[3]);
            query.put("link", path[4]);
            query.put("active", "1");
            return list(items(slug, "bookmark"), query, "bookmark");
        }
        List<Map<String, Object>> items = items(slug, collection);
        if (path.length == 4) {
            if (!method.equals("POST")) return list(items, query, collection);
            Map<String, Object> item = parse(body);
            if (query.containsKey("user")) item.put("user", user.get("id"));
            return ids(add(slug, collection, item));
        }
        Map<String, Object> item = find(items, "id", path[4]);
        if (item == null) return error(404, "Not Found");
        if (path.length == 6 && path[5].equals("image")) {
            item.put("photo", image(headers, parts(headers, body).get("image")));
            item.put("updated", now());
            return json(map("image", item.get("photo")));
        }
        switch (method) {
            case "PUT":
                item.putAll(parse(body));
                item.put("updated", now());
                return ids(item.get("id"));
            case "DELETE":
                items.remove(item);
                return ids(item.get("id"));
            default:
                return json(item);
        }
    }
}
