/*
 * Stand-in for the servers the app talks to (the delivery backend, the maps web API and the file storage),
 * as one local HTTP server using only the JDK; the class comment below says what it serves.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to, as one local HTTP server (JDK only):
 * <ul>
 * <li>the delivery backend ({@code com.obvalin.retrofit2.ApiInterface}: fleet, tasks, custom fields,
 * history, status changes, availability; form-field POSTs),</li>
 * <li>the maps web API ({@code com.obvalin.retrofit2.JungleMapsApi}: maps/search, maps/details,
 * maps/directions),</li>
 * <li>the file storage that uploads go to (POST storage/upload?folder=&amp;name=, GET storage/...).</li>
 * </ul>
 * State starts from data.json beside this file (or -Dbackend.data=path), is kept in memory, changes
 * with every update it is sent, and every answer is read from it. Answers are
 * {"status":int,"message":String,"data":any} with the app's status codes (Codes.StatusCode).
 * Run: {@code java stubs/backend/BackendStub.java [port]} (default 8080). Tests: {@link #start(int)}.
 */
public final class BackendStub {

    static final int INVALID_ACCESS_TOKEN = 101, SUCCESS = 200, AVAILABILITY_CHANGED = 201,
            TASK_DELETED = 202, PICK_UP_INCOMPLETE = 203, REQUEST_ERROR = 400, FILE_MISSING = 900;
    /** Task statuses and types as the app numbers them (Constants.TaskStatus / TaskType). */
    static final int STARTED = 1, SUCCESSFUL = 2, ARRIVED = 4, PICK_UP = 0, DELIVERY = 1;

    private static HttpServer server;
    private static Map<String, Object> state;
    private static final Map<String, byte[]> storage = new HashMap<>();
    private static long nextId;

