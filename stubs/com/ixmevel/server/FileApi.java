// Test/start replacement of the job-portal server's file-manager endpoints, not the real server:
// each user's uploaded files (images and PDFs), kept in memory: the paged list, upload, edit,
// delete and the download of a file's bytes.
package com.ixmevel.server;

import static com.ixmevel.server.JobPortalServer.json;
import static com.ixmevel.server.JobPortalServer.route;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixmevel.server.JobPortalServer.Account;
import com.ixmevel.server.JobPortalServer.Request;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FileApi {

    /** One stored file; contentType 0 is an image, 2 a PDF. */
    static final class StoredFile {
        int id, contentType, order;
        String title, description;
        byte[] bytes;
    }

    private static int lastId;

    private FileApi() {
    }

    static void register() {
        route("file_manager/get_file_title_list", FileApi::titleList);
        route("file_manager/get_file_list", FileApi::fileList);
        route("file_manager/add_file", FileApi::addFile);
        route("file_manager/update_file", FileApi::updateFile);
        route("file_manager/delete_file", FileApi::deleteFile);
        route("file_manager/get_file", FileApi::getFile);
    }

    static List<StoredFile> files(Account a) {
        return JobPortalServer.perUser("file_manager", a, ArrayList::new);
    }

    /** Stores a new file for the account and returns its id. */
    static synchronized int add(Account a, int contentType, String title, String description, int order, byte[] bytes) {
        StoredFile f = new StoredFile();
        f.id = ++lastId;
        f.contentType = contentType;
        f.title = title;
        f.description = description;
        f.order = order;
        f.bytes = bytes;
        files(a).add(f);
        return f.id;
    }

    private static Object titleList(Request r) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (StoredFile f : files(r.user())) items.add(json("id", f.id, "content_type", f.contentType, "title", f.title));
        return json("status", 1, "files", items);
    }

    /** A page of the user's files; an image's bytes come as base64 unless its id is in available_images. */
    private static Object fileList(Request r) {
        List<StoredFile> files = files(r.user());
        Set<String> cached = new HashSet<>();
        try {
            for (JsonElement id : JsonParser.parseString(r.param("available_images")).getAsJsonArray()) cached.add(id.getAsString());
        } catch (RuntimeException e) {
            // none cached
        }
        int offset = Math.max(0, r.intParam("offset", 0));
        int limit = Math.max(0, r.intParam("limit", 10));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = offset; i < Math.min(files.size(), offset + limit); i++) {
            StoredFile f = files.get(i);
            String fileString = f.contentType == 0 && !cached.contains(String.valueOf(f.id))
                    ? Base64.getEncoder().encodeToString(f.bytes) : "";
            items.add(json("id", f.id, "content_type", f.contentType, "title", f.title, "description", f.description,
                    "order", f.order, "file_string", fileString));
        }
        return json("status", 1, "all files count", files.size(), "files", items);
    }

    private static Object addFile(Request r) {
        Account a = r.user();
        String title = r.param("title") == null ? "" : r.param("title").trim();
        String type = r.param("type");
        if (title.isEmpty()) return json("status", 0, "message", "Title is required");
        if (!"0".equals(type) && !"2".equals(type)) return json("status", 0, "message", "Unknown file type");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(r.param("string_file") == null ? "" : r.param("string_file"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) return json("status", 0, "message", "The file is empty or not valid");
        String desc = r.param("desc") == null ? "" : r.param("desc");
        return json("status", 1, "gallery_id", add(a, Integer.parseInt(type), title, desc, r.intParam("order", 1), bytes));
    }

    private static StoredFile find(Account a, String id) {
        for (StoredFile f : files(a)) if (String.valueOf(f.id).equals(id)) return f;
        return null;
    }

    private static Object updateFile(Request r) {
        StoredFile f = find(r.user(), r.param("id"));
        if (f == null) return json("status", 0, "message", "File not found");
        String title = r.param("title") == null ? "" : r.param("title").trim();
        if (title.isEmpty()) return json("status", 0, "message", "Title is required");
        f.title = title;
        f.description = r.param("desc") == null ? "" : r.param("desc");
        return json("status", 1, "title", f.title, "desc", f.description);
    }

    private static Object deleteFile(Request r) {
        Account a = r.user();
        StoredFile f = find(a, r.param("id"));
        if (f == null) return json("status", 0, "message", "File not found");
        files(a).remove(f);
        return json("status", 1);
    }

    /** get_file/<id>/: the stored bytes of one of the user's files. */
    private static Object getFile(Request r) {
        StoredFile f = find(r.user(), r.rest);
        return f == null ? json("status", 0, "message", "File not found") : f.bytes;
    }
}
