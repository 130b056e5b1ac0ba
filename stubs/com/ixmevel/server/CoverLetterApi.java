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
        return json("status", 1, "cover_letters", items);
    }
}
