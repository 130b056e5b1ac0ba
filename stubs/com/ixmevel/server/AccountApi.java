// Test/start replacement of the job-portal server's account endpoints, not the real server:
// auth tokens, login, registration, forgotten and changed passwords, and the app update check.
package com.ixmevel.server;

import static com.ixmevel.server.JobPortalServer.json;
import static com.ixmevel.server.JobPortalServer.route;

import com.google.gson.JsonObject;
import com.ixmevel.server.JobPortalServer.Account;
import com.ixmevel.server.JobPortalServer.Request;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class AccountApi {

    private AccountApi() {
    }

    static void register() {
        route("auth/get_auth_token", AccountApi::authToken);
        route("auth/get_access_token", AccountApi::accessToken);
        route("register/jobseeker", AccountApi::registerJobseeker);
        route("users/forgot_password", AccountApi::forgotPassword);
        route("users/change_password", AccountApi::changePassword);
        route("users/check_app_update", AccountApi::checkAppUpdate);
    }

    private static Object authToken(Request r) {
        String token = JobPortalServer.newToken();
        JobPortalServer.authTokens.add(token);
        return json("auth_token", token);
    }

    private static Object accessToken(Request r) {
        if (!JobPortalServer.authTokens.contains(r.param("auth_token"))) {
            return json("status", 0, "message", "Invalid auth token, please try again");
        }
        String username = blankToEmpty(r.param("username"));
        Account a = JobPortalServer.findUser(username.trim());
        if (a == null || !a.password.equals(r.param("password"))) {
            return json("status", 0, "message", "Wrong e-mail or password");
        }
        return json("status", 1, "access_token", JobPortalServer.issueAccessToken(a.id),
                "user", json("user_id", a.id, "user_name", a.fullName, "email", a.email, "user_type", 1,
                        "expiry_date", LocalDate.now().plusYears(1).toString(), "subscribe", 0));
    }

    private static Object registerJobseeker(Request r) {
        List<String> messages = new ArrayList<>();
        String fullName = required(r, "full_name", "Full name", messages);
        String degree = required(r, "degree", "Degree", messages);
        String faculty = required(r, "faculty", "Faculty", messages);
        String major = required(r, "major", "Major", messages);
        String phone = required(r, "phone", "Phone", messages);
        String email = required(r, "email", "E-mail", messages);
        String password = blankToEmpty(r.param("password"));
        if (password.trim().isEmpty()) messages.add("Password is required");
        boolean isItb = "1".equals(r.param("is_itb"));
        String university = blankToEmpty(r.param("university")).trim();
        String ktm = blankToEmpty(r.param("ktm")).trim();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            messages.add("The e-mail address is not valid");
        } else if (!email.isEmpty() && JobPortalServer.findUser(email) != null) {
            messages.add("The e-mail " + email + " is already registered");
        }
        if (isItb && ktm.isEmpty()) {
            messages.add("Students of the institute must upload their student card");
        } else if (isItb && !isBase64(ktm)) {
            messages.add("The student card image is not valid");
        }
        if (!isItb && university.isEmpty()) messages.add("University is required");
        if (!messages.isEmpty()) return json("status", 0, "messages", messages);

        JobPortalServer.registerUser(fullName, email, password, isItb, degree, university, faculty, major, phone, ktm);
        return json("status", 1);
    }

    private static Object forgotPassword(Request r) {
        String email = blankToEmpty(r.param("email")).trim();
        Account a = email.isEmpty() ? null : JobPortalServer.findUser(email);
        if (a == null || !a.email.equalsIgnoreCase(email)) {
            return json("status", 0, "msg", email + " is not registered");
        }
        a.password = JobPortalServer.newToken().substring(0, 10);
        return json("status", 1, "msg", "A new password was sent to " + a.email);
    }

    private static Object changePassword(Request r) {
        Account a = r.user();
        if (!a.password.equals(r.param("old_password"))) {
            return json("status", 0, "message", "Wrong old password");
        }
        String newPassword = blankToEmpty(r.param("new_password"));
        if (newPassword.isEmpty()) return json("status", 0, "message", "The new password is empty");
        a.password = newPassword;
        return json("status", 1, "message", "Password changed");
    }

    private static Object checkAppUpdate(Request r) {
        JsonObject app = JobPortalServer.content().getAsJsonObject("app");
        String latest = app.get("version").getAsString();
        return json("status", 1, "latest_version", latest, "update", compareVersions(r.rest, latest) < 0,
                "url", app.get("apk_url").getAsString());
    }

    /** Compares dotted versions number by number; a missing or non-numeric part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(number(x, i), number(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String required(Request r, String name, String label, List<String> messages) {
        String value = blankToEmpty(r.param(name)).trim();
        if (value.isEmpty()) messages.add(label + " is required");
        return value;
    }

    private static String blankToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static boolean isBase64(String s) {
        try {
            return Base64.getDecoder().decode(s.replaceAll("\\s", "")).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