    private BackendStub() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on http://localhost:" + s.getAddress().getPort() + "/");
    }

    /** Loads the data file and serves on port (0 = a free port). */
    public static synchronized HttpServer start(int port) throws IOException {
        stop();
        Path data = Path.of(System.getProperty("backend.data", "stubs/backend/data.json"));
        state = asMap(Json.parse(Files.readString(data)));
        storage.clear();
        nextId = 1000;
        for (Object t : tasks()) {
            for (Object f : customFields(asMap(t))) {
                // Table and checklist values arrive as JSON text in the app, so keep them as text.
                Map<String, Object> field = asMap(f);
                for (String k : new String[]{"data", "fleet_data"}) {
                    if (field.get(k) instanceof Map || field.get(k) instanceof List) {
                        field.put(k, Json.write(field.get(k)));
                    }
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", BackendStub::serve);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The fleet's access token, as a signed-in app holds it. */
    public static synchronized String accessToken() {
        return str(fleet().get("access_token"));
    }

    /** The current state of a task (null when unknown). */
    public static synchronized Map<String, Object> task(String jobId) {
        return findTask(jobId);
    }

    /** The current state of one custom field of a task (null when unknown). */
    public static synchronized Map<String, Object> customField(String jobId, String label) {
        Map<String, Object> task = findTask(jobId);
        return task == null ? null : findField(task, label);
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("storage/") && ex.getRequestMethod().equals("GET")) {
                byte[] file;
                synchronized (BackendStub.class) {
                    file = storage.get(path.substring("storage/".length()));
                }
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, contentType(path));
                return;
            }
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            Reply reply;
            synchronized (BackendStub.class) {
                reply = route(path, params, body, "http://localhost:" + server.getAddress().getPort() + "/");
            }
            if (reply == null) {
                send(ex, 404, "{\"status\":404,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("status", reply.status);
            out.put("message", reply.message);
            out.put("data", reply.data);
            send(ex, 200, Json.write(out).getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".m4a") || p.endsWith(".mp3") || p.endsWith(".3gp")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---------------------------------------------------------------- routes

    record Reply(int status, String message, Object data) {
    }

    private static Reply ok(String message, Object data) {
        return new Reply(SUCCESS, message, data);
    }

    private static Reply error(String message) {
        return new Reply(REQUEST_ERROR, message, null);
    }

    private static Reply route(String path, Map<String, String> p, byte[] body, String base) {
        switch (path) {
            case "storage/upload": return upload(p, body, base);
            case "maps/search": return searchPlaces(p);
            case "maps/details": return placeDetails(p);
            case "maps/directions": return directions(p);
            case "fleet/forgot_password": return forgotPassword(p);
            default: break;
        }
        if (!path.startsWith("task/") && !path.startsWith("fleet/") && !path.startsWith("notification/")) {
            return null;
        }
        if (!accessToken().equals(p.get("access_token"))) {
            return new Reply(INVALID_ACCESS_TOKEN, "Your session has expired. Please sign in again.", null);
        }
        switch (path) {
            case "fleet/info": return ok("Fleet info", fleet().get("info"));
            case "fleet/availability": return ok("Availability", fleet().get("availability"));
            case "fleet/update_availability": return updateAvailability(p);
            default: break;
        }
        Map<String, Object> task = findTask(p.get("job_id"));
        if (task == null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("job_id", p.get("job_id"));
            data.put("job_removed", true);
            // A custom field save or a media change is refused; the error's data says the job was removed.
            if (path.matches("task/(update_custom_field|(add|delete)_(image|note|barcode)|(insert|update)_signature)")) return new Reply(REQUEST_ERROR, "This task has been deleted.", data);
            return new Reply(TASK_DELETED, "This task has been deleted.", data);
        }
        switch (path) {
            case "task/details": return ok("Task details", withLinked(task));
            case "task/change_status":
            case "notification/action": return changeStatus(task, p);
            case "task/verify_otp": return verifyOtp(task, p);
            case "task/invoice": return invoice(task);
            case "task/transaction_pdf": return transactionPdf(task, base);
            case "task/update": return updateTask(task, p);
            case "task/update_custom_field": return updateCustomField(task, p);
            case "task/update_table_field": return updateTableField(task, p);
            case "task/add_image": return addHistory(task, "image_added", p.get("image"), p.get("caption"), "Image added");
            case "task/insert_signature": return addHistory(task, "signature_image_added", p.get("image"), null, "Signature added");
            case "task/add_attachment": return addHistory(task, "attachment_added", p.get("attachment"), null, "Attachment added");
            case "task/add_note": return addHistory(task, "text_added", p.get("text"), null, "Note added");
            case "task/add_barcode": return addHistory(task, "barcode_added", p.get("barcode"), null, "Barcode added");
            case "task/update_signature": return updateSignature(task, p);
            case "task/delete_image": return deleteHistory(task, p.get("id"), "image_added", "Image deleted");
            case "task/delete_note": return deleteHistory(task, p.get("id"), "text_added", "Note deleted");
            case "task/delete_barcode": return deleteHistory(task, p.get("id"), "barcode_added", "Barcode deleted");
            case "task/verify_barcode": return verifyBarcode(task, p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- fleet

    private static Reply forgotPassword(Map<String, String> p) {
        String email = str(p.get("email")).trim();
        if (email.isEmpty() || !email.equalsIgnoreCase(str(fleet().get("email")))) {
            return error("No account is registered with this email.");
        }
        fleet().put("password_reset_requested_at", System.currentTimeMillis());
        return ok("A link to reset your password has been sent to " + email + ".", null);
    }

    private static Reply updateAvailability(Map<String, String> p) {
        for (Object d : asList(asMap(fleet().get("availability")).get("days"))) {
            Map<String, Object> day = asMap(d);
            if (!str(day.get("date")).equals(p.get("date"))) continue;
            List<Object> slots = asList(day.get("slots"));
            int slot = toInt(p.get("slot"), -1);
            int status = toInt(p.get("available_status"), -1);
            if (slot < 0 || slot >= slots.size() || status < 0 || status > 2) return error("Invalid slot or status.");
            asMap(slots.get(slot)).put("available_status", status);
            return new Reply(AVAILABILITY_CHANGED, "Availability updated.", day);
        }
        return error("No schedule for this date.");
    }

    // ---------------------------------------------------------------- tasks

    /** The task followed by the tasks linked to it (same pickup_delivery_relationship). */
    private static List<Object> withLinked(Map<String, Object> task) {
        List<Object> list = new ArrayList<>();
        list.add(task);
        String relation = str(task.get("pickup_delivery_relationship"));
        for (Object t : tasks()) {
            if (t != task && !relation.isEmpty() && relation.equals(str(asMap(t).get("pickup_delivery_relationship")))) {
                list.add(t);
            }
        }
        return list;
    }

    private static Reply changeStatus(Map<String, Object> task, Map<String, String> p) {
        int status = toInt(p.get("job_status"), -1);
        if (status < 0) return error("job_status is missing.");
        // A delivery cannot go ahead while its pickup is not done.
        if (toInt(task.get("job_type"), -1) == DELIVERY && (status == STARTED || status == ARRIVED || status == SUCCESSFUL)) {
            for (Object t : withLinked(task)) {
                Map<String, Object> other = asMap(t);
                if (toInt(other.get("job_type"), -1) == PICK_UP && toInt(other.get("job_status"), -1) != SUCCESSFUL) {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("job_id", other.get("job_id"));
                    return new Reply(PICK_UP_INCOMPLETE, "Please complete the pickup first.", data);
                }
            }
        }
        task.put("job_status", String.valueOf(status));
        String reason = str(p.get("reason"));
        history(task, "state_changed", "Status changed to " + status + (reason.isEmpty() ? "" : ": " + reason), null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("job_id", task.get("job_id"));
        data.put("job_status", status);
        if (status == SUCCESSFUL) data.put("earning", task.get("earning"));
        return ok("Status updated.", data);
    }

    private static Reply verifyOtp(Map<String, Object> task, Map<String, String> p) {
        if (!str(task.get("otp")).equals(str(p.get("otp")).trim())) return error("The OTP is not correct.");
        task.put("otp_verified", 1);
        return ok("OTP verified.", null);
    }

    private static Reply invoice(Map<String, Object> task) {
        Map<String, Object> extras = asMap(asMap(task.get("fields")).computeIfAbsent("extras", k -> new LinkedHashMap<>()));
        String amount = str(task.get("total_amount"));
        String html = "<html><body><h3>Invoice for task " + task.get("job_id") + "</h3>"
                + "<p>" + str(task.get("customer_username")) + "<br/>" + str(task.get("job_address")) + "</p>"
                + "<p>Amount: " + amount + "</p></body></html>";
        extras.put("invoice", amount);
        extras.put("invoice_html", html);
        return ok("Invoice", extras);
    }

    private static Reply transactionPdf(Map<String, Object> task, String base) {
        String key = "transactions/" + task.get("job_id") + ".pdf";
        storage.put(key, pdf("Task " + task.get("job_id") + " - " + str(task.get("customer_username"))
                + " - amount " + str(task.get("total_amount")) + " - status " + str(task.get("job_status"))));
        return ok("Transaction", base + "storage/" + key);
    }

    /** Sets each sent value whose key the task already has as a plain value. */
    private static Reply updateTask(Map<String, Object> task, Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            if (k.equals("access_token") || k.equals("job_id") || !task.containsKey(k)) continue;
            if (task.get(k) instanceof Map || task.get(k) instanceof List) continue;
            task.put(k, e.getValue());
        }
        return ok("Task updated.", withLinked(task));
    }

    private static Reply updateCustomField(Map<String, Object> task, Map<String, String> p) {
        Map<String, Object> field = findField(task, label(p));
        if (field == null) return error("No such custom field.");
        String data = str(p.get("data"));
        String type = str(field.get("data_type"));
        // Uploaded files must exist in the storage.
        if (type.equals("Image") || type.equals("Document") || type.equals("Audio")) {
            int at = data.indexOf("/storage/");
            while (at >= 0) {
                int end = at + "/storage/".length();
                while (end < data.length() && "\"\\, ]".indexOf(data.charAt(end)) < 0) end++;
                if (!storage.containsKey(data.substring(at + "/storage/".length(), end))) {
                    return new Reply(FILE_MISSING, "The uploaded file was not found.", null);
                }
                at = data.indexOf("/storage/", end);
            }
        }
        field.put("fleet_data", data);
        return ok("Custom field updated.", field);
    }

    /** Table field: the whole body (flag = 1, data = body JSON) or one cell (row, col, data). */
    private static Reply updateTableField(Map<String, Object> task, Map<String, String> p) {
        Map<String, Object> field = findField(task, label(p));
        if (field == null) return error("No such custom field.");
        String current = str(field.get("fleet_data")).isEmpty() ? str(field.get("data")) : str(field.get("fleet_data"));
        Map<String, Object> table = asMap(Json.parse(current));
        String data = str(p.get("data"));
        if (p.containsKey("row") && p.containsKey("col")) {
            List<Object> body = asList(table.get("body"));
            int row = toInt(p.get("row"), -1), col = toInt(p.get("col"), -1);
            if (row < 0 || row >= body.size() || col < 0 || col >= asList(body.get(row)).size()) {
                return error("No such cell.");
            }
            asMap(asList(body.get(row)).get(col)).put("val", data);
        } else {
            Object body = Json.parse(data);
            if (!(body instanceof List)) return error("data must be the table body.");
            table.put("body", body);
        }
        field.put("fleet_data", Json.write(table));
        return ok("Table updated.", field);
    }

    private static Reply addHistory(Map<String, Object> task, String type, String value, String caption, String message) {
        if (value == null || value.isEmpty()) return error("Nothing to add.");
        Map<String, Object> entry = history(task, type, value, caption);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("inserted_id", entry.get("id"));
        data.put("job_id", task.get("job_id"));
        return ok(message, data);
    }

    private static Reply updateSignature(Map<String, Object> task, Map<String, String> p) {
        Map<String, Object> entry = findHistory(task, p.get("id"), "signature_image_added");
        if (entry == null) return error("No such signature.");
        if (str(p.get("image")).isEmpty()) return error("Nothing to add.");
        entry.put("description", p.get("image"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("inserted_id", entry.get("id"));
        data.put("job_id", task.get("job_id"));
        return ok("Signature updated.", data);
    }

    private static Reply deleteHistory(Map<String, Object> task, String id, String type, String message) {
        Map<String, Object> entry = findHistory(task, id, type);
        if (entry == null) return error("Nothing to delete.");
        asList(task.get("task_history")).remove(entry);
        return ok(message, null);
    }

    /** Marks the item of a verify-barcode field whose expected code (data) is the scanned one. */
    private static Reply verifyBarcode(Map<String, Object> task, Map<String, String> p) {
        Map<String, Object> field = findField(task, label(p));
        if (field == null) return error("No such custom field.");
        String barcode = str(p.get("barcode")).trim();
        List<Object> items = asList(Json.parse(str(field.get("data"))));
        for (Object i : items) {
            Map<String, Object> item = asMap(i);
            if (str(item.get("data")).equals(barcode)) {
                item.put("fleet_data", barcode);
                field.put("data", Json.write(items));
                field.put("fleet_data", barcode);
                return ok("Barcode verified.", item);
            }
        }
        return error("This barcode does not match.");
    }

    // ---------------------------------------------------------------- storage

    private static Reply upload(Map<String, String> p, byte[] body, String base) {
        String folder = str(p.get("folder")).replaceAll("[^A-Za-z0-9_-]", "");
        String name = str(p.get("name")).replaceAll("[^A-Za-z0-9._-]", "_");
        if (folder.isEmpty() || name.isEmpty() || body.length == 0) return error("folder, name and file are needed.");
        String key = folder + "/" + (nextId++) + "_" + name;
        storage.put(key, body);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", base + "storage/" + key);
        return ok("Uploaded.", data);
    }

    /** A one-page PDF holding one line of text. */
    static byte[] pdf(String text) {
        String line = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 12 Tf 50 750 Td (" + line + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- maps

    private static Reply searchPlaces(Map<String, String> p) {
        String text = str(p.get("text")).trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) return error("text is missing.");
        List<Object> predictions = new ArrayList<>();
        for (Object o : asList(state.get("places"))) {
            Map<String, Object> place = asMap(o);
            if ((str(place.get("name")) + " " + str(place.get("address"))).toLowerCase(Locale.ROOT).contains(text)) {
                Map<String, Object> prediction = new LinkedHashMap<>();
                prediction.put("place_id", place.get("place_id"));
                prediction.put("name", place.get("name"));
                prediction.put("address", place.get("address"));
                predictions.add(prediction);
            }
        }
        return ok(predictions.isEmpty() ? "No results" : "Places", predictions);
    }

    private static Reply placeDetails(Map<String, String> p) {
        for (Object o : asList(state.get("places"))) {
            Map<String, Object> place = asMap(o);
            if (str(place.get("place_id")).equals(p.get("placeId"))) {
                Map<String, Object> location = new LinkedHashMap<>();
                location.put("lat", place.get("lat"));
                location.put("lng", place.get("lng"));
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("geometry", Map.of("location", location));
                return ok("Place details", Map.of("results", List.of(result)));
            }
        }
        return error("No such place.");
    }

    /** A route from the first to the last of "points": evenly spaced steps, as an encoded polyline. */
    private static Reply directions(Map<String, String> p) {
        List<Object> points;
        try {
            points = asList(Json.parse(str(p.get("points"))));
        } catch (RuntimeException e) {
            return error("points must be a JSON array.");
        }
        if (points.size() < 2) return error("points needs an origin and a destination.");
        double[] from = latLng(points.get(0)), to = latLng(points.get(points.size() - 1));
        int steps = 10;
        List<double[]> path = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            path.add(new double[]{from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps});
        }
        return ok("Directions", Map.of("paths", List.of(Map.of("points", encodePolyline(path)))));
    }

    private static double[] latLng(Object point) {
        Map<String, Object> m = asMap(point);
        return new double[]{Double.parseDouble(str(m.get("lat"))), Double.parseDouble(str(m.get("lng")))};
    }

    /** The encoded polyline algorithm: deltas of 1e-5 degrees, zig-zag signed, 5-bit chunks + 63. */
    static String encodePolyline(List<double[]> path) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : path) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    // ---------------------------------------------------------------- state helpers

    public static Map<String, Object> fleet() {
        return asMap(state.get("fleet"));
    }

    private static List<Object> tasks() {
        return asList(state.get("tasks"));
    }

    private static List<Object> customFields(Map<String, Object> task) {
        Object fields = task.get("fields");
        return fields == null ? new ArrayList<>() : asList(asMap(fields).get("custom_field"));
    }

    private static Map<String, Object> findTask(String jobId) {
        for (Object t : tasks()) {
            if (str(asMap(t).get("job_id")).equals(jobId)) return asMap(t);
        }
        return null;
    }

    private static String label(Map<String, String> p) {
        return str(p.get("custom_field_label"));
    }

    private static Map<String, Object> findField(Map<String, Object> task, String label) {
        for (Object f : customFields(task)) {
            if (str(asMap(f).get("label")).equals(label)) return asMap(f);
        }
        return null;
    }

    private static Map<String, Object> findHistory(Map<String, Object> task, String id, String type) {
        for (Object h : asList(task.get("task_history"))) {
            Map<String, Object> entry = asMap(h);
            if (str(entry.get("id")).equals(id) && str(entry.get("type")).equals(type)) return entry;
        }
        return null;
    }

    /** Appends a history entry with a new id. */
    private static Map<String, Object> history(Map<String, Object> task, String type, String description, String caption) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", String.valueOf(nextId++));
        entry.put("type", type);
        entry.put("description", description);
        if (caption != null) entry.put("caption", caption);
        entry.put("creation_datetime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        asList(task.computeIfAbsent("task_history", k -> new ArrayList<>())).add(entry);
        return entry;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static int toInt(Object o, int fallback) {
        try {
            return (int) Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- JSON

    /** A small JSON reader/writer: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) throw new IllegalArgumentException("Trailing text at " + json.i);
            return value;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            space();
            if (i >= s.length()) throw new IllegalArgumentException("Unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("Expected } at " + (i - 1));
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("Expected ] at " + (i - 1));
                return list;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return true;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return false;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (number.isEmpty()) throw new IllegalArgumentException("Unexpected " + c + " at " + start);
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("Expected " + c + " at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return out.toString();
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: out.append(e);
                }
            }
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object v, StringBuilder out) {
            if (v == null) {
                out.append("null");
            } else if (v instanceof Map) {
                out.append('{');
                Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<?, ?> e = it.next();
                    writeString(String.valueOf(e.getKey()), out);
                    out.append(':');
                    write(e.getValue(), out);
                    if (it.hasNext()) out.append(',');
                }
                out.append('}');
            } else if (v instanceof List) {
                out.append('[');
                List<?> list = (List<?>) v;
                for (int k = 0; k < list.size(); k++) {
                    if (k > 0) out.append(',');
                    write(list.get(k), out);
                }
                out.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                out.append(v);
            } else {
                writeString(String.valueOf(v), out);
            }
        }

        private static void writeString(String s, StringBuilder out) {
            out.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                        else out.append(c);
                }
            }
            out.append('"');
        }
    }
}
