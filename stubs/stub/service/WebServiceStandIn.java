/*
 * STAND-IN, NOT THE REAL SERVICE. A small local replacement for the Fan360 web service (core and
 * content APIs) and for the Twitter OAuth steps, used because the real service cannot be had. It
 * answers the calls listed in shared/api.md from the data file data.json beside this class and
 * keeps what the app writes in memory for the run.
 */
package stub.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the Fan360 web service: an HTTP server on localhost serving the core API under
 * {@code /core/}, the content API under {@code /content/}, the Twitter OAuth token steps under
 * {@code /oauth/} and plain pages under {@code /web/}, from data.json and in-memory state.
 */
public class WebServiceStandIn {

    private static final Map<Integer, WebServiceStandIn> RUNNING = new HashMap<Integer, WebServiceStandIn>();

    private static final String JSON = "application/json";
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String TWITTER_DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";
    private static final Pattern TOKEN = Pattern.compile("\\{\\{([^}]*)\\}\\}");
    private static final Pattern DATE_TOKEN =
            Pattern.compile("(now|today|live)(?:([+-]\\d+)([mhd]))?(?: (\\d\\d):(\\d\\d))?(?:\\|(iso|twitter|unix))?");
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final String[] PERIODS = {"FIRST_QUARTER", "SECOND_QUARTER", "THIRD_QUARTER", "FOURTH_QUARTER", "OVERTIME"};
    private static final String[] STAT_TYPES = {"POINTS", "REBOUNDS", "ASSISTS", "BLOCKS", "STEALS", "TURNOVERS", "MINUTES",
            "FIELD_GOAL_PERCENTAGE", "FREE_THROW_PERCENTAGE", "THREE_POINT_PERCENTAGE"};

    /** Court spots (x, y in percent of a half court) of the five players on court, in the order data.json lists them. */
    private static final int[][] COURT_SPOTS = {{50, 65}, {20, 55}, {80, 55}, {35, 25}, {65, 20}};

    /** Box score columns of data.json: playerId, minutes, fgm, fga, 3pm, 3pa, ftm, fta, oreb, dreb, ast, stl, blk, tov, pf, starter. */
    private static final int MIN = 1, FGM = 2, FGA = 3, TPM = 4, TPA = 5, FTM = 6, FTA = 7, OREB = 8, DREB = 9,
            AST = 10, STL = 11, BLK = 12, TOV = 13, PF = 14, STARTER = 15;

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNodeFactory nodes = JsonNodeFactory.instance;
    private final int port;
    private final String base;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Date now = new Date();
    private Date today;
    private Date live;
    private JsonNode data;

    private final List<String> requestLines = new ArrayList<String>();
    private final Map<String, String> lastBodies = new HashMap<String, String>();
    private int nextId = 1;

    private final Map<String, ObjectNode> accounts = new LinkedHashMap<String, ObjectNode>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, Map<String, ObjectNode>> communications = new HashMap<String, Map<String, ObjectNode>>();
    private final Map<String, Integer> redemptions = new HashMap<String, Integer>();
    private final List<ObjectNode> comments = new ArrayList<ObjectNode>();
    private final List<ObjectNode> ticketRequests = new ArrayList<ObjectNode>();
    private final List<ObjectNode> orders = new ArrayList<ObjectNode>();
    private final List<ObjectNode> beaconEvents = new ArrayList<ObjectNode>();
    private final List<String> passwordResets = new ArrayList<String>();
    private final List<String> verificationEmails = new ArrayList<String>();
    private final Map<String, ObjectNode> devices = new LinkedHashMap<String, ObjectNode>();
    private final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();
    private final Map<String, byte[]> assetBytes = new HashMap<String, byte[]>();
    private final Map<String, ObjectNode> contentAssets = new HashMap<String, ObjectNode>();
    private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> retweets = new HashMap<String, Set<String>>();
    private final Map<String, Integer> favoriteDelta = new HashMap<String, Integer>();
    private final Map<String, Integer> retweetDelta = new HashMap<String, Integer>();
    private final List<ObjectNode> postedTweets = new ArrayList<ObjectNode>();
    private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
    private final Map<String, String[]> accessTokens = new HashMap<String, String[]>();

    private WebServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = server.getAddress().getPort();
        base = "http://localhost:" + this.port;
        data = loadData();
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "web-service-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts the stand-in on the port, or returns the one already running there.
     */
    public static synchronized WebServiceStandIn start(int port) {
        WebServiceStandIn running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        try {
            WebServiceStandIn standIn = new WebServiceStandIn(port);
            RUNNING.put(standIn.port, standIn);
            return standIn;
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in cannot start on port " + port, e);
        }
    }

    public void stop() {
        synchronized (WebServiceStandIn.class) {
            if (RUNNING.get(port) == this) {
                RUNNING.remove(port);
            }
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** @return http://localhost:PORT/ */
    public String getBaseUrl() {
        return base + "/";
    }

    /** @return the core base, http://localhost:PORT/core/ */
    public String getCoreUrl() {
        return base + "/core/";
    }

    /** @return the content base, http://localhost:PORT/content/ */
    public String getContentUrl() {
        return base + "/content/";
    }

    public int getPort() {
        return port;
    }

    /** @return the URL a push notification carries for a message of data.json's pushMessages */
    public String getPushMessageUrl(String messageId) {
        return base + "/core/push/messages/" + messageId;
    }

    /** @return every request received so far, as "METHOD path?query" lines */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requestLines);
    }

    /** @return the body last sent to the path (without query), or null */
    public synchronized String lastBody(String path) {
        return lastBodies.get(path);
    }

    public synchronized void clearRequests() {
        requestLines.clear();
        lastBodies.clear();
    }

    /**
     * Does what following the link of a verification email would: marks the account holding the
     * email, and that email, VERIFIED. Returns false when no account has it.
     */
    public synchronized boolean verifyEmail(String email) {
        ObjectNode account = accountByUsername(email);
        if (account == null) {
            return false;
        }
        account.set("status", referenceTerm("VERIFIED"));
        for (JsonNode e : account.path("emails")) {
            if (email.equalsIgnoreCase(e.path("email").asText())) {
                ((ObjectNode) e).set("status", referenceTerm("VERIFIED"));
            }
        }
        return true;
    }

