// Stand-in for the game's own server: the API that unnamed.ServerCall and its subclasses speak
// (user, gconfig, time, board, raid, room, floorplan, v), and the promo code check of the report
// server (unnamed.SignedDataClient), which knows no code. Form POSTs to /oauth/<api>/<method>;
// replies "OK <serverTimeMs> <json array>" or "ERR <code> <msg>". It listens on loopback only and
// keeps users, scores, raids, rooms and floor plans in memory.
package com.garvinex.server;

import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwScores;
import com.garvinex.common.json.SwServerDrop;
import com.garvinex.common.json.SwServerGameConfig;
import com.garvinex.common.json.SwServerRaid;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import unnamed.ConfigProvider;
import unnamed.Difficulty;
import unnamed.GameJson;
import unnamed.LevelScale;
import unnamed.OpponentFactory;
import unnamed.Stance;
import unnamed.Uid;

public class GameServerStub {

    /** Error codes of the protocol (the client's ErrorCause codes). */
    static final int AUTH_USER_NOT_AUTHORIZED = 6, SERVER_BAD_REQUEST = 10, SERVER_CLIENT_TOO_OLD = 12,
            SERVER_STRING_REJECTED = 14;

    /** Words a screen name may not contain. */
    private static final String[] BAD_WORDS = { "damn", "hell", "crap", "idiot" };

    private final HttpServer server;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<Integer, Week> weeks = new HashMap<>();
    private final Map<String, SwServerRaid> raids = new LinkedHashMap<>();
    private final Map<String, JsonArray> roomUpdates = new LinkedHashMap<>();
    private final Map<String, String> floorPlans = new HashMap<>();
    private int minClientVersion = 0;
    private long nextPublicId = 1000;

    /** One game week of the leaderboard: scores by account, each with the version it changed in. */
    private static final class Week {
        final long snapshot;
        int version = 0;
        final Map<String, JsonArray> scores = new LinkedHashMap<>();
        final Map<String, Integer> changedIn = new HashMap<>();

        Week(long snapshot) {
            this.snapshot = snapshot;
        }
    }

    private static final class Err extends Exception {
        final int status, code;

        Err(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    private GameServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oauth/", this::handle);
        server.createContext("/sws/", this::handlePromoCode);
    }

    /** Starts on loopback; port 0 takes any free port. */
    public static GameServerStub start(int port) throws IOException {
        GameServerStub stub = new GameServerStub(port);
        stub.server.start();
        return stub;
    }

    private boolean stopped = false;

    public synchronized void stop() {
        if (!stopped) {
            stopped = true;
            server.stop(0);
        }
    }

    /** The base URL to give the client (ServerCall.SERVER_URL_PROPERTY). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/oauth";
    }

    /** The base URL of the report and promo code server to give the client (SwsNetwork.BASE_URL_PROPERTY). */
    public String getReportBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sws/";
    }

