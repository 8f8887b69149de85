package se.evberen.app.infotracker.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the app's REST server, which can't be had here. It serves every path of
 * InfoTrackerInterface on 127.0.0.1, computing each answer from stub/data.json (trains, places,
 * messages, phone list, documents, körorder, gradients and users) and from the request, and the
 * document files its download links point at. Basic auth as the app sends it: unknown user or
 * wrong password 401, licence ended 403, licence not begun 499 with {"validFrom": ...} as reason
 * phrase; a request it can't read 400. confirmRead levels are kept per user, document and version.
 */
public class StubServer extends Dispatcher {
    private static final String API = "/api/infoTracker/v1/";

    private final JsonObject data;
    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    /** user -> "documentId/versionId" -> level */
    private final Map<String, Map<String, String>> readLevels = new HashMap<>();

    public StubServer() {
        data = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/stub/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server.setDispatcher(this);
    }

    /** Starts on 127.0.0.1 and gives the base address, ending in "/". */
    public String start() throws IOException {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** The next request received and not taken yet, oldest first; null when there is none. */
    public RecordedRequest takeRequest() throws InterruptedException {
        return server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The newest request received, taking it and every one before it. */
    public RecordedRequest lastRequest() throws InterruptedException {
        RecordedRequest last = null;
        for (RecordedRequest r = takeRequest(); r != null; r = takeRequest()) last = r;
        return last;
    }

    public int requestCount() {
        return server.getRequestCount();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = "/" + String.join("/", url.pathSegments());
        try {
            if (path.startsWith("/files/")) {
                return file(path.substring("/files/".length()).replace(".pdf", ""));
            }
            String user = authenticate(request.getHeader("Authorization"));
            if (user == null) return new MockResponse().setResponseCode(401);
            JsonObject account = userData(user);
            LocalDate today = LocalDate.now();
            if (today.isAfter(LocalDate.parse(account.get("validTo").getAsString()))) {
                return new MockResponse().setResponseCode(403);
            }
            if (today.isBefore(LocalDate.parse(account.get("validFrom").getAsString()))) {
                JsonObject reason = new JsonObject();
                reason.addProperty("validFrom", account.get("validFrom").getAsString());
                return new MockResponse().setStatus("HTTP/1.1 499 " + reason);
            }
            return json(route(request, url, path, user));
        } catch (BadRequest | DateTimeParseException | IllegalStateException | NumberFormatException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
        } catch (NotFound e) {
            return new MockResponse().setResponseCode(404).setBody(e.getMessage());
        }
    }

    private JsonElement route(RecordedRequest request, HttpUrl url, String path, String user) {
        Matcher m;
        if ((m = match("trains/(\\d+)/(startInfo|lineStatus|trainInfo)", path)) != null) {
            JsonObject train = train(Integer.parseInt(m.group(1)));
            switch (m.group(2)) {
                case "startInfo": return startInfo(train);
                case "lineStatus": return lineStatus(train);
                default: return trainInfo(train, url.queryParameter("date"));
            }
        }
        if (path.equals(API + "trafficMessages")) return trafficMessages(url.queryParameter("q"));
        if ((m = match("stations/([^/]+)/trains", path)) != null) return stationTrains(m.group(1), url.queryParameter("dir"));
        if (path.equals(API + "phone")) return phone(url.queryParameter("q"));
        if (path.equals(API + "documents")) return documents(user);
        if (path.equals(API + "documents/education")) return data.get("educations");
        if (path.equals(API + "documents/workerCategory")) return data.get("workerCategories");
        if (path.equals(API + "documents/download")) return downloadLinks(body(request).getAsJsonArray(), url);
        if ((m = match("documents/(\\d+)/versions/(\\d+)/confirmRead", path)) != null) {
            return confirmRead(user, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), body(request).getAsJsonObject());
        }
        if (path.equals(API + "kororder")
                || (path.equals("/api/tydal.php") && "kord".equals(url.queryParameter("function")))) {
            return kororder(body(request).getAsJsonArray());
        }
        if ((m = match("gradients/(\\d+)", path)) != null) return gradients(train(Integer.parseInt(m.group(1))));
        throw new NotFound(path);
    }

    // ---- answers -------------------------------------------------------------------------

    private JsonObject startInfo(JsonObject train) {
        JsonArray stops = train.getAsJsonArray("stops");
        int at = train.get("at").getAsInt();
        JsonObject answer = new JsonObject();
        answer.addProperty("trainNr", train.get("nr").getAsInt());
        JsonObject last = stops.get(at).getAsJsonObject();
        JsonObject lastPos = new JsonObject();
        lastPos.add("loc", location(str(last, "loc")));
        lastPos.addProperty("locStatus", train.get("status").getAsString());
        lastPos.addProperty("time", str(last, train.get("status").getAsString()));
        lastPos.addProperty("delay", delay(last));
        answer.add("lastPos", lastPos);
        if (at + 1 < stops.size()) {
            JsonObject next = stops.get(at + 1).getAsJsonObject();
            JsonObject nextPos = new JsonObject();
            nextPos.add("loc", location(str(next, "loc")));
            nextPos.addProperty("time", plus(next.has("arr") ? str(next, "arr") : str(next, "dpt"), delay(last)));
            answer.add("nextPos", nextPos);
        }
        for (int i = at + 1; i < stops.size(); i++) {
            JsonObject stop = stops.get(i).getAsJsonObject();
            // The next stop is the next place where the train both arrives and leaves, or its end.
            if (stop.has("arr") && (stop.has("dpt") || i == stops.size() - 1)) {
                JsonObject nextStop = new JsonObject();
                nextStop.add("loc", location(str(stop, "loc")));
                nextStop.addProperty("arrivalTime", str(stop, "arr"));
                nextStop.addProperty("departureTime", str(stop, "dpt"));
                nextStop.addProperty("announcedDepartureTime", stop.has("announced") ? str(stop, "announced") : str(stop, "dpt"));
                nextStop.addProperty("estimatedDepartureTime", plus(str(stop, "dpt"), delay(last)));
                nextStop.addProperty("track", str(stop, "track"));
                answer.add("nextStop", nextStop);
                break;
            }
        }
        if (train.has("delayCause")) {
            JsonObject cause = train.getAsJsonObject("delayCause");
            JsonObject delay = new JsonObject();
            delay.add("loc", location(str(cause, "loc")));
            delay.addProperty("msg", str(cause, "msg"));
            answer.add("delay", delay);
        }
        if (train.has("event")) answer.addProperty("eventMsg", str(train, "event"));
        return answer;
    }

    /** Per place of the train's route: trains last seen there, running the same way (right) or the other way (left). */
    private JsonObject lineStatus(JsonObject train) {
        JsonArray rows = new JsonArray();
        for (JsonElement s : train.getAsJsonArray("stops")) {
            String loc = str(s.getAsJsonObject(), "loc");
            JsonObject row = new JsonObject();
            row.add("loc", location(loc));
            row.add("left", new JsonArray());
            row.add("right", new JsonArray());
            for (JsonElement o : data.getAsJsonArray("trains")) {
                JsonObject other = o.getAsJsonObject();
                JsonArray stops = other.getAsJsonArray("stops");
                JsonObject last = stops.get(other.get("at").getAsInt()).getAsJsonObject();
                if (!str(last, "loc").equals(loc)) continue;
                JsonArray side = row.getAsJsonArray(direction(other) == direction(train) ? "right" : "left");
                if (side.size() == 3) continue;
                JsonObject t = new JsonObject();
                t.addProperty("trainNr", other.get("nr").getAsInt());
                t.addProperty("delay", delay(last));
                t.addProperty("departureDate", LocalDate.now().toString());
                t.add("dst", place(stops, stops.size() - 1));
                side.add(t);
            }
            rows.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("trainNr", train.get("nr").getAsInt());
        answer.add("lineStatus", rows);
        return answer;
    }

    /** Today's run carries the reported delays; another day only the timetable. */
    private JsonObject trainInfo(JsonObject train, String date) {
        LocalDate day = date == null || date.isEmpty() ? LocalDate.now() : LocalDate.parse(date);
        boolean today = day.equals(LocalDate.now());
        JsonArray rows = new JsonArray();
        for (JsonElement s : train.getAsJsonArray("stops")) {
            JsonObject stop = s.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("loc", location(str(stop, "loc")));
            row.addProperty("arrTime", str(stop, "arr"));
            row.addProperty("dptTime", str(stop, "dpt"));
            if (today && stop.has("delay")) {
                if (stop.has("arr")) row.addProperty("arrDelay", delay(stop));
                if (stop.has("dpt")) row.addProperty("dptDelay", delay(stop));
                JsonObject cause = train.getAsJsonObject("delayCause");
                if (cause != null && str(cause, "loc").equals(str(stop, "loc"))) row.addProperty("dptDelayMessage", str(cause, "msg"));
            }
            rows.add(row);
        }
        if (train.has("note")) {
            // A note for the whole run: a row with a message and no place.
            JsonObject row = new JsonObject();
            row.addProperty("dptDelayMessage", str(train, "note"));
            rows.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("trainNr", train.get("nr").getAsInt());
        answer.addProperty("date", day.toString());
        answer.add("trainInfo", rows);
        return answer;
    }

    private JsonObject trafficMessages(String q) {
        JsonArray messages = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject message = e.getAsJsonObject();
            JsonObject loc = location(str(message, "loc"));
            if (!contains(q, str(loc, "code"), str(loc, "name"), str(message, "msg"))) continue;
            JsonObject row = new JsonObject();
            row.add("loc", loc);
            row.addProperty("time", str(message, "time"));
            row.addProperty("msg", str(message, "msg"));
            if (message.has("train")) {
                JsonArray stops = train(message.get("train").getAsInt()).getAsJsonArray("stops");
                JsonObject t = new JsonObject();
                t.addProperty("trainNr", message.get("train").getAsInt());
                t.addProperty("departureDate", LocalDate.now().toString());
                t.add("dst", place(stops, stops.size() - 1));
                row.add("train", t);
            }
            messages.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", messages);
        return answer;
    }

    private JsonObject stationTrains(String station, String dir) {
        if (!"arr".equals(dir) && !"dpt".equals(dir)) throw new BadRequest("dir must be arr or dpt");
        JsonObject place = location(station);
        JsonArray trains = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("trains")) {
            JsonObject train = e.getAsJsonObject();
            JsonArray stops = train.getAsJsonArray("stops");
            for (JsonElement s : stops) {
                JsonObject stop = s.getAsJsonObject();
                if (!str(stop, "loc").equals(str(place, "code")) || !stop.has(dir)) continue;
                JsonObject last = stops.get(train.get("at").getAsInt()).getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("technicalTrainNr", train.get("nr").getAsInt());
                row.addProperty("advTrainNr", train.get("nr").getAsString());
                row.addProperty("departureDate", LocalDate.now().toString());
                row.add("ogn", place(stops, 0));
                row.add("dst", place(stops, stops.size() - 1));
                row.add("lastPos", location(str(last, "loc")));
                row.addProperty("status", str(train, "status"));
                row.addProperty("delay", delay(last));
                row.addProperty("track", str(stop, "track"));
                row.addProperty("scdTime", str(stop, dir));
                row.addProperty("estTime", plus(str(stop, dir), delay(last)));
                trains.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("dir", dir);
        answer.add("trains", trains);
        return answer;
    }

    private JsonArray phone(String q) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("phone")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject loc = location(str(entry, "loc"));
            if (!contains(q, str(loc, "code"), str(loc, "name"), str(entry, "description"))) continue;
            JsonObject row = new JsonObject();
            row.add("location", loc);
            row.addProperty("description", str(entry, "description"));
            row.addProperty("phone", str(entry, "phone"));
            rows.add(row);
        }
        return rows;
    }

    /** The tree, with each version's level as this user confirmed it ("NONE" before any). */
    private JsonObject documents(String user) {
        JsonObject tree = data.getAsJsonObject("documents").deepCopy();
        for (JsonObject doc : allDocuments(tree.getAsJsonArray("directories"), new ArrayList<>())) {
            for (JsonElement v : versions(doc)) {
                JsonObject version = v.getAsJsonObject();
                String key = doc.get("id").getAsInt() + "/" + version.get("id").getAsInt();
                version.addProperty("confirmedReadLevel", readLevels.getOrDefault(user, new HashMap<>()).getOrDefault(key, "NONE"));
            }
        }
        return tree;
    }

    private JsonArray downloadLinks(JsonArray uuids, HttpUrl url) {
        JsonArray links = new JsonArray();
        for (JsonElement u : uuids) {
            JsonObject[] found = version(u.getAsString());
            if (found == null) continue;
            JsonObject link = new JsonObject();
            link.addProperty("docID", found[0].get("id").getAsInt());
            link.addProperty("versionUUID", u.getAsString());
            link.addProperty("url", url.newBuilder().encodedPath("/files/" + u.getAsString() + ".pdf").query(null).build().toString());
            links.add(link);
        }
        return links;
    }

    private JsonObject confirmRead(String user, int documentId, int versionId, JsonObject body) {
        boolean known = false;
        for (JsonObject doc : allDocuments(data.getAsJsonObject("documents").getAsJsonArray("directories"), new ArrayList<>())) {
            if (doc.get("id").getAsInt() != documentId) continue;
            for (JsonElement v : versions(doc)) known |= v.getAsJsonObject().get("id").getAsInt() == versionId;
        }
        if (!known) throw new NotFound("document " + documentId + " version " + versionId);
        String level = str(body, "level");
        if (!"OPENED".equals(level) && !"READ".equals(level)) throw new BadRequest("level");
        Map<String, String> levels = readLevels.computeIfAbsent(user, k -> new HashMap<>());
        // READ is never taken back by a later OPENED.
        if (!"READ".equals(levels.get(documentId + "/" + versionId))) levels.put(documentId + "/" + versionId, level);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        return answer;
    }

    /** One order per request row: the train's order cut to the row's from and to stations. */
    private JsonArray kororder(JsonArray requests) {
        JsonArray answer = new JsonArray();
        for (JsonElement r : requests) {
            JsonObject request = r.getAsJsonObject();
            int trainNr = request.get("trainNr").getAsInt();
            LocalDate date = request.has("departureDate") ? LocalDate.parse(str(request, "departureDate")) : LocalDate.now();
            JsonObject order = new JsonObject();
            order.addProperty("technicalTrainNr", trainNr);
            JsonObject source = null;
            for (JsonElement k : data.getAsJsonArray("kororder")) {
                if (k.getAsJsonObject().get("trainNr").getAsInt() == trainNr) source = k.getAsJsonObject();
            }
            JsonArray stations = source == null ? new JsonArray() : source.getAsJsonArray("stations");
            int from = request.has("fromStation") ? indexOf(stations, str(request, "fromStation")) : 0;
            int to = request.has("toStation") ? indexOf(stations, str(request, "toStation")) : stations.size() - 1;
            if (source == null || from < 0 || to < 0 || from > to) {
                order.addProperty("error", true);
                order.addProperty("errorMsg", source == null ? "Ingen körorder för tåg " + trainNr
                        : "Tåg " + trainNr + " går inte " + str(request, "fromStation") + "-" + str(request, "toStation"));
                order.add("routes", new JsonArray());
                order.add("stations", new JsonArray());
                answer.add(order);
                continue;
            }
            JsonArray stops = train(trainNr).getAsJsonArray("stops");
            JsonArray cut = new JsonArray();
            for (int i = from; i <= to; i++) {
                JsonObject station = stations.get(i).getAsJsonObject().deepCopy();
                for (JsonElement s : stops) {
                    JsonObject stop = s.getAsJsonObject();
                    if (!str(stop, "loc").equals(str(station, "abbr"))) continue;
                    station.addProperty("distance", location(str(stop, "loc")).get("km").getAsDouble());
                    station.addProperty("arrival", str(stop, "arr"));
                    station.addProperty("departure", str(stop, "dpt"));
                }
                cut.add(station);
            }
            JsonObject route = new JsonObject();
            route.addProperty("fromStation", location(str(cut.get(0).getAsJsonObject(), "abbr")).get("name").getAsString());
            route.addProperty("toStation", location(str(cut.get(cut.size() - 1).getAsJsonObject(), "abbr")).get("name").getAsString());
            route.addProperty("departureDate", date.toString());
            JsonArray routes = new JsonArray();
            routes.add(route);
            order.addProperty("id", source.get("id").getAsInt());
            order.addProperty("error", false);
            order.addProperty("trainType", str(source, "trainType"));
            if (source.has("info")) order.addProperty("info", str(source, "info"));
            order.addProperty("testEnvironment", source.get("testEnvironment").getAsBoolean());
            order.addProperty("created", LocalDateTime.now().withNano(0).toString());
            order.addProperty("expire", date.plusDays(1).atTime(4, 0, 0).toString());
            order.add("routes", routes);
            order.add("stations", cut);
            answer.add(order);
        }
        return answer;
    }

    /** The profile of the places the train passes, from its first to its last. */
    private JsonObject gradients(JsonObject train) {
        JsonArray stops = train.getAsJsonArray("stops");
        double a = place(stops, 0).get("km").getAsDouble();
        double b = place(stops, stops.size() - 1).get("km").getAsDouble();
        double start = Math.min(a, b) * 1000, end = Math.max(a, b) * 1000;
        JsonArray stations = new JsonArray(), positions = new JsonArray(), gradients = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("locations")) {
            JsonObject loc = e.getAsJsonObject();
            int m = (int) Math.round(loc.get("km").getAsDouble() * 1000);
            if (m < start || m > end) continue;
            JsonObject station = new JsonObject();
            station.addProperty("name", str(loc, "name"));
            station.addProperty("abbr", str(loc, "code"));
            station.addProperty("m", m - (int) start);
            stations.add(station);
            JsonObject position = new JsonObject();
            position.addProperty("distance", m - (int) start);
            position.add("lat", loc.get("lat"));
            position.add("lng", loc.get("lng"));
            positions.add(position);
        }
        for (JsonElement e : data.getAsJsonArray("gradients")) {
            JsonObject g = e.getAsJsonObject();
            int m = g.get("m").getAsInt();
            if (m < start || m > end) continue;
            JsonObject gradient = new JsonObject();
            gradient.addProperty("horizontal", (double) (m - (int) start));
            gradient.addProperty("vertical", g.get("h").getAsDouble());
            gradients.add(gradient);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("trainNr", train.get("nr").getAsInt());
        answer.add("stations", stations);
        answer.add("gradients", gradients);
        answer.add("positions", positions);
        return answer;
    }

    /** A one-page PDF that names the document and version. */
    private MockResponse file(String uuid) {
        JsonObject[] found = version(uuid);
        if (found == null) return new MockResponse().setResponseCode(404);
        String text = (str(found[0], "title") + " " + str(found[1], "validFrom")).replaceAll("[()\\\\]", "");
        String stream = "BT /F1 18 Tf 40 780 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return new MockResponse().setHeader("Content-Type", "application/pdf")
                .setBody(new Buffer().write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1)));
    }

