/*
 * A plain stand-in for the IP broadcast server the app is a client of. The real server commands
 * terminals (speakers, intercoms) and can't be had, so this small program only lets the app
 * run against it on this machine; it is not a rebuild of that server. It keeps its state in
 * memory, seeded from stubs/broadcastserver/server-data.json, and changes it on every command, so
 * the app's actions show in later replies and pushes:
 *   ZeroMQ REP tcp 41204  requests in the VERSION/ID/TOKEN/PARA/RESULT/BODY envelope
 *   ZeroMQ PUB tcp 41206  json_endpoint_status_msg, json_task_status_msg, json_remote_play_status_msg
 *   UDP 51201 / 51200     heartbeats and 148-byte PCM (and MP3) packets, counted per task; during a
 *                         talk a test tone goes back to the phone (the source of its PCM stream)
 *   HTTP (port 80)        GET /index.php/Home/Media/int_get_all[?l=en], the media libraries
 * It sends nothing to terminal addresses; they are labels only.
 * Run: mvn -q compile exec:java -Dexec.mainClass=broadcastserver.BroadcastServer
 *      [-Dexec.args="<data file> <bind address> <http port>"]
 */
package broadcastserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.zeromq.ZMQ;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

/**
 * Holds the server state in memory, read from a JSON file, and shares it between four daemon
 * threads and the JDK HTTP server; the data model and task table are read and changed only under
 * this object's lock. handle parses each REP request: loginExt gives a random token, and any other
 * command needs a known token and is dispatched by its ID into a RESULT-coded reply. Starting or
 * ending a task recomputes each terminal's shown task and sets pushNow, so the publish loop, about
 * every 100 ms, advances playing sheets, pushes terminal and task lists (else every 3 s) and sends
 * sheet status each second.
 */
public class BroadcastServer {
    public static final String DEFAULT_DATA = "stubs/broadcastserver/server-data.json";
    static final int REQ_PORT = 41204, PUB_PORT = 41206, PCM_PORT = 51200, HEART_PORT = 51201;
    /** The volume the app shows when it starts a broadcast or talk, until a task push says more. */
    static final int LIVE_TASK_VOLUME = 45;

    static class User { String account, password; int user_id; List<String> endpoints = new ArrayList<>(); }
    static class Zone { int js_id, js_call_code; String js_name; List<String> members = new ArrayList<>(); }
    static class Terminal {
        String js_endpoint_address, js_endpoint_mac_addr = "", js_endpoint_name = "", js_endpoint_netifs = "L04";
        int js_endpoint_online, js_endpoint_type, js_endpoint_version, js_endpoint_volume;
        String js_endpoint_type1 = "", js_endpoint_version1 = "";
        String js_task_hashkey = "", js_task_name = "", js_task_user = "";
        int js_task_priority;
    }
    static class Sheet {
        int js_task_id, js_user_id, js_life_counts, js_life_time, js_play_mode, js_priority, js_task_type = 20, js_volume;
        String js_name = "";
        List<String> js_music_list = new ArrayList<>(), js_endpoint_list = new ArrayList<>();
    }
    static class Data {
        String version = "1.0", theme = "0";
        List<User> users = new ArrayList<>();
        List<Zone> zones = new ArrayList<>();
        List<Terminal> terminals = new ArrayList<>();
        LinkedHashMap<String, List<String>> media = new LinkedHashMap<>();
        List<Sheet> sheets = new ArrayList<>();
    }
    /** A running task: a playing sheet, a phone's broadcast or talk, or a recording sent to terminals. */
    static class Task {
        String hashkey, name, user, startTime, musicName = "";
        int type, priority, volume;
        List<String> endpoints = new ArrayList<>();
        Sheet sheet;
        int index, status = 1, mode;
        long positionMs;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Data data;
    private final Map<String, User> tokens = new HashMap<>();
    private final LinkedHashMap<String, Task> tasks = new LinkedHashMap<>();
    private final Map<String, Integer> received = new TreeMap<>(), sent = new TreeMap<>();
    private int heartbeats, nextSheetId, returnSeq;
    private double tonePhase;
    private volatile boolean running = true, pushNow = true;
    private boolean countsChanged;

