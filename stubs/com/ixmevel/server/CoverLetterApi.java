// Test/start replacement of the job-portal server's cover-letter endpoints, not the real server:
// each user's cover letters, kept in memory.
package com.ixmevel.server;

import static com.ixmevel.server.JobPortalServer.json;
import static com.ixmevel.server.JobPortalServer.route;

import com.ixmevel.server.JobPortalServer.Account;
import com.ixmevel.server.JobPortalServer.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CoverLetterApi {

    /** One stored letter. */
    static final class Letter {
        int id;
        String title, body;
    }

    private static int lastId;

    private CoverLetterApi() {
    }

    static void register() {
        route("cv/get_cover_letter_title_list", CoverLetterApi::titleList);
        route("cv/get_detail_cover_letter", CoverLetterApi::detail);
        route("cv/update_cover_letter", CoverLetterApi::update);
        route("cv/delete_cover_letter", CoverLetterApi::delete);
    }

    static List<Letter> letters(Account a) {
        return JobPortalServer.perUser("cover_letter", a, ArrayList::new);
    }

    /** Stores a new letter for the account and returns its id. */
    static synchronized int add(Account a, String title, String body) {
        Letter l = new Letter();
        l.id = ++lastId;
        l.title = title;
        l.body = body;
        letters(a).add(l);
        return l.id;
    }

    private static Object titleList(Request r) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Letter l : letters(r.user())) items.add(json("coverletter_id", l.id, "title", l.title));
        if (items.isEmpty()) return json("status", 0, "message", "No cover letter yet");
        return json("status", 1, "cover_letters", items);
    }

    /** The account's letter with this id, or null. */
    private static Letter find(Account a, int id) {
        for (Letter l : letters(a)) if (l.id == id) return l;
        return null;
    }

    /** The id in the path, or -1. */
    private static int pathId(Request r) {
        try {
            return Integer.parseInt(r.rest);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Object notFound() {
        return json("status", 0, "message", "Cover letter not found");
    }

    private static Object detail(Request r) {
        Letter l = find(r.user(), pathId(r));
        if (l == null) return notFound();
        return json("status", 1, "cover_letter", List.of(json("coverletter_id", l.id, "title", l.title, "body", l.body)));
    }

    /** A cover_letter_id that is not a positive id makes a new letter; otherwise the account's own is changed. */
    private static Object update(Request r) {
        Account a = r.user();
        String title = r.param("title") == null ? "" : r.param("title").trim();
        if (title.isEmpty()) return json("status", 0, "message", "Title is required");
        String body = r.param("body") == null ? "" : r.param("body");
        int id = r.intParam("cover_letter_id", -1);
        if (id <= 0) return json("status", 1, "cover_letter_id", add(a, title, body));
        Letter l = find(a, id);
        if (l == null) return notFound();
        l.title = title;
        l.body = body;
        return json("status", 1, "cover_letter_id", l.id);
    }

    private static Object delete(Request r) {
        Account a = r.user();
        Letter l = find(a, pathId(r));
        if (l == null) return notFound();
        letters(a).remove(l);
        return json("status", 1);
    }
}
