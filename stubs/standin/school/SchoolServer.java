// Stand-in for the school server and the feedback mail service, used by tests and the start command.
// One nanohttpd server on 127.0.0.1; all state is the JSON store loaded from /school-data.json.
package standin.school;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each HTTP request on the NanoHTTPD server goes through answer, which turns a multipart form
 * (fields, plus uploaded files as named parts) or a JSON body into one request object, then calls
 * route while holding this object's lock, so handlers that read or change the shared JSON store
 * never overlap with each other or with callers of data() that lock the server. route picks a
 * handler by path; "files/" paths are served from the byte map filled by keep. start loads the
 * store only after the socket is listening, so every "{base}" in the data and every file URL
 * carries the real port. Any exception becomes a 500 reply whose JSON has status false.
 */
public class SchoolServer {
    private static final String JSON = "application/json; charset=utf-8";

    private record Part(String name, byte[] bytes) {
    }

    private final NanoHTTPD http;
    private final Map<String, byte[]> stored = new HashMap<>();
    private JSONObject data;

    private SchoolServer(int port) {
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return answer(session);
            }
        };
    }

    /** Starts the server on the port (0 = a free one) with the store loaded from /school-data.json. */
    public static SchoolServer start(int port) {
        SchoolServer server = new SchoolServer(port);
        try (InputStream in = SchoolServer.class.getResourceAsStream("/school-data.json")) {
            server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            synchronized (server) {
                server.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            server.http.stop();
            throw new IllegalStateException("stand-in school server did not start", e);
        }
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getListeningPort() + "/";
    }

    /** The live store; guard reads with synchronized(server). */
    public JSONObject data() {
        return data;
    }

    public void stop() {
        http.stop();
    }

    private void load(String text) throws JSONException {
        data = new JSONObject(text.replace("{base}", baseUrl()));
        JSONArray files = arr("files");
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = files.optJSONObject(i);
            byte[] b = f.optString("text").getBytes(StandardCharsets.UTF_8);
            files.put(i, keep(f.optString("name"), b));
        }
    }

    private JSONObject keep(String name, byte[] b) throws JSONException {
        stored.put(name, b);
        return obj("name", name, "size", b.length, "url", baseUrl() + "files/" + name);
    }

    private Response answer(IHTTPSession s) {
        try {
            String path = s.getUri().replaceFirst("^/+", "");
            Map<String, String> headers = s.getHeaders();
            JSONObject req = new JSONObject();
            Map<String, Part> parts = new LinkedHashMap<>();
            if (String.valueOf(headers.get("content-type")).startsWith("multipart/")) {
                Map<String, String> files = new HashMap<>();
                s.parseBody(files);
                for (Map.Entry<String, List<String>> p : s.getParameters().entrySet()) {
                    req.put(p.getKey(), p.getValue().isEmpty() ? null : p.getValue().get(0));
                }
                for (Map.Entry<String, String> f : files.entrySet()) {
                    byte[] b = Files.readAllBytes(Paths.get(f.getValue()));
                    String fileName = req.optString(f.getKey(), null);
                    if (fileName == null && f.getKey().matches("from|to|subject|text")) {
                        req.put(f.getKey(), new String(b, StandardCharsets.UTF_8)); // a text field sent with a content type
                    } else {
                        parts.put(f.getKey(), new Part(fileName == null ? f.getKey() : fileName, b));
                    }
                }
            } else if (headers.containsKey("content-length")) {
                byte[] b = new byte[Integer.parseInt(headers.get("content-length").trim())];
                new DataInputStream(s.getInputStream()).readFully(b);
                String body = new String(b, StandardCharsets.UTF_8).trim();
                if (!body.isEmpty()) {
                    req = new JSONObject(body);
                }
            }
            synchronized (this) {
                return route(path, req, parts, headers);
            }
        } catch (Exception e) {
            return NanoHTTPD.newFixedLengthResponse(Status.INTERNAL_ERROR, JSON,
                    "{\"status\":false,\"message\":" + JSONObject.quote(e.toString()) + "}");
        }
    }

    private Response route(String path, JSONObject req, Map<String, Part> parts, Map<String, String> headers)
            throws JSONException {
        if (path.startsWith("files/")) {
            byte[] b = stored.get(path.substring(6));
            return b == null ? reply(Status.NOT_FOUND, obj("status", false, "message", "No such file"))
                    : NanoHTTPD.newFixedLengthResponse(Status.OK, mime(path), new ByteArrayInputStream(b), b.length);
        }
        switch (path) {
            case "api/login":
                return login(req);
            case "api/live-classes": {
                JSONArray out = new JSONArray();
                for (JSONObject m : all("meetings")) {
                    if (in(req, m, "school_id", "class_id", "section_id")) {
                        out.put(pick(m, "user_id", "meeting_id", "meeting_password", "message", "subject_id", "schedule_id")
                                .put("meeting_status", String.valueOf(m.optBoolean("active"))));
                    }
                }
                return ok(out);
            }
            case "api/schedule": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject c : all("schedules")) {
                    boolean mine = req.has("user_id") ? in(req, c, "user_id") : in(req, c, "school_id", "class_id", "section_id");
                    if (mine && inDates(req, c.optString("start_date"))) {
                        JSONObject section = byId("sections", "id", c.optInt("section_id"));
                        rows.add(pick(c, "id", "class_id", "subject_id", "class_level", "start_date", "end_date", "lesson",
                                "country_lessons").put("classSection",
                                obj("class_section", obj("section_name", section == null ? "" : section.optString("section_name")))));
                    }
                }
                return ok(obj("status", true, "data", page(rows, req)));
            }
            case "api/attendance": {
                int student = num(req.opt("studentUserId"));
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject a : all("attendance")) {
                    if (in(req, a, "school_id", "class_id", "section_id", "subject_id")
                            && (student == 0 || a.optInt("student_id") == student) && inDates(req, a.optString("attendanceDate"))) {
                        rows.add(pick(a, "offlineAttendance", "attendanceStatus", "attendanceDate", "startTime", "endTime")
                                .put("student_name", name(a.optInt("student_id"))));
                    }
                }
                JSONArray out = page(rows, req);
                return ok(obj("status", out.length() > 0, "data", out));
            }
            case "api/school-quiz":
                return schoolQuiz(req);
            case "api/teacher-quiz":
                return teacherQuiz(req);
            case "api/homework/add":
                return addHomework(req);
            case "api/homework/teacher": {
                JSONArray out = new JSONArray();
                for (JSONObject h : all("homework")) {
                    if (h.optInt("created_by") == num(req.opt("created_by"))) {
                        out.put(homework(h));
                    }
                }
                return ok(obj("status", true, "data", out));
            }
            case "api/homework/section": {
                int section = num(req.opt("section_id"));
                JSONArray out = new JSONArray();
                for (JSONObject h : all("homework")) {
                    if (h.optInt("status") == 1 && ids(h.opt("section_ids")).contains(section)) {
                        JSONObject sub = submission(h.optInt("homework_id"), num(req.opt("student_id")));
                        out.put(homework(h).put("submission_id", sub == null ? 0 : sub.optInt("submission_id")));
                    }
                }
                return ok(obj("status", true, "data", out));
            }
            case "api/homework/submissions": {
                JSONArray out = new JSONArray();
                for (JSONObject sub : all("submissions")) {
                    if (sub.optInt("homework_id") == num(req.opt("homework_id"))) {
                        out.put(pick(sub, "submission_id", "student_id", "status")
                                .put("student_name", name(sub.optInt("student_id"))));
                    }
                }
                return ok(obj("status", true, "data", out));
            }
            case "api/homework/remarks":
                return remarks(req);
            case "api/homework/remark-status":
                return remarkStatus(req);
            case "api/upload":
            case "api/feedback-upload": {
                Part p = parts.get("files");
                if (p == null) {
                    return ok(obj("status", false, "message", "No file part \"files\""));
                }
                String name = (arr("files").length() + 1) + "-" + p.name().replaceAll("[^A-Za-z0-9._-]", "_");
                JSONObject file = keep(name, p.bytes());
                arr("files").put(file);
                return ok(obj("status", true, "data", obj("filepath", file.optString("url"))));
            }
            case "api/feedback-data":
                arr("feedback").put(req);
                return ok(obj("status", true));
            case "mail/messages":
                return mail(req, parts, headers.get("authorization"));
            default:
                return reply(Status.NOT_FOUND, obj("status", false, "message", "Not found: " + path));
        }
    }

    private Response login(JSONObject req) throws JSONException {
        JSONObject u = user(req.optString("username"));
        if (u == null) {
            return ok(obj("status", false, "message", "No user with this email"));
        }
        JSONObject school = byId("schools", "id", u.optInt("school_id"));
        JSONArray userData = new JSONArray();
        for (JSONObject e : list(u.optJSONArray("enrolments"))) {
            JSONObject c = byId("classes", "id", e.optInt("class_id"));
            JSONObject section = byId("sections", "id", e.optInt("section_id"));
            userData.put(obj("user_type", u.optInt("user_type"),
                    "school", pick(school, "id", "school_name", "school_code"),
                    "class", pick(c, "id", "class_name"),
                    "section", obj("id", section.opt("id"), "class_section", pick(section, "section_name"))));
        }
        JSONArray subjects = new JSONArray();
        for (int id : ids(u.opt("subject_ids"))) {
            subjects.put(obj("subject_id", id, "subject", pick(byId("subjects", "id", id), "subject_name", "class_id")));
        }
        return ok(obj("status", true, "country", u.opt("country"), "data", obj("zoom_id", u.opt("zoom_id"),
                "zoom_pass", u.opt("zoom_pass"), "token", u.opt("token"), "username", u.opt("email"),
                "contactNumber", u.opt("phone"), "email", u.opt("email"), "userData", userData,
                "user_assigned_subjects", subjects)));
    }

    private Response schoolQuiz(JSONObject req) throws JSONException {
        JSONObject u = user(req.optString("EMAIL"));
        if (u == null || u.optInt("user_type") != 2) {
            return ok(obj("status", false, "message", "No student with this email"));
        }
        JSONArray out = new JSONArray();
        for (JSONObject q : all("quizzes")) {
            if (enrolled(u, q.optInt("section_id"))) {
                int score = -1;
                for (JSONObject r : list(q.optJSONArray("results"))) {
                    if (r.optInt("student_id") == u.optInt("id")) {
                        score = r.optInt("score");
                    }
                }
                out.put(pick(q, "quiz_id", "quiz_name", "start_date", "end_date")
                        .put("subject_name", subjectName(q.optInt("subject_id"))).put("score", score));
            }
        }
        return ok(obj("status", true, "data", out));
    }

    private Response teacherQuiz(JSONObject req) throws JSONException {
        JSONObject u = byId("users", "id", num(req.opt("user_id")));
        if (u == null || u.optInt("user_type") != 1 || !u.optString("token").equals(req.optString("token"))) {
            return ok(obj("status", false));
        }
        JSONArray out = new JSONArray();
        for (JSONObject q : all("quizzes")) {
            if (q.optInt("created_by") == u.optInt("id")) {
                JSONArray results = new JSONArray();
                for (JSONObject r : list(q.optJSONArray("results"))) {
                    results.put(obj("student_name", name(r.optInt("student_id")), "score", r.optInt("score")));
                }
                out.put(pick(q, "quiz_id", "quiz_name").put("subject_name", subjectName(q.optInt("subject_id")))
                        .put("results", results));
            }
        }
        return ok(obj("status", true, "data", out));
    }

    private Response addHomework(JSONObject req) throws JSONException {
        String title = req.optString("title").trim();
        if (title.isEmpty()) {
            return ok(obj("status", false, "message", "Title is required"));
        }
        int id = nextId("homework", "homework_id");
        List<Integer> sections = ids(req.opt("section_ids"));
        Object due = req.opt("due_date");
        arr("homework").put(obj("homework_id", id, "title", title, "description", req.optString("description"),
                "subject_id", num(req.opt("subject_id")),
                "due_date", due instanceof Number ? ((Number) due).longValue() : Long.parseLong(String.valueOf(due).trim()),
                "status", num(req.opt("status")), "filepath", req.optString("filepath"),
                "section_ids", new JSONArray(sections), "created_by", num(req.opt("created_by")),
                "class_id", num(req.opt("class_id")), "school_id", num(req.opt("school_id"))));
        for (JSONObject u : all("users")) {
            if (u.optInt("user_type") == 2 && sections.stream().anyMatch(sec -> enrolled(u, sec))) {
                arr("submissions").put(obj("submission_id", nextId("submissions", "submission_id"), "homework_id", id,
                        "student_id", u.optInt("id"), "status", "Pending"));
            }
        }
        return ok(obj("status", true, "message", "Homework added", "data", obj("homework_id", id)));
    }

    private Response remarks(JSONObject req) throws JSONException {
        JSONObject sub = byId("submissions", "submission_id", num(req.opt("submission_id")));
        if (sub == null) {
            return ok(obj("status", false, "message", "No such submission"));
        }
        JSONArray out = new JSONArray();
        for (JSONObject r : all("remarks")) {
            if (r.optInt("submission_id") == sub.optInt("submission_id")) {
                out.put(pick(r, "remark_id", "remark_type", "remarked_by", "student_file", "teacher_file",
                        "homework_file_id", "homework_id", "status")
                        .put("student_remarks", escaped(r.opt("student_remarks")))
                        .put("teacher_remarks", escaped(r.opt("teacher_remarks"))));
            }
        }
        return ok(obj("status", true, "data", obj("homework", homework(byId("homework", "homework_id",
                sub.optInt("homework_id"))), "given_to", sub.optInt("student_id"),
                "submission_id", sub.optInt("submission_id"), "remarks", out)));
    }

    private Response remarkStatus(JSONObject req) throws JSONException {
        JSONObject r = byId("remarks", "remark_id", num(req.opt("remarkId")));
        if (r == null) {
            return ok(obj("status", false, "message", "No such remark"));
        }
        String who = r.optInt("remark_type") == 1 ? "teacher_" : "student_";
        r.put("status", num(req.opt("status")));
        if (!req.optString("remarks").isEmpty()) {
            r.put(who + "remarks", req.optString("remarks"));
        }
        String file = req.optString("filepath");
        if (!file.isEmpty() && !file.equals("null")) {
            r.put(who + "file", file);
        }
        return ok(obj("status", true, "message", "Remark sent", "data", obj("remark_id", r.optInt("remark_id"))));
    }

    private Response mail(JSONObject req, Map<String, Part> parts, String auth) throws JSONException {
        String credentials = "";
        try {
            if (auth != null && auth.startsWith("Basic ")) {
                credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException e) {
            credentials = "";
        }
        if (!credentials.startsWith("api:key-") || credentials.length() == 8) {
            return reply(Status.UNAUTHORIZED, obj("message", "Forbidden"));
        }
        JSONArray attachments = new JSONArray();
        for (Part p : parts.values()) {
            attachments.put(obj("name", p.name(), "size", p.bytes().length));
        }
        String id = "<" + (arr("mails").length() + 1) + "@school.example>";
        arr("mails").put(obj("id", id, "from", req.optString("from"), "to", req.optString("to"),
                "subject", req.optString("subject"), "text", req.optString("text"), "attachments", attachments));
        return ok(obj("id", id, "message", "Queued. Thank you."));
    }

    private JSONObject homework(JSONObject h) throws JSONException {
        return pick(h, "homework_id", "title", "subject_id", "due_date", "status", "filepath", "section_ids",
                "created_by").put("description", escaped(h.opt("description")))
                .put("subject_name", subjectName(h.optInt("subject_id")));
    }

    /** The app reads descriptions and remarks as HTML sent entity-escaped; they are stored as posted. */
    private static Object escaped(Object text) {
        return !(text instanceof String) ? text : ((String) text).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    private JSONObject submission(int homeworkId, int studentId) {
        for (JSONObject sub : all("submissions")) {
            if (sub.optInt("homework_id") == homeworkId && sub.optInt("student_id") == studentId) {
                return sub;
            }
        }
        return null;
    }

    private JSONObject user(String email) {
        for (JSONObject u : all("users")) {
            if (u.optString("email").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private String name(int userId) {
        JSONObject u = byId("users", "id", userId);
        return u == null ? "" : u.optString("first_name") + " " + u.optString("last_name");
    }

    private String subjectName(int id) {
        JSONObject s = byId("subjects", "id", id);
        return s == null ? "" : s.optString("subject_name");
    }

    private static boolean enrolled(JSONObject u, int sectionId) {
        for (JSONObject e : list(u.optJSONArray("enrolments"))) {
            if (e.optInt("section_id") == sectionId) {
                return true;
            }
        }
        return false;
    }

    private JSONArray arr(String name) {
        return data.optJSONArray(name);
    }

    private List<JSONObject> all(String name) {
        return list(arr(name));
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }

    private JSONObject byId(String name, String key, int id) {
        for (JSONObject o : all(name)) {
            if (o.optInt(key) == id) {
                return o;
            }
        }
        return null;
    }

    private int nextId(String name, String key) {
        int max = 0;
        for (JSONObject o : all(name)) {
            max = Math.max(max, o.optInt(key));
        }
        return max + 1;
    }

    /** A number sent as a number, a string or a one-element array; 0 when none. */
    private static int num(Object o) {
        if (o instanceof JSONArray) {
            o = ((JSONArray) o).opt(0);
        }
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Ids sent as a JSON array, a number or text like "1,2" or "[1, 2]". */
    private static List<Integer> ids(Object o) {
        List<Integer> out = new ArrayList<>();
        if (o instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) o).length(); i++) {
                out.add(num(((JSONArray) o).opt(i)));
            }
        } else if (o != null) {
            for (String s : String.valueOf(o).replaceAll("[\\[\\]\"\\s]", "").split(",")) {
                if (!s.isEmpty()) {
                    out.add(num(s));
                }
            }
        }
        return out;
    }

    /** True when each key the request gives (a value or a list of values) holds the row's value. */
    private static boolean in(JSONObject req, JSONObject row, String... keys) {
        for (String key : keys) {
            List<Integer> wanted = ids(req.opt(key));
            if (!wanted.isEmpty() && !wanted.contains(row.optInt(key))) {
                return false;
            }
        }
        return true;
    }

    /** from_date / to_date (yyyy-MM-dd or a longer ISO time; "" = no bound) against the date's day. */
    private static boolean inDates(JSONObject req, String date) {
        String day = date.length() > 10 ? date.substring(0, 10) : date;
        String from = req.optString("from_date"), to = req.optString("to_date");
        return (from.isEmpty() || day.compareTo(from.length() > 10 ? from.substring(0, 10) : from) >= 0)
                && (to.isEmpty() || day.compareTo(to.length() > 10 ? to.substring(0, 10) : to) <= 0);
    }

    private static JSONArray page(List<JSONObject> rows, JSONObject req) {
        int limit = num(req.opt("limit"));
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, num(req.opt("offset"))); i < rows.size() && (limit <= 0 || out.length() < limit); i++) {
            out.put(rows.get(i));
        }
        return out;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, from == null ? null : from.opt(key));
        }
        return out;
    }

    private static JSONObject obj(Object... pairs) throws JSONException {
        JSONObject out = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            out.put((String) pairs[i], pairs[i + 1]);
        }
        return out;
    }

    private static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "txt": return "text/plain; charset=utf-8";
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "json": return JSON;
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private static Response ok(Object json) {
        return NanoHTTPD.newFixedLengthResponse(Status.OK, JSON, json.toString());
    }

    private static Response reply(Status status, JSONObject json) {
        return NanoHTTPD.newFixedLengthResponse(status, JSON, json.toString());
    }
}