    private ZMQ.Context context;
    private ZMQ.Socket rep, pub;
    private DatagramSocket pcmSocket, heartSocket;
    private HttpServer http;
    private final List<Thread> threads = new ArrayList<>();

    private BroadcastServer(Data data) {
        this.data = data;
        for (Sheet s : data.sheets) nextSheetId = Math.max(nextSheetId, s.js_task_id);
        nextSheetId++;
    }

    public static BroadcastServer start(String bindAddress) throws IOException {
        return start(bindAddress, System.getProperty("broadcastserver.data", DEFAULT_DATA), 80);
    }

    public static BroadcastServer start(String bindAddress, String dataFile, int httpPort) throws IOException {
        Data data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), Data.class);
        BroadcastServer s = new BroadcastServer(data);
        s.log("data " + dataFile + ": " + data.users.size() + " users, " + data.zones.size() + " zones, "
                + data.terminals.size() + " terminals, " + data.media.size() + " libraries, " + data.sheets.size() + " sheets");
        s.context = ZMQ.context(1);
        s.rep = s.context.socket(ZMQ.REP);
        s.rep.setLinger(0);
        s.rep.setReceiveTimeOut(200);
        s.rep.bind("tcp://" + bindAddress + ":" + REQ_PORT);
        s.pub = s.context.socket(ZMQ.XPUB);
        s.pub.setLinger(0);
        s.pub.setXpubVerbose(true);
        s.pub.bind("tcp://" + bindAddress + ":" + PUB_PORT);
        InetAddress bind = InetAddress.getByName(bindAddress);
        s.pcmSocket = new DatagramSocket(new InetSocketAddress(bind, PCM_PORT));
        s.heartSocket = new DatagramSocket(new InetSocketAddress(bind, HEART_PORT));
        s.http = HttpServer.create(new InetSocketAddress(bind, httpPort), 0);
        s.http.createContext("/index.php/Home/Media/int_get_all", ex -> {
            s.log("HTTP GET " + ex.getRequestURI());
            byte[] body;
            synchronized (s) { body = s.gson.toJson(s.data.media).getBytes(StandardCharsets.UTF_8); }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        s.http.start();
        s.thread("rep", s::serveRequests);
        s.thread("pub", s::publish);
        s.thread("udp-pcm", () -> s.receiveUdp(s.pcmSocket, true));
        s.thread("udp-heartbeat", () -> s.receiveUdp(s.heartSocket, false));
        s.log("listening on " + bindAddress + ": REP " + REQ_PORT + ", PUB " + PUB_PORT + ", UDP " + PCM_PORT + "/" + HEART_PORT + ", HTTP " + httpPort);
        return s;
    }

    public void stop() {
        running = false;
        pcmSocket.close();
        heartSocket.close();
        http.stop(0);
        for (Thread t : threads) {
            try { t.join(2000); } catch (InterruptedException ignored) { }
        }
        context.term();
        log("stopped");
    }

    public static void main(String[] args) throws Exception {
        String dataFile = args.length > 0 ? args[0] : System.getProperty("broadcastserver.data", DEFAULT_DATA);
        String bind = args.length > 1 ? args[1] : "127.0.0.1";
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        final BroadcastServer server = start(bind, dataFile, httpPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }

    // ---- read-only accessors for tests ----

    public synchronized int packetCount(String taskKey) { return received.getOrDefault(taskKey, 0); }
    public synchronized int sentPacketCount(String taskKey) { return sent.getOrDefault(taskKey, 0); }
    public synchronized int heartbeatCount() { return heartbeats; }
    public synchronized String passwordOf(String account) { User u = user(account); return u == null ? null : u.password; }
    public synchronized int terminalVolume(String address) { Terminal t = terminal(address); return t == null ? -1 : t.js_endpoint_volume; }
    public synchronized List<String> taskKeys() { return new ArrayList<>(tasks.keySet()); }
    public synchronized List<String> sheetNames(String account) {
        List<String> names = new ArrayList<>();
        for (Sheet s : sheetsOf(user(account))) names.add(s.js_name);
        return names;
    }
    public synchronized List<String> sheetSongs(String account, String sheetName) {
        for (Sheet s : sheetsOf(user(account))) if (s.js_name.equals(sheetName)) return new ArrayList<>(s.js_music_list);
        return null;
    }
    public synchronized List<String> sheetTerminals(String account, String sheetName) {
        for (Sheet s : sheetsOf(user(account))) if (s.js_name.equals(sheetName)) return new ArrayList<>(s.js_endpoint_list);
        return null;
    }
    /** name, type, priority, user, volume, endpoints; for a sheet also sheet_id, index, status, mode, music, position_ms. */
    public synchronized Map<String, Object> taskInfo(String hashKey) {
        Task t = tasks.get(hashKey);
        if (t == null) return null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", t.name); m.put("type", t.type); m.put("priority", t.priority); m.put("user", t.user);
        m.put("volume", t.volume); m.put("endpoints", new ArrayList<>(t.endpoints));
        if (t.sheet != null) {
            m.put("sheet_id", t.sheet.js_task_id); m.put("index", t.index); m.put("status", t.status);
            m.put("mode", t.mode); m.put("music", t.musicName); m.put("position_ms", t.positionMs);
        }
        return m;
    }

    /** Stands in for a terminal losing or getting back its power: its online flag changes and is pushed. */
    public synchronized void setOnline(String address, boolean online) { terminal(address).js_endpoint_online = online ? 1 : 0; pushNow = true; }

    // ---- ZeroMQ REP: the commands ----

    private void serveRequests() {
        while (running) {
            String request = rep.recvStr();
            if (request == null) continue;
            rep.send(handle(request));
        }
        rep.close();
    }

    synchronized String handle(String request) {
        String id = "", token = "";
        try {
            JsonObject r = new JsonParser().parse(request).getAsJsonObject();
            id = text(r, "ID");
            token = text(r, "TOKEN");
            String para = text(r, "PARA");
            log("REQ " + id + " PARA=" + para);
            if ("loginExt".equals(id)) return login(para);
            User u = tokens.get(token);
            if (u == null) return answer(id, token, 401, "", "", "refused: no valid token");
            return command(id, token, u, para);
        } catch (RuntimeException e) {
            return answer(id, token, 400, "", "", "bad request: " + e);
        }
    }

    private String login(String para) {
        JsonObject p = json(para);
        User u = user(text(p, "js_username"));
        if (u == null || !u.password.equals(text(p, "js_password"))) return answer("loginExt", "", 401, "", "", "wrong account or password");
        String token = String.format("%016x", random.nextLong());
        tokens.put(token, u);
        JsonObject out = new JsonObject();
        out.addProperty("theme", data.theme);
        out.addProperty("user_id", String.valueOf(u.user_id));
        return answer("loginExt", token, 200, out.toString(), "", "user " + u.account + " logged in, token " + token);
    }

    private String command(String id, String token, User u, String para) {
        switch (id) {
            case "getAllZone": {
                JsonArray zones = new JsonArray();
                for (Zone z : data.zones) {
                    JsonObject o = new JsonObject();
                    o.addProperty("js_call_code", z.js_call_code);
                    o.addProperty("js_id", z.js_id);
                    o.addProperty("js_name", z.js_name);
                    o.addProperty("jsn_client_list", gson.toJson(z.members));
                    zones.add(o);
                }
                return answer(id, token, 200, "", zones.toString(), null);
            }
            case "get_user_endpoint": {
                List<String> list = u.endpoints;
                if (list.isEmpty()) { list = new ArrayList<>(); for (Terminal t : data.terminals) list.add(t.js_endpoint_address); }
                return answer(id, token, 200, "", gson.toJson(list), null);
            }
            case "get_remote_user_play_list":
                return answer(id, token, 200, "", gson.toJson(sheetsOf(u)), null);
            case "add_remote_user_play_list": {
                Sheet s = sheetFrom(json(para), new Sheet());
                s.js_task_id = nextSheetId++;
                s.js_user_id = u.user_id;
                data.sheets.add(s);
                return answer(id, token, 200, "", String.valueOf(s.js_task_id), "sheet " + s.js_task_id + " '" + s.js_name + "' added for " + u.account);
            }
            case "modify_remote_user_play": {
                JsonObject p = json(para);
                Sheet s = sheet(u, intOf(p, "js_task_id", 0));
                if (s == null) return answer(id, token, 500, "", "", "no such sheet");
                sheetFrom(p, s);
                return answer(id, token, 200, "", "", "sheet " + s.js_task_id + " now '" + s.js_name + "' songs=" + s.js_music_list + " terminals=" + s.js_endpoint_list);
            }
            case "delete_remote_user_play_list":
            case "delete_remote_user_play_list_ext": {
                JsonElement e = new JsonParser().parse(para);
                JsonArray ids = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
                if (!e.isJsonArray()) ids.add(e);
                List<Integer> gone = new ArrayList<>();
                for (JsonElement i : ids) {
                    Sheet s = sheet(u, i.getAsInt());
                    if (s == null) continue;
                    Task t = sheetTask(s);
                    if (t != null) endTask(t);
                    data.sheets.remove(s);
                    gone.add(s.js_task_id);
                }
                return answer(id, token, gone.isEmpty() ? 500 : 200, "", "", "sheets deleted: " + gone);
            }
            case "start_remote_music_task": {
                Sheet s = sheet(u, Integer.parseInt(para.trim()));
                if (s == null || s.js_music_list.isEmpty()) return answer(id, token, 500, "", "", "no such sheet or no songs");
                Task t = sheetTask(s);
                if (t == null) {
                    t = newTask(newHashKey(), s.js_name, s.js_task_type, s.js_priority, u.account, s.js_volume, s.js_endpoint_list);
                    t.sheet = s;
                    t.mode = s.js_play_mode;
                    t.musicName = fileName(s.js_music_list.get(0));
                }
                JsonObject body = new JsonObject();
                body.addProperty("js_hashkey", t.hashkey);
                return answer(id, token, 200, "", body.toString(), "sheet " + s.js_task_id + " playing as task " + t.hashkey + " on " + t.endpoints);
            }
            case "end_remote_music_task": {
                Sheet s = sheet(u, Integer.parseInt(para.trim()));
                if (s == null) return answer(id, token, 500, "", "", "no such sheet");
                Task t = sheetTask(s);
                if (t != null) endTask(t);
                return answer(id, token, 200, "", "", t == null ? "sheet " + s.js_task_id + " was not playing" : "task " + t.hashkey + " ended");
            }
            case "remote_play_status": case "remote_play_mode": case "remote_play_index": case "remote_play_process":
            case "remote_play_pre": case "remote_play_next": {
                boolean plain = id.equals("remote_play_pre") || id.equals("remote_play_next");
                JsonObject p = plain ? null : json(para);
                Sheet s = sheet(u, plain ? Integer.parseInt(para.trim()) : intOf(p, "js_task_id", 0));
                Task t = s == null ? null : sheetTask(s);
                if (t == null) return answer(id, token, 500, "", "", "sheet not playing");
                int n = s.js_music_list.size();
                if (id.equals("remote_play_status")) t.status = intOf(p, "js_play_status", 1);
                else if (id.equals("remote_play_mode")) t.mode = intOf(p, "js_play_mode", 0);
                else if (id.equals("remote_play_process")) t.positionMs = (long) (p.get("js_task_process").getAsDouble() * songLength(t));
                else {
                    int i = id.equals("remote_play_pre") ? t.index - 1 : id.equals("remote_play_next") ? t.index + 1 : intOf(p, "js_music_index", -1);
                    if (plain) i = (i + n) % n;
                    if (i < 0 || i >= n) return answer(id, token, 500, "", "", "no song " + i);
                    playSong(t, i);
                }
                return answer(id, token, 200, "", "", "task " + t.hashkey + ": " + playState(t));
            }
            case "player_set_volume": {
                JsonObject p = json(para);
                Task t = tasks.get(text(p, "js_hashkey"));
                if (t == null) return answer(id, token, 500, "", "", "no such task");
                t.volume = intOf(p, "js_volume", t.volume);
                return answer(id, token, 200, "", "", "task " + t.hashkey + " volume " + t.volume);
            }
            case "set_endpoint_volume": {
                JsonObject p = json(para);
                Terminal t = terminal(text(p, "js_endpoint"));
                if (t == null) return answer(id, token, 500, "", "", "no such terminal");
                t.js_endpoint_volume = intOf(p, "js_volume", t.js_endpoint_volume);
                return answer(id, token, 200, p.toString(), "", "terminal " + t.js_endpoint_address + " volume " + t.js_endpoint_volume);
            }
            case "modify_user_name": {
                String name = para.trim();
                User other = user(name);
                if (other != null && other != u) return answer(id, token, 502, "", "", "name " + name + " is taken");
                if (name.isEmpty()) return answer(id, token, 500, "", "", "empty name");
                for (Task t : tasks.values()) if (t.user.equals(u.account)) t.user = name;
                String old = u.account;
                u.account = name;
                return answer(id, token, 200, "", "", "user " + old + " renamed " + name);
            }
            case "modify_user_password":
                if (para.isEmpty()) return answer(id, token, 500, "", "", "empty password");
                u.password = para;
                return answer(id, token, 200, "", "", "password of " + u.account + " changed");
            case "delegate_request_broadcast": case "delegate_request_talk": {
                boolean talk = id.equals("delegate_request_talk");
                JsonObject p = json(para);
                List<String> peers = new ArrayList<>();
                for (String a : text(p, "js_peer_endpoint").split(",")) {
                    Terminal t = terminal(a.trim());
                    if (t != null && t.js_endpoint_online == 1) peers.add(t.js_endpoint_address);
                }
                if (peers.isEmpty() || (talk && peers.size() != 1)) return answer(id, token, 500, "", "", "no online terminal to reach");
                String key = text(p, "js_endpoint") + ":5120";
                Task old = tasks.get(key);
                if (old != null) endTask(old);
                Task t = newTask(key, talk ? "Talk" : "Broadcast", talk ? 6 : 4, talk ? 90 : 80, u.account, LIVE_TASK_VOLUME, peers);
                return answer(id, token, 200, "", "", (talk ? "talk " : "broadcast ") + t.hashkey + " to " + peers);
            }
            case "delegate_cancel_broadcast": case "delegate_cancel_talk": {
                String key = para.trim() + ":5120";
                Task t = tasks.get(key);
                boolean match = t != null && (id.equals("delegate_cancel_talk") ? t.type == 6 : t.type != 6);
                if (match) endTask(t);
                return answer(id, token, 200, "", "", match ? "task " + key + " ended" : "nothing to cancel for " + key);
            }
            case "endpoint_reset_task": {
                JsonObject p = json(para);
                Task t = tasks.get(text(p, "js_hashkey"));
                Terminal term = terminal(text(p, "js_endpoint"));
                if (t == null || term == null) return answer(id, token, 500, "", "", "no such task or terminal");
                String a = term.js_endpoint_address;
                boolean add = "add".equals(text(p, "js_reset_type"));
                if (add ? (t.endpoints.contains(a) || term.js_endpoint_online != 1) : !t.endpoints.remove(a))
                    return answer(id, token, 500, "", "", "cannot " + (add ? "add " : "remove ") + a);
                if (add) t.endpoints.add(a);
                tasksChanged();
                return answer(id, token, 200, "", "", "task " + t.hashkey + " terminals " + t.endpoints);
            }
            case "player_request_start": {
                JsonObject p = json(para);
                List<String> peers = new ArrayList<>();
                for (String a : text(p, "jsn_endpoint").split(",")) if (terminal(a.trim()) != null) peers.add(a.trim());
                if (peers.isEmpty()) return answer(id, token, 500, "", "", "no terminal");
                Task t = newTask(text(p, "js_hashkey"), text(p, "js_task_name"), intOf(p, "js_task_type", 2),
                        intOf(p, "js_proirity", 50), text(p, "js_owner"), LIVE_TASK_VOLUME, peers);
                return answer(id, token, 200, "", "", "player task " + t.hashkey + " on " + peers);
            }
            case "plalyer_set_music_name": {
                JsonObject p = json(para);
                Task t = tasks.get(text(p, "js_hashkey"));
                if (t == null) return answer(id, token, 500, "", "", "no such task");
                t.musicName = text(p, "js_screen_title");
                return answer(id, token, 200, "", "", "task " + t.hashkey + " plays " + t.musicName);
            }
            case "player_request_stop": {
                Task t = tasks.get(para.trim());
                if (t == null) return answer(id, token, 500, "", "", "no such task");
                endTask(t);
                return answer(id, token, 200, "", "", "task " + t.hashkey + " ended");
            }
            default:
                return answer(id, token, 404, "", "", "unknown command");
        }
    }

    private String answer(String id, String token, int result, String para, String body, String change) {
        JsonObject o = new JsonObject();
        o.addProperty("VERSION", data.version);
        o.addProperty("ID", id);
        o.addProperty("TOKEN", token);
        o.addProperty("PARA", para);
        o.addProperty("RESULT", result);
        o.addProperty("BODY", body);
        log("  -> " + result + (change == null ? "" : " " + change));
        return o.toString();
    }

    // ---- state helpers ----

    private User user(String account) {
        for (User u : data.users) if (u.account.equals(account)) return u;
        return null;
    }

    private Terminal terminal(String address) {
        for (Terminal t : data.terminals) if (t.js_endpoint_address.equals(address)) return t;
        return null;
    }

    private List<Sheet> sheetsOf(User u) {
        List<Sheet> list = new ArrayList<>();
        if (u != null) for (Sheet s : data.sheets) if (s.js_user_id == u.user_id) list.add(s);
        return list;
    }

    private Sheet sheet(User u, int id) {
        for (Sheet s : sheetsOf(u)) if (s.js_task_id == id) return s;
        return null;
    }

    private Task sheetTask(Sheet s) {
        for (Task t : tasks.values()) if (t.sheet == s) return t;
        return null;
    }

    /** Copies a sheet as the app sends it (priority under js_privority, js_user_id kept by the server). */
    private Sheet sheetFrom(JsonObject p, Sheet s) {
        s.js_name = p.has("js_name") ? text(p, "js_name") : s.js_name;
        s.js_life_counts = intOf(p, "js_life_counts", s.js_life_counts);
        s.js_life_time = intOf(p, "js_life_time", s.js_life_time);
        s.js_play_mode = intOf(p, "js_play_mode", s.js_play_mode);
        s.js_volume = intOf(p, "js_volume", s.js_volume);
        s.js_priority = intOf(p, "js_privority", intOf(p, "js_priority", s.js_priority));
        s.js_task_type = intOf(p, "js_task_type", s.js_task_type);
        if (p.has("js_music_list")) s.js_music_list = strings(p.getAsJsonArray("js_music_list"));
        if (p.has("js_endpoint_list")) s.js_endpoint_list = strings(p.getAsJsonArray("js_endpoint_list"));
        return s;
    }

    private Task newTask(String key, String name, int type, int priority, String user, int volume, List<String> endpoints) {
        Task t = new Task();
        t.hashkey = key; t.name = name; t.type = type; t.priority = priority; t.user = user; t.volume = volume;
        for (String a : endpoints) if (terminal(a) != null) t.endpoints.add(a);
        t.startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        tasks.put(key, t);
        tasksChanged();
        return t;
    }

    private void endTask(Task t) {
        tasks.remove(t.hashkey);
        tasksChanged();
        log("  task " + t.hashkey + " removed; received " + received.getOrDefault(t.hashkey, 0) + " packets, sent " + sent.getOrDefault(t.hashkey, 0));
    }

    /** Each terminal shows the task of highest priority that uses it (the later one on a tie). */
    private void tasksChanged() {
        for (Terminal term : data.terminals) {
            Task best = null;
            for (Task t : tasks.values()) if (t.endpoints.contains(term.js_endpoint_address) && (best == null || t.priority >= best.priority)) best = t;
            term.js_task_hashkey = best == null ? "" : best.hashkey;
            term.js_task_name = best == null ? "" : best.name;
            term.js_task_priority = best == null ? 0 : best.priority;
            term.js_task_user = best == null ? "" : best.user;
        }
        pushNow = true;
    }

    private String newHashKey() {
        String k;
        do { k = String.format("%08x", random.nextInt()); } while (tasks.containsKey(k));
        return k;
    }

    private void playSong(Task t, int i) {
        t.index = i;
        t.positionMs = 0;
        t.musicName = fileName(t.sheet.js_music_list.get(i));
    }

    /** The stand-in has no audio files; each song gets a length made up from its path (2:30 to 3:59). */
    private long songLength(Task t) {
        return 150000 + (t.sheet.js_music_list.get(t.index).hashCode() & 0x7fffffff) % 90 * 1000L;
    }

    private String playState(Task t) {
        return (t.status == 2 ? "paused" : "playing") + " song " + t.index + " (" + t.musicName + ") at "
                + t.positionMs / 1000 + "s of " + songLength(t) / 1000 + "s, mode " + t.mode + ", volume " + t.volume;
    }

    /** Moves playing sheets on; mode 0 plays the list once, 1 loops it, 2 picks at random. */
    private void advance(long elapsedMs) {
        for (Task t : new ArrayList<>(tasks.values())) {
            if (t.sheet == null || t.status != 1) continue;
            t.positionMs += elapsedMs;
            if (t.positionMs < songLength(t)) continue;
            int n = t.sheet.js_music_list.size();
            if (n == 0 || (t.mode == 0 && t.index + 1 >= n)) { log("sheet " + t.sheet.js_task_id + " finished"); endTask(t); continue; }
            playSong(t, t.mode == 2 ? random.nextInt(n) : (t.index + 1) % n);
            log("task " + t.hashkey + ": " + playState(t));
        }
    }

    // ---- ZeroMQ PUB ----

    private void publish() {
        long last = System.currentTimeMillis(), lastFull = 0, lastStatus = 0, lastCounts = 0;
        while (running) {
            byte[] sub;
            while ((sub = pub.recv(ZMQ.DONTWAIT)) != null) {
                if (sub.length > 0 && sub[0] == 1) { log("subscriber joined: " + new String(sub, 1, sub.length - 1, StandardCharsets.UTF_8)); pushNow = true; }
            }
            long now = System.currentTimeMillis();
            List<String> frames = new ArrayList<>();
            synchronized (this) {
                advance(now - last);
                last = now;
                if (pushNow || now - lastFull >= 3000) {
                    if (pushNow) log("push endpoints and tasks " + tasks.keySet());
                    frames.add("json_endpoint_status_msg" + envelope(gson.toJson(data.terminals)));
                    frames.add("json_task_status_msg" + envelope(tasksJson()));
                    pushNow = false;
                    lastFull = now;
                }
                if (now - lastStatus >= 1000) {
                    for (Task t : tasks.values()) if (t.sheet != null) frames.add("json_remote_play_status_msg" + envelope(playStatusJson(t)));
                    lastStatus = now;
                }
                if (countsChanged && now - lastCounts >= 5000) {
                    log("udp counts: heartbeats " + heartbeats + ", received " + received + ", sent " + sent);
                    countsChanged = false;
                    lastCounts = now;
                }
            }
            for (String f : frames) pub.send(f);
            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
        }
        pub.close();
    }

    private String envelope(String payload) {
        JsonObject o = new JsonObject();
        o.addProperty("PARA", payload);
        return o.toString();
    }

    private String tasksJson() {
        JsonArray a = new JsonArray();
        for (Task t : tasks.values()) {
            List<String> names = new ArrayList<>();
            for (String e : t.endpoints) names.add(terminal(e).js_endpoint_name);
            JsonObject o = new JsonObject();
            o.addProperty("js_task_endpoint_name", String.join(",", names));
            o.addProperty("js_task_hashkey", t.hashkey);
            o.addProperty("js_task_name", t.name);
            o.addProperty("js_task_priority", t.priority);
            o.addProperty("js_task_start_time", t.startTime);
            o.addProperty("js_task_type", t.type);
            o.addProperty("js_task_user", t.user);
            o.addProperty("js_task_volume", t.volume);
            a.add(o);
        }
        return a.toString();
    }

    private String playStatusJson(Task t) {
        long length = songLength(t);
        JsonObject o = new JsonObject();
        o.addProperty("js_hashkey", t.hashkey);
        o.addProperty("js_music_name", t.musicName);
        o.addProperty("js_music_totaltime", length);
        o.addProperty("js_playing_process", Math.min(1.0, (double) t.positionMs / length));
        o.addProperty("js_task_id", t.sheet.js_task_id);
        o.addProperty("js_totle_counts", t.sheet.js_music_list.size());
        o.addProperty("js_voice_sise", t.volume);
        return o.toString();
    }

    // ---- UDP ----

    private void receiveUdp(DatagramSocket socket, boolean pcm) {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                break;
            }
            synchronized (this) {
                countsChanged = true;
                if (!pcm || p.getLength() < 20) { heartbeats++; continue; }
                String ip = (buf[0] & 0xff) + "." + (buf[1] & 0xff) + "." + (buf[2] & 0xff) + "." + (buf[3] & 0xff);
                String key = ip + ":5120";
                if (buf[6] == 2 && (buf[7] & 0xff) == 0xff) {
                    for (String k : tasks.keySet()) if (k.startsWith(ip + ":") && !k.equals(key)) key = k;
                    received.merge(key.endsWith(":5120") ? ip + ":mp3" : key, 1, Integer::sum);
                    continue;
                }
                Task t = tasks.get(key);
                if (t == null) { heartbeats++; continue; }  // a phone's keep-alive while it runs no broadcast or talk
                received.merge(key, 1, Integer::sum);
                if (t.type == 6) sendTone(socket, p.getSocketAddress(), t);
            }
        }
    }