    /**
     * A promo code ("p") is refused as unknown, "NO <status> <id>", the id made from the code: no
     * code is known here. Error reports get no answer (404).
     */
    private void handlePromoCode(HttpExchange ex) throws IOException {
        String code = parseForm(readAll(ex.getRequestBody())).get("p");
        byte[] out = (code == null ? "no such call"
                : String.format(Locale.US, "NO %d %016x", unnamed.CodeStatus.UNKNOWN.value, code.hashCode() & 0xffffffffL))
                .getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Clients whose protocol version ("v") is below this get SERVER_CLIENT_TOO_OLD. */
    public synchronized void setMinClientVersion(int version) {
        minClientVersion = version;
    }

    public synchronized void putFloorPlan(String uid, String json) {
        floorPlans.put(uid, json);
    }

    /** @return the stored user as JSON, or null */
    public synchronized String getUser(String accountId) {
        JsonObject u = users.get(accountId);
        return u == null ? null : u.toString();
    }

    /** @return the account's scores on the board of the game week, or null */
    public synchronized SwScores getScores(int gameWeek, String accountId) {
        JsonArray row = week(gameWeek).scores.get(accountId);
        return row == null ? null : GameJson.getGson().fromJson(row, SwScores.class);
    }

    private void handle(HttpExchange ex) throws IOException {
        long now = System.currentTimeMillis();
        int status = 200;
        String body;
        try {
            String[] path = ex.getRequestURI().getPath().split("/");
            if (path.length != 4 || !"POST".equals(ex.getRequestMethod())) {
                throw new Err(404, SERVER_BAD_REQUEST, "no such call " + ex.getRequestURI());
            }
            Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
            JsonArray result;
            synchronized (this) {
                result = answer(path[2], path[3], form, now);
            }
            body = "OK " + now + " " + result;
        } catch (Err e) {
            status = e.status;
            body = "ERR " + e.code + " " + e.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            body = "ERR " + SERVER_BAD_REQUEST + " " + e;
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonArray answer(String api, String method, Map<String, String> form, long now) throws Err {
        int v = Integer.parseInt(form.getOrDefault("v", "0"));
        if (v < minClientVersion) {
            throw new Err(400, SERVER_CLIENT_TOO_OLD, "V" + minClientVersion + " client " + v + " too old");
        }
        JsonArray params = JsonParser.parseString(form.getOrDefault("params", "[]")).getAsJsonArray();
        boolean signedIn = form.containsKey("gtoken") || form.containsKey("atoken");
        switch (api) {
            case "time":
                return array(new JsonPrimitive(now));
            case "gconfig":
                JsonObject config = new JsonObject();
                config.addProperty("minVersionWarnUpgrade", minClientVersion);
                return array(config);
            case "floorplan": {
                // The client sends the ids of the plans it has stored; it gets the others.
                JsonArray out = new JsonArray();
                for (Map.Entry<String, String> fp : floorPlans.entrySet()) {
                    if (!params.contains(new JsonPrimitive(fp.getKey()))) out.add(fp.getValue());
                }
                return out;
            }
            case "v": {
                // No purchase is ever recorded here, so none verifies.
                JsonObject st = new JsonObject();
                st.addProperty("st", "fail");
                return array(st);
            }
            default:
        }
        if (!signedIn) {
            throw new Err(403, AUTH_USER_NOT_AUTHORIZED, "sign-in required for " + api);
        }
        switch (api) {
            case "user":
                return user(method, params, now);
            case "board":
                return board(method, params, now);
            case "raid":
                return raid(method, params, now);
            case "room":
                return room(method, params);
            default:
                throw new Err(404, SERVER_BAD_REQUEST, "no such api " + api);
        }
    }

    private JsonArray user(String method, JsonArray params, long now) throws Err {
        JsonArray out = new JsonArray();
        for (JsonElement e : params) {
            JsonObject in = e.getAsJsonObject();
            String id = in.has("accountId") ? in.get("accountId").getAsString() : null;
            if (id == null || id.isEmpty()) {
                throw new Err(400, SERVER_BAD_REQUEST, "user without accountId");
            }
            JsonObject u = users.get(id);
            if ("get".equals(method)) {
                if (u != null) out.add(u);
                continue;
            }
            if (in.has("screenName") && !in.get("screenName").isJsonNull()) {
                String name = in.get("screenName").getAsString().toLowerCase(Locale.US);
                for (String w : BAD_WORDS) {
                    if (name.contains(w)) {
                        throw new Err(400, SERVER_STRING_REJECTED, "screenName rejected");
                    }
                }
            }
            if (u == null) {
                u = new JsonObject();
                u.addProperty("publicId", nextPublicId++);
                u.addProperty("tCreate", now);
                u.addProperty("nComplaints", 0);
                users.put(id, u);
            }
            for (Map.Entry<String, JsonElement> f : in.entrySet()) {
                if (!f.getValue().isJsonNull() && !f.getKey().equals("publicId") && !f.getKey().equals("tCreate")) {
                    u.add(f.getKey(), f.getValue());
                }
            }
            u.addProperty("badWords", false);
            out.add(u);
        }
        return out;
    }

    private Week week(int gameWeek) {
        Week w = weeks.get(gameWeek);
        if (w == null) {
            w = new Week(1000L * gameWeek + weeks.size() + 1);
            weeks.put(gameWeek, w);
        }
        return w;
    }

    /** GET answers what changed since the client's snapshot/version; PUT stores the scores sent. */
    private JsonArray board(String method, JsonArray params, long now) throws Err {
        if (params.size() != 1) {
            throw new Err(400, SERVER_BAD_REQUEST, "board wants 1 update");
        }
        JsonObject req = params.get(0).getAsJsonObject();
        Week w = week(req.get("gameWeek").getAsInt());
        JsonArray changed = new JsonArray();
        JsonObject reply = new JsonObject();
        if ("put".equals(method)) {
            w.version++;
            for (JsonElement s : req.getAsJsonArray("changedScores")) {
                String account = s.getAsJsonArray().get(1).getAsString();
                w.scores.put(account, s.getAsJsonArray());
                w.changedIn.put(account, w.version);
                changed.add(s);
            }
            reply.addProperty("snapshotPrior", w.snapshot);
        } else {
            long snapshot = req.get("snapshot").getAsLong();
            int version = req.get("version").getAsInt();
            boolean full = snapshot != w.snapshot;
            for (Map.Entry<String, JsonArray> s : w.scores.entrySet()) {
                if (full || w.changedIn.get(s.getKey()) > version) changed.add(s.getValue());
            }
            reply.addProperty("snapshotPrior", full ? -1 : w.snapshot);
            reply.addProperty("versionPrior", full ? 0 : version);
        }
        reply.addProperty("version", w.version);
        reply.addProperty("snapshot", w.snapshot);
        reply.addProperty("tSnapshot", now);
        reply.addProperty("tExpire", now + 60000L);
        reply.add("gameWeek", req.get("gameWeek"));
        reply.addProperty("nRanked", w.scores.size());
        reply.add("changedScores", changed);
        return array(reply);
    }

    /**
     * create: a new raid from the scout's request (difficulty, player level, room), its boss, HP,
     * drops and end time worked out from the game config the clients read; put: a player's data
     * merged into the stored raid; list: the raids others can join.
     * A raid past its end that nobody won is escaped.
     */
    private JsonArray raid(String method, JsonArray params, long now) throws Err {
        Gson gson = GameJson.getGson();
        JsonArray out = new JsonArray();
        for (SwServerRaid stored : raids.values()) {
            if (now > stored.tEnd && stored.state != SwServerRaid.State.VICTORY) stored.state = SwServerRaid.State.ESCAPED;
        }
        if ("list".equals(method)) {
            for (SwServerRaid stored : raids.values()) {
                if (stored.state == SwServerRaid.State.PUBLIC) out.add(gson.toJsonTree(stored, SwServerRaid.class));
            }
            return out;
        }
        for (JsonElement p : params) {
            SwServerRaid raid = gson.fromJson(p, SwServerRaid.class);
            if ("create".equals(method)) {
                createRaid(raid, now);
                raids.put(raid.questUUID, raid);
            } else if ("put".equals(method)) {
                SwServerRaid stored = raids.get(raid.questUUID);
                if (stored == null) throw new Err(400, SERVER_BAD_REQUEST, "no raid " + raid.questUUID);
                for (SwPlayerBattleData data : raid.playerData) {
                    SwPlayerBattleData old = stored.findPlayerData(data.accountId);
                    if (old != null) stored.playerData.remove(old);
                    stored.playerData.add(data);
                }
                if (raid.state.code > stored.state.code && stored.state != SwServerRaid.State.ESCAPED) stored.state = raid.state;
                raid = stored;
            } else {
                throw new Err(400, SERVER_BAD_REQUEST, "no such call raid/" + method);
            }
            out.add(gson.toJsonTree(raid, SwServerRaid.class));
        }
        return out;
    }

    /** Fills in what the server decides for a scout's new raid. */
    private void createRaid(SwServerRaid raid, long now) {
        Random rng = new Random();
        SwServerGameConfig config = new SwServerGameConfig();
        raid.questUUID = Uid.fromBits(rng.nextLong(), rng.nextLong()).toBase64();
        raid.bossLevel = Math.max(1, Math.max(raid.playerLevel, raid.playerMinRaidLevel));
        // A first raid asks for easy; otherwise hard (more likely for stronger players) or insane by the odds.
        Difficulty difficulty = Difficulty.fromId(raid.difficulty);
        if (difficulty == null) {
            float stronger = Math.min(1f, Math.max(0f, (raid.bossLevel - config.raidHardOddsIncreasePLevelMin)
                    / (float) (config.raidHardOddsIncreasePLevelMax - config.raidHardOddsIncreasePLevelMin)));
            float roll = rng.nextFloat();
            difficulty = roll < config.raidInsaneRaidOdds ? Difficulty.INSANE
                    : roll < config.raidInsaneRaidOdds + config.raidHardRaidOdds + stronger * config.raidHardOddsIncrease
                    ? Difficulty.HARD : Difficulty.NORMAL;
        }
        raid.difficulty = difficulty.code;
        int minutes = difficulty == Difficulty.INSANE ? config.raidDurationInsane
                : difficulty == Difficulty.HARD ? config.raidDurationHard : config.raidDurationNormal;
        float players = difficulty == Difficulty.EASY ? config.raidAvgNPlayersEasy : difficulty == Difficulty.NORMAL
                ? config.raidAvgNPlayersNormal : difficulty == Difficulty.HARD ? config.raidAvgNPlayersHard : config.raidAvgNPlayersInsane;
        raid.duration = minutes * 60;
        raid.tEnd = now + raid.duration * 1000L;
        raid.boss = OpponentFactory.createOpponent(raid.bossLevel, difficulty);
        raid.boss.level = raid.bossLevel;
        // The boss faces the way the raid's room lets it enter, as a quest's opponent does.
        List<Stance> entries = ConfigProvider.findByCode(raid.roomType).getSlot(0);
        raid.boss.mirrored = entries.contains(Stance.RIGHT) && (!entries.contains(Stance.LEFT) || rng.nextBoolean());
        // The boss lasts the raid's minutes against its expected number of players.
        raid.boss.maxHp = raid.boss.startHp = Math.round(minutes * players * config.raidBossBaselineHp
                * LevelScale.getLevelScale(raid.bossLevel));
        raid.bossStartHp = raid.boss.startHp;
        float playerHp = config.raidPlayerBaseHp;
        if (raid.boss.goliath) playerHp *= config.raidPlayerHpGoliathAdjust;
        if (raid.boss.isGargoyle()) playerHp *= config.raidPlayerHpGargoyleAdjust;
        if (raid.playerLevel >= 45) playerHp *= config.raidPlayerHpSword45Adjust;
        if (difficulty == Difficulty.HARD) playerHp *= config.raidPlayerHpHardAdjust;
        if (difficulty == Difficulty.INSANE) playerHp *= config.raidPlayerHpInsaneAdjust;
        raid.playerBaseHp = Math.round(playerHp);
        raid.maxNPlayers = 10;
        // The awards grow with the difficulty's drop base: gold for the scout, silver for the best.
        raid.scoutDrop = drop(SwServerDrop.DropType.GOLD, Math.round(difficulty.dropBase * 2));
        raid.maxDamageDrop = drop(SwServerDrop.DropType.SILVER, Math.round(difficulty.dropBase * 20));
        raid.defenseDrop = drop(SwServerDrop.DropType.SILVER, Math.round(difficulty.dropBase * 15));
        raid.playerData.clear();
    }

    private static SwServerDrop drop(SwServerDrop.DropType type, int count) {
        SwServerDrop drop = new SwServerDrop();
        drop.type = type.code;
        drop.count = count;
        return drop;
    }

    /** @return the stored raid, or null */
    public synchronized SwServerRaid getRaid(String questUUID) {
        return raids.get(questUUID);
    }

    /** Each room update is a JSON string [1,floorPlanUid,questUid,accountId,screenName,contribution,complete01]. */
    private JsonArray room(String method, JsonArray params) {
        JsonArray out = new JsonArray();
        if ("put".equals(method)) {
            for (JsonElement p : params) {
                JsonArray u = JsonParser.parseString(p.getAsString()).getAsJsonArray();
                roomUpdates.put(u.get(1).getAsString() + "|" + u.get(2).getAsString() + "|" + u.get(3).getAsString(), u);
            }
            // A put answers with no results.
        } else {
            // get: one room id; list: the occupant's uid and other uids. A uid matches a floor plan or quest.
            for (JsonArray u : roomUpdates.values()) {
                for (JsonElement id : params) {
                    if (id.getAsString().equals(u.get(1).getAsString()) || id.getAsString().equals(u.get(2).getAsString())) {
                        out.add(u.toString());
                        break;
                    }
                }
            }
        }
        return out;
    }

    private static JsonArray array(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e == null ? JsonNull.INSTANCE : e);
        return a;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Runs the stand-in until the process is stopped: {@code GameServerStub [port]} (default 8080). */
    public static void main(String[] args) throws IOException {
        GameServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("game server stand-in at " + stub.getBaseUrl());
    }
}
