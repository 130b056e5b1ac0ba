// Test/start replacement of the job-portal server's file-manager endpoints, not the real server:
// each user's uploaded files (images and PDFs), kept in memory.
package com.ixmevel.server;

import static com.ixmevel.server.JobPortalServer.json;
import static com.ixmevel.server.JobPortalServer.route;

import com.ixmevel.server.JobPortalServer.Account;
import com.ixmevel.server.JobPortalServer.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
}