    /** Stands in for the terminal's voice during a talk: one 4 ms packet of a 440 Hz tone back to the phone per packet it sends. */
    private void sendTone(DatagramSocket socket, java.net.SocketAddress phone, Task t) {
        byte[] out = new byte[148];
        String[] ip = t.endpoints.get(0).split("\\.");
        for (int i = 0; i < 4; i++) out[i] = (byte) Integer.parseInt(ip[i]);
        out[4] = 0x14; out[5] = 0x00; out[6] = 0x04; out[7] = 0x15;
        int seq = returnSeq++ % 60000;
        out[8] = (byte) (seq >> 24); out[9] = (byte) (seq >> 16); out[10] = (byte) (seq >> 8); out[11] = (byte) seq;
        out[16] = 0x00; out[17] = (byte) 0x80;
        int sum = 0;
        for (int i = 0; i < 18; i++) sum += out[i] & 0xff;
        out[18] = (byte) (sum >> 8); out[19] = (byte) sum;
        for (int i = 0; i < 64; i++) {
            short v = (short) (3000 * Math.sin(tonePhase));
            tonePhase += 2 * Math.PI * 440 / 16000;
            if (i == 0 && ((v & 0xff) == 0x00 || (v & 0xff) == 0xff)) v += 2;  // the phone drops chunks starting 0x00/0xFF
            out[20 + 2 * i] = (byte) v;
            out[21 + 2 * i] = (byte) (v >> 8);
        }
        try {
            socket.send(new DatagramPacket(out, out.length, phone));
            sent.merge(t.hashkey, 1, Integer::sum);
        } catch (IOException e) {
            log("talk audio not sent: " + e);
        }
    }

    // ---- small helpers ----

    private void thread(String name, Runnable r) {
        Thread t = new Thread(r, "broadcastserver-" + name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int intOf(JsonObject o, String key, int fallback) {
        try { return (int) Math.round(Double.parseDouble(text(o, key))); } catch (NumberFormatException e) { return fallback; }
    }

    private static List<String> strings(JsonArray a) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsString());
        return list;
    }

    private static String fileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [server] " + line);
    }
}
