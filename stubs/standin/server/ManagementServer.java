/*
 * Stand-in for the management server and its dashboard, which command other machines and are not
 * rebuilt here. The app reaches the server base S through its stored "ftp_server_ip" and the
 * dashboard base D through its stored "dashboard_url" (both in the "st_configurations"
 * SharedPreferences); point both at url() (D may carry a prefix such as url() + "/MDM").
 * It listens on 127.0.0.1 only, answers each endpoint the app calls from what it was sent, keeps
 * what it is told in memory, and records every request so a test can read what it saw.
 * Licences exist only when the operator adds them (addLicense, as on the real dashboard): sign-up
 * grants none and the upgrade order is refused as unpaid.
 * It also answers the web-category lookups (/url.php) the app sends to an outside category
 * server, which can't be had here: point MpcUtil.komodiaServerUrls at url() + "/url.php?...";
 * the operator gives a domain its category ids with setDomainCategories.
 * Start by hand: java -cp <classes dir>:<gson-2.8.5.jar> standin.server.ManagementServer 8080
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManagementServer {

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        /** The path, without the "&name=value" the app glues onto paths that have no "?". */
        public final String path;
        /** The request target as sent (path and query, still encoded). */
        public final String uri;
        /** Query parameters, decoded, including the ones glued onto the path (deviceUdid). */
        public final Map<String, String> query = new LinkedHashMap<>();
        /** Request headers, names in lower case. */
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** Form fields: url-encoded body fields, or the non-file parts of a multipart body. */
        public final Map<String, String> form = new LinkedHashMap<>();
        /** Uploaded files of a multipart body, by file name. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The body as UTF-8 text. */
        public String body = "";

        Request(String method, String path, String uri) {
            this.method = method;
            this.path = path;
            this.uri = uri;
        }

        /** The JSON the app sent: the formData= or Data= field, else the body. */
        public String json() {
            if (form.containsKey("formData")) return form.get("formData");
            if (form.containsKey("Data")) return form.get("Data");
            return body;
        }

        /** The body Base64-decoded (the notifications and managed-list PUTs send Base64). */
        public String bodyFromBase64() {
            return new String(Base64.getMimeDecoder().decode(body.trim()), StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + uri + (body.isEmpty() ? "" : " " + body);
        }
    }

    public static class User {
        public String email, password, name, phone, company, product;
        /** Sent as "vpn" in the sign-in/sign-up reply. */
        public boolean vpn;
    }

    public static class License {
        public String licenseId, licenseKey, licenseType, licenseLabel, ownerEmail;
        /** "ACTIVATED" or anything the operator sets ("CANCELLED", ...); reported "EXPIRED" after expirationDate. */
        public String status = "ACTIVATED";
        public int devicesAllowed;
        public LocalDate expirationDate;
        /** Features sent with a device mapping: {isVisible, title, code}. */
        public final JsonArray features = new JsonArray();
        public final List<SubUser> users = new ArrayList<>();

        public License addFeature(String code, String title, boolean visible) {
            JsonObject f = new JsonObject();
            f.addProperty("isVisible", visible);
            f.addProperty("title", title);
            f.addProperty("code", code);
            features.add(f);
            return this;
        }

        public long remainingDays() {
            return ChronoUnit.DAYS.between(LocalDate.now(), expirationDate);
        }

        public String currentStatus() {
            return status.equals("ACTIVATED") && remainingDays() < 0 ? "EXPIRED" : status;
        }
    }

    public static class SubUser {
        public String userKey, userName, email, birthYear, gender, country, isAdmin;
    }

    public static class Mapping {
        public String mappingId, licenseKey, userKey, deviceLabel, udid, installedOn;
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern DOWNGRADE = Pattern.compile("/user/([^/]+)/downgrade$");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private int nextId = 1000;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, License> licenses = new LinkedHashMap<>();
    private final Map<String, Mapping> mappings = new LinkedHashMap<>();
    private final Map<String, List<String>> commands = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> settings = new LinkedHashMap<>();
    private final Map<String, List<String>> commandResults = new LinkedHashMap<>();
    private final Map<String, String> pushTokens = new LinkedHashMap<>();
    private final List<String> allowedUrls = new ArrayList<>();
    private final Map<String, JsonArray> filteringRules = new LinkedHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, String> domainCategories = new LinkedHashMap<>();

    private ManagementServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.createContext("/url.php", this::categoryLookup);
    }

    /** Starts a server on the port (0 = any free port). */
    public static ManagementServer start(int port) throws IOException {
        ManagementServer s = new ManagementServer(port);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ManagementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Management server stand-in at " + s.url() + " (dashboard " + s.url() + "/MDM)");
    }

    // ---- seeding, as an administrator would on the dashboard ----

    public synchronized User addUser(String email, String password, String name) {
        User u = new User();
        u.email = email;
        u.password = password;
        u.name = name;
        users.put(email.toLowerCase(), u);
        return u;
    }

    /** A licence of the user, for devicesAllowed devices, valid validDays from today. */
    public synchronized License addLicense(String email, String licenseKey, String licenseType, int devicesAllowed, int validDays) {
        License l = new License();
        l.licenseId = String.valueOf(nextId++);
        l.licenseKey = licenseKey;
        l.licenseType = licenseType;
        l.licenseLabel = licenseType + " (" + licenseKey + ")";
        l.ownerEmail = email;
        l.devicesAllowed = devicesAllowed;
        l.expirationDate = LocalDate.now().plusDays(validDays);
        licenses.put(licenseKey, l);
        return l;
    }

    public synchronized SubUser addSubUser(String licenseKey, String userName, String birthYear, String gender) {
        SubUser s = new SubUser();
        s.userKey = "U" + nextId++;
        s.userName = userName;
        s.birthYear = birthYear;
        s.gender = gender;
        s.isAdmin = "false";
        licenses.get(licenseKey).users.add(s);
        return s;
    }

    /** A device mapped to a sub-user of the licence; returns it with its new mappingId. */
    public synchronized Mapping addMapping(String licenseKey, String userKey, String deviceLabel, String udid) {
        Mapping m = new Mapping();
        m.mappingId = String.valueOf(nextId++);
        m.licenseKey = licenseKey;
        m.userKey = userKey;
        m.deviceLabel = deviceLabel;
        m.udid = udid;
        m.installedOn = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        mappings.put(m.mappingId, m);
        return m;
    }

    /** Queues a command (its JSON text) for the device; cmd/issuance hands it out once. */
    public synchronized void queueCommand(String mappingId, String commandJson) {
        commands.computeIfAbsent(mappingId, k -> new ArrayList<>()).add(commandJson);
    }

    /**
     * Sets the device's web filtering rules (a JSON array, as text or any object whose toString()
     * is its JSON) and queues the "filteringRules" command that hands them to the device; returns
     * that command's uuid.
     */
    public synchronized String setFilteringRules(String mappingId, Object rules) {
        JsonArray array = new JsonParser().parse(String.valueOf(rules)).getAsJsonArray();
        filteringRules.put(mappingId, array);
        JsonObject command = new JsonObject();
        command.addProperty("name", "filteringRules");
        command.addProperty("uuid", "rules-" + nextId++);
        command.add("data", array);
        queueCommand(mappingId, command.toString());
        return command.get("uuid").getAsString();
    }

    /** The web category ids the category lookup answers for the domain. */
    public synchronized void setDomainCategories(String domain, int... categoryIds) {
        StringBuilder ids = new StringBuilder();
        for (int id : categoryIds) ids.append(ids.length() == 0 ? "" : ",").append(id);
        domainCategories.put(domain.toLowerCase(), ids.toString());
    }

    /**
     * Stores the setting answered by cmd/settings for settingType (SAFE_SEARCH, PARENTAL_URLS,
     * UPDATE_CONFIG): a JSON object, given as text or as any object whose toString() is its JSON
     * (org.json JSONObject, Gson JsonObject). Its fields go into the reply after "code":"100".
     */
    public synchronized void putSetting(String mappingId, String settingType, Object setting) {
        settings.computeIfAbsent(mappingId, k -> new LinkedHashMap<>())
                .put(settingType, new JsonParser().parse(String.valueOf(setting)).getAsJsonObject());
    }

    // ---- what the server saw ----

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests whose path contains pathPart, e.g. "/secure/cmd/issuance". */
    public synchronized List<Request> requests(String pathPart) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.contains(pathPart)) found.add(r);
        }
        return found;
    }

    /** The last request whose path contains pathPart, or null. */
    public synchronized Request lastRequest(String pathPart) {
        List<Request> found = requests(pathPart);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The results reported for a command uuid, in order: cmd/cb bodies and commands/status/completed details. */
    public synchronized List<String> commandResults(String uuid) {
        return new ArrayList<>(commandResults.getOrDefault(uuid, new ArrayList<>()));
    }

    /** The files uploaded to secure/upload/file, by file name. */
    public synchronized Map<String, byte[]> uploads() {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (Request r : requests("/secure/upload/file")) files.putAll(r.files);
        return files;
    }

    public synchronized List<Mapping> mappings() {
        return new ArrayList<>(mappings.values());
    }

    public synchronized User user(String email) {
        return users.get(email.toLowerCase());
    }

    public synchronized License license(String licenseKey) {
        return licenses.get(licenseKey);
    }

    /** The push token last sent for the mapping, or null. */
    public synchronized String pushToken(String mappingId) {
        return pushTokens.get(mappingId);
    }

    /** The URLs the devices asked to allow (secure/allow/url), in order. */
    public synchronized List<String> allowedUrls() {
        return new ArrayList<>(allowedUrls);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String rawPath = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        String glued = "";
        int amp = rawPath.indexOf('&');
        if (amp >= 0) {
            glued = rawPath.substring(amp + 1);
            rawPath = rawPath.substring(0, amp);
        }
        Request r = new Request(ex.getRequestMethod(), decode(rawPath.replace("+", "%2B")),
                ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery));
        parseFields(glued + "&" + (rawQuery == null ? "" : rawQuery), r.query);
        for (String name : ex.getRequestHeaders().keySet()) {
            r.headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
        }
        r.body = new String(body, StandardCharsets.UTF_8);
        String type = r.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseFields(r.body, r.form);
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        }

        int status = 200;
        JsonObject reply;
        synchronized (this) {
            requests.add(r);
            try {
                reply = answer(r);
            } catch (RuntimeException e) {
                reply = code("352"); // the parameters could not be read
            }
        }
        if (reply == null) {
            status = 404;
            reply = code("404");
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * A category lookup: "url64" (the Base64 of the domain, sent unencoded) is answered "FM~" and
     * the domain's comma-separated category ids, or "FR~" with no ids for a domain it doesn't know.
     */
    private void categoryLookup(HttpExchange ex) throws IOException {
        String query = String.valueOf(ex.getRequestURI().getRawQuery());
        int at = query.indexOf("url64=");
        String encoded = at < 0 ? "" : query.substring(at + 6).split("&")[0];
        String ids;
        synchronized (this) {
            requests.add(new Request(ex.getRequestMethod(), "/url.php", ex.getRequestURI().getRawPath() + "?" + query));
            ids = domainCategories.get(new String(Base64.getMimeDecoder().decode(encoded.trim()), StandardCharsets.UTF_8).toLowerCase());
        }
        byte[] out = (ids == null ? "FR~" : "FM~" + ids).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The reply to a request, or null for a path the server doesn't have. */
    private JsonObject answer(Request r) {
        String p = r.path;
        Map<String, String> q = r.query;
        Matcher downgrade = DOWNGRADE.matcher(p);

        // accounts
        if (p.endsWith("/app-signup") || p.endsWith("/secure/user/signup")) return signUp(parse(r.json()));
        if (p.endsWith("/app-signin")) return signIn(parse(r.json()));
        if (p.endsWith("/validate/user")) {
            JsonObject o = code("100");
            o.addProperty("status", String.valueOf(user(q.getOrDefault("userName", "")) == null));
            return o;
        }
        if (p.endsWith("/secure/validate/usr/pwd")) {
            User u = user(r.form.getOrDefault("userName", ""));
            return code(u != null && u.password.equals(r.form.get("password")) ? "100" : "302");
        }
        if (p.endsWith("/secure/usr/sendPassword.do")) {
            return code(user(q.getOrDefault("email", "")) != null ? "100" : "211");
        }

        // licences
        if (p.endsWith("/info/get/new")) {
            User u = user(q.getOrDefault("userName", ""));
            if (u == null) return code("302");
            JsonObject o = code("100");
            o.add("licenses", licensesOf(u));
            return o;
        }
        if (p.endsWith("/app/ord/upgrade.do")) {
            JsonObject o = new JsonObject();
            o.addProperty("ErrorCode", "402");
            o.addProperty("ErrorMessage", "The order is not paid.");
            return o;
        }
        if (downgrade.find()) {
            License l = licenses.get(downgrade.group(1));
            if (l == null) return code("301");
            l.licenseType = "Trial";
            return code("100");
        }

        // registration
        if (p.endsWith("/secure/device/available")) {
            License l = licenses.get(q.getOrDefault("licenseKey", ""));
            String problem = licenseProblem(l, true);
            if (problem != null) return code(problem);
            JsonObject o = code("100");
            o.addProperty("available", mappingByLabel(l, q.getOrDefault("deviceLabel", "")) == null);
            return o;
        }
        if (p.endsWith("/secure/subuser/create")) return createSubUser(parse(r.json()));
        if (p.endsWith("/secure/map/device/new")) return mapDevice(parse(r.json()), true);
        if (p.endsWith("/secure/map/device/existing")) return mapDevice(parse(r.json()), false);

        // commands and settings
        if (p.endsWith("/secure/cmd/issuance")) {
            JsonArray list = new JsonArray();
            List<String> queued = commands.remove(q.getOrDefault("mappingId", ""));
            if (queued != null) {
                for (String c : queued) list.add(new JsonParser().parse(c));
            }
            JsonObject o = code("100");
            o.add("commands", list);
            return o;
        }
        if (p.endsWith("/secure/cmd/settings")) {
            JsonObject o = code("100");
            JsonObject s = settings.getOrDefault(q.getOrDefault("mappingId", ""), new LinkedHashMap<>())
                    .get(q.getOrDefault("settingType", ""));
            if (s != null) {
                for (Map.Entry<String, JsonElement> e : s.entrySet()) o.add(e.getKey(), e.getValue());
            }
            return o;
        }
        if (p.endsWith("/secure/cmd/cb")) {
            JsonObject cb = parse(r.json());
            if (cb.has("uuid")) recordResult(cb.get("uuid").getAsString(), cb.toString());
            recordDetails(cb);
            return code("100");
        }
        if (p.endsWith("/commands/status/completed")) {
            recordDetails(parse(r.body));
            return code("200");
        }

        // reports
        if (p.endsWith("/secure/allow/url")) {
            allowedUrls.add(q.get("url"));
            // the allowed URL leaves the block lists of the device's rules, which go out again
            JsonArray rules = filteringRules.get(q.getOrDefault("mappingId", ""));
            if (rules != null) {
                for (JsonElement rule : rules) {
                    JsonObject blacklist = rule.getAsJsonObject().getAsJsonObject("blacklist");
                    if (blacklist != null && blacklist.has("urls")) {
                        blacklist.getAsJsonArray("urls").remove(new JsonPrimitive(q.get("url")));
                    }
                }
                setFilteringRules(q.get("mappingId"), rules);
            }
            return code("100");
        }
        if (p.endsWith("/secure/upload/file")) return code(r.files.isEmpty() ? "350" : "100");
        if (p.endsWith("/update/settings/device/pushtoken")) {
            pushTokens.put(q.get("mappingId"), parse(r.body).get("devicePushToken").getAsString());
            return code("200");
        }
        if (p.endsWith("/submit/device/notifications") || p.endsWith("/submit/device/ManagedApplicationList")
                || p.endsWith("/submit/device/ManagedDocumentsList")) {
            return code("200");
        }
        return null;
    }

    private JsonObject signUp(JsonObject in) {
        String email = str(in, "email"), password = str(in, "password");
        if (email == null || password == null) return code("350");
        if (user(email) != null) return code("250");
        User u = addUser(email, password, str(in, "name"));
        u.phone = str(in, "phone");
        u.company = str(in, "company");
        u.product = str(in, "product");
        return accountReply(u);
    }

    private JsonObject signIn(JsonObject in) {
        User u = user(String.valueOf(str(in, "userName")));
        if (u == null || !u.password.equals(str(in, "password"))) return code("302");
        JsonArray owned = licensesOf(u);
        boolean allExpired = owned.size() > 0;
        for (JsonElement l : owned) {
            allExpired &= l.getAsJsonObject().get("status").getAsString().equals("EXPIRED");
        }
        return allExpired ? code("425") : accountReply(u);
    }

    /** The sign-in/sign-up reply: code 200 with the user's licences (none until the operator adds them). */
    private JsonObject accountReply(User u) {
        JsonObject o = code("200");
        o.addProperty("dashboardUrl", url() + "/MDM");
        o.addProperty("vpn", u.vpn);
        JsonArray platforms = new JsonArray();
        platforms.add("android");
        o.add("supportedPlatforms", platforms);
        o.add("licenses", licensesOf(u));
        return o;
    }

    private JsonObject createSubUser(JsonObject in) {
        License l = licenses.get(String.valueOf(str(in, "licenseKey")));
        String problem = licenseProblem(l, false);
        if (problem != null) return code(problem);
        String name = str(in, "userName");
        if (name == null || name.trim().isEmpty()) return code("350");
        for (SubUser s : l.users) {
            if (s.userName.equalsIgnoreCase(name.trim())) return code("403");
        }
        SubUser s = addSubUser(l.licenseKey, name.trim(), str(in, "birthYear"), str(in, "gender"));
        s.email = str(in, "email");
        s.country = str(in, "country");
        s.isAdmin = str(in, "isAdmin");
        JsonObject o = code("200");
        o.add("user", subUserJson(s));
        return o;
    }

    /** map/device/new adds a device to the licence; map/device/existing moves an existing device label to this device. */
    private JsonObject mapDevice(JsonObject in, boolean isNew) {
        License l = licenses.get(String.valueOf(str(in, "licenseKey")));
        String problem = licenseProblem(l, isNew);
        if (problem != null) return code(problem);
        String userKey = str(in, "userKey"), label = str(in, "deviceLabel");
        if (label == null) return code("350");
        SubUser sub = null;
        for (SubUser s : l.users) {
            if (s.userKey.equals(userKey)) sub = s;
        }
        if (sub == null) return code("410");
        Mapping old = mappingByLabel(l, label);
        if (isNew && old != null) return code("400");
        if (!isNew && old == null) return code("415");
        if (old != null) mappings.remove(old.mappingId);
        Mapping m = addMapping(l.licenseKey, userKey, label, str(in, "deviceUdid"));
        JsonObject o = code("200");
        o.addProperty("mappingId", m.mappingId);
        o.addProperty("dashboardUrl", url() + "/MDM");
        o.add("features", l.features);
        return o;
    }

    /** The code for a licence that can't take the request, or null when it can. */
    private String licenseProblem(License l, boolean addsDevice) {
        if (l == null) return "301";
        String status = l.currentStatus();
        if (status.equals("EXPIRED")) return "402";
        if (!status.equals("ACTIVATED")) return "426";
        if (addsDevice && remainingDevices(l) <= 0) return "401";
        return null;
    }

    private int remainingDevices(License l) {
        int used = 0;
        for (Mapping m : mappings.values()) {
            if (m.licenseKey.equals(l.licenseKey)) used++;
        }
        return l.devicesAllowed - used;
    }

    private Mapping mappingByLabel(License l, String label) {
        for (Mapping m : mappings.values()) {
            if (m.licenseKey.equals(l.licenseKey) && m.deviceLabel.equalsIgnoreCase(label.trim())) return m;
        }
        return null;
    }

    /** The user's licences as the sign-in reply and info/get/new show them. */
    private JsonArray licensesOf(User u) {
        JsonArray list = new JsonArray();
        for (License l : licenses.values()) {
            if (!l.ownerEmail.equalsIgnoreCase(u.email)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("licenseId", l.licenseId);
            o.addProperty("licenseKey", l.licenseKey);
            o.addProperty("licenseType", l.licenseType);
            o.addProperty("licenseLabel", l.licenseLabel);
            o.addProperty("remainingDevices", remainingDevices(l));
            o.addProperty("expirationDate", l.expirationDate.toString());
            o.addProperty("status", l.currentStatus());
            o.addProperty("remainingDays", l.remainingDays());
            JsonArray devices = new JsonArray();
            for (Mapping m : mappings.values()) {
                if (!m.licenseKey.equals(l.licenseKey)) continue;
                JsonObject d = new JsonObject();
                d.addProperty("deviceLabel", m.deviceLabel);
                d.addProperty("installedOn", m.installedOn);
                JsonArray deviceUsers = new JsonArray();
                for (SubUser s : l.users) {
                    if (s.userKey.equals(m.userKey)) deviceUsers.add(s.userName);
                }
                d.add("users", deviceUsers);
                devices.add(d);
            }
            o.add("devices", devices);
            JsonArray subUsers = new JsonArray();
            for (SubUser s : l.users) subUsers.add(subUserJson(s));
            o.add("users", subUsers);
            list.add(o);
        }
        return list;
    }

    private JsonObject subUserJson(SubUser s) {
        JsonObject o = new JsonObject();
        o.addProperty("userName", s.userName);
        o.addProperty("userKey", s.userKey);
        o.addProperty("dob", s.birthYear);
        o.addProperty("gender", s.gender);
        o.addProperty("email", s.email);
        o.addProperty("country", s.country);
        o.addProperty("isAdmin", s.isAdmin);
        JsonArray devices = new JsonArray();
        for (Mapping m : mappings.values()) {
            if (m.userKey.equals(s.userKey)) devices.add(m.deviceLabel);
        }
        o.add("devices", devices);
        return o;
    }

    /** Records each {"uuid", ...} of "commandDetails" as a result of that command. */
    private void recordDetails(JsonObject report) {
        if (!report.has("commandDetails")) return;
        for (JsonElement d : report.getAsJsonArray("commandDetails")) {
            recordResult(d.getAsJsonObject().get("uuid").getAsString(), d.toString());
        }
    }

    private void recordResult(String uuid, String result) {
        commandResults.computeIfAbsent(uuid, k -> new ArrayList<>()).add(result);
    }

    // ---- small helpers ----

    private static JsonObject code(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Adds the url-encoded name=value pairs of text (joined by "&") to fields. */
    private static void parseFields(String text, Map<String, String> fields) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /**
     * Splits a multipart body on "--" + boundary. The app closes every part with "--boundary--"
     * and opens the next one, so closing delimiters are skipped wherever they come.
     */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            int end = next < 0 ? body.length : next;
            int headEnd = indexOf(body, blankLine, start);
            boolean closing = end - start >= 2 && body[start] == '-' && body[start + 1] == '-';
            if (!closing && headEnd >= 0 && headEnd < end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                int from = headEnd + blankLine.length;
                int to = end >= from + 2 && body[end - 2] == '\r' && body[end - 1] == '\n' ? end - 2 : end;
                byte[] content = Arrays.copyOfRange(body, from, to);
                Matcher file = FILENAME.matcher(head), name = NAME.matcher(head);
                if (file.find()) r.files.put(file.group(1), content);
                else if (name.find()) r.form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) j++;
            if (j == part.length) return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
