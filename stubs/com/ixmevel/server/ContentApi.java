// Test/start replacement of the job-portal server's browsing endpoints, not the real server:
// announcements, events, news, about us and the career-day ticket, over stubs/content.json.
package com.ixmevel.server;

import static com.ixmevel.server.JobPortalServer.json;
import static com.ixmevel.server.JobPortalServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmevel.server.JobPortalServer.Account;
import com.ixmevel.server.JobPortalServer.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class ContentApi {

    private ContentApi() {
    }

    static void register() {
        route("announcement/get_announcement_list", ContentApi::announcementList);
        route("articles/get_about_us", ContentApi::aboutUs);
        route("articles/get_news_list", ContentApi::newsList);
        route("events/get_event_list", ContentApi::eventList);
        route("events/get_ticket_data", ContentApi::ticketData);
        route("titiankarir/getticket", ContentApi::ticket);
    }

    /**
     * Path mode "null" (or empty) is the first page, "next" the items after last_id, "prev" those
     * before it; keywords (optional) match title, texts or company name.
     */
    private static Object announcementList(Request r) {
        guestOrUser(r);
        String keywords = r.param("keywords") == null ? "" : r.param("keywords").trim().toLowerCase(Locale.ROOT);
        Map<Integer, JsonObject> companies = new LinkedHashMap<>();
        for (JsonElement c : content("companies")) companies.put(id(c, "company_id"), c.getAsJsonObject());
        List<JsonObject> page = page(content("announcements"), "article_id", r.rest, r.intParam("last_id", 0),
                r.intParam("limit", 10), a -> keywords.isEmpty()
                        || matches(a, keywords, "title", "intro_text", "full_text")
                        || (companies.containsKey(id(a, "employer_id"))
                                && matches(companies.get(id(a, "employer_id")), keywords, "company_name")));
        Map<Integer, Object> named = new LinkedHashMap<>();
        for (JsonObject a : page) {
            JsonObject c = companies.get(id(a, "employer_id"));
            if (c != null) named.put(id(c, "company_id"), json("company_id", id(c, "company_id"),
                    "company_name", c.get("company_name").getAsString(), "company_logo", c.get("company_logo").getAsString()));
        }
        return json("status", 1, "company", named.values(), "announcement", page);
    }

    private static Object aboutUs(Request r) {
        guestOrUser(r);
        return json("status", 1, "data", JobPortalServer.content().get("about_us"));
    }

    private static Object newsList(Request r) {
        guestOrUser(r);
        return json("status", 1, "data", page(content("news"), "article_id", r.rest, r.intParam("last_id", 0),
                r.intParam("limit", 10), n -> true));
    }

    /** The app sends the last event id it holds as "offset". */
    private static Object eventList(Request r) {
        guestOrUser(r);
        return json("status", 1, "data", page(content("events"), "event_id", r.rest, r.intParam("offset", 0),
                r.intParam("limit", 10), e -> true));
    }

    /** Status 1 with the description while tickets are on, 0 with description_off otherwise. */
    private static Object ticketData(Request r) {
        r.user();
        JsonObject ticket = JobPortalServer.content().getAsJsonObject("ticket");
        return json("status", ticket.get("on").getAsBoolean() ? 1 : 0, "data", ticket);
    }

    /** The ticket of a registered user (by name or e-mail) while tickets are on: a path without "pdf". */
    private static Object ticket(Request r) {
        String name = r.param("ixmevel_search") == null ? "" : r.param("ixmevel_search").trim();
        Account a = name.isEmpty() ? null : JobPortalServer.findUser(name);
        if (a == null) return json("status", "failed", "data", "No ticket for " + name);
        if (!JobPortalServer.content().getAsJsonObject("ticket").get("on").getAsBoolean()) {
            return json("status", "failed", "data", "Tickets are closed");
        }
        return json("status", "success", "data", "ticket/" + a.id + ".");
    }

    /** Guests send an empty token; any other token must be a valid one (status -1 otherwise). */
    private static void guestOrUser(Request r) {
        String token = r.param("access_token");
        if (token != null && !token.isEmpty()) r.user();
    }

    /**
     * Newest first (created, then id); mode "next"/"prev" pages after/before the item lastId,
     * anything else is the first page. At most limit items (1..50).
     */
    private static List<JsonObject> page(JsonArray all, String idKey, String mode, int lastId, int limit,
            Predicate<JsonObject> filter) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : all) if (filter.test(e.getAsJsonObject())) items.add(e.getAsJsonObject());
        items.sort(Comparator.comparing((JsonObject o) -> o.get("created").getAsString())
                .thenComparingInt(o -> id(o, idKey)).reversed());
        limit = Math.max(1, Math.min(limit, 50));
        int at = -1;
        for (int i = 0; i < items.size(); i++) if (id(items.get(i), idKey) == lastId) at = i;
        if ("next".equals(mode)) {
            return at < 0 ? new ArrayList<>() : new ArrayList<>(items.subList(at + 1, Math.min(items.size(), at + 1 + limit)));
        }
        if ("prev".equals(mode)) {
            return at < 0 ? new ArrayList<>() : new ArrayList<>(items.subList(Math.max(0, at - limit), at));
        }
        return new ArrayList<>(items.subList(0, Math.min(items.size(), limit)));
    }

    private static boolean matches(JsonObject o, String keywords, String... keys) {
        for (String k : keys) {
            if (o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsString().toLowerCase(Locale.ROOT).contains(keywords)) return true;
        }
        return false;
    }

    private static JsonArray content(String key) {
        return JobPortalServer.content().getAsJsonArray(key);
    }

    private static int id(JsonElement o, String key) {
        return o.getAsJsonObject().get(key).getAsInt();
    }
}
