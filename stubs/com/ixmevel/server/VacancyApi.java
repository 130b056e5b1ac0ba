// Test/start replacement of the job-portal server's job_vacancy endpoints, not the real server:
// companies and vacancies from stubs/content.json, paged and filtered, and each user's applications.
package com.ixmevel.server;

import static com.ixmevel.server.JobPortalServer.json;
import static com.ixmevel.server.JobPortalServer.route;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmevel.server.JobPortalServer.Account;
import com.ixmevel.server.JobPortalServer.Request;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class VacancyApi {

    /** One application of a user to a vacancy. */
    static final class Application {
        int id, vacancyId, coverLetterId;
        String date, fileIds;
    }

    /** Newest first, as the app lists and pages them. */
    private static final Comparator<JsonObject> NEWEST_FIRST = Comparator
            .comparing((JsonObject v) -> v.get("created_date").getAsString())
            .thenComparing(v -> v.get("vacancy_id").getAsInt()).reversed();

    private static int lastId;

    private VacancyApi() {
    }

    static void register() {
        route("job_vacancy/get_vacancy_list", r -> vacancyList(r, "vacancy_id",
                v -> flag(v, "is_internship") == r.intParam("is_internship", 0)));
        route("job_vacancy/get_internship_list", r -> vacancyList(r, "internship_id", v -> flag(v, "is_internship") == 1));
        route("job_vacancy/get_experienced_list", r -> vacancyList(r, "vacancy_id", v -> flag(v, "is_experienced") == 1));
        route("job_vacancy/get", VacancyApi::get);
        route("job_vacancy/get_company_list", VacancyApi::companyList);
        route("job_vacancy/get_jobs_offered", VacancyApi::jobsOffered);
        route("job_vacancy/apply_vacancy", VacancyApi::apply);
        route("job_vacancy/get_applied_list", VacancyApi::appliedList);
    }

    private static List<Application> applications(Account a) {
        return JobPortalServer.perUser("applied", a, ArrayList::new);
    }

    /** A guest sends an empty token; any other token must be a live one. */
    private static Account userOrGuest(Request r) {
        String token = r.param("access_token");
        return token == null || token.isEmpty() ? null : r.user();
    }

    /** Path "<page size>[/next]"; with next, the rows after (date, last id) in newest-first order. */
    private static Object vacancyList(Request r, String lastIdParam, Predicate<JsonObject> kind) {
        Account user = userOrGuest(r);
        String[] path = r.rest.split("/");
        int limit = number(path[0], 10);
        String keywords = lower(r.param("keywords")), degree = lower(r.param("degree")), category = lower(r.param("category"));
        JsonObject last = null;
        if (path.length > 1 && "next".equals(path[1])) {
            last = pagingKeys(r.param("date"), r.intParam(lastIdParam, 0));
        }
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject v : sorted(vacancies())) {
            if (!kind.test(v) || (last != null && NEWEST_FIRST.compare(v, last) <= 0)) continue;
            if (!keywords.isEmpty() && !(text(v, "job_position") + " " + companyName(v) + " " + text(v, "job_location")
                    + " " + text(v, "job_desc")).toLowerCase().contains(keywords)) continue;
            if (!degree.isEmpty() && !v.get("looking_for").toString().toLowerCase().contains("\"" + degree + "\"")) continue;
            if (!category.isEmpty() && !text(v, "category").equalsIgnoreCase(category)) continue;
            page.add(v);
            if (page.size() == limit) break;
        }
        List<Object> items = new ArrayList<>();
        Map<Integer, Object> employers = new LinkedHashMap<>();
        for (JsonObject v : page) {
            items.add(vacancy(v, user));
            employers.put(flag(v, "employer_id"), employer(company(flag(v, "employer_id"))));
        }
        return json("status", 1, "company", employers.values(), "vacancy", items);
    }

    private static Object get(Request r) {
        Account user = userOrGuest(r);
        JsonObject v = findVacancy(r.intParam("vacancy_id", 0));
        return v == null ? json("status", 1, "count", 0) : json("status", 1, "count", 1, "vacancy", vacancy(v, user));
    }

    /** Path "<limit>[/<offset>]", companies in id order, matched by keywords. */
    private static Object companyList(Request r) {
        userOrGuest(r);
        String[] path = r.rest.split("/");
        int limit = number(path[0], 10), offset = path.length > 1 ? number(path[1], 0) : 0;
        String keywords = lower(r.param("keywords"));
        List<Object> items = new ArrayList<>();
        int skipped = 0;
        for (JsonElement e : JobPortalServer.content().getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            List<JsonObject> jobs = jobs(flag(c, "company_id"));
            StringBuilder haystack = new StringBuilder(text(c, "company_name") + " " + text(c, "description"));
            for (JsonObject v : jobs) haystack.append(' ').append(text(v, "job_position"));
            if (!keywords.isEmpty() && !haystack.toString().toLowerCase().contains(keywords)) continue;
            if (skipped++ < offset) continue;
            List<String> lookingFor = new ArrayList<>();
            for (JsonObject v : jobs) {
                for (JsonElement d : v.getAsJsonArray("looking_for")) if (!lookingFor.contains(d.getAsString())) lookingFor.add(d.getAsString());
            }
            Map<String, Object> item = employer(c);
            item.put("count_vacancy", jobs.size());
            item.put("last_vacancy", jobs.isEmpty() ? "" : text(jobs.get(0), "created_date"));
            item.put("looking_for", lookingFor);
            for (int i = 0; i < 3; i++) item.put("vacancy" + i, i < jobs.size() ? text(jobs.get(i), "job_position") : "");
            item.put("is_titian_karir", flag(c, "is_titian_karir"));
            items.add(item);
            if (items.size() == limit) break;
        }
        return json("status", 1, "company", items);
    }

    private static Object jobsOffered(Request r) {
        Account user = userOrGuest(r);
        List<Object> items = new ArrayList<>();
        for (JsonObject v : jobs(r.intParam("company_id", 0))) {
            items.add(json("vacancy_id", flag(v, "vacancy_id"), "is_applied", isApplied(user, flag(v, "vacancy_id")),
                    "job_position", text(v, "job_position")));
        }
        return json("status", 1, "job", items);
    }

    private static Object apply(Request r) {
        Account user = r.user();
        JsonObject v = findVacancy(r.intParam("vacancy_id", 0));
        if (v == null) return json("status", 0, "message", "The job vacancy is no longer existing");
        if (isApplied(user, flag(v, "vacancy_id")) == 1) return json("status", 0, "message", "You have already applied to this vacancy");
        Application a = new Application();
        a.vacancyId = flag(v, "vacancy_id");
        a.fileIds = "[]";
        if (flag(v, "is_internship") == 0) {
            a.coverLetterId = r.intParam("cover_letter_id", 0);
            if (CoverLetterApi.letters(user).stream().noneMatch(l -> l.id == a.coverLetterId)) {
                return json("status", 0, "message", "Please choose one of your cover letters");
            }
            a.fileIds = r.param("file_id_list") == null ? "[]" : r.param("file_id_list");
            for (JsonElement id : JsonParser.parseString(a.fileIds).getAsJsonArray()) {
                if (FileApi.files(user).stream().noneMatch(f -> f.id == id.getAsInt())) {
                    return json("status", 0, "message", "One of the attached files is not yours");
                }
            }
        }
        a.id = ++lastId;
        a.date = LocalDate.now().toString();
        applications(user).add(a);
        v.addProperty("applicants_num", flag(v, "applicants_num") + 1);
        return json("status", 1, "message", "Applied");
    }

    /** Path "null" (first page), "next" (ids below last_id) or "prev" (ids above it), newest first. */
    private static Object appliedList(Request r) {
        Account user = r.user();
        int lastApplied = r.intParam("last_id", 0), limit = r.intParam("limit", 10);
        List<Application> mine = new ArrayList<>(applications(user));
        mine.sort(Comparator.comparingInt((Application a) -> a.id).reversed());
        List<Object> items = new ArrayList<>();
        Map<Integer, Object> employers = new LinkedHashMap<>();
        for (Application a : mine) {
            if ("next".equals(r.rest) && a.id >= lastApplied || "prev".equals(r.rest) && a.id <= lastApplied) continue;
            JsonObject v = findVacancy(a.vacancyId);
            int employerId = flag(v, "employer_id");
            items.add(json("id", a.id, "vacancy_id", a.vacancyId, "employer_id", employerId, "company_name", companyName(v),
                    "jobseeker_id", user.id, "date", a.date, "cover_letter_id", a.coverLetterId,
                    "job_position", text(v, "job_position"), "applicants_num", flag(v, "applicants_num"),
                    "expiry_date", text(v, "expiry_date"), "looking_for", v.get("looking_for").toString()));
            employers.put(employerId, employer(company(employerId)));
            if (items.size() == limit) break;
        }
        return json("status", 1, "company", employers.values(), "applied", items);
    }

    /** A vacancy as the app parses it: looking_for as JSON-array text, the company name, is_applied. */
    private static Map<String, Object> vacancy(JsonObject v, Account user) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : v.entrySet()) m.put(e.getKey(), e.getValue());
        m.put("looking_for", v.get("looking_for").toString());
        m.put("company_name", companyName(v));
        m.put("is_applied", isApplied(user, flag(v, "vacancy_id")));
        return m;
    }

    private static Map<String, Object> employer(JsonObject c) {
        return json("company_id", flag(c, "company_id"), "company_name", text(c, "company_name"),
                "company_logo", text(c, "company_logo"), "description", text(c, "description"),
                "website", text(c, "website"), "modified_date", text(c, "modified_date"));
    }

    /** The company's vacancies other than internships, newest first. */
    private static List<JsonObject> jobs(int companyId) {
        List<JsonObject> jobs = new ArrayList<>();
        for (JsonObject v : sorted(vacancies())) {
            if (flag(v, "employer_id") == companyId && flag(v, "is_internship") == 0) jobs.add(v);
        }
        return jobs;
    }

    private static int isApplied(Account user, int vacancyId) {
        return user != null && applications(user).stream().anyMatch(a -> a.vacancyId == vacancyId) ? 1 : 0;
    }

    private static List<JsonObject> vacancies() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : JobPortalServer.content().getAsJsonArray("vacancies")) all.add(e.getAsJsonObject());
        return all;
    }

    private static List<JsonObject> sorted(List<JsonObject> list) {
        list.sort(NEWEST_FIRST);
        return list;
    }

    private static JsonObject findVacancy(int id) {
        for (JsonObject v : vacancies()) if (flag(v, "vacancy_id") == id) return v;
        return null;
    }

    private static JsonObject company(int id) {
        for (JsonElement e : JobPortalServer.content().getAsJsonArray("companies")) {
            if (flag(e.getAsJsonObject(), "company_id") == id) return e.getAsJsonObject();
        }
        return new JsonObject();
    }

    private static String companyName(JsonObject v) {
        return text(company(flag(v, "employer_id")), "company_name");
    }

    /** A row holding only the paging keys, to compare with. */
    private static JsonObject pagingKeys(String createdDate, int vacancyId) {
        JsonObject o = new JsonObject();
        o.addProperty("created_date", createdDate == null ? "" : createdDate);
        o.addProperty("vacancy_id", vacancyId);
        return o;
    }

    private static int flag(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