    /** Features an event or stops featuring it, as the organization's staff would; false when no event has the id. */
    public synchronized boolean setFeatured(String eventId, boolean featured) {
        for (JsonNode org : data.path("orgs")) {
            for (JsonNode event : org.path("events")) {
                if (eventId.equals(event.path("id").asText())) {
                    ((ObjectNode) event).put("featured", featured);
                    return true;
                }
            }
        }
        return false;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.getInteger("standin.port", 8089);
        WebServiceStandIn standIn = start(port);
        System.out.println("Fan360 web service stand-in on " + standIn.getBaseUrl()
                + " (core " + standIn.getCoreUrl() + ", content " + standIn.getContentUrl() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------
    // Data loading

    private JsonNode loadData() throws IOException {
        InputStream in = WebServiceStandIn.class.getResourceAsStream("data.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/stub/service/data.json"));
        }
        String text;
        try {
            text = new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        today = c.getTime();
        long liveStart = (now.getTime() - 60 * 60 * 1000L) / 60000L * 60000L;
        live = new Date(Math.max(liveStart, today.getTime() + 60000L));

        Matcher m = TOKEN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(token(m.group(1).trim())));
        }
        m.appendTail(sb);
        JsonNode root = normalize(mapper.readTree(sb.toString()));
        for (JsonNode player : root.path("content").path("players")) {
            ObjectNode p = (ObjectNode) player;
            if (!p.has("primaryAssetId")) {
                p.put("primaryAssetId", "a-" + p.path("id").asText());
                p.set("imageAssetIds", arr().add("a-" + p.path("id").asText()));
            }
            if (!p.has("heightUnit")) {
                p.put("heightUnit", "INCHES");
                p.put("weightUnit", "POUNDS");
            }
        }
        for (JsonNode account : root.path("accounts")) {
            accounts.put(account.path("id").asText(), (ObjectNode) account);
        }
        return root;
    }

    private String token(String t) {
        if ("base".equals(t)) {
            return base;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        int startYear = c.get(Calendar.MONTH) >= Calendar.AUGUST ? c.get(Calendar.YEAR) : c.get(Calendar.YEAR) - 1;
        if ("seasonYear".equals(t)) {
            return String.valueOf(startYear);
        }
        if ("season".equals(t)) {
            return startYear + "-" + String.format(Locale.US, "%02d", (startYear + 1) % 100);
        }
        Matcher d = DATE_TOKEN.matcher(t);
        if (!d.matches()) {
            throw new IllegalArgumentException("Unknown token {{" + t + "}} in data.json");
        }
        c.setTime("now".equals(d.group(1)) ? now : "today".equals(d.group(1)) ? today : live);
        if (d.group(2) != null) {
            int amount = Integer.parseInt(d.group(2).replace("+", ""));
            c.add("m".equals(d.group(3)) ? Calendar.MINUTE : "h".equals(d.group(3)) ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, amount);
        }
        if (d.group(4) != null) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(d.group(4)));
            c.set(Calendar.MINUTE, Integer.parseInt(d.group(5)));
            c.set(Calendar.SECOND, 0);
        }
        String format = d.group(6) == null ? "iso" : d.group(6);
        if ("unix".equals(format)) {
            return String.valueOf(c.getTimeInMillis() / 1000L);
        }
        return new SimpleDateFormat("twitter".equals(format) ? TWITTER_DATE_FORMAT : DATE_FORMAT, Locale.US).format(c.getTime());
    }

    /**
     * Expands the shorthands of data.json: {"en":text} becomes a localized-string map and
     * {"key":k} (optionally with displays) a full reference term.
     */
    private JsonNode normalize(JsonNode node) {
        if (node.isArray()) {
            ArrayNode a = (ArrayNode) node;
            for (int i = 0; i < a.size(); i++) {
                a.set(i, normalize(a.get(i)));
            }
            return a;
        }
        if (!node.isObject()) {
            return node;
        }
        ObjectNode o = (ObjectNode) node;
        if (o.size() == 1 && o.path("en").isTextual()) {
            return localized(o.path("en").asText());
        }
        Iterator<Map.Entry<String, JsonNode>> fields = o.fields();
        List<String> names = new ArrayList<String>();
        while (fields.hasNext()) {
            names.add(fields.next().getKey());
        }
        for (String name : names) {
            o.set(name, normalize(o.get(name)));
        }
        if (o.path("key").isTextual() && (o.size() == 1 || (o.size() == 2 && o.has("displays")))) {
            if (!o.has("displays")) {
                o.set("displays", localized(pretty(o.path("key").asText())));
            }
            o.put("locale", "");
        }
        return o;
    }

    // ------------------------------------------------------------------------------------------
    // HTTP plumbing

    /** One received request. */
    private static class Req {
        String method;
        String rawPath;
        String rawQuery;
        List<String> path = new ArrayList<String>();
        Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
        byte[] body;
        HttpExchange exchange;

        String q(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> qs(String name) {
            List<String> values = query.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String seg(int i) {
            return i < path.size() ? path.get(i) : null;
        }

        boolean is(String verb, int length) {
            return method.equals(verb) && path.size() == length;
        }
    }

    /** One answer. */
    private static class Resp {
        int status;
        String contentType;
        byte[] body;
        String location;

        Resp(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** An error answered as Fan360Error JSON. */
    private static class ApiError extends RuntimeException {
        final int status;
        final ObjectNode body;

        ApiError(int status, ObjectNode body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Resp resp;
        Req req = new Req();
        req.exchange = exchange;
        try {
            req.method = exchange.getRequestMethod().toUpperCase(Locale.US);
            req.rawPath = exchange.getRequestURI().getRawPath();
            req.rawQuery = exchange.getRequestURI().getRawQuery();
            for (String s : req.rawPath.split("/")) {
                if (s.length() > 0) {
                    req.path.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
                }
            }
            if (req.rawQuery != null) {
                for (String pair : req.rawQuery.split("&")) {
                    if (pair.length() == 0) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    List<String> values = req.query.get(name);
                    if (values == null) {
                        values = new ArrayList<String>();
                        req.query.put(name, values);
                    }
                    values.add(value);
                }
            }
            req.body = readAll(exchange.getRequestBody());
            synchronized (this) {
                requestLines.add(req.method + " " + req.rawPath + (req.rawQuery == null ? "" : "?" + req.rawQuery));
                if (req.body.length > 0) {
                    String type = req.header("Content-Type");
                    lastBodies.put(req.rawPath, type != null && type.startsWith("image/")
                            ? "<" + req.body.length + " bytes " + type + ">" : new String(req.body, StandardCharsets.UTF_8));
                }
                try {
                    resp = route(req);
                } catch (ApiError e) {
                    resp = new Resp(e.status, JSON, e.body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ObjectNode body = error("UNKNOWN", "Stand-in failure: " + e);
            resp = new Resp(500, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Headers.set would send "Content-type": HttpServer rewrites names to one capital. The app
        // looks the header up by exact case ("Content-Type", then "content-type"), and on JDK 17
        // putAll keeps the name as given.
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        headers.put("Content-Type", Collections.singletonList(resp.contentType));
        if (resp.location != null) {
            headers.put("Location", Collections.singletonList(resp.location));
        }
        exchange.getResponseHeaders().putAll(headers);
        boolean head = "HEAD".equals(req.method);
        exchange.sendResponseHeaders(resp.status, head ? -1 : resp.body.length);
        OutputStream out = exchange.getResponseBody();
        if (!head) {
            out.write(resp.body);
        }
        out.close();
    }

    private Resp route(Req r) throws IOException {
        String area = r.seg(0);
        List<String> rest = r.path.size() > 1 ? new ArrayList<String>(r.path.subList(1, r.path.size())) : new ArrayList<String>();
        r.path = rest;
        if ("core".equals(area)) {
            return core(r);
        }
        if ("content".equals(area)) {
            return content(r);
        }
        if ("oauth".equals(area)) {
            return oauth(r);
        }
        if ("web".equals(area)) {
            return page(r);
        }
        if (area == null) {
            ObjectNode about = obj();
            about.put("name", "Fan360 web service stand-in");
            about.put("core", getCoreUrl());
            about.put("content", getContentUrl());
            return json(200, about);
        }
        throw notFound(r);
    }

    private Resp json(int status, JsonNode node) throws IOException {
        return new Resp(status, JSON, mapper.writeValueAsBytes(strip(node)));
    }

    private Resp ok() throws IOException {
        return json(200, obj());
    }

    private Resp created(String id) throws IOException {
        ObjectNode o = obj();
        o.put("id", id);
        return json(201, o);
    }

    private Resp text(int status, String contentType, String text) {
        return new Resp(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A deep copy without the keys starting with "_", which data.json keeps for the stand-in only. */
    private JsonNode strip(JsonNode node) {
        if (node == null) {
            return nodes.nullNode();
        }
        if (node.isArray()) {
            ArrayNode a = arr();
            for (JsonNode n : node) {
                a.add(strip(n));
            }
            return a;
        }
        if (node.isObject()) {
            ObjectNode o = obj();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> f = fields.next();
                if (!f.getKey().startsWith("_")) {
                    o.set(f.getKey(), strip(f.getValue()));
                }
            }
            return o;
        }
        return node;
    }

    private JsonNode body(Req r) {
        if (r.body.length == 0) {
            return obj();
        }
        try {
            return mapper.readTree(r.body);
        } catch (IOException e) {
            throw fail(400, "VALIDATION", "The body is not JSON.", null, "INVALID_JSON", "The body is not JSON.");
        }
    }

    // ------------------------------------------------------------------------------------------
    // Errors

    private ObjectNode error(String type, String message) {
        ObjectNode e = obj();
        e.put("type", type);
        e.put("message", message);
        e.set("fields", arr());
        return e;
    }

    private ApiError fail(int status, String type, String message, String field, String fieldType, String fieldMessage) {
        ObjectNode e = error(type, message);
        if (fieldType != null) {
            ObjectNode f = obj();
            f.put("name", field == null ? "" : field);
            f.put("message", fieldMessage);
            f.put("errorType", fieldType);
            ((ArrayNode) e.get("fields")).add(f);
        }
        return new ApiError(status, e);
    }

    private ApiError fail(int status, String type, String message) {
        return fail(status, type, message, null, null, null);
    }

    private ApiError notFound(Req r) {
        return fail(404, "NOT_FOUND", "Nothing at " + r.method + " " + r.rawPath);
    }

    private ApiError notFound(String what, String id) {
        return fail(404, "NOT_FOUND", "No " + what + " with id " + id);
    }

    // ------------------------------------------------------------------------------------------
    // Sessions

    /** The account of the X-Auth-Token, null without one; an unknown token is a 401 SESSION_EXPIRED. */
    private ObjectNode session(Req r) {
        String token = r.header("X-Auth-Token");
        if (token == null || token.length() == 0) {
            return null;
        }
        String accountId = sessions.get(token);
        if (accountId == null || !accounts.containsKey(accountId)) {
            throw fail(401, "SESSION_EXPIRED", "The session has expired. Sign in again.", "X-Auth-Token", "SESSION_EXPIRED",
                    "The session has expired.");
        }
        return accounts.get(accountId);
    }

    private ObjectNode requireSession(Req r) {
        ObjectNode account = session(r);
        if (account == null) {
            throw fail(401, "AUTHORIZATION", "Sign in first.", "X-Auth-Token", "AUTHENTICATION_REQUIRED", "Sign in first.");
        }
        return account;
    }

    /** The signed-in account, which must be the one the path names. */
    private ObjectNode requireAccount(Req r, String accountId) {
        ObjectNode account = requireSession(r);
        if (!account.path("id").asText().equals(accountId)) {
            if (!accounts.containsKey(accountId)) {
                throw notFound("account", accountId);
            }
            throw fail(403, "FORBIDDEN", "This session belongs to another account.");
        }
        return account;
    }

    private String newSession(ObjectNode account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account.path("id").asText());
        return token;
    }

    private String id(String prefix) {
        return prefix + "-" + (nextId++);
    }

    // ------------------------------------------------------------------------------------------
    // Core API

    private Resp core(Req r) throws IOException {
        String s0 = r.seg(0);
        if ("organizations".equals(s0)) {
            if (r.path.size() == 1 && "GET".equals(r.method)) {
                session(r);
                ArrayNode out = arr();
                for (JsonNode org : data.path("organizations")) {
                    String mnemonic = r.q("mnemonic");
                    if (mnemonic == null || mnemonic.equalsIgnoreCase(org.path("mnemonic").asText())) {
                        out.add(org);
                    }
                }
                return json(200, out);
            }
            if ("accounts".equals(r.seg(1))) {
                return accountCalls(r);
            }
            if ("devices".equals(r.seg(1)) && r.is("POST", 2)) {
                return registerDevice(r);
            }
            return organizationCalls(r, r.seg(1));
        }
        if ("eventgroups".equals(s0) && r.is("GET", 1)) {
            session(r);
            ArrayNode out = arr();
            for (String orgId : orgIds()) {
                if (r.q("orgId") != null && !r.q("orgId").equals(orgId)) {
                    continue;
                }
                for (JsonNode group : org(orgId).path("eventGroups")) {
                    if (r.q("typeKey") != null && !r.q("typeKey").equals(key(group.path("type")))) {
                        continue;
                    }
                    if ("true".equals(r.q("current"))
                            && !(!date(group, "start").after(now) && !date(group, "end").before(now))) {
                        continue;
                    }
                    out.add(group);
                }
            }
            return json(200, out);
        }
        if ("venues".equals(s0) && "GET".equals(r.method) && r.path.size() >= 2) {
            session(r);
            return venueCalls(r);
        }
        if ("reference".equals(s0) && r.is("GET", 7) && "topologies".equals(r.seg(1)) && "topographies".equals(r.seg(3))
                && "sets".equals(r.seg(5))) {
            session(r);
            return json(200, referenceSet(r.seg(2), r.seg(4), r.seg(6)));
        }
        if ("customers".equals(s0)) {
            return customerAssets(r);
        }
        if ("twitter".equals(s0)) {
            return twitterCalls(r);
        }
        if ("instagram".equals(s0) && r.is("GET", 3) && "comments".equals(r.seg(2))) {
            session(r);
            return instagramComments(r.seg(1));
        }
        if ("push".equals(s0) && r.is("GET", 3) && "messages".equals(r.seg(1))) {
            for (JsonNode message : data.path("pushMessages")) {
                if (r.seg(2).equals(message.path("id").asText())) {
                    return json(200, message);
                }
            }
            throw notFound("push message", r.seg(2));
        }
        throw notFound(r);
    }

    private List<String> orgIds() {
        List<String> ids = new ArrayList<String>();
        Iterator<String> names = data.path("orgs").fieldNames();
        while (names.hasNext()) {
            ids.add(names.next());
        }
        return ids;
    }

    private JsonNode org(String orgId) {
        JsonNode org = data.path("orgs").get(orgId);
        if (org == null) {
            throw notFound("organization", orgId);
        }
        return org;
    }

    private JsonNode organization(String orgId) {
        for (JsonNode org : data.path("organizations")) {
            if (orgId.equals(org.path("id").asText())) {
                return org;
            }
        }
        throw notFound("organization", orgId);
    }

    private Resp organizationCalls(Req r, String orgId) throws IOException {
        JsonNode org = org(orgId);
        String s2 = r.seg(2);
        int n = r.path.size();
        if (n == 2 && "GET".equals(r.method)) {
            session(r);
            return json(200, organization(orgId));
        }
        if ("relationships".equals(s2) && r.is("GET", 3)) {
            session(r);
            ArrayNode out = arr();
            for (JsonNode rel : org.path("relationships")) {
                if ((r.q("directionKey") == null || r.q("directionKey").equals(rel.path("direction").asText()))
                        && (r.q("type") == null || r.q("type").equals(rel.path("relationType").asText()))) {
                    out.add(rel);
                }
            }
            return json(200, out);
        }
        if ("siServices".equals(s2) && r.is("GET", 4)) {
            session(r);
            JsonNode service = org.path("services").get(r.seg(3));
            if (service == null) {
                throw notFound("service", r.seg(3));
            }
            if (!"true".equals(r.q("includeConfig"))) {
                ObjectNode bare = obj();
                bare.put("serviceId", service.path("serviceId").asText());
                return json(200, bare);
            }
            return json(200, service);
        }
        if ("events".equals(s2) && r.is("GET", 3)) {
            session(r);
            return json(200, events(org, r));
        }
        if ("events".equals(s2) && r.is("GET", 4)) {
            session(r);
            return json(200, event(org, r.seg(3)));
        }
        if ("statEvent".equals(s2) && r.is("GET", 3)) {
            session(r);
            return json(200, event(org, org.path("statEvent").asText()));
        }
        if ("venues".equals(s2) && r.is("GET", 3)) {
            session(r);
            ArrayNode out = arr();
            for (JsonNode venueId : org.path("venues")) {
                out.add(venue(venueId.asText()));
            }
            return json(200, out);
        }
        if ("accounts".equals(s2)) {
            if (r.is("POST", 3)) {
                return createMember(r);
            }
            if (r.is("POST", 5) && "users".equals(r.seg(3)) && "sessions".equals(r.seg(4))) {
                return authenticateMember(r);
            }
            if (r.is("POST", 5) && "connections".equals(r.seg(3)) && "sessions".equals(r.seg(4))) {
                return authenticateConnection(r);
            }
            if (r.is("POST", 5) && "users".equals(r.seg(3)) && "secret-reset-info".equals(r.seg(4))) {
                String username = body(r).path("username").asText("");
                if (accountByUsername(username) == null) {
                    throw fail(404, "NOT_FOUND", "No account uses " + username + ".");
                }
                passwordResets.add(username);
                return ok();
            }
        }
        if ("account".equals(s2) && r.is("POST", 5) && "beacon-event".equals(r.seg(4))) {
            requireAccount(r, r.seg(3));
            ObjectNode event = (ObjectNode) body(r);
            event.put("_accountId", r.seg(3));
            beaconEvents.add(event);
            return created(id("be"));
        }
        if ("devices".equals(s2)) {
            return deviceCalls(r, orgId, org);
        }
        if ("topics".equals(s2) && r.is("GET", 3)) {
            session(r);
            return json(200, org.path("topics"));
        }
        if ("twitter".equals(s2) && "timeline".equals(r.seg(3)) && r.is("GET", 4)) {
            return json(200, timeline(org, session(r), r));
        }
        if ("instagram".equals(s2) && r.is("GET", 6) && "users".equals(r.seg(3)) && "media".equals(r.seg(4))
                && "recent".equals(r.seg(5))) {
            session(r);
            return json(200, instagramTimeline(org, r));
        }
        if ("customers".equals(s2) && n >= 5) {
            return communicationCalls(r, orgId, org);
        }
        throw notFound(r);
    }

    // ---- events

    private ArrayNode events(JsonNode org, Req r) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        Date window = null;
        if (r.q("startsAfter") != null) {
            window = parseDate(r.q("startsAfter").replace(' ', '+'));
        } else if ("true".equals(r.q("featured"))) {
            window = now;
        }
        boolean running = "true".equals(r.q("includeRunning"));
        for (JsonNode event : org.path("events")) {
            if (r.q("groupId") != null && !hasGroup(event, r.q("groupId"))) {
                continue;
            }
            if (r.q("typeKey") != null && !r.q("typeKey").equals(key(event.path("type")))) {
                continue;
            }
            if ("true".equals(r.q("featured")) && !event.path("featured").asBoolean()) {
                continue;
            }
            if (window != null) {
                Date start = date(event, "startDateTime");
                boolean upcoming = !start.before(window);
                boolean isRunning = start.before(window) && date(event, "endDateTime").after(window);
                if (!upcoming && !(running && isRunning)) {
                    continue;
                }
            }
            list.add(event);
        }
        Collections.sort(list, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return date(a, "startDateTime").compareTo(date(b, "startDateTime"));
            }
        });
        int limit = intParam(r.q("limit"), Integer.MAX_VALUE);
        ArrayNode out = arr();
        for (JsonNode event : list) {
            if (out.size() >= limit) {
                break;
            }
            ObjectNode copy = event.deepCopy();
            if (!"true".equals(r.q("includeBroadcasts"))) {
                copy.remove("broadcasts");
            }
            out.add(copy);
        }
        return out;
    }

    private boolean hasGroup(JsonNode event, String groupId) {
        for (JsonNode group : event.path("eventGroups")) {
            if (groupId.equals(group.path("id").asText())) {
                return true;
            }
        }
        return false;
    }

    private JsonNode event(JsonNode org, String eventId) {
        for (JsonNode event : org.path("events")) {
            if (eventId.equals(event.path("id").asText())) {
                return event;
            }
        }
        throw notFound("event", eventId);
    }

    private JsonNode eventAnywhere(String eventId) {
        for (String orgId : orgIds()) {
            for (JsonNode event : org(orgId).path("events")) {
                if (eventId.equals(event.path("id").asText())) {
                    return event;
                }
            }
        }
        return null;
    }

    // ---- venues and reference data

    private JsonNode venue(String venueId) {
        for (JsonNode venue : data.path("venues")) {
            if (venueId.equals(venue.path("id").asText())) {
                return venue;
            }
        }
        throw notFound("venue", venueId);
    }

    private Resp venueCalls(Req r) throws IOException {
        JsonNode venue = venue(r.seg(1));
        if (r.path.size() == 2) {
            return json(200, venue);
        }
        String part = r.seg(2);
        if (r.path.size() == 3 && ("aliases".equals(part) || "addresses".equals(part) || "assets".equals(part))) {
            return json(200, venue.path(part).isArray() ? venue.path(part) : arr());
        }
        if (r.path.size() == 3 && "maps".equals(part)) {
            List<JsonNode> maps = new ArrayList<JsonNode>();
            for (JsonNode map : data.path("venueMaps").path(r.seg(1))) {
                if (r.q("categoryKey") == null || r.q("categoryKey").equals(key(map.path("category")))) {
                    maps.add(map);
                }
            }
            Collections.sort(maps, new Comparator<JsonNode>() {
                @Override
                public int compare(JsonNode a, JsonNode b) {
                    return a.path("displayOrder").asInt() - b.path("displayOrder").asInt();
                }
            });
            ArrayNode out = arr();
            for (JsonNode map : maps) {
                ObjectNode copy = map.deepCopy();
                if ("true".equals(r.q("lite"))) {
                    copy.remove("pointOfInterests");
                }
                out.add(copy);
            }
            return json(200, out);
        }
        throw notFound(r);
    }

    private ArrayNode referenceSet(String topology, String topography, String setKey) {
        ArrayNode exact = arr();
        ArrayNode byKey = arr();
        for (JsonNode group : data.path("reference")) {
            for (JsonNode set : group.path("sets")) {
                if (!setKey.equalsIgnoreCase(set.path("key").asText())) {
                    continue;
                }
                byKey.add(set);
                if (topology.equalsIgnoreCase(group.path("topology").asText())
                        && topography.equalsIgnoreCase(group.path("topography").asText())) {
                    exact.add(set);
                }
            }
        }
        if (exact.size() > 0) {
            return exact;
        }
        if (byKey.size() > 0) {
            return byKey;
        }
        throw notFound("reference set", topology + "/" + topography + "/" + setKey);
    }

    // ---- push

    private Resp registerDevice(Req r) throws IOException {
        ObjectNode caller = session(r);
        JsonNode device = body(r);
        String orgId = device.path("orgId").asText("");
        String regId = device.path("newDeviceRegistrationId").asText("");
        if (regId.length() == 0) {
            throw fail(400, "VALIDATION", "newDeviceRegistrationId is required.", "newDeviceRegistrationId", "MISSING_REQUIRED",
                    "newDeviceRegistrationId is required.");
        }
        JsonNode organization = organization(orgId);
        String applicationKey = device.path("applicationKey").asText("");
        if (!applicationKey.equalsIgnoreCase(organization.path("mnemonic").asText())) {
            throw fail(400, "VALIDATION", "Unknown application key " + applicationKey + ".", "applicationKey",
                    "INVALID_FIELD_FORMAT", "Unknown application key.");
        }
        String oldId = device.path("oldDeviceRegistrationId").asText("");
        Set<String> topics = new LinkedHashSet<String>();
        ObjectNode old = devices.get(orgId + "|" + oldId);
        if (oldId.length() > 0 && old != null && !oldId.equals(regId)) {
            devices.remove(orgId + "|" + oldId);
            Set<String> oldTopics = subscriptions.remove(orgId + "|" + oldId);
            if (oldTopics != null) {
                topics.addAll(oldTopics);
            }
        }
        ObjectNode stored = devices.get(orgId + "|" + regId);
        String deviceId = stored != null ? stored.path("id").asText() : old != null ? old.path("id").asText() : id("dev");
        stored = ((ObjectNode) device).deepCopy();
        stored.put("id", deviceId);
        if (caller != null) {
            stored.put("_accountId", caller.path("id").asText());
        }
        devices.put(orgId + "|" + regId, stored);
        Set<String> existing = subscriptions.get(orgId + "|" + regId);
        if (existing != null) {
            topics.addAll(existing);
        }
        subscriptions.put(orgId + "|" + regId, topics);
        return created(deviceId);
    }

    private Resp deviceCalls(Req r, String orgId, JsonNode org) throws IOException {
        session(r);
        String regId = r.seg(3);
        String deviceKey = orgId + "|" + regId;
        if (regId == null || !devices.containsKey(deviceKey)) {
            throw notFound("device", regId);
        }
        if (r.is("DELETE", 4)) {
            devices.remove(deviceKey);
            subscriptions.remove(deviceKey);
            return ok();
        }
        Set<String> subscribed = subscriptions.get(deviceKey);
        if (r.is("GET", 5) && "subscriptions".equals(r.seg(4))) {
            ArrayNode out = arr();
            for (JsonNode topic : org.path("topics")) {
                if (subscribed.contains(key(topic.path("name")))) {
                    out.add(topic);
                }
            }
            return json(200, out);
        }
        if (r.is("POST", 5) && "subscriptions".equals(r.seg(4))) {
            JsonNode wanted = body(r);
            if (!wanted.isArray()) {
                throw fail(400, "VALIDATION", "A list of subscriptions is expected.");
            }
            List<String> keys = new ArrayList<String>();
            for (JsonNode subscription : wanted) {
                JsonNode topic = topic(org, key(subscription.path("name")), subscription.path("topicKey").asText(""));
                if (topic == null) {
                    throw fail(400, "VALIDATION", "Unknown topic " + key(subscription.path("name")) + ".", "name",
                            "INVALID_FIELD_FORMAT", "Unknown topic.");
                }
                keys.add(key(topic.path("name")));
            }
            subscribed.addAll(keys);
            return ok();
        }
        if (r.is("DELETE", 6) && "subscriptions".equals(r.seg(4))) {
            if (topic(org, r.seg(5), "") == null) {
                throw notFound("topic", r.seg(5));
            }
            subscribed.remove(r.seg(5));
            return ok();
        }
        throw notFound(r);
    }

    private JsonNode topic(JsonNode org, String nameKey, String topicKey) {
        for (JsonNode topic : org.path("topics")) {
            if (nameKey.equals(key(topic.path("name"))) || (topicKey.length() > 0 && topicKey.equals(topic.path("topicKey").asText()))) {
                return topic;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Accounts

    private ObjectNode accountByUsername(String username) {
        String wanted = username == null ? "" : username.trim();
        for (ObjectNode account : accounts.values()) {
            for (JsonNode u : account.path("user").path("usernames")) {
                if (wanted.length() > 0 && wanted.equalsIgnoreCase(u.path("userName").asText())) {
                    return account;
                }
            }
        }
        return null;
    }

    /** The account as sent: without the secret, with the session token when given. */
    private ObjectNode accountOut(ObjectNode account, String sessionToken) {
        ObjectNode out = account.deepCopy();
        if (out.path("user").isObject()) {
            ((ObjectNode) out.get("user")).remove("secret");
        }
        for (JsonNode connection : out.path("connections")) {
            ((ObjectNode) connection).remove("_identity");
        }
        if (sessionToken != null) {
            out.put("sessionToken", sessionToken);
        } else {
            out.remove("sessionToken");
        }
        return out;
    }

    private ObjectNode newAccount() {
        ObjectNode account = obj();
        account.put("id", id("acct"));
        account.put("givenName", "");
        account.put("surname", "");
        account.put("optedIn", false);
        account.put("registrationDateTime", format(now));
        account.set("status", referenceTerm("UNVERIFIED"));
        account.set("addresses", arr());
        account.set("phones", arr());
        account.set("emails", arr());
        account.set("connections", arr());
        account.set("assets", arr());
        account.set("optIn", arr());
        account.set("preferences", arr());
        return account;
    }

    private Resp createMember(Req r) throws IOException {
        organization(r.seg(1));
        JsonNode in = body(r);
        String email = "";
        for (JsonNode u : in.path("user").path("usernames")) {
            if (email.length() == 0 || "EMAIL".equals(key(u.path("type")))) {
                email = u.path("userName").asText("").trim();
            }
        }
        String secret = in.path("user").path("secret").asText("");
        if (email.length() == 0) {
            throw fail(400, "VALIDATION", "An email address is required.", "username", "MISSING_REQUIRED", "Enter your email address.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw fail(400, "VALIDATION", "The email address is not valid.", "username", "INVALID_FIELD_FORMAT", "Enter a valid email address.");
        }
        if (secret.length() == 0) {
            throw fail(400, "VALIDATION", "A password is required.", "secret", "MISSING_REQUIRED", "Enter a password.");
        }
        if (accountByUsername(email) != null) {
            throw fail(409, "CONSTRAINT_VIOLATION", "The email address is taken.", "username", "USERNAME_CONFLICT",
                    "An account already exists for " + email + ".");
        }
        ObjectNode account = newAccount();
        // Only an account created with a username and a secret has a user.
        account.set("user", obj().set("usernames", arr()));
        account.put("givenName", in.path("givenName").asText(""));
        account.put("surname", in.path("surname").asText(""));
        account.put("optedIn", in.path("optedIn").asBoolean(false));
        ArrayNode addresses = arr();
        for (JsonNode address : in.path("addresses")) {
            ObjectNode a = address.deepCopy();
            a.put("id", id("ad"));
            if (!a.has("type")) {
                a.set("type", referenceTerm("HOME"));
            }
            // The first address is the preferred one while the account has no other.
            if (addresses.size() == 0) {
                a.put("preferred", true);
            }
            addresses.add(a);
        }
        account.set("addresses", addresses);
        ObjectNode e = obj();
        e.put("id", id("em"));
        e.put("email", email);
        e.put("preferred", true);
        e.set("status", referenceTerm("UNVERIFIED"));
        e.set("type", referenceTerm("PERSONAL"));
        ((ArrayNode) account.get("emails")).add(e);
        ObjectNode username = obj();
        username.put("userName", email);
        username.put("primary", true);
        username.set("type", referenceTerm("EMAIL"));
        ((ArrayNode) account.get("user").get("usernames")).add(username);
        ((ObjectNode) account.get("user")).put("secret", secret);
        accounts.put(account.path("id").asText(), account);
        ObjectNode out = obj();
        out.put("id", account.path("id").asText());
        out.put("sessionToken", newSession(account));
        return json(201, out);
    }

    private Resp authenticateMember(Req r) throws IOException {
        organization(r.seg(1));
        JsonNode in = body(r);
        ObjectNode account = accountByUsername(in.path("username").asText(""));
        if (account == null || !account.path("user").path("secret").asText().equals(in.path("secret").asText(null))) {
            throw fail(401, "AUTHORIZATION", "The email or password is not right.", "username", "WRONG_USERNAME_PASSWORD",
                    "The email or password is not right.");
        }
        return json(200, accountOut(account, newSession(account)));
    }

    /** The social identity of a connection request: [provider, identity, display name]. */
    private String[] socialIdentity(JsonNode in) {
        String provider = key(in.path("tokenProvider"));
        String token = in.path("token").asText("");
        if ("TWITTER".equals(provider)) {
            String[] issued = accessTokens.get(token);
            if (issued == null || !issued[0].equals(in.path("secret").asText(""))) {
                throw fail(409, "INVALID_TWITTER_TOKEN", "The Twitter token is not valid.", "token", "VALIDATION",
                        "The Twitter sign-in did not work. Try again.");
            }
            return new String[] {provider, "twitter:" + issued[1], issued[2]};
        }
        if ("FACEBOOK".equals(provider)) {
            if (token.length() == 0) {
                throw fail(409, "INVALID_FACEBOOK_TOKEN", "The Facebook token is not valid.", "token", "VALIDATION",
                        "The Facebook sign-in did not work. Try again.");
            }
            return new String[] {provider, "facebook:" + token, "Facebook fan"};
        }
        throw fail(400, "VALIDATION", "Unknown token provider " + provider + ".", "tokenProvider", "INVALID_FIELD_FORMAT",
                "Unknown token provider.");
    }

    private ObjectNode connection(String[] identity) {
        ObjectNode c = obj();
        c.put("id", id("conn"));
        c.set("tokenProvider", referenceTerm(identity[0]));
        c.set("status", referenceTerm("ACTIVE"));
        c.put("sourceUserName", identity[2]);
        c.put("_identity", identity[1]);
        return c;
    }

    private ObjectNode accountByIdentity(String identity) {
        for (ObjectNode account : accounts.values()) {
            for (JsonNode c : account.path("connections")) {
                if (identity.equals(c.path("_identity").asText())) {
                    return account;
                }
            }
        }
        return null;
    }

    private Resp authenticateConnection(Req r) throws IOException {
        organization(r.seg(1));
        String[] identity = socialIdentity(body(r));
        ObjectNode account = accountByIdentity(identity[1]);
        int status = 200;
        if (account == null) {
            account = newAccount();
            account.put("givenName", identity[2]);
            ((ArrayNode) account.get("connections")).add(connection(identity));
            accounts.put(account.path("id").asText(), account);
            status = 201;
        }
        return json(status, accountOut(account, newSession(account)));
    }

    private Resp accountCalls(Req r) throws IOException {
        // r.path = organizations, accounts, ...
        if (r.is("DELETE", 4) && "users".equals(r.seg(2)) && "session".equals(r.seg(3))) {
            String token = r.header("X-Auth-Token");
            if (token != null) {
                sessions.remove(token);
            }
            return ok();
        }
        String accountId = r.seg(2);
        if (accountId == null) {
            throw notFound(r);
        }
        ObjectNode account = requireAccount(r, accountId);
        String part = r.seg(3);
        String sub = r.seg(4);
        int n = r.path.size();
        if ("profile".equals(part) && r.is("GET", 4)) {
            return json(200, accountOut(account, r.header("X-Auth-Token")));
        }
        if (r.is("PUT", 3)) {
            updateAccount(account, body(r));
            return ok();
        }
        if ("user".equals(part) && "secret".equals(sub) && r.is("PUT", 5)) {
            JsonNode in = body(r);
            if (!account.path("user").path("secret").asText().equals(in.path("currentSecret").asText(null))) {
                throw fail(401, "AUTHORIZATION", "The current password is not right.", "currentSecret", "WRONG_USERNAME_PASSWORD",
                        "The current password is not right.");
            }
            if (in.path("newSecret").asText("").length() == 0) {
                throw fail(400, "VALIDATION", "A new password is required.", "newSecret", "MISSING_REQUIRED", "Enter a new password.");
            }
            ((ObjectNode) account.get("user")).put("secret", in.path("newSecret").asText());
            return ok();
        }
        if ("user".equals(part) && "username".equals(sub) && r.is("POST", 5)) {
            return changeUsername(account, body(r));
        }
        if ("connections".equals(part)) {
            if (r.is("POST", 4)) {
                String[] identity = socialIdentity(body(r));
                ObjectNode holder = accountByIdentity(identity[1]);
                if (holder != null && holder != account) {
                    throw fail(409, "EXISTING_SOCIAL_CONNECTION", "That account is already connected to another fan.", "token",
                            "USERNAME_CONFLICT", "That " + pretty(identity[0]) + " account is already connected to another fan.");
                }
                if (holder == null) {
                    ((ArrayNode) account.get("connections")).add(connection(identity));
                }
                return ok();
            }
            if (r.is("DELETE", 5)) {
                removeById(account, "connections", sub);
                return ok();
            }
        }
        if ("email-addresses".equals(part)) {
            if (r.is("POST", 4)) {
                ObjectNode email = (ObjectNode) body(r);
                String address = email.path("email").asText("");
                if (address.length() == 0) {
                    throw fail(400, "VALIDATION", "An email address is required.", "email", "MISSING_REQUIRED", "Enter an email address.");
                }
                ObjectNode same = null;
                for (JsonNode e : account.path("emails")) {
                    if (address.equalsIgnoreCase(e.path("email").asText())) {
                        same = (ObjectNode) e;
                    }
                }
                prefer(account.path("emails"), email);
                if (same != null) {
                    same.put("preferred", email.path("preferred").asBoolean() || same.path("preferred").asBoolean());
                    return created(same.path("id").asText());
                }
                email.put("id", id("em"));
                email.set("status", referenceTerm("UNVERIFIED"));
                if (!email.has("type")) {
                    email.set("type", referenceTerm("PERSONAL"));
                }
                ((ArrayNode) account.get("emails")).add(email);
                return created(email.path("id").asText());
            }
            if (r.is("DELETE", 5)) {
                removeById(account, "emails", sub);
                return ok();
            }
        }
        if ("phones".equals(part) || "addresses".equals(part)) {
            return listCalls(r, account, part, "phones".equals(part) ? "ph" : "ad");
        }
        if ("verification-email".equals(part) && r.is("GET", 4)) {
            verificationEmails.add(accountId);
            return ok();
        }
        if ("preference".equals(part)) {
            if (r.is("POST", 4)) {
                JsonNode in = body(r);
                ArrayNode preferences = (ArrayNode) account.get("preferences");
                for (JsonNode p : in.isArray() ? in : arr().add(in)) {
                    ObjectNode preference = p.deepCopy();
                    preference.put("id", id("pref"));
                    if ("DEFAULT_TEAM".equals(key(preference.path("name")))) {
                        for (int i = preferences.size() - 1; i >= 0; i--) {
                            if ("DEFAULT_TEAM".equals(key(preferences.get(i).path("name")))) {
                                preferences.remove(i);
                            }
                        }
                    }
                    preferences.add(preference);
                }
                return ok();
            }
            if (r.is("PUT", 5)) {
                ObjectNode preference = findById(account, "preferences", sub);
                preference.setAll((ObjectNode) body(r));
                preference.put("id", sub);
                return ok();
            }
            if (r.is("DELETE", 4)) {
                for (String prefId : r.qs("id")) {
                    removeById(account, "preferences", prefId);
                }
                return ok();
            }
        }
        throw notFound(r);
    }

    private void updateAccount(ObjectNode account, JsonNode in) {
        for (String field : new String[] {"givenName", "middleName", "surname", "dateOfBirth"}) {
            account.put(field, in.path(field).asText(""));
        }
        account.put("optedIn", in.path("optedIn").asBoolean(false));
        if (in.has("gender")) {
            account.set("gender", in.get("gender"));
        } else {
            account.remove("gender");
        }
        account.set("optIn", in.path("optIn").isArray() ? in.get("optIn") : arr());
        for (String list : new String[] {"addresses", "phones"}) {
            ArrayNode items = arr();
            for (JsonNode item : in.path(list)) {
                ObjectNode copy = item.deepCopy();
                if (copy.path("id").asText("").length() == 0) {
                    copy.put("id", id("addresses".equals(list) ? "ad" : "ph"));
                }
                items.add(copy);
            }
            account.set(list, items);
        }
    }

    private Resp changeUsername(ObjectNode account, JsonNode in) throws IOException {
        String name = in.path("userName").asText("").trim();
        if (name.length() == 0) {
            throw fail(400, "VALIDATION", "A username is required.", "userName", "MISSING_REQUIRED", "Enter your email address.");
        }
        ObjectNode holder = accountByUsername(name);
        if (holder != null && holder != account) {
            throw fail(409, "CONSTRAINT_VIOLATION", "The email address is taken.", "userName", "USERNAME_CONFLICT",
                    "An account already exists for " + name + ".");
        }
        ArrayNode usernames = (ArrayNode) account.get("user").get("usernames");
        for (int i = usernames.size() - 1; i >= 0; i--) {
            if ("EMAIL".equals(key(usernames.get(i).path("type")))) {
                usernames.remove(i);
            }
        }
        ObjectNode username = obj();
        username.put("userName", name);
        username.put("primary", true);
        username.set("type", referenceTerm("EMAIL"));
        usernames.add(username);
        boolean found = false;
        for (JsonNode e : account.path("emails")) {
            boolean same = name.equalsIgnoreCase(e.path("email").asText());
            ((ObjectNode) e).put("preferred", same);
            found |= same;
        }
        if (!found) {
            ObjectNode e = obj();
            e.put("id", id("em"));
            e.put("email", name);
            e.put("preferred", true);
            e.set("status", referenceTerm("UNVERIFIED"));
            e.set("type", referenceTerm("PERSONAL"));
            ((ArrayNode) account.get("emails")).add(e);
            account.set("status", referenceTerm("UNVERIFIED"));
        }
        return ok();
    }

    private Resp listCalls(Req r, ObjectNode account, String list, String prefix) throws IOException {
        if (r.is("POST", 4)) {
            ObjectNode item = (ObjectNode) body(r);
            item.put("id", id(prefix));
            prefer(account.path(list), item);
            ((ArrayNode) account.get(list)).add(item);
            return created(item.path("id").asText());
        }
        if (r.is("PUT", 5)) {
            ObjectNode item = findById(account, list, r.seg(4));
            item.removeAll();
            item.setAll((ObjectNode) body(r));
            item.put("id", r.seg(4));
            return ok();
        }
        if (r.is("DELETE", 5)) {
            removeById(account, list, r.seg(4));
            return ok();
        }
        throw notFound(r);
    }

    /**
     * The first item of a list is its preferred one while the list has no other; an item
     * posted as preferred takes that from the rest.
     */
    private static void prefer(JsonNode list, ObjectNode item) {
        if (list.size() == 0) {
            item.put("preferred", true);
        }
        if (item.path("preferred").asBoolean()) {
            for (JsonNode other : list) {
                ((ObjectNode) other).put("preferred", false);
            }
        }
    }

    private ObjectNode findById(ObjectNode account, String list, String itemId) {
        for (JsonNode item : account.path(list)) {
            if (item.path("id").asText().equals(itemId)) {
                return (ObjectNode) item;
            }
        }
        throw notFound(list, itemId);
    }

    private void removeById(ObjectNode account, String list, String itemId) {
        ArrayNode items = (ArrayNode) account.get(list);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).path("id").asText().equals(itemId)) {
                items.remove(i);
                return;
            }
        }
        throw notFound(list, itemId);
    }

    private Resp customerAssets(Req r) throws IOException {
        if (r.is("DELETE", 3) && "assets".equals(r.seg(1))) {
            ObjectNode account = requireSession(r);
            removeById(account, "assets", r.seg(2));
            return ok();
        }
        if (r.path.size() >= 3 && "assets".equals(r.seg(2))) {
            ObjectNode account = requireAccount(r, r.seg(1));
            ArrayNode assets = (ArrayNode) account.get("assets");
            if (r.is("POST", 3)) {
                ObjectNode asset = (ObjectNode) body(r);
                for (int i = assets.size() - 1; i >= 0; i--) {
                    if (key(assets.get(i).path("type")).equals(key(asset.path("type")))) {
                        assets.remove(i);
                    }
                }
                asset.put("id", id("cas"));
                assets.add(asset);
                return created(asset.path("id").asText());
            }
            if (r.is("PUT", 4)) {
                ObjectNode asset = findById(account, "assets", r.seg(3));
                asset.removeAll();
                asset.setAll((ObjectNode) body(r));
                asset.put("id", r.seg(3));
                return ok();
            }
        }
        throw notFound(r);
    }

    // ------------------------------------------------------------------------------------------
    // Communications

    /** The account's own copies of the organization's communications of one kind. */
    private Map<String, ObjectNode> comms(String orgId, JsonNode org, String accountId, String kind) {
        String mapKey = orgId + "|" + accountId + "|" + kind;
        Map<String, ObjectNode> items = communications.get(mapKey);
        if (items == null) {
            items = new LinkedHashMap<String, ObjectNode>();
            for (JsonNode template : org.path("communications").path(kind)) {
                ObjectNode copy = template.deepCopy();
                if ("commentRequests".equals(kind)) {
                    copy.put("customerId", accountId);
                }
                items.put(copy.path("id").asText(), copy);
            }
            communications.put(mapKey, items);
        }
        return items;
    }

    private Resp communicationCalls(Req r, String orgId, JsonNode org) throws IOException {
        String customerId = r.seg(3);
        ObjectNode account = requireAccount(r, customerId);
        String part = r.seg(4);
        String itemId = r.seg(5);
        JsonNode limits = org.path("limits");
        if ("ticket-requests".equals(part) && r.is("POST", 5)) {
            ObjectNode in = (ObjectNode) body(r);
            String eventId = in.path("eventId").asText("");
            // A season request names no game; a single-game request must name one of the org's games.
            if (eventId.length() > 0 || "SINGLE".equals(key(in.path("type")))) {
                event(org, eventId);
            }
            int quantity = in.path("quantity").asInt(0);
            if (quantity < 1) {
                throw fail(400, "VALIDATION", "Ask for at least one ticket.", "quantity", "INVALID_FIELD_FORMAT", "Ask for at least one ticket.");
            }
            int max = limits.path("maxTicketQuantity").asInt(Integer.MAX_VALUE);
            if (quantity > max) {
                throw fail(403, "FORBIDDEN", "At most " + max + " tickets per request.", "quantity", "LIMIT_REACHED",
                        "At most " + max + " tickets per request.");
            }
            int count = 0;
            for (ObjectNode t : ticketRequests) {
                if (customerId.equals(t.path("_accountId").asText()) && eventId.equals(t.path("eventId").asText())) {
                    count++;
                }
            }
            if (eventId.length() > 0 && count >= limits.path("ticketRequestsPerEvent").asInt(Integer.MAX_VALUE)) {
                throw fail(403, "FORBIDDEN", "The ticket request limit for this event is reached.", "eventId", "LIMIT_REACHED",
                        "You already asked for tickets to this event.");
            }
            in.put("id", id("tr"));
            in.set("status", referenceTerm("SUBMITTED"));
            in.put("createDate", format(now));
            in.put("_accountId", customerId);
            ticketRequests.add(in);
            return created(in.path("id").asText());
        }
        if ("comments".equals(part) && r.is("POST", 5)) {
            return sendComment(r, orgId, org, customerId);
        }
        if ("orders".equals(part) && r.is("POST", 5)) {
            return createOrder(r, orgId, org, customerId);
        }
        String kind = "messages".equals(part) ? "messages" : "comment-requests".equals(part) ? "commentRequests"
                : "offers".equals(part) ? "offers" : null;
        if (kind == null) {
            throw notFound(r);
        }
        Map<String, ObjectNode> items = comms(orgId, org, customerId, kind);
        if (r.is("GET", 5)) {
            int limit = intParam(r.q("limit"), Integer.MAX_VALUE);
            ArrayNode out = arr();
            for (ObjectNode item : items.values()) {
                if (out.size() < limit) {
                    out.add(item);
                }
            }
            return json(200, out);
        }
        ObjectNode item = itemId == null ? null : items.get(itemId);
        if (item == null) {
            throw notFound(part, itemId);
        }
        if (r.is("GET", 6)) {
            return json(200, item);
        }
        if (r.is("PUT", 6)) {
            JsonNode in = body(r);
            if (key(in.path("status")).length() > 0) {
                item.set("status", referenceTerm(key(in.path("status"))));
            }
            if ("offers".equals(kind) && key(in.path("offerStatus")).length() > 0) {
                String offerStatus = key(in.path("offerStatus"));
                String was = key(item.path("offerStatus"));
                if ("REDEEMED".equals(offerStatus) && !"REDEEMED".equals(was)) {
                    String redemptionKey = customerId + "|" + itemId;
                    int used = redemptions.containsKey(redemptionKey) ? redemptions.get(redemptionKey) : 0;
                    int limit = item.path("customerRedemptionLimit").asInt(0);
                    if (limit > 0 && used >= limit) {
                        throw fail(403, "FORBIDDEN", "The redemption limit is reached.", "offerStatus", "LIMIT_REACHED",
                                "You have used this offer " + limit + (limit == 1 ? " time" : " times") + " already.");
                    }
                    if (!"ORDERED".equals(was)) {
                        throw fail(400, "VALIDATION", "Get the offer before using it.", "offerStatus", "VALIDATION",
                                "Get the offer before using it.");
                    }
                    redemptions.put(redemptionKey, used + 1);
                }
                item.set("offerStatus", referenceTerm(offerStatus));
            }
            return ok();
        }
        throw notFound(r);
    }

    private Resp sendComment(Req r, String orgId, JsonNode org, String customerId) throws IOException {
        ObjectNode in = (ObjectNode) body(r);
        JsonNode limits = org.path("limits");
        if (in.path("message").asText("").trim().length() == 0) {
            throw fail(400, "VALIDATION", "A message is required.", "message", "MISSING_REQUIRED", "Write a comment.");
        }
        String requestId = in.path("commentRequestId").asText("");
        String eventId = in.path("eventId").asText("");
        ObjectNode request = null;
        if (requestId.length() > 0) {
            request = comms(orgId, org, customerId, "commentRequests").get(requestId);
            if (request == null) {
                throw notFound("comment request", requestId);
            }
            if (countComments(customerId, "commentRequestId", requestId) >= limits.path("commentsPerRequest").asInt(Integer.MAX_VALUE)) {
                throw fail(403, "FORBIDDEN", "This request was already answered.", "commentRequestId", "LIMIT_REACHED",
                        "You already answered this request.");
            }
        }
        if (eventId.length() > 0) {
            event(org, eventId);
            if (countComments(customerId, "eventId", eventId) >= limits.path("commentsPerEvent").asInt(Integer.MAX_VALUE)) {
                throw fail(403, "FORBIDDEN", "The comment limit for this event is reached.", "eventId", "LIMIT_REACHED",
                        "You have sent the most comments allowed for this event.");
            }
        }
        in.put("id", id("cm"));
        in.put("_accountId", customerId);
        in.put("_createDate", format(now));
        comments.add(in);
        if (request != null) {
            request.set("status", referenceTerm("SUBMITTED"));
        }
        return created(in.path("id").asText());
    }

    private int countComments(String accountId, String field, String value) {
        int count = 0;
        for (ObjectNode c : comments) {
            if (accountId.equals(c.path("_accountId").asText()) && value.equals(c.path(field).asText())) {
                count++;
            }
        }
        return count;
    }

    private Resp createOrder(Req r, String orgId, JsonNode org, String customerId) throws IOException {
        ObjectNode in = (ObjectNode) body(r);
        Map<String, ObjectNode> offers = comms(orgId, org, customerId, "offers");
        if (!in.path("items").isArray() || in.path("items").size() == 0) {
            throw fail(400, "VALIDATION", "An order needs an item.", "items", "MISSING_REQUIRED", "An order needs an item.");
        }
        List<ObjectNode> ordered = new ArrayList<ObjectNode>();
        for (JsonNode item : in.path("items")) {
            String offerId = item.path("offerId").asText(item.path("itemId").asText(""));
            ObjectNode offer = offers.get(offerId);
            if (offer == null) {
                throw notFound("offer", offerId);
            }
            if (offer.has("endDate") && date(offer, "endDate").before(now)) {
                throw fail(400, "VALIDATION", "The offer has expired.", "offerId", "VALIDATION", "This offer has expired.");
            }
            int limit = offer.path("customerRedemptionLimit").asInt(0);
            Integer used = redemptions.get(customerId + "|" + offerId);
            if (limit > 0 && used != null && used >= limit) {
                throw fail(403, "FORBIDDEN", "The redemption limit is reached.", "offerId", "LIMIT_REACHED",
                        "You have used this offer " + limit + (limit == 1 ? " time" : " times") + " already.");
            }
            ordered.add(offer);
        }
        for (ObjectNode offer : ordered) {
            offer.set("offerStatus", referenceTerm("ORDERED"));
            ObjectNode code = obj();
            code.put("value", offer.path("_code").asText("OFFER") + "-" + (1000 + nextId++));
            offer.set("code", code);
        }
        in.put("id", id("ord"));
        in.set("status", referenceTerm("COMPLETE"));
        in.put("createDate", format(now));
        orders.add(in);
        return created(in.path("id").asText());
    }

    // ------------------------------------------------------------------------------------------
    // Twitter and Instagram through the core service

    private ObjectNode tweetOut(JsonNode tweet, String accountId) {
        ObjectNode out = tweet.deepCopy();
        String tweetId = out.path("id_str").asText();
        Integer fav = favoriteDelta.get(tweetId);
        Integer rt = retweetDelta.get(tweetId);
        out.put("favorite_count", out.path("favorite_count").asInt(0) + (fav == null ? 0 : fav));
        out.put("retweet_count", out.path("retweet_count").asInt(0) + (rt == null ? 0 : rt));
        out.put("favorited", accountId != null && set(favorites, accountId).contains(tweetId));
        out.put("retweeted", accountId != null && set(retweets, accountId).contains(tweetId));
        if (out.has("retweeted_status")) {
            out.set("retweeted_status", tweetOut(out.get("retweeted_status"), accountId));
        }
        return out;
    }

    private ArrayNode timeline(JsonNode org, ObjectNode caller, Req r) {
        List<JsonNode> tweets = new ArrayList<JsonNode>();
        for (JsonNode tweet : org.path("twitter")) {
            tweets.add(tweet);
        }
        Collections.sort(tweets, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return Long.compare(b.path("id_str").asLong(), a.path("id_str").asLong());
            }
        });
        long since = r.q("since_id") == null ? Long.MIN_VALUE : Long.parseLong(r.q("since_id"));
        long max = r.q("max_id") == null ? Long.MAX_VALUE : Long.parseLong(r.q("max_id"));
        int count = intParam(r.q("count"), 20);
        ArrayNode out = arr();
        for (JsonNode tweet : tweets) {
            long tweetId = tweet.path("id_str").asLong();
            if (tweetId > since && tweetId <= max && out.size() < count) {
                out.add(tweetOut(tweet, caller == null ? null : caller.path("id").asText()));
            }
        }
        return out;
    }

    private JsonNode tweet(String tweetId) {
        for (String orgId : orgIds()) {
            for (JsonNode tweet : org(orgId).path("twitter")) {
                if (tweetId.equals(tweet.path("id_str").asText())) {
                    return tweet;
                }
                if (tweetId.equals(tweet.path("retweeted_status").path("id_str").asText())) {
                    return tweet.get("retweeted_status");
                }
            }
        }
        for (ObjectNode tweet : postedTweets) {
            if (tweetId.equals(tweet.path("id_str").asText())) {
                return tweet;
            }
        }
        throw notFound("tweet", tweetId);
    }

    private JsonNode twitterConnection(ObjectNode account) {
        for (JsonNode c : account.path("connections")) {
            if ("TWITTER".equals(key(c.path("tokenProvider")))) {
                return c;
            }
        }
        throw fail(403, "FORBIDDEN", "Connect a Twitter account first.");
    }

    private Resp twitterCalls(Req r) throws IOException {
        ObjectNode account = requireSession(r);
        String accountId = account.path("id").asText();
        if (r.is("POST", 3) && "status".equals(r.seg(1)) && "update".equals(r.seg(2))) {
            JsonNode connection = twitterConnection(account);
            String text = r.q("text");
            if (text == null || text.trim().length() == 0) {
                throw fail(400, "VALIDATION", "The tweet has no text.", "text", "MISSING_REQUIRED", "Write something.");
            }
            if (text.length() > 280) {
                throw fail(400, "VALIDATION", "The tweet is too long.", "text", "INVALID_FIELD_FORMAT", "The tweet is too long.");
            }
            if (r.q("in_reply_to_status_id") != null) {
                tweet(r.q("in_reply_to_status_id"));
            }
            ObjectNode tweet = obj();
            tweet.put("id_str", String.valueOf(5000 + nextId++));
            tweet.put("created_at", new SimpleDateFormat(TWITTER_DATE_FORMAT, Locale.US).format(new Date()));
            tweet.put("text", text);
            tweet.put("favorite_count", 0);
            tweet.put("retweet_count", 0);
            if (r.q("in_reply_to_status_id") != null) {
                tweet.put("in_reply_to_status_id_str", r.q("in_reply_to_status_id"));
            }
            ObjectNode user = obj();
            user.put("name", connection.path("sourceUserName").asText());
            user.put("screen_name", connection.path("sourceUserName").asText());
            tweet.set("user", user);
            postedTweets.add(tweet);
            return json(200, tweet);
        }
        if (r.is("POST", 4) && "status".equals(r.seg(1)) && "retweet".equals(r.seg(2))) {
            twitterConnection(account);
            String tweetId = tweet(r.seg(3)).path("id_str").asText();
            if (!set(retweets, accountId).add(tweetId)) {
                throw fail(403, "FORBIDDEN", "You already retweeted this tweet.");
            }
            retweetDelta.put(tweetId, (retweetDelta.containsKey(tweetId) ? retweetDelta.get(tweetId) : 0) + 1);
            return json(200, tweetOut(tweet(tweetId), accountId));
        }
        if (r.is("POST", 3) && "favorites".equals(r.seg(1)) && ("create".equals(r.seg(2)) || "destroy".equals(r.seg(2)))) {
            twitterConnection(account);
            String tweetId = tweet(r.q("id") == null ? "" : r.q("id")).path("id_str").asText();
            boolean changed = "create".equals(r.seg(2)) ? set(favorites, accountId).add(tweetId) : set(favorites, accountId).remove(tweetId);
            if (!changed) {
                throw fail(403, "FORBIDDEN", "create".equals(r.seg(2)) ? "You already liked this tweet." : "You have not liked this tweet.");
            }
            int delta = "create".equals(r.seg(2)) ? 1 : -1;
            favoriteDelta.put(tweetId, (favoriteDelta.containsKey(tweetId) ? favoriteDelta.get(tweetId) : 0) + delta);
            return json(200, tweetOut(tweet(tweetId), accountId));
        }
        throw notFound(r);
    }

    private Set<String> set(Map<String, Set<String>> sets, String name) {
        Set<String> s = sets.get(name);
        if (s == null) {
            s = new HashSet<String>();
            sets.put(name, s);
        }
        return s;
    }

    private ObjectNode instagramTimeline(JsonNode org, Req r) {
        List<JsonNode> media = new ArrayList<JsonNode>();
        for (JsonNode m : org.path("instagram").path("media")) {
            media.add(m);
        }
        int from = 0;
        int to = media.size();
        for (int i = 0; i < media.size(); i++) {
            String mediaId = media.get(i).path("id").asText();
            if (mediaId.equals(r.q("max_id"))) {
                from = i + 1;
            }
            if (mediaId.equals(r.q("min_id"))) {
                to = i;
            }
        }
        long maxTimestamp = r.q("max_timestamp") == null ? Long.MAX_VALUE : Long.parseLong(r.q("max_timestamp"));
        long minTimestamp = r.q("minTimestamp") == null ? Long.MIN_VALUE : Long.parseLong(r.q("minTimestamp"));
        int count = intParam(r.q("count"), 20);
        ArrayNode out = arr();
        boolean more = false;
        for (int i = from; i < to; i++) {
            long created = media.get(i).path("created_time").asLong();
            if (created > maxTimestamp || created < minTimestamp) {
                continue;
            }
            if (out.size() == count) {
                more = true;
                break;
            }
            out.add(media.get(i));
        }
        ObjectNode timeline = obj();
        timeline.set("data", out);
        ObjectNode pagination = obj();
        if (more) {
            String last = out.get(out.size() - 1).path("id").asText();
            pagination.put("next_max_id", last);
            pagination.put("next_url", base + r.exchange.getRequestURI().getRawPath() + "?count=" + count + "&max_id=" + encode(last));
        }
        timeline.set("pagination", pagination);
        return timeline;
    }

    private Resp instagramComments(String mediaId) throws IOException {
        for (String orgId : orgIds()) {
            JsonNode instagram = org(orgId).path("instagram");
            for (JsonNode m : instagram.path("media")) {
                if (mediaId.equals(m.path("id").asText())) {
                    JsonNode list = instagram.path("comments").path(mediaId);
                    ObjectNode out = obj();
                    out.put("count", list.size());
                    out.set("data", list.isArray() ? list : arr());
                    return json(200, out);
                }
            }
        }
        throw notFound("Instagram media", mediaId);
    }

    // ------------------------------------------------------------------------------------------
    // Content API

    private JsonNode content() {
        return data.path("content");
    }

    private Resp content(Req r) throws IOException {
        String s0 = r.seg(0);
        int n = r.path.size();
        if ("brand".equals(s0) && n == 4 && "content".equals(r.seg(2)) && "GET".equals(r.method)) {
            return media(r, r.seg(1), r.seg(3));
        }
        if ("asset".equals(s0)) {
            return assetCalls(r);
        }
        if ("external-asset".equals(s0) && r.is("GET", 1)) {
            String url = r.q("url");
            if (url == null) {
                throw fail(400, "VALIDATION", "url is required.", "url", "MISSING_REQUIRED", "url is required.");
            }
            return externalImage(url, r);
        }
        if ("event".equals(s0) && "GET".equals(r.method) && n >= 2) {
            JsonNode statEvent = statEventData(r.seg(1));
            if (n == 2) {
                return json(200, statEvent(statEvent));
            }
            if (n == 3 && "gamestats".equals(r.seg(2))) {
                return json(200, gameStats(statEvent));
            }
            if (n == 3 && "gamecast".equals(r.seg(2))) {
                ObjectNode out = obj();
                out.put("id", "gc-" + r.seg(1));
                out.put("eventId", r.seg(1));
                out.set("gameCastEntries", game(r.seg(1)).path("gameCast").isArray() ? game(r.seg(1)).path("gameCast") : arr());
                return json(200, out);
            }
            if (n == 3 && "playbyplay".equals(r.seg(2))) {
                ObjectNode out = obj();
                out.put("id", "pbp-" + r.seg(1));
                out.put("eventId", r.seg(1));
                out.set("entries", game(r.seg(1)).path("playByPlay").isArray() ? game(r.seg(1)).path("playByPlay") : arr());
                return json(200, out);
            }
            if (n == 3 && "pregamestats".equals(r.seg(2))) {
                return json(200, pregame(statEvent));
            }
        }
        if ("events".equals(s0) && r.is("GET", 1)) {
            ArrayNode out = arr();
            for (String eventId : r.qs("eventId")) {
                out.add(statEvent(statEventData(eventId)));
            }
            return json(200, out);
        }
        if ("team".equals(s0) && "GET".equals(r.method) && n >= 2) {
            JsonNode team = team(r.seg(1));
            if (n == 2) {
                return json(200, "full".equals(r.q("full")) ? teamFull(team) : team);
            }
            if (n == 3 && ("statssummary".equals(r.seg(2)) || "stats".equals(r.seg(2)))) {
                List<String> games = r.q("eventId") != null ? oneGame(r.q("eventId")) : seasonGames();
                return json(200, "stats".equals(r.seg(2)) ? teamStats(team, games, r.q("eventId"))
                        : teamSummary(team, games, r.q("eventId")));
            }
            if (n == 4 && "players".equals(r.seg(2)) && "statssummary".equals(r.seg(3))) {
                ArrayNode out = arr();
                List<String> games = r.q("eventId") != null ? oneGame(r.q("eventId")) : seasonGames();
                for (JsonNode player : players(team.path("id").asText())) {
                    if (r.q("eventId") == null || row(r.q("eventId"), player.path("id").asText()) != null) {
                        out.add(playerSummary(player, games, r.q("eventId")));
                    }
                }
                return json(200, out);
            }
        }
        if ("teams".equals(s0) && r.is("GET", 1)) {
            ArrayNode out = arr();
            for (JsonNode team : content().path("teams")) {
                if (matches(r.q("venueId"), team.path("_venueId")) && matches(r.q("leagueId"), team.path("leagueId"))
                        && matches(r.q("conferenceId"), team.path("conferenceId")) && matches(r.q("divisionId"), team.path("divisionId"))) {
                    out.add(team);
                }
            }
            return json(200, out);
        }
        if ("player".equals(s0) && r.path.size() == 3 && "GET".equals(r.method)) {
            JsonNode player = player(r.seg(1));
            List<String> games = r.q("eventId") != null ? oneGame(r.q("eventId")) : seasonGames();
            if ("statssummary".equals(r.seg(2))) {
                return json(200, playerSummary(player, games, r.q("eventId")));
            }
            if ("stats".equals(r.seg(2))) {
                return json(200, playerStats(player, games, r.q("eventId")));
            }
        }
        if ("leagues".equals(s0) && r.is("GET", 1)) {
            return json(200, content().path("leagues"));
        }
        if ("league".equals(s0) && "GET".equals(r.method) && n >= 3) {
            return leagueCalls(r, league(r.seg(1)));
        }
        if ("conference".equals(s0) && r.is("GET", 3) && "full".equals(r.seg(2))) {
            return json(200, conferenceFull(conference(r.seg(1))));
        }
        if ("nba".equals(s0) && r.is("GET", 3) && "video".equals(r.seg(1))) {
            ObjectNode out = obj();
            JsonNode video = content().path("nbaVideos").get(r.seg(2));
            if (video == null) {
                out.put("status", "error");
                out.put("message", "No video " + r.seg(2));
            } else {
                out.put("status", "success");
                out.put("message", "");
                out.set("media", video);
            }
            return json(200, out);
        }
        if ("radio".equals(s0) && r.is("GET", 2)) {
            return radio(r.seg(1));
        }
        throw notFound(r);
    }

    private boolean matches(String wanted, JsonNode value) {
        return wanted == null || wanted.equals(value.asText());
    }

    // ---- media

    private Resp media(Req r, String mnemonic, String what) throws IOException {
        JsonNode brand = content().path("brands").get(mnemonic);
        if (brand == null) {
            throw notFound("brand", mnemonic);
        }
        if ("featured".equals(what)) {
            ObjectNode featured = obj();
            featured.put("id", "featured-" + mnemonic);
            featured.put("brandId", mnemonic);
            for (String kind : new String[] {"galleries", "stories", "videos"}) {
                ArrayNode list = arr();
                for (JsonNode item : sortedMedia(brand, kind, mnemonic)) {
                    if (item.path("_featured").asBoolean()) {
                        list.add(item);
                    }
                }
                featured.set(kind, list);
            }
            return json(200, featured);
        }
        List<JsonNode> items;
        if ("full".equals(what)) {
            items = new ArrayList<JsonNode>();
            for (String kind : new String[] {"stories", "galleries", "videos"}) {
                for (JsonNode item : sortedMedia(brand, kind, mnemonic)) {
                    ObjectNode full = obj();
                    full.put("type", item.path("type").asText());
                    full.set("stories".equals(kind) ? "story" : "videos".equals(kind) ? "video" : "photo", item);
                    full.put("_timestamp", item.path("timestamp").asText());
                    items.add(full);
                }
            }
            Collections.sort(items, new Comparator<JsonNode>() {
                @Override
                public int compare(JsonNode a, JsonNode b) {
                    return date(b, "_timestamp").compareTo(date(a, "_timestamp"));
                }
            });
        } else if ("stories".equals(what) || "galleries".equals(what) || "videos".equals(what)) {
            items = sortedMedia(brand, what, mnemonic);
        } else {
            throw notFound(r);
        }
        int start = intParam(r.q("start"), 0);
        int limit = intParam(r.q("limit"), Integer.MAX_VALUE);
        ArrayNode out = arr();
        for (int i = Math.max(0, start); i < items.size() && out.size() < limit; i++) {
            out.add(items.get(i));
        }
        return json(200, out);
    }

    private List<JsonNode> sortedMedia(JsonNode brand, String kind, String mnemonic) {
        List<JsonNode> items = new ArrayList<JsonNode>();
        for (JsonNode item : brand.path(kind)) {
            ObjectNode copy = item.deepCopy();
            if (!copy.has("brandId")) {
                copy.put("brandId", mnemonic);
            }
            items.add(copy);
        }
        Collections.sort(items, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return date(b, "timestamp").compareTo(date(a, "timestamp"));
            }
        });
        return items;
    }

    // ---- assets and images

    private Resp assetCalls(Req r) throws IOException {
        if (r.is("POST", 1)) {
            if (r.body.length == 0) {
                throw fail(400, "VALIDATION", "The asset has no bytes.", "binary", "MISSING_REQUIRED", "The asset has no bytes.");
            }
            String assetId = id("ca");
            String type = r.header("Content-Type") == null ? "application/octet-stream" : r.header("Content-Type");
            ObjectNode asset = obj();
            asset.put("id", assetId);
            asset.put("binaryDataId", "bd-" + assetId);
            asset.put("contentType", type);
            asset.put("externalUrl", base + "/content/asset/" + assetId + "/binary");
            assetBytes.put(assetId, r.body);
            contentAssets.put(assetId, asset);
            return json(201, asset);
        }
        if (r.is("POST", 2) && "external".equals(r.seg(1))) {
            ObjectNode asset = (ObjectNode) body(r);
            if (asset.path("externalUrl").asText("").length() == 0) {
                throw fail(400, "VALIDATION", "externalUrl is required.", "externalUrl", "MISSING_REQUIRED", "externalUrl is required.");
            }
            String assetId = id("ca");
            asset.put("id", assetId);
            contentAssets.put(assetId, asset);
            return json(201, asset);
        }
        if (r.is("GET", 3) && "binary".equals(r.seg(2))) {
            String assetId = r.seg(1);
            if (assetBytes.containsKey(assetId)) {
                return new Resp(200, contentAssets.get(assetId).path("contentType").asText(), assetBytes.get(assetId));
            }
            if (contentAssets.containsKey(assetId)) {
                return externalImage(contentAssets.get(assetId).path("externalUrl").asText(), r);
            }
            JsonNode spec = content().path("assets").get(assetId);
            if (spec == null) {
                Iterator<Map.Entry<String, JsonNode>> prefixes = content().path("assetPrefixes").fields();
                while (prefixes.hasNext()) {
                    Map.Entry<String, JsonNode> prefix = prefixes.next();
                    if (assetId.startsWith(prefix.getKey())) {
                        spec = prefix.getValue();
                    }
                }
            }
            if (spec == null) {
                throw notFound("asset", assetId);
            }
            return image(spec, r);
        }
        throw notFound(r);
    }

    private Resp externalImage(String url, Req r) throws IOException {
        JsonNode spec = content().path("externalImages").get(url);
        if (spec != null) {
            return image(spec, r);
        }
        String own = base + "/content/asset/";
        if (url.startsWith(own) && url.endsWith("/binary")) {
            Req inner = new Req();
            inner.method = "GET";
            inner.exchange = r.exchange;
            inner.query = r.query;
            inner.body = new byte[0];
            inner.rawPath = url.substring(base.length());
            inner.path = new ArrayList<String>(Arrays.asList("asset", url.substring(own.length(), url.length() - "/binary".length()), "binary"));
            return assetCalls(inner);
        }
        throw fail(404, "NOT_FOUND", "The stand-in has no image for " + url);
    }

    /** A solid colour PNG for a data.json image ("#RRGGBB" or {color, w, h}), sized by the request. */
    private Resp image(JsonNode spec, Req r) throws IOException {
        String color = spec.isTextual() ? spec.asText() : spec.path("color").asText("#888888");
        int width = spec.path("w").asInt(640);
        int height = spec.path("h").asInt(360);
        int maxWidth = intParam(r.q("maxImageWidth"), 0);
        int maxHeight = intParam(r.q("maxImageHeight"), 0);
        String crop = r.q("imageCroppingStrategy") == null ? "NONE" : r.q("imageCroppingStrategy");
        if (maxWidth > 0 && maxHeight > 0 && !"NONE".equals(crop)) {
            width = maxWidth;
            height = maxHeight;
        } else if (maxWidth > 0 || maxHeight > 0) {
            double scale = Math.min(maxWidth > 0 ? (double) maxWidth / width : Double.MAX_VALUE,
                    maxHeight > 0 ? (double) maxHeight / height : Double.MAX_VALUE);
            if (scale < 1) {
                width = Math.max(1, (int) Math.round(width * scale));
                height = Math.max(1, (int) Math.round(height * scale));
            }
        }
        return new Resp(200, "image/png", png(width, height, Integer.parseInt(color.replace("#", ""), 16)));
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        for (int y = 0; y < height; y++) {
            deflate.write(row);
        }
        deflate.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(content.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        d.write(typeBytes);
        d.write(content);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        d.writeInt((int) crc.getValue());
    }

    private Resp radio(String file) {
        int dot = file.lastIndexOf('.');
        String name = dot < 0 ? file : file.substring(0, dot);
        String ext = dot < 0 ? "" : file.substring(dot + 1);
        JsonNode streams = content().path("radio").get(name);
        if (streams == null) {
            throw notFound("radio stream", name);
        }
        if ("pls".equals(ext)) {
            StringBuilder pls = new StringBuilder("[playlist]\n");
            int i = 0;
            for (JsonNode url : streams) {
                i++;
                pls.append("File").append(i).append('=').append(url.asText()).append('\n');
                pls.append("Title").append(i).append('=').append(name).append('\n');
                pls.append("Length").append(i).append("=-1\n");
            }
            pls.append("NumberOfEntries=").append(i).append("\nVersion=2\n");
            return text(200, "audio/x-scpls", pls.toString());
        }
        if ("m3u".equals(ext)) {
            StringBuilder m3u = new StringBuilder("#EXTM3U\n");
            for (JsonNode url : streams) {
                m3u.append(url.asText()).append('\n');
            }
            return text(200, "audio/x-mpegurl", m3u.toString());
        }
        if ("wav".equals(ext)) {
            return new Resp(200, "audio/wav", silence(2));
        }
        throw notFound("radio stream", file);
    }

    /** Seconds of silence as an 8 kHz, 8-bit mono WAV file. */
    private static byte[] silence(int seconds) {
        int samples = 8000 * seconds;
        byte[] wav = new byte[44 + samples];
        byte[] header = ("RIFF____WAVEfmt ").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(header, 0, wav, 0, header.length);
        putInt(wav, 4, 36 + samples);
        putInt(wav, 16, 16);
        wav[20] = 1;
        wav[22] = 1;
        putInt(wav, 24, 8000);
        putInt(wav, 28, 8000);
        wav[32] = 1;
        wav[34] = 8;
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, wav, 36, 4);
        putInt(wav, 40, samples);
        Arrays.fill(wav, 44, wav.length, (byte) 0x80);
        return wav;
    }

    private static void putInt(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
        b[at + 2] = (byte) (value >> 16);
        b[at + 3] = (byte) (value >> 24);
    }

    // ---- teams, leagues, players

    private JsonNode team(String teamId) {
        for (JsonNode team : content().path("teams")) {
            if (teamId.equals(team.path("id").asText())) {
                return team;
            }
        }
        throw notFound("team", teamId);
    }

    private List<JsonNode> players(String teamId) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode player : content().path("players")) {
            for (JsonNode t : player.path("teamIds")) {
                if (teamId.equals(t.asText())) {
                    list.add(player);
                }
            }
        }
        return list;
    }

    private JsonNode player(String playerId) {
        for (JsonNode player : content().path("players")) {
            if (playerId.equals(player.path("id").asText())) {
                return player;
            }
        }
        throw notFound("player", playerId);
    }

    private ObjectNode teamFull(JsonNode team) {
        ObjectNode full = team.deepCopy();
        ArrayNode list = arr();
        for (JsonNode player : players(team.path("id").asText())) {
            list.add(player);
        }
        full.set("players", list);
        return full;
    }

    private JsonNode league(String leagueId) {
        for (JsonNode league : content().path("leagues")) {
            if (leagueId.equals(league.path("id").asText())) {
                return league;
            }
        }
        throw notFound("league", leagueId);
    }

    private JsonNode conference(String conferenceId) {
        for (JsonNode conference : content().path("conferences")) {
            if (conferenceId.equals(conference.path("id").asText())) {
                return conference;
            }
        }
        throw notFound("conference", conferenceId);
    }

    private ObjectNode conferenceFull(JsonNode conference) {
        ObjectNode full = obj();
        full.set("conference", conference);
        ArrayNode divisions = arr();
        for (JsonNode division : content().path("divisions")) {
            if (conference.path("id").asText().equals(division.path("conferenceId").asText())) {
                divisions.add(division);
            }
        }
        full.set("divisions", divisions);
        return full;
    }

    private List<JsonNode> leagueTeams(String leagueId, String conferenceId) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode team : content().path("teams")) {
            if (leagueId.equals(team.path("leagueId").asText()) && matches(conferenceId, team.path("conferenceId"))) {
                list.add(team);
            }
        }
        return list;
    }

    private Resp leagueCalls(Req r, JsonNode league) throws IOException {
        String leagueId = league.path("id").asText();
        String what = r.seg(2);
        int n = r.path.size();
        if (n == 3 && "full".equals(what)) {
            ObjectNode full = obj();
            full.set("league", league);
            ArrayNode conferences = arr();
            for (JsonNode conference : content().path("conferences")) {
                if (leagueId.equals(conference.path("leagueId").asText())) {
                    conferences.add(conferenceFull(conference));
                }
            }
            full.set("conferences", conferences);
            return json(200, full);
        }
        if (n == 3 && "leaders".equals(what)) {
            return json(200, leaders(r, leagueId));
        }
        if (n == 4 && "teams".equals(what) && "statssummary".equals(r.seg(3))) {
            ArrayNode out = arr();
            for (JsonNode team : leagueTeams(leagueId, r.q("conferenceId"))) {
                ObjectNode summary = teamSummary(team, seasonGames(), null);
                if (!"true".equals(r.q("includeTeam"))) {
                    summary.remove("team");
                }
                out.add(summary);
            }
            return json(200, out);
        }
        if (n == 3 && "weeks".equals(what)) {
            ArrayNode out = arr();
            Date at = r.q("date") == null ? null : parseDate(r.q("date").replace(' ', '+'));
            for (JsonNode week : content().path("weeks")) {
                if (leagueId.equals(week.path("leagueId").asText())
                        && (at == null || (!date(week, "startDate").after(at) && !date(week, "endDate").before(at)))) {
                    out.add(week);
                }
            }
            return json(200, out);
        }
        if (n == 3 && "events".equals(what)) {
            ArrayNode out = arr();
            for (JsonNode statEvent : content().path("statEvents")) {
                if (!leagueId.equals(statEvent.path("_leagueId").asText()) || !matches(r.q("season"), statEvent.path("_season"))) {
                    continue;
                }
                if (r.q("conferenceId") != null && !r.q("conferenceId").equals(team(statEvent.path("_home").asText()).path("conferenceId").asText())
                        && !r.q("conferenceId").equals(team(statEvent.path("_away").asText()).path("conferenceId").asText())) {
                    continue;
                }
                ObjectNode built = statEvent(statEvent);
                if (r.q("week") != null && !inWeek(built, leagueId, r.q("season"), intParam(r.q("week"), -1))) {
                    continue;
                }
                out.add(built);
            }
            return json(200, out);
        }
        if (n == 3 && "gamestats".equals(what)) {
            ArrayNode out = arr();
            for (String eventId : r.qs("eventId")) {
                out.add(gameStats(statEventData(eventId)));
            }
            return json(200, out);
        }
        throw notFound(r);
    }

    private boolean inWeek(JsonNode statEvent, String leagueId, String season, int weekNumber) {
        Date start = date(statEvent, "displayStartTime");
        for (JsonNode week : content().path("weeks")) {
            if (leagueId.equals(week.path("leagueId").asText()) && week.path("week").asInt() == weekNumber
                    && matches(season, week.path("season"))
                    && !date(week, "startDate").after(start) && !date(week, "endDate").before(start)) {
                return true;
            }
        }
        return false;
    }

    // ---- stat events and game data

    private JsonNode statEventData(String statEventId) {
        for (JsonNode statEvent : content().path("statEvents")) {
            if (statEventId.equals(statEvent.path("id").asText())) {
                return statEvent;
            }
        }
        throw notFound("stat event", statEventId);
    }

    private JsonNode game(String statEventId) {
        JsonNode game = content().path("games").get(statEventId);
        return game == null ? obj() : game;
    }

    private ObjectNode statEvent(JsonNode data) {
        String statEventId = data.path("id").asText();
        JsonNode event = eventAnywhere(data.path("_eventId").asText());
        ObjectNode out = obj();
        out.put("id", statEventId);
        out.put("sport", "BASKETBALL");
        out.put("eventType", "SPORTING");
        if (event != null) {
            out.put("venueId", event.path("venueId").asText());
            out.put("displayStartTime", event.path("startDateTime").asText());
            out.put("endTime", event.path("endDateTime").asText());
            for (JsonNode alias : event.path("aliases")) {
                if ("TICKETING_URL".equals(key(alias.path("type")))) {
                    out.put("ticketingUrl", alias.path("value").asText());
                }
            }
            out.set("name", event.path("primaryName"));
            out.set("name2", event.path("secondaryName"));
            out.set("shortName", event.path("shortName"));
            out.set("description", event.path("description"));
            for (JsonNode asset : event.path("assets")) {
                if ("PRIMARY_IMAGE".equals(key(asset.path("type")))) {
                    out.put("primaryAssetId", asset.path("externalId").asText());
                }
            }
        }
        ArrayNode participants = arr();
        participants.add(participant(statEventId, data.path("_home").asText(), "HOME", event));
        participants.add(participant(statEventId, data.path("_away").asText(), "VISITOR", event));
        out.set("participants", participants);
        out.set("gameStats", gameStats(data));
        return out;
    }

    private ObjectNode participant(String statEventId, String teamId, String side, JsonNode event) {
        JsonNode team = team(teamId);
        ObjectNode p = obj();
        p.put("id", "pt-" + statEventId + "-" + teamId);
        p.put("detailId", teamId);
        p.put("detailType", "TEAM");
        if (event != null) {
            p.put("time", event.path("startDateTime").asText());
        }
        ArrayNode metadata = arr();
        metadata.add(metadata("NAME", team.path("name").path("en").asText()));
        metadata.add(metadata("ABBREVIATION", team.path("abbreviation").path("en").asText()));
        metadata.add(metadata("OTHER", side));
        p.set("metadata", metadata);
        return p;
    }

    private ObjectNode metadata(String type, String value) {
        ObjectNode m = obj();
        m.put("id", "md-" + type + "-" + value.replace(' ', '-'));
        m.put("dataType", type);
        m.put("dataValue", value);
        return m;
    }

    private ObjectNode gameStats(JsonNode data) {
        String statEventId = data.path("id").asText();
        JsonNode game = game(statEventId);
        ObjectNode out = obj();
        out.put("id", "gs-" + statEventId);
        out.put("eventId", statEventId);
        out.put("sportType", "BASKETBALL");
        out.put("status", game.path("status").asText("PRE_GAME"));
        out.put("period", game.path("period").asText("PRE_GAME"));
        if (game.has("timeRemaining")) {
            out.put("timeRemaining", game.path("timeRemaining").asText());
        }
        // The clock is always sent: 0:00 before tip-off.
        out.put("elapsedMinutes", game.path("elapsedMinutes").asInt());
        out.put("elapsedSeconds", game.path("elapsedSeconds").asInt());
        out.set("homeTeamStatus", teamStatus(statEventId, data.path("_home").asText(), game));
        out.set("awayTeamStatus", teamStatus(statEventId, data.path("_away").asText(), game));
        return out;
    }

    /** Score = the players' points; the current period gets what the earlier periods of data.json leave. */
    private ObjectNode teamStatus(String statEventId, String teamId, JsonNode game) {
        ObjectNode status = obj();
        status.put("teamId", teamId);
        int score = 0;
        for (JsonNode row : game.path("box").path(teamId)) {
            score += points(row);
        }
        status.put("score", score);
        ObjectNode scores = obj();
        JsonNode periods = game.path("periods").path(teamId);
        if (periods.isArray() && !"PRE_GAME".equals(game.path("status").asText("PRE_GAME"))) {
            int rest = score;
            for (int i = 0; i < periods.size(); i++) {
                scores.put(PERIODS[i], periods.get(i).asInt());
                rest -= periods.get(i).asInt();
            }
            scores.put(PERIODS[periods.size()], rest);
        }
        status.set("scores", scores);
        if (game.path("timeouts").has(teamId)) {
            status.put("timeoutsRemaining", game.path("timeouts").path(teamId).asInt());
        }
        status.put("hasPossession", teamId.equals(game.path("possession").asText()));
        ArrayNode active = arr();
        ArrayNode previously = arr();
        ArrayNode inactive = arr();
        Set<String> onCourt = new HashSet<String>();
        ArrayNode positions = arr();
        boolean home = teamId.equals(statEventData(statEventId).path("_home").asText());
        for (JsonNode p : game.path("onCourt").path(teamId)) {
            onCourt.add(p.asText());
            active.add(p.asText());
            ObjectNode position = obj();
            position.put("playerId", p.asText());
            int[] spot = COURT_SPOTS[positions.size() % COURT_SPOTS.length];
            position.put("x", String.valueOf(spot[0]));
            position.put("y", String.valueOf(home ? 50 + spot[1] / 2 : 50 - spot[1] / 2));
            positions.add(position);
        }
        status.set("playerFieldPositions", positions);
        Set<String> played = new HashSet<String>();
        for (JsonNode row : game.path("box").path(teamId)) {
            played.add(row.get(0).asText());
            if (!onCourt.contains(row.get(0).asText())) {
                previously.add(row.get(0).asText());
            }
        }
        for (JsonNode player : players(teamId)) {
            if (!played.contains(player.path("id").asText())) {
                inactive.add(player.path("id").asText());
            }
        }
        status.set("currentlyActivePlayers", active);
        status.set("previouslyActivePlayers", previously);
        status.set("inactivePlayers", inactive);
        return status;
    }

    private ObjectNode pregame(JsonNode data) {
        String statEventId = data.path("id").asText();
        String home = data.path("_home").asText();
        String away = data.path("_away").asText();
        ObjectNode out = obj();
        out.put("id", "pg-" + statEventId);
        out.put("eventId", statEventId);
        out.put("homeTeamId", home);
        out.put("awayTeamId", away);
        Date start = date(statEvent(data), "displayStartTime");
        ArrayNode meetings = arr();
        for (JsonNode other : content().path("statEvents")) {
            String h = other.path("_home").asText();
            String a = other.path("_away").asText();
            boolean sameTeams = (h.equals(home) && a.equals(away)) || (h.equals(away) && a.equals(home));
            if (!sameTeams || !"POST_GAME".equals(game(other.path("id").asText()).path("status").asText())) {
                continue;
            }
            ObjectNode built = statEvent(other);
            if (!date(built, "displayStartTime").before(start)) {
                continue;
            }
            ObjectNode meeting = obj();
            meeting.put("date", built.path("displayStartTime").asText());
            meeting.set("homeTeamResult", result(built.path("gameStats").path("homeTeamStatus")));
            meeting.set("awayTeamResult", result(built.path("gameStats").path("awayTeamStatus")));
            meetings.add(meeting);
        }
        out.set("previousMeetings", meetings);
        out.set("editorials", game(statEventId).path("editorials").isArray() ? game(statEventId).path("editorials") : arr());
        return out;
    }

    private ObjectNode result(JsonNode teamStatus) {
        ObjectNode result = obj();
        result.put("teamId", teamStatus.path("teamId").asText());
        result.put("assetId", team(teamStatus.path("teamId").asText()).path("primaryAssetId").asText());
        result.put("score", teamStatus.path("score").asInt());
        return result;
    }

    // ---- box score arithmetic

    private static int points(JsonNode row) {
        return 2 * row.get(FGM).asInt() + row.get(TPM).asInt() + row.get(FTM).asInt();
    }

    private List<String> seasonGames() {
        List<String> ids = new ArrayList<String>();
        Iterator<String> names = content().path("games").fieldNames();
        while (names.hasNext()) {
            String gameId = names.next();
            if (game(gameId).path("box").size() > 0) {
                ids.add(gameId);
            }
        }
        return ids;
    }

    private List<String> oneGame(String statEventId) {
        statEventData(statEventId);
        return Collections.singletonList(statEventId);
    }

    private JsonNode row(String gameId, String playerId) {
        Iterator<JsonNode> teams = game(gameId).path("box").elements();
        while (teams.hasNext()) {
            for (JsonNode row : teams.next()) {
                if (playerId.equals(row.get(0).asText())) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Column sums over rows; [16] counts the rows (games), [17] the starts. */
    private static double[] sum(List<JsonNode> rows) {
        double[] total = new double[18];
        for (JsonNode row : rows) {
            for (int i = 1; i <= PF; i++) {
                total[i] += row.get(i).asDouble();
            }
            total[16]++;
            total[17] += row.get(STARTER).asInt();
        }
        return total;
    }

    private static double round(double value) {
        return Math.round(value * 10.0) / 10.0;
    }

    private static double pct(double made, double attempts) {
        return attempts == 0 ? 0 : round(100.0 * made / attempts);
    }

    /** Totals, averages and percentages of a BasketballParticipantStatsSummary. */
    private void fillSummary(ObjectNode out, double[] t, double games) {
        double g = Math.max(games, 1);
        double pts = 2 * t[FGM] + t[TPM] + t[FTM];
        out.put("gamesPlayed", (int) games);
        putPair(out, "points", pts, g);
        putPair(out, "fieldGoalsMade", t[FGM], g);
        putPair(out, "fieldGoalsAttempted", t[FGA], g);
        putPair(out, "threePointsMade", t[TPM], g);
        putPair(out, "threePointsAttempted", t[TPA], g);
        putPair(out, "freeThrowsMade", t[FTM], g);
        putPair(out, "freeThrowsAttempted", t[FTA], g);
        putPair(out, "assists", t[AST], g);
        putPair(out, "rebounds", t[OREB] + t[DREB], g);
        out.put("offensiveReboundsTotal", (int) t[OREB]);
        out.put("offensiveReboundAverage", round(t[OREB] / g));
        out.put("defensiveReboundsTotal", (int) t[DREB]);
        out.put("defensiveReboundAverage", round(t[DREB] / g));
        putPair(out, "turnovers", t[TOV], g);
        putPair(out, "blocks", t[BLK], g);
        putPair(out, "steals", t[STL], g);
        out.put("fieldGoalPercentage", pct(t[FGM], t[FGA]));
        out.put("threePointPercentage", pct(t[TPM], t[TPA]));
        out.put("freeThrowPercentage", pct(t[FTM], t[FTA]));
        out.put("assistTurnoverRatio", t[TOV] == 0 ? t[AST] : round(t[AST] / t[TOV]));
    }

    private static void putPair(ObjectNode out, String name, double total, double games) {
        out.put(name + "Total", (int) total);
        out.put(name + "Average", round(total / games));
    }

    private ObjectNode playerSummary(JsonNode player, List<String> games, String eventId) {
        String playerId = player.path("id").asText();
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (String gameId : games) {
            JsonNode row = row(gameId, playerId);
            if (row != null) {
                rows.add(row);
            }
        }
        double[] t = sum(rows);
        String teamId = player.path("teamIds").path(0).asText();
        ObjectNode out = obj();
        out.put("id", "pss-" + playerId + "-" + (eventId == null ? "season" : eventId));
        out.put("playerId", playerId);
        out.put("teamId", teamId);
        if (eventId != null) {
            out.put("eventId", eventId);
        }
        out.put("season", seasonYear());
        out.set("team", team(teamId));
        fillSummary(out, t, t[16]);
        out.put("active", true);
        out.put("gamesStarted", (int) t[17]);
        out.put("minutesPlayed", round(t[MIN] / Math.max(t[16], 1)));
        out.put("foulsTotal", (int) t[PF]);
        out.put("foulsAverage", round(t[PF] / Math.max(t[16], 1)));
        return out;
    }

    private ObjectNode teamSummary(JsonNode team, List<String> games, String eventId) {
        String teamId = team.path("id").asText();
        List<JsonNode> rows = new ArrayList<JsonNode>();
        int played = 0;
        for (String gameId : games) {
            JsonNode box = game(gameId).path("box").path(teamId);
            if (box.size() > 0) {
                played++;
                for (JsonNode row : box) {
                    rows.add(row);
                }
            }
        }
        double[] t = sum(rows);
        ObjectNode out = obj();
        out.put("id", "tss-" + teamId + "-" + (eventId == null ? "season" : eventId));
        out.put("teamId", teamId);
        if (eventId != null) {
            out.put("eventId", eventId);
        }
        out.put("season", seasonYear());
        out.set("team", team);
        fillSummary(out, t, played);
        out.put("points", (int) (2 * t[FGM] + t[TPM] + t[FTM]));
        out.put("teamFouls", (int) t[PF]);
        JsonNode record = content().path("records").path(teamId);
        if (eventId == null && record.isObject()) {
            out.put("wins", record.path("wins").asInt());
            out.put("losses", record.path("losses").asInt());
            out.put("confWins", record.path("confWins").asInt());
            out.put("confLosses", record.path("confLosses").asInt());
            out.put("lastTen", record.path("lastTen").asText());
            out.put("clinches", record.path("clinches").asInt(0));
            out.put("eliminated", record.path("eliminated").asInt(0));
            ObjectNode standings = obj();
            standings.put("LEAGUE", rank(team, null));
            standings.put("CONFERENCE", rank(team, "conferenceId"));
            standings.put("DIVISION", rank(team, "divisionId"));
            out.set("standings", standings);
            out.put("conferenceSeed", rank(team, "conferenceId"));
        }
        return out;
    }

    /** Place by winning percentage among the league's teams sharing the field (all of them for null). */
    private int rank(JsonNode team, String field) {
        double mine = winPct(team.path("id").asText());
        int place = 1;
        for (JsonNode other : content().path("teams")) {
            if (other.path("id").asText().equals(team.path("id").asText())
                    || !other.path("leagueId").asText().equals(team.path("leagueId").asText())
                    || (field != null && !other.path(field).asText().equals(team.path(field).asText()))) {
                continue;
            }
            double theirs = winPct(other.path("id").asText());
            if (theirs > mine || (theirs == mine && other.path("id").asText().compareTo(team.path("id").asText()) < 0)) {
                place++;
            }
        }
        return place;
    }

    private double winPct(String teamId) {
        JsonNode record = content().path("records").path(teamId);
        double games = record.path("wins").asInt() + record.path("losses").asInt();
        return games == 0 ? 0 : record.path("wins").asInt() / games;
    }

    private String seasonYear() {
        return token("seasonYear");
    }

    /** Shot and play markers derived from the box score rows, placed by a generator seeded with the game and player. */
    private void fillMarkers(ObjectNode out, String gameId, JsonNode row) {
        JsonNode game = game(gameId);
        int periodsPlayed = 4;
        Iterator<JsonNode> periodLists = game.path("periods").elements();
        if (periodLists.hasNext()) {
            periodsPlayed = Math.min(4, periodLists.next().size() + 1);
        }
        Random random = new Random((gameId + row.get(0).asText()).hashCode());
        JsonNode statEvent = statEvent(statEventData(gameId));
        Date start = date(statEvent, "displayStartTime");
        int twoMade = row.get(FGM).asInt() - row.get(TPM).asInt();
        int threeMade = row.get(TPM).asInt();
        int twoMissed = (row.get(FGA).asInt() - row.get(FGM).asInt()) - (row.get(TPA).asInt() - row.get(TPM).asInt());
        int threeMissed = row.get(TPA).asInt() - row.get(TPM).asInt();
        ArrayNode made = arr();
        ArrayNode missed = arr();
        addShots(made, twoMade, false, random, start, periodsPlayed);
        addShots(made, threeMade, true, random, start, periodsPlayed);
        addShots(missed, Math.max(0, twoMissed), false, random, start, periodsPlayed);
        addShots(missed, threeMissed, true, random, start, periodsPlayed);
        out.set("shotsMade", made);
        out.set("shotsMissed", missed);
        out.set("freeThrows", markers(row.get(FTA).asInt(), 50, 29, 0, random, start, periodsPlayed));
        out.set("rebounds", markers(row.get(OREB).asInt() + row.get(DREB).asInt(), 50, 14, 10, random, start, periodsPlayed));
        out.set("turnovers", markers(row.get(TOV).asInt(), 50, 45, 30, random, start, periodsPlayed));
        out.set("fouls", markers(row.get(PF).asInt(), 50, 30, 25, random, start, periodsPlayed));
    }

    private void addShots(ArrayNode list, int count, boolean three, Random random, Date start, int periods) {
        for (int i = 0; i < count; i++) {
            double radius = three ? 24 + random.nextDouble() * 5 : 3 + random.nextDouble() * 18;
            double angle = random.nextDouble() * Math.PI;
            int x = (int) Math.round(50 + radius * Math.cos(angle) * 1.6);
            int y = (int) Math.round(8 + radius * Math.sin(angle) * 2.0);
            list.add(marker(Math.max(0, Math.min(100, x)), Math.max(0, Math.min(100, y)), random, start, periods));
        }
    }

    private ArrayNode markers(int count, int cx, int cy, int spread, Random random, Date start, int periods) {
        ArrayNode list = arr();
        for (int i = 0; i < count; i++) {
            int x = cx + (spread == 0 ? 0 : random.nextInt(2 * spread + 1) - spread);
            int y = cy + (spread == 0 ? 0 : random.nextInt(spread + 1) - spread / 2);
            list.add(marker(Math.max(0, Math.min(100, x)), Math.max(0, Math.min(100, y)), random, start, periods));
        }
        return list;
    }

    private ObjectNode marker(int x, int y, Random random, Date start, int periods) {
        int period = random.nextInt(periods);
        int minute = random.nextInt(12);
        int second = random.nextInt(60);
        ObjectNode m = obj();
        m.put("x", x);
        m.put("y", y);
        m.put("eventPeriod", PERIODS[period]);
        m.put("minute", minute);
        m.put("second", second);
        m.put("timestamp", format(new Date(start.getTime() + ((period * 12 + (11 - minute)) * 60L + (59 - second)) * 1000L * 2)));
        return m;
    }

    private ObjectNode playerStats(JsonNode player, List<String> games, String eventId) {
        String playerId = player.path("id").asText();
        ObjectNode out = obj();
        out.put("id", "ps-" + playerId + "-" + (eventId == null ? "season" : eventId));
        out.put("playerId", playerId);
        out.put("teamId", player.path("teamIds").path(0).asText());
        if (eventId != null) {
            out.put("eventId", eventId);
        }
        for (String list : new String[] {"shotsMade", "shotsMissed", "freeThrows", "rebounds", "turnovers", "fouls"}) {
            out.set(list, arr());
        }
        for (String gameId : games) {
            JsonNode row = row(gameId, playerId);
            if (row != null) {
                ObjectNode one = obj();
                fillMarkers(one, gameId, row);
                for (String list : new String[] {"shotsMade", "shotsMissed", "freeThrows", "rebounds", "turnovers", "fouls"}) {
                    ((ArrayNode) out.get(list)).addAll((ArrayNode) one.get(list));
                }
            }
        }
        return out;
    }

    private ObjectNode teamStats(JsonNode team, List<String> games, String eventId) {
        String teamId = team.path("id").asText();
        ObjectNode out = obj();
        out.put("id", "ts-" + teamId + "-" + (eventId == null ? "season" : eventId));
        out.put("teamId", teamId);
        if (eventId != null) {
            out.put("eventId", eventId);
        }
        for (String list : new String[] {"shotsMade", "shotsMissed", "freeThrows", "rebounds", "turnovers", "fouls"}) {
            out.set(list, arr());
        }
        for (String gameId : games) {
            for (JsonNode row : game(gameId).path("box").path(teamId)) {
                ObjectNode one = obj();
                fillMarkers(one, gameId, row);
                for (String list : new String[] {"shotsMade", "shotsMissed", "freeThrows", "rebounds", "turnovers", "fouls"}) {
                    ((ArrayNode) out.get(list)).addAll((ArrayNode) one.get(list));
                }
            }
        }
        return out;
    }

    private ArrayNode leaders(Req r, final String leagueId) {
        final String eventId = r.q("eventId");
        List<String> games = eventId != null ? oneGame(eventId) : seasonGames();
        List<String> types = r.q("statType") != null ? Collections.singletonList(r.q("statType")) : Arrays.asList(STAT_TYPES);
        int limit = intParam(r.q("limit"), Integer.MAX_VALUE);
        ArrayNode out = arr();
        for (final String statType : types) {
            List<ObjectNode> candidates = new ArrayList<ObjectNode>();
            for (JsonNode team : leagueTeams(leagueId, null)) {
                if (r.q("teamId") != null && !r.q("teamId").equals(team.path("id").asText())) {
                    continue;
                }
                for (JsonNode player : players(team.path("id").asText())) {
                    ObjectNode summary = playerSummary(player, games, eventId);
                    if (summary.path("gamesPlayed").asInt() == 0) {
                        continue;
                    }
                    Double value = leaderValue(summary, statType, eventId != null);
                    if (value == null) {
                        continue;
                    }
                    ObjectNode leader = obj();
                    leader.put("statType", statType);
                    leader.put("leagueId", leagueId);
                    leader.put("conferenceId", team.path("conferenceId").asText());
                    leader.put("divisionId", team.path("divisionId").asText());
                    leader.put("seasonYear", seasonYear());
                    if (eventId != null) {
                        leader.put("eventId", eventId);
                    }
                    leader.set("player", player);
                    leader.put("teamId", team.path("id").asText());
                    leader.put("value", value);
                    leader.set("teamName", team.path("name"));
                    leader.set("teamShortName", team.path("shortName"));
                    leader.set("teamAbbreviation", team.path("abbreviation"));
                    candidates.add(leader);
                }
            }
            Collections.sort(candidates, new Comparator<ObjectNode>() {
                @Override
                public int compare(ObjectNode a, ObjectNode b) {
                    int byValue = Double.compare(b.path("value").asDouble(), a.path("value").asDouble());
                    return byValue != 0 ? byValue
                            : a.path("player").path("lastName").asText().compareTo(b.path("player").path("lastName").asText());
                }
            });
            for (int i = 0; i < candidates.size() && i < limit; i++) {
                out.add(candidates.get(i));
            }
        }
        return out;
    }

    private Double leaderValue(ObjectNode s, String statType, boolean game) {
        String suffix = game ? "Total" : "Average";
        if ("POINTS".equals(statType)) {
            return s.path("points" + suffix).asDouble();
        }
        if ("REBOUNDS".equals(statType)) {
            return s.path("rebounds" + suffix).asDouble();
        }
        if ("ASSISTS".equals(statType)) {
            return s.path("assists" + suffix).asDouble();
        }
        if ("BLOCKS".equals(statType)) {
            return s.path("blocks" + suffix).asDouble();
        }
        if ("STEALS".equals(statType)) {
            return s.path("steals" + suffix).asDouble();
        }
        if ("TURNOVERS".equals(statType)) {
            return s.path("turnovers" + suffix).asDouble();
        }
        if ("MINUTES".equals(statType)) {
            return s.path("minutesPlayed").asDouble();
        }
        if ("FIELD_GOAL_PERCENTAGE".equals(statType)) {
            return s.path("fieldGoalsAttemptedTotal").asInt() == 0 ? null : s.path("fieldGoalPercentage").asDouble();
        }
        if ("FREE_THROW_PERCENTAGE".equals(statType)) {
            return s.path("freeThrowsAttemptedTotal").asInt() == 0 ? null : s.path("freeThrowPercentage").asDouble();
        }
        if ("THREE_POINT_PERCENTAGE".equals(statType)) {
            return s.path("threePointsAttemptedTotal").asInt() == 0 ? null : s.path("threePointPercentage").asDouble();
        }
        throw fail(400, "VALIDATION", "Unknown statType " + statType + ".", "statType", "INVALID_FIELD_FORMAT", "Unknown statType.");
    }

    // ------------------------------------------------------------------------------------------
    // Twitter OAuth steps (twitter4j: request token, authorize/authenticate page, access token)

    private Map<String, String> oauthParams(Req r) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String header = r.header("Authorization");
        if (header != null && header.startsWith("OAuth")) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) {
                params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
            }
        }
        for (Map.Entry<String, List<String>> q : r.query.entrySet()) {
            params.put(q.getKey(), q.getValue().get(0));
        }
        String form = new String(r.body, StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private Resp oauth(Req r) throws IOException {
        String step = r.seg(0);
        Map<String, String> params = oauthParams(r);
        if ("request_token".equals(step) && r.path.size() == 1) {
            // Only the presence of oauth_consumer_key is checked here, and the oauth_signature is
            // never verified. An OAuth 1.0a provider such as Twitter rejects a request whose
            // signature does not match the consumer secret.
            if (params.get("oauth_consumer_key") == null) {
                return text(401, "text/plain; charset=utf-8", "Missing oauth_consumer_key");
            }
            String token = "rt-" + UUID.randomUUID().toString().replace("-", "");
            String secret = "rts-" + (nextId++);
            String callback = params.get("oauth_callback");
            requestTokens.put(token, new String[] {secret, callback == null || "oob".equals(callback) ? "" : callback, null});
            return text(200, "text/plain; charset=utf-8",
                    "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        }
        if (("authorize".equals(step) || "authenticate".equals(step)) && r.path.size() == 1) {
            String token = r.q("oauth_token");
            String[] request = token == null ? null : requestTokens.get(token);
            if (request == null) {
                return text(400, "text/html; charset=utf-8", "<html><body><h1>Unknown request token</h1></body></html>");
            }
            // The verifier is issued as soon as the page is fetched, with no sign-in or approval
            // step. Twitter's authorize and authenticate pages first have the user sign in and
            // approve the app.
            String verifier = "v-" + (nextId++);
            request[2] = verifier;
            if (request[1].length() == 0) {
                return text(200, "text/html; charset=utf-8", "<html><body><h1>PIN</h1><p id=\"oauth_pin\">" + verifier + "</p></body></html>");
            }
            String location = request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token=" + encode(token)
                    + "&oauth_verifier=" + encode(verifier);
            Resp redirect = text(302, "text/html; charset=utf-8", "<html><body><a href=\"" + location + "\">Continue</a></body></html>");
            redirect.location = location;
            return redirect;
        }
        if ("access_token".equals(step) && r.path.size() == 1) {
            String token = params.get("oauth_token");
            String[] request = token == null ? null : requestTokens.get(token);
            // Only the request token and verifier are matched here, and the signature made with
            // the request token secret is not checked. Twitter checks it before it issues an
            // access token.
            if (request == null || request[2] == null || !request[2].equals(params.get("oauth_verifier"))) {
                return text(401, "text/plain; charset=utf-8", "Invalid request token or verifier");
            }
            requestTokens.remove(token);
            int user = 770000 + (nextId++);
            String screenName = "jazzfan" + user;
            String access = user + "-at" + UUID.randomUUID().toString().replace("-", "");
            String secret = "ats-" + (nextId++);
            accessTokens.put(access, new String[] {secret, String.valueOf(user), screenName});
            return text(200, "text/plain; charset=utf-8", "oauth_token=" + access + "&oauth_token_secret=" + secret
                    + "&user_id=" + user + "&screen_name=" + screenName);
        }
        return text(404, "text/plain; charset=utf-8", "No OAuth step " + r.rawPath);
    }

    // ------------------------------------------------------------------------------------------
    // Plain web pages (ticketing, seat upgrade, terms ...)

    private Resp page(Req r) {
        String name = r.path.isEmpty() ? "" : r.seg(0);
        JsonNode page = data.path("pages").get(name);
        if (page == null) {
            return text(404, "text/html; charset=utf-8", "<html><body><h1>Not found</h1></body></html>");
        }
        String title = escape(page.path("title").asText());
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1><p>")
                .append(escape(page.path("body").asText())).append("</p>");
        for (Map.Entry<String, List<String>> q : r.query.entrySet()) {
            html.append("<p>").append(escape(q.getKey())).append(": ").append(escape(q.getValue().get(0))).append("</p>");
        }
        html.append("</body></html>");
        return text(200, "text/html; charset=utf-8", html.toString());
    }

    // ------------------------------------------------------------------------------------------
    // Small helpers

    private ObjectNode obj() {
        return nodes.objectNode();
    }

    private ArrayNode arr() {
        return nodes.arrayNode();
    }

    private ObjectNode localized(String text) {
        ObjectNode o = obj();
        o.put("en-US", text);
        o.put("en_US", text);
        o.put("en", text);
        return o;
    }

    private ObjectNode referenceTerm(String key) {
        ObjectNode o = obj();
        o.put("key", key);
        o.set("displays", localized(pretty(key)));
        o.put("locale", "");
        return o;
    }

    private static String key(JsonNode referenceTerm) {
        return referenceTerm.path("key").asText("");
    }

    private static String pretty(String key) {
        String words = key.replace('_', ' ').toLowerCase(Locale.US);
        return words.length() == 0 ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    private static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    private Date parseDate(String text) {
        try {
            if (text.matches("-?\\d+")) {
                return new Date(Long.parseLong(text));
            }
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            throw fail(400, "VALIDATION", "Not a date: " + text, null, "INVALID_FIELD_FORMAT", "Not a date: " + text);
        }
    }

    private Date date(JsonNode node, String field) {
        JsonNode value = node.path(field);
        if (value.isNumber()) {
            return new Date(value.asLong());
        }
        return parseDate(value.asText());
    }

    private static int intParam(String value, int fallback) {
        if (value == null || value.length() == 0) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
