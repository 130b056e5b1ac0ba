// Test/start replacement of the job-portal server's CV endpoints, not the real server: each user's
// CV sections and profile photo, kept in memory. The sections are alike, so tables drive them:
// a list section keeps an array of rows with ids, an object section keeps one record.
package com.ixmevel.server;

import static com.ixmevel.server.JobPortalServer.json;
import static com.ixmevel.server.JobPortalServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixmevel.server.JobPortalServer.Account;
import com.ixmevel.server.JobPortalServer.Request;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class CvApi {

    /** List sections: the name in their paths (get_, update_, delete_) and the key of a row's id. */
    private static final String[][] LISTS = {
        {"academic", "academic_id"}, {"toefl", "toefl_id"}, {"foreign_lang", "foreign_lang_id"}, {"skill", "skill_id"},
        {"scholarship", "scholarship_id"}, {"award", "award_id"}, {"paper", "paper_id"}, {"practical", "practical_id"},
        {"organization", "organization_id"}, {"committee", "committe_id"}, {"employment", "employment_id"},
        {"training", "training_id"}, {"family_list", "family_id"}, {"family_condition", "family_condition_id"},
        {"reference", "reference_id"}};

    /** Object sections: the name they are kept under, and their get and update paths. */
    private static final String[][] OBJECTS = {
        {"personal_detail", "get_personal_detail", "update_personal_detail"},
        {"health", "get_health", "update_health"},
        {"work_situated", "get_work_situated", "update_work_situated"},
        {"interest", "get_interest", "update_interest"},
        {"live_status", "get_live_status_detail", "update_live_status"},
        {"additional", "get_additional_info", "update_additional_info"}};

    /** Choices kept in lower case, as an enum column keeps them ("Seldom" is stored "seldom"). */
    private static final Set<String> CHOICES = Set.of("capable_outdoor_work", "frequence1", "frequence2",
            "require_permmit_out_java", "require_permmit_out_indonesia");

    /** The health record's rows (matters, accidents, allergies), which get ids when first saved. */
    private static final String[] HEALTH_IDS = {"health_matters_id1", "health_matters_id2", "health_accidents_id1",
        "health_accidents_id2", "health_alergic_id1", "health_alergic_id2"};

    /** Edge of the square the profile photo's thumbnail fits in. */
    private static final int THUMB_SIZE = 200;

    /** A user's profile photo: its thumbnail (JPEG) and when it was last changed. */
    static final class Photo {
        byte[] thumb;
        long modified;
    }

    private static int lastId;

    private CvApi() {
    }

    static void register() {
        for (String[] s : LISTS) {
            route("cv/get_" + s[0], r -> json("status", 1, "data", rows(r.user(), s[0])));
            route("cv/update_" + s[0], r -> updateRows(r, s[0], s[1]));
            route("cv/delete_" + s[0], r -> deleteRow(r, s[0], s[1]));
        }
        for (String[] s : OBJECTS) {
            route("cv/" + s[1], r -> json("status", 1, "data", record(r.user(), s[0])));
            route("cv/" + s[2], r -> updateRecord(r, s[0]));
        }
        route("cv/update_profile_picture", CvApi::updatePhoto);
        route("cv/get_thumb_profile_picture", CvApi::thumb);
    }

    private static Map<String, JsonElement> sections(Account a) {
        return JobPortalServer.perUser("cv", a, HashMap::new);
    }

    private static JsonArray rows(Account a, String section) {
        return (JsonArray) sections(a).computeIfAbsent(section, k -> new JsonArray());
    }

    /** The record of an object section; a new user's is empty, or "" for health (no record yet). */
    private static JsonElement record(Account a, String section) {
        return sections(a).computeIfAbsent(section, k -> {
            if (section.equals("health")) return new JsonPrimitive("");
            JsonObject o = new JsonObject();
            if (section.equals("personal_detail")) {
                o.addProperty("full_name", a.fullName);
                o.addProperty("email", a.email);
                o.addProperty("phone", a.phone);
                o.addProperty("is_itb", Integer.parseInt(a.isItb));
            } else if (section.equals("work_situated")) {
                o.addProperty("place", "{\"1\":false,\"2\":false,\"3\":false,\"4\":false}");
                o.addProperty("type", "{\"1\":false,\"2\":false}");
                o.addProperty("require_permmit_out_java", "no");
                o.addProperty("require_permmit_out_indonesia", "no");
            }
            return o;
        });
    }

    /**
     * Replaces the section's rows with the whole list sent. A row with id 0 is new and gets an id;
     * any other id must be one of the user's rows, or nothing is stored (status 0).
     */
    private static Object updateRows(Request r, String section, String idKey) {
        Account a = r.user();
        JsonArray sent;
        try {
            sent = JsonParser.parseString(r.param("data")).getAsJsonArray();
        } catch (RuntimeException e) {
            return json("status", 0, "message", "data must be a JSON array");
        }
        Set<Integer> held = new HashSet<>();
        for (JsonElement row : rows(a, section)) held.add(id(row, idKey));
        for (JsonElement row : sent) {
            if (!row.isJsonObject()) return json("status", 0, "message", "each row must be an object");
            int id = id(row, idKey);
            if (id != 0 && !held.contains(id)) return json("status", 0, "message", "no such row: " + id);
        }
        for (JsonElement row : sent) {
            if (id(row, idKey) == 0) row.getAsJsonObject().addProperty(idKey, ++lastId);
        }
        sections(a).put(section, sent);
        return json("status", 1);
    }

    private static Object deleteRow(Request r, String section, String idKey) {
        JsonArray rows = rows(r.user(), section);
        int id = r.intParam("data", 0);
        for (int i = 0; i < rows.size(); i++) {
            if (id(rows.get(i), idKey) == id) {
                rows.remove(i);
                return json("status", 1);
            }
        }
        return json("status", 0, "message", "no such row: " + r.param("data"));
    }

    private static int id(JsonElement row, String idKey) {
        try {
            return row.getAsJsonObject().get(idKey).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Replaces an object section's record with the object sent; is_itb is the server's own. */
    private static Object updateRecord(Request r, String section) {
        Account a = r.user();
        JsonObject sent;
        try {
            sent = JsonParser.parseString(r.param("data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return json("status", 0, "message", "data must be a JSON object");
        }
        for (String key : CHOICES) {
            if (sent.has(key) && sent.get(key).isJsonPrimitive()) sent.addProperty(key, sent.get(key).getAsString().toLowerCase());
        }
        if (section.equals("personal_detail")) sent.addProperty("is_itb", Integer.parseInt(a.isItb));
        if (section.equals("health")) {
            for (String key : HEALTH_IDS) {
                String id = sent.has(key) && !sent.get(key).isJsonNull() ? sent.get(key).getAsString() : "";
                if (id.isEmpty() || id.equals("0")) sent.addProperty(key, String.valueOf(++lastId));
            }
        }
        sections(a).put(section, sent);
        return json("status", 1);
    }

    /** Stores a thumbnail of the uploaded picture (base64 image); anything but an image is refused. */
    private static Object updatePhoto(Request r) throws Exception {
        Photo p = JobPortalServer.perUser("cv_photo", r.user(), Photo::new);
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(r.param("profile_picture"))));
        } catch (RuntimeException e) {
            image = null;
        }
        if (image == null) return json("status", 0, "message", "profile_picture is not an image");
        double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        thumb.createGraphics().drawImage(image, 0, 0, w, h, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        p.thumb = out.toByteArray();
        p.modified = Math.max(System.currentTimeMillis(), p.modified + 1);
        return json("status", 1);
    }

    /** The thumbnail and its last_modified; photo_string is "" when the app's last_mod is current. */
    private static Object thumb(Request r) {
        Photo p = JobPortalServer.perUser("cv_photo", r.user(), Photo::new);
        if (p.thumb == null) return json("status", 1, "photo_string", "", "last_modified", "");
        String modified = Instant.ofEpochMilli(p.modified).toString();
        String photo = modified.equals(r.param("last_mod")) ? "" : Base64.getEncoder().encodeToString(p.thumb);
        return json("status", 1, "photo_string", photo, "last_modified", modified);
    }
}