    // ---- data look-ups -------------------------------------------------------------------

    private String authenticate(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        String[] pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        JsonObject account = pair.length == 2 ? userData(pair[0]) : null;
        return account != null && str(account, "pass").equals(pair[1]) ? pair[0] : null;
    }

    private JsonObject userData(String user) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "user").equals(user)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject train(int nr) {
        for (JsonElement e : data.getAsJsonArray("trains")) {
            if (e.getAsJsonObject().get("nr").getAsInt() == nr) return e.getAsJsonObject();
        }
        throw new NotFound("train " + nr);
    }

    /** {code, name, km} of a place, its code matched without regard to case. */
    private JsonObject location(String code) {
        for (JsonElement e : data.getAsJsonArray("locations")) {
            JsonObject loc = e.getAsJsonObject();
            if (str(loc, "code").equalsIgnoreCase(code)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", str(loc, "code"));
                answer.addProperty("name", str(loc, "name"));
                answer.add("km", loc.get("km"));
                return answer;
            }
        }
        throw new NotFound("place " + code);
    }

    /** The place of a train's stop. */
    private JsonObject place(JsonArray stops, int index) {
        return location(str(stops.get(index).getAsJsonObject(), "loc"));
    }

    /** 1 for trains running away from the first place of the list, -1 for the others. */
    private int direction(JsonObject train) {
        JsonArray stops = train.getAsJsonArray("stops");
        double first = place(stops, 0).get("km").getAsDouble();
        double last = place(stops, stops.size() - 1).get("km").getAsDouble();
        return last > first ? 1 : -1;
    }

    /** A document's versions; a document without any has none. */
    private static JsonArray versions(JsonObject doc) {
        return doc.has("versions") ? doc.getAsJsonArray("versions") : new JsonArray();
    }

    /** {document, version} of a version uuid, or null. */
    private JsonObject[] version(String uuid) {
        for (JsonObject doc : allDocuments(data.getAsJsonObject("documents").getAsJsonArray("directories"), new ArrayList<>())) {
            for (JsonElement v : versions(doc)) {
                if (str(v.getAsJsonObject(), "uuid").equals(uuid)) return new JsonObject[]{doc, v.getAsJsonObject()};
            }
        }
        return null;
    }

    private static List<JsonObject> allDocuments(JsonArray directories, List<JsonObject> found) {
        if (directories == null) return found;
        for (JsonElement d : directories) {
            JsonObject dir = d.getAsJsonObject();
            if (dir.has("documents")) for (JsonElement doc : dir.getAsJsonArray("documents")) found.add(doc.getAsJsonObject());
            allDocuments(dir.getAsJsonArray("directories"), found);
        }
        return found;
    }

    private static int indexOf(JsonArray stations, String abbr) {
        for (int i = 0; i < stations.size(); i++) {
            if (str(stations.get(i).getAsJsonObject(), "abbr").equalsIgnoreCase(abbr)) return i;
        }
        return -1;
    }

    private static int delay(JsonObject stop) {
        return stop.has("delay") ? stop.get("delay").getAsInt() : 0;
    }

    private static String plus(String time, int minutes) {
        return time == null ? null : LocalTime.parse(time).plusMinutes(minutes).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    private static boolean contains(String q, String... texts) {
        if (q == null || q.isEmpty()) return true;
        for (String t : texts) {
            if (t != null && t.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private static Matcher match(String pattern, String path) {
        Matcher m = Pattern.compile(Pattern.quote(API) + pattern).matcher(path);
        return m.matches() ? m : null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private JsonElement body(RecordedRequest request) {
        try {
            return JsonParser.parseString(request.getBody().clone().readUtf8());
        } catch (RuntimeException e) {
            throw new BadRequest("unreadable body");
        }
    }

    private MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body));
    }

    private static class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    private static class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }
}
