/*
 * Tests the CV screen and its 21 section screens against JobPortalServer, checking both what the
 * screens show and what the server stores. call() posts a form carrying the access token to
 * /api2/cv/<path>/ and parses the JSON reply. seed(), rows() and record() use it to set and read
 * sections directly, outside the app. The screen helpers open an activity, wait for its data, fill
 * fields through clicks, dialogs and typed text, and press Save in the action bar, then wait for
 * the toast that answers. editList() and saveRecord() hold the shared checks for list sections and
 * single-record sections, and each section test adds what is particular to it.
 */
package com.ixmevel.controllers.cv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevel.AppTest;
import com.ixmevel.R;
import com.ixmevel.config.Appconfig;
import com.ixmevel.controllers.ImagePreview;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.controllers.tabs.TabCV;
import com.ixmevel.datasources.CVProfilePictureDataSource;
import com.ixmevel.server.JobPortalServer;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CurriculumVitaeTest extends AppTest {

    // ---- the server, as a client of its cv/* endpoints ----

    private static JSONObject call(String path, String name, String value) throws Exception {
        // setDoOutput makes the request a POST with the form as its body. Reading the input stream
        // afterwards waits for and returns the server's reply.
        HttpURLConnection c = (HttpURLConnection) new URL(JobPortalServer.start() + "/api2/cv/" + path + "/").openConnection();
        c.setDoOutput(true);
        // Appconfig.AUTH_API_KEY is read on every call, so changing it changes what the server
        // sees. With name null only the token is sent. With name "data" and value "[1]" the body
        // ends "&data=%5B1%5D", because URLEncoder escapes the brackets.
        String form = "access_token=" + Appconfig.AUTH_API_KEY + (name == null ? "" : "&" + name + "=" + URLEncoder.encode(value, "UTF-8"));
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    private static void seed(String path, String data) throws Exception {
        // The test requires status 1 for an update, so a seed the server rejects fails right at
        // this step.
        assertEquals(1, call(path, "data", data).getInt("status"));
    }

    private static JSONArray rows(String section) throws Exception {
        // A get_<section> reply carries its rows as a JSON string under "data", so that string is
        // parsed a second time into an array.
        return new JSONArray(call("get_" + section, null, null).getString("data"));
    }

    private static JSONObject record(String path) throws Exception {
        // Single-record sections return their record as an object under "data".
        return call(path, null, null).getJSONObject("data");
    }

    /** The keys' values of each row: "|" between values, ";" between rows. */
    private static String values(JSONArray rows, String... keys) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            // The "|" separator is left off after the last key. So keys religion and
            // marital_status give "Protestant|Married", and two rows of one key give "2015;2016".
            for (String key : keys) s.append(rows.getJSONObject(i).getString(key)).append(key.equals(keys[keys.length - 1]) ? "" : "|");
            if (i < rows.length() - 1) s.append(";");
        }
        return s.toString();
    }

    // ---- the screens ----

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static LinearLayout row(Activity a, int i) {
        // ll_stage holds one child per list row. Each row's first child is the LinearLayout whose
        // children the tests index, with the fields at the odd positions.
        return (LinearLayout) ((LinearLayout) ((LinearLayout) a.findViewById(R.id.ll_stage)).getChildAt(i)).getChildAt(0);
    }

    private static void pick(View button, int item) {
        button.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so the 1-based month is lowered by one: May,
        // given as 5, is set as 4.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date chosen on OK reach the field before the next step
        // reads or saves it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the fields at children 1, 3, 5, ...: a String is typed, an Integer picks that item, {y, m, d} a date. */
    private static void fill(LinearLayout row, Object... values) {
        for (int i = 0; i < values.length; i++) {
            // Value i goes to child 2i+1: values 0, 1 and 2 fill children 1, 3 and 5, and the even
            // children in between are skipped.
            View field = row.getChildAt(2 * i + 1);
            // An Integer picks that position in the field's dialog list, and an int[] of {year,
            // month, day} sets a date. Anything else is cast to String and typed in.
            if (values[i] instanceof Integer) pick(field, (Integer) values[i]);
            else if (values[i] instanceof int[]) pickDate(field, ((int[]) values[i])[0], ((int[]) values[i])[1], ((int[]) values[i])[2]);
            else ((TextView) field).setText((String) values[i]);
        }
    }

    private static void awaitToast(Activity a, int text) {
        // Objects.equals lets the wait keep going while no toast has been shown yet.
        waitFor(() -> Objects.equals(a.getString(text), ShadowToast.getTextOfLatestToast()));
    }

    /** Save from the action bar, then the toast that answers it. */
    private static void save(Activity a, int toast) {
        // The toast record is cleared first, so a toast from an earlier step cannot satisfy this
        // wait.
        ShadowToast.reset();
        // clickMenuItem returns false when there is no such menu item, which fails the test here.
        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_save));
        awaitToast(a, toast);
    }

    private static <T extends Activity> T openList(Class<T> c, int rows) {
        T a = Robolectric.buildActivity(c).setup().get();
        // With rows set to 0 this wait can pass at once. Tests that open an empty list therefore
        // also wait for the no_data toast.
        waitFor(() -> ((LinearLayout) a.findViewById(R.id.ll_stage)).getChildCount() == rows);
        return a;
    }

    private static <T extends Activity> T openRecord(Class<T> c, int field, String shown) {
        T a = Robolectric.buildActivity(c).setup().get();
        // The field shows the expected text only once the record has loaded, so this wait also
        // serves as the load check.
        waitFor(() -> shown.equals(text(a.findViewById(field))));
        return a;
    }

    /**
     * The job of a list section. The server holds the two seeded rows and the screen shows them
     * (row 0's child shows shown); row 1 is deleted, confirmed; a row filled with added is added;
     * with row 0's child left empty Save is refused (not_valid) and nothing is sent; with it set to
     * changed Save stores both rows, the new one with an id. Returns the section opened again,
     * after checking it shows the change.
     */
    private <T extends Activity> T editList(Class<T> c, String section, String seed, int child, String shown, String changed,
            Object... added) throws Exception {
        logIn("ana@mail.example", "secret1");
        // The seed must hold exactly two rows, because openList below waits for two.
        seed("update_" + section, seed);
        T a = openList(c, 2);
        assertEquals(shown, text(row(a, 0).getChildAt(child)));

        // The toast record is cleared so that the awaited "deleted" toast belongs to this delete.
        ShadowToast.reset();
        LinearLayout gone = row(a, 1);
        // The row's last child is its delete control. Confirming with the positive button removes
        // seeded row 1 on the server, leaving one row there.
        gone.getChildAt(gone.getChildCount() - 1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(a, R.string.deleted);
        assertEquals(1, rows(section).length());

        // After Add, the new row is filled at index 0 and the kept seeded row is edited at index
        // 1.
        a.findViewById(R.id.btn_add).performClick();
        fill(row(a, 0), added);
        ((TextView) row(a, 1).getChildAt(child)).setText("");
        save(a, R.string.not_valid);
        // A refused save keeps the screen open, and the server still holds only the one row.
        assertFalse(a.isFinishing());
        assertEquals(1, rows(section).length());

        ((TextView) row(a, 1).getChildAt(child)).setText(changed);
        // With the field filled in, both rows are stored together and the screen closes.
        save(a, R.string.saved);
        assertTrue(a.isFinishing());
        JSONArray held = rows(section);
        for (int i = 0; i < held.length(); i++) {
            // The list holds the id key of each list section. Any of these keys present in a
            // stored row must be positive, so the added row must have received an id.
            for (String key : new String[] {"academic_id", "toefl_id", "foreign_lang_id", "skill_id", "scholarship_id", "award_id",
                    "paper_id", "practical_id", "organization_id", "committe_id", "employment_id", "training_id", "family_id",
                    "family_condition_id", "reference_id"}) {
                if (held.getJSONObject(i).has(key)) assertTrue(held.getJSONObject(i).getInt(key) > 0);
            }
        }
        // Reopened, the kept row comes back first with the changed value. The returned activity
        // lets callers check more of what it shows.
        T again = openList(c, 2);
        assertEquals(changed, text(row(again, 0).getChildAt(child)));
        return again;
    }

    /**
     * The job of an object section after opening: with field emptied Save is refused (not_valid)
     * and the server keeps its record; with it set to value Save stores the record and closes.
     */
    private static void saveRecord(Activity a, String getPath, int field, String value) throws Exception {
        // The record is captured as JSON text before the refused save, so the whole record can be
        // compared afterwards.
        String held = record(getPath).toString();
        ((TextView) a.findViewById(field)).setText("");
        save(a, R.string.not_valid);
        // The whole stored record must be unchanged after the refused save, not just the emptied
        // field.
        assertEquals(held, record(getPath).toString());
        ((TextView) a.findViewById(field)).setText(value);
        save(a, R.string.saved);
        assertTrue(a.isFinishing());
    }

    private static ImageView photoWhen(TabCV tab, int width, int height) {
        ImageView photo = (ImageView) tab.findViewById(R.id.profile_foto);
        waitFor(() -> {
            // A drawable that is not a BitmapDrawable gives null, which keeps the wait going. The
            // wait ends only on a bitmap of exactly these dimensions.
            Bitmap b = photo.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) photo.getDrawable()).getBitmap() : null;
            return b != null && b.getWidth() == width && b.getHeight() == height;
        });
        return photo;
    }

    // ---- the CV screen and its photo ----

    @Test
    public void cvScreenShowsThePhotoAndOpensEverySection() throws Exception {
        logIn("ana@mail.example", "secret1");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The 400×300 JPEG goes straight to the server. Base64 flag 0 is DEFAULT encoding.
        assertEquals(1, call("update_profile_picture", "profile_picture", android.util.Base64.encodeToString(jpeg.toByteArray(), 0)).getInt("status"));

        TabCV tab = Robolectric.buildActivity(TabCV.class).setup().get();
        // The screen shows the photo at 200×150, half of each side, so the wait is on that scaled
        // size.
        photoWhen(tab, 200, 150);
        int[] entries = {R.id.cv_personal_detail, R.id.cv_formal_education, R.id.cv_toefl, R.id.cv_foreign_lang, R.id.cv_skill,
            R.id.cv_scholarship, R.id.cv_hna, R.id.cv_paper, R.id.cv_health, R.id.cv_practical, R.id.cv_organization, R.id.cv_committee,
            R.id.cv_employment, R.id.cv_training, R.id.cv_family_list, R.id.cv_family_condition, R.id.cv_work_situated,
            R.id.cv_reference, R.id.cv_interest, R.id.cv_live_status, R.id.cv_additional};
        Class<?>[] sections = {PersonalDetailActivity.class, Academic.class, Toefl.class, ForeignLang.class, Skill.class,
            Scholarship.class, Award.class, Paper.class, Health.class, Practical.class, Organization.class, Committee.class,
            Employment.class, Training.class, FamilyList.class, FamilyCondition.class, WorkSituated.class, Reference.class,
            Interest.class, LiveStatus.class, Additional.class};
        for (int i = 0; i < entries.length; i++) {
            View entry = tab.findViewById(entries[i]);
            assertTrue(entry.isShown());
            entry.performClick();
            // The main looper is moved on by 60 ms so that a delayed start has run before the
            // Intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            // getNextStartedActivity removes the Intent it returns, so each pass of the loop reads
            // only the start caused by its own entry.
            assertEquals(sections[i].getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void changeProfilePhotoFromTheGallery() throws Exception {
        logIn("ana@mail.example", "secret1");
        TabCV tab = Robolectric.buildActivity(TabCV.class).setup().get();
        tab.findViewById(R.id.profile_foto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_file).performClick();
        Intent gallery = shadowOf(tab).getNextStartedActivity();
        // The gallery pick is returned as an image Uri. The tab then starts ImagePreview, whose
        // result after OK is passed back to the tab.
        shadowOf(tab).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(pickedImage(imageFile("me.jpg"))));
        Intent preview = shadowOf(tab).getNextStartedActivity();
        ImagePreview confirm = Robolectric.buildActivity(ImagePreview.class, preview).setup().get();
        confirm.findViewById(R.id.ok_button).performClick();
        shadowOf(tab).receiveResult(preview, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());

        // The flow is complete once the new photo is shown at 64×48.
        photoWhen(tab, 64, 48);
        JSONObject held = call("get_thumb_profile_picture", "last_mod", "");
        assertFalse(held.getString("photo_string").isEmpty());
        // The local picture source keeps the server's last_modified value for the stored
        // thumbnail.
        assertEquals(held.getString("last_modified"), new CVProfilePictureDataSource(tab).getDateModified());
        // Asked again with that same last_modified, the server sends an empty photo_string, so a
        // client already holding the current date gets no picture.
        assertEquals("", call("get_thumb_profile_picture", "last_mod", held.getString("last_modified")).getString("photo_string"));
    }

    // ---- the 21 sections ----

    @Test
    public void personalDetail() throws Exception {
        logIn("ana@mail.example", "secret1");
        seed("update_personal_detail", "{full_name:'Ana Putri', gender:'F', birth_place:'Bandung', birth_date:'1990-01-01',"
                + "religion:'Islam', marital_status:'Single', phone:'0811', address:'Jl. Ganesha 10', id_number:'3273',"
                + "email:'ana@mail.example', alternate_email:'ana@home.example', total_working_experience:3}");
        PersonalDetailActivity a = openRecord(PersonalDetailActivity.class, R.id.prompt_name, "Ana Putri");
        // The stored gender F is shown as Female.
        assertEquals("Female", text(a.findViewById(R.id.gender)));
        assertEquals("3", text(a.findViewById(R.id.total_working_experience)));
        pick(a.findViewById(R.id.marital_status), 1);
        pickDate(a.findViewById(R.id.birth_date), 1991, 5, 17);
        saveRecord(a, "get_personal_detail", R.id.religion, "Protestant");

        // Marital item 1 is stored as Married, and the picked date is stored as 1991-05-17. Gender
        // stays F and is_itb reads 0.
        assertEquals("Protestant|Married|1991-05-17|F|0", values(new JSONArray().put(record("get_personal_detail")),
                "religion", "marital_status", "birth_date", "gender", "is_itb"));
        openRecord(PersonalDetailActivity.class, R.id.religion, "Protestant");
    }

    @Test
    public void academicKeepsPostponed() throws Exception {
        // Child 5 of a row is the university. The added row picks items 2 and 2 in its first two
        // dialogs, types seven values, picks item 3, and types two more values.
        Academic a = editList(Academic.class, "academic", "[{primary_academic:'yes', degree:'Bachelor', status:'2', university:'ITB',"
                + "faculty:'Engineering', mayor:'Civil', gpa:'3.5', incoming_year:'2010', graduation_year:'2014'},"
                + "{primary_academic:'no', degree:'Diploma', status:'0', university:'Poltek', faculty:'Art', mayor:'Design', gpa:'3.1',"
                + "incoming_year:'2007', graduation_year:'2010'}]", 5, "ITB", "Bandung Institute",
                2, 2, "UI", "Economics", "Management", "3.8", "Cum laude", "2015", "2017", 3, "Markets", "On markets");
        // Child 3 is the status, and the seeded status "2" is shown as Postponed.
        assertEquals("Postponed", text(row(a, 0).getChildAt(3)));
        assertEquals("Bandung Institute|2|yes;UI|2|no", values(rows("academic"), "university", "status", "primary_academic"));
        // The added row's degree, picked as item 2, is stored as Master and also as its
        // last_education.
        assertEquals("Master|Master", values(new JSONArray().put(rows("academic").get(1)), "degree", "last_education"));
    }

    @Test
    public void toefl() throws Exception {
        Toefl a = editList(Toefl.class, "toefl", "[{proficiency:3, certificate:1, year:2019, place:'Jakarta', score:550, for:'Study'},"
                + "{proficiency:1, certificate:0, year:2015, place:'Bandung', score:80, for:'Work'}]", 7, "Jakarta", "Surabaya",
                5, 2, "2021", "Bali", "7", "Migration");
        // Proficiency 3 and certificate 1 are shown by name, not by number.
        assertEquals("Professional Working Proficiency|TOEFL Paper", text(row(a, 0).getChildAt(1)) + "|" + text(row(a, 0).getChildAt(3)));
        // The added row's dialog picks 5 and 2 are stored as those same numbers.
        assertEquals("3|1|Surabaya;5|2|Bali", values(rows("toefl"), "proficiency", "certificate", "place"));
    }

    @Test
    public void foreignLanguageKeepsScoreAndPurposeApart() throws Exception {
        ForeignLang a = editList(ForeignLang.class, "foreign_lang", "[{country_id:27, proficiency_lang:5, certificate_lang:'UKBI',"
                + "year_lang:'2018', place_lang:'Bandung', score_lang:'80', for_lang:'Study'}, {country_id:30, proficiency_lang:1,"
                + "certificate_lang:'JLPT', year_lang:'2016', place_lang:'Tokyo', score_lang:'N3', for_lang:'Work'}]", 11, "80", "85",
                39, 4, "DELF", "2020", "Paris", "B2", "Travel");
        assertEquals("Indonesian|Study", text(row(a, 0).getChildAt(1)) + "|" + text(row(a, 0).getChildAt(13)));
        // The country picked at dialog item 39 is stored as id 40, while seeded id 27 is shown as
        // Indonesian. Score (child 11) and purpose (child 13) keep their own values.
        assertEquals("27|85|Study;40|B2|Travel", values(rows("foreign_lang"), "country_id", "score_lang", "for_lang"));
    }

    @Test
    public void aLanguageNeverPickedLoadsBlank() throws Exception {
        logIn("ana@mail.example", "secret1");
        seed("update_foreign_lang", "[{country_id:0, proficiency_lang:1, certificate_lang:'UKBI', year_lang:'2018', place_lang:'Bandung',"
                + "score_lang:'80', for_lang:'Study'}]");
        // A stored country_id of 0 is shown as an empty field.
        assertEquals("", text(row(openList(ForeignLang.class, 1), 0).getChildAt(1)));
    }

    @Test
    public void skill() throws Exception {
        editList(Skill.class, "skill", "[{skill:'Java', description:'Backend'}, {skill:'Go', description:'Tools'}]", 3, "Backend",
                "Services", "Kotlin", "Android");
        assertEquals("Java|Services;Kotlin|Android", values(rows("skill"), "skill", "description"));
    }

    @Test
    public void scholarship() throws Exception {
        editList(Scholarship.class, "scholarship", "[{from:'Foundation A', year:'2012'}, {from:'Foundation B', year:'2013'}]", 1,
                "Foundation A", "Foundation C", "Ministry", "2014");
        assertEquals("Foundation C|2012;Ministry|2014", values(rows("scholarship"), "from", "year"));
    }

    @Test
    public void award() throws Exception {
        editList(Award.class, "award", "[{from:'Best thesis', year:'2014'}, {from:'Debate', year:'2012'}]", 3, "2014", "2015",
                "Hackathon", "2016");
        assertEquals("Best thesis|2015;Hackathon|2016", values(rows("award"), "from", "year"));
    }

    @Test
    public void paper() throws Exception {
        editList(Paper.class, "paper", "[{title:'Bridges', published:'Journal A', year:'2014'}, {title:'Roads', published:'B',"
                + "year:'2013'}]", 3, "Journal A", "Journal C", "Tunnels", "Conf D", "2016");
        assertEquals("Bridges|Journal C;Tunnels|Conf D", values(rows("paper"), "title", "published"));
    }

    @Test
    public void health() throws Exception {
        logIn("ana@mail.example", "secret1");
        seed("update_health", "{height:'160', weight:'50', any_drugs_taken:'None', capable_outdoor_work:'yes', psychology_test_year:'2014',"
                + "psychology_test_place:'Bandung', psychology_test_for:'Work', matter1:'Asthma', year_matter1:'2000', matter2:'Flu',"
                + "year_matter2:'2010', accident1:'Fall', year_accident1:'2005', accident2:'Cut', year_accident2:'2008',"
                + "alergic1:'Dust', frequence1:'Seldom', alergic2:'Pollen', frequence2:'Often'}");
        // The seeded record's health_matters_id1 is read now, because it must survive the save
        // unchanged.
        String matterId = record("get_health").getString("health_matters_id1");
        Health a = openRecord(Health.class, R.id.height, "160");
        // The stored values yes, Seldom and Often are shown capitalised.
        assertEquals("Yes|Seldom|Often", text(a.findViewById(R.id.capable_outdoor_work)) + "|" + text(a.findViewById(R.id.frequence1))
                + "|" + text(a.findViewById(R.id.frequence2)));
        pick(a.findViewById(R.id.frequence2), 0);
        saveRecord(a, "get_health", R.id.weight, "52");

        // frequence2, picked as item 0, is stored in lower case as seldom, and the matter id is
        // kept as it was.
        assertEquals("52|seldom|" + matterId, values(new JSONArray().put(record("get_health")), "weight", "frequence2", "health_matters_id1"));
        // No log under the "datalist" tag may appear during this flow.
        assertTrue(ShadowLog.getLogsForTag("datalist").isEmpty());
        assertEquals("Seldom", text(openRecord(Health.class, R.id.weight, "52").findViewById(R.id.frequence2)));
    }

    @Test
    public void healthNotLoadedSendsNothing() throws Exception {
        logIn("ana@mail.example", "secret1");
        networkDown();
        Health a = Robolectric.buildActivity(Health.class).setup().get();
        // The record never loads, so the connection-failed toast comes up first.
        awaitToast(a, R.string.msg_connection_failed);
        // Save on a screen whose record never loaded answers with the same toast and leaves the
        // screen open.
        save(a, R.string.msg_connection_failed);
        assertFalse(a.isFinishing());
    }

    @Test
    public void practical() throws Exception {
        editList(Practical.class, "practical", "[{activity:'Site survey', year:'2013'}, {activity:'Lab', year:'2012'}]", 1,
                "Site survey", "Bridge survey", "Internship", "2014");
        assertEquals("Bridge survey|2013;Internship|2014", values(rows("practical"), "activity", "year"));
    }

    @Test
    public void organization() throws Exception {
        editList(Organization.class, "organization", "[{organization_name:'Student union', periode:'2011-2012', position:'Head',"
                + "responsibilities:'Events'}, {organization_name:'Choir', periode:'2010', position:'Member', responsibilities:'Sing'}]",
                5, "Head", "Treasurer", "Climbing club", "2013", "Member", "Trips");
        assertEquals("Student union|Treasurer;Climbing club|Member", values(rows("organization"), "organization_name", "position"));
    }

    @Test
    public void committee() throws Exception {
        editList(Committee.class, "committee", "[{committe:'Orientation', year:2012}, {committe:'Fair', year:2011}]", 3, "2012", "2013",
                "Graduation", "2014");
        assertEquals("Orientation|2013;Graduation|2014", values(rows("committee"), "committe", "year"));
    }

    @Test
    public void employmentSharesTheLastPositionDescription() throws Exception {
        Employment a = editList(Employment.class, "employment", "[{firm_name:'Acme', date_start:'2015-01-05', date_end:'2017-02-28',"
                + "position:'Engineer', responsibilities:'Design', salary:'4500', reason_moved:'Growth', others:'-',"
                + "last_position_desc:'Lead'}, {firm_name:'Beta', date_start:'2014-01-01', date_end:'2014-12-31', position:'Intern',"
                + "responsibilities:'Help', salary:'100', reason_moved:'Contract', others:'-', last_position_desc:'Lead'}]",
                7, "Engineer", "Senior engineer", "Gamma", new int[] {2017, 3, 1}, new int[] {2020, 6, 30}, "Manager", "Team",
                "9000", "Relocation", "None");
        // last_position_desc is a single field on the screen rather than one per row. After the
        // save both rows carry Lead.
        assertEquals("Lead", text(a.findViewById(R.id.last_position_desc)));
        // Dates picked as {2017, 3, 1} and {2020, 6, 30} are stored as 2017-03-01 and 2020-06-30.
        assertEquals("Acme|Senior engineer|2015-01-05|Lead;Gamma|Manager|2017-03-01|Lead",
                values(rows("employment"), "firm_name", "position", "date_start", "last_position_desc"));
        assertEquals("2020-06-30", rows("employment").getJSONObject(1).getString("date_end"));
    }

    @Test
    public void training() throws Exception {
        editList(Training.class, "training", "[{name:'Welding', place:'Bekasi', year:2013}, {name:'First aid', place:'Bogor', year:2012}]",
                3, "Bekasi", "Cikarang", "Safety", "Jakarta", "2015");
        assertEquals("Welding|Cikarang|2013;Safety|Jakarta|2015", values(rows("training"), "name", "place", "year"));
    }

    @Test
    public void familyList() throws Exception {
        FamilyList a = editList(FamilyList.class, "family_list", "[{relationship:'Father', name:'Budi', age:60, education:'SMA',"
                + "occupation:'Farmer'}, {relationship:'Sister', name:'Sari', age:20, education:'S1', occupation:'Student'}]",
                3, "Budi", "Budi Santoso", 1, "Siti", "58", "SMP", "Trader");
        assertTrue(a.findViewById(R.id.cv_title).isShown());
        // Relationship item 1 is stored as Mother, and the edited name replaces Budi on the first
        // row.
        assertEquals("Father|Budi Santoso|60;Mother|Siti|58", values(rows("family_list"), "relationship", "name", "age"));
    }

    @Test
    public void familyCondition() throws Exception {
        editList(FamilyCondition.class, "family_condition", "[{relationship:'Husband', name:'Andi', age:35, education:'S1',"
                + "occupation:'Teacher'}, {relationship:'Son', name:'Raka', age:5, education:'TK', occupation:'-'}]",
                9, "Teacher", "Lecturer", 3, "Dina", "2", "-", "-");
        // Relationship item 3 is stored as Daughter.
        assertEquals("Husband|Lecturer;Daughter|-", values(rows("family_condition"), "relationship", "occupation"));
    }

    @Test
    public void workSituated() throws Exception {
        logIn("ana@mail.example", "secret1");
        // place and type are JSON objects held as strings. Each numbered key holds either a value
        // or false.
        seed("update_work_situated", "{place:'{\"1\":\"office\",\"2\":false,\"3\":false,\"4\":false}', type:'{\"1\":\"full_time\","
                + "\"2\":false}', available_start_date:'2024-07-01', salary:'9000', expected_welfare:'Insurance',"
                + "require_permmit_out_java:'yes', require_permmit_out_indonesia:'no', geographical_restrictions:'None', hobby:'Chess',"
                + "spend_time_activity:'Reading', strong_point:'Patient', weak_point:'Shy'}");
        WorkSituated a = openRecord(WorkSituated.class, R.id.hobby, "Chess");
        assertTrue(((CheckBox) a.findViewById(R.id.chkOffice)).isChecked());
        assertEquals("Yes|No", text(a.findViewById(R.id.out_java_permit)) + "|" + text(a.findViewById(R.id.out_ina_permit)));
        ((CheckBox) a.findViewById(R.id.chkStudio)).setChecked(true);
        pick(a.findViewById(R.id.out_ina_permit), 0);
        pickDate(a.findViewById(R.id.available_start), 2024, 8, 15);
        saveRecord(a, "get_work_situated", R.id.strong_point, "Calm");

        JSONObject held = record("get_work_situated");
        // Checking chkStudio sets key "3" to "studio" and leaves the other keys as they were.
        assertEquals("{\"1\":\"office\",\"2\":false,\"3\":\"studio\",\"4\":false}", held.getString("place"));
        // out_ina_permit item 0 is stored as yes, and the picked date as 2024-08-15.
        assertEquals("Calm|yes|2024-08-15", values(new JSONArray().put(held), "strong_point", "require_permmit_out_indonesia",
                "available_start_date"));
        assertTrue(((CheckBox) openRecord(WorkSituated.class, R.id.strong_point, "Calm").findViewById(R.id.chkStudio)).isChecked());
    }

    @Test
    public void reference() throws Exception {
        editList(Reference.class, "reference", "[{name:'Dr. Rina', position:'Lecturer', company:'ITB'}, {name:'Joko',"
                + "position:'Manager', company:'Acme'}]", 5, "ITB", "ITB Bandung", "Wati", "Director", "Beta");
        assertEquals("Dr. Rina|ITB Bandung;Wati|Beta", values(rows("reference"), "name", "company"));
    }

    @Test
    public void interestWithoutChecks() throws Exception {
        logIn("ana@mail.example", "secret1");
        seed("update_interest", "{interest:'[\"Engineering\",\"Marketing and Sales\"]'}");
        Interest a = openRecord(Interest.class, R.id.interest_1, "Engineering");
        // An unset third slot shows the choose_interest prompt instead of a value.
        assertEquals(a.getString(R.string.choose_interest), text(a.findViewById(R.id.interest_3)));
        // Item 2 fills the empty third slot. Saving needs no other change here, and saveRecord is
        // not used.
        pick(a.findViewById(R.id.interest_3), 2);
        save(a, R.string.saved);
        assertTrue(a.isFinishing());

        // The stored value is a JSON array string, and the new choice is added as its third entry.
        assertEquals("[\"Engineering\",\"Marketing and Sales\",\"Information Technology\"]", record("get_interest").getString("interest"));
        openRecord(Interest.class, R.id.interest_3, "Information Technology");
    }

    @Test
    public void liveStatus() throws Exception {
        logIn("ana@mail.example", "secret1");
        seed("update_live_status", "{live_place:'Own House', details:'Two children'}");
        LiveStatus a = openRecord(LiveStatus.class, R.id.live_dependants, "Two children");
        assertEquals("Own House", text(a.findViewById(R.id.live_place)));
        ((TextView) a.findViewById(R.id.live_dependants)).setText("Three children");
        pick(a.findViewById(R.id.live_place), 2);
        // saveRecord clears live_place and then types into it, so the stored value is the text it
        // sets rather than the item picked.
        saveRecord(a, "get_live_status_detail", R.id.live_place, "Rented House");

        assertEquals("Rented House|Three children", values(new JSONArray().put(record("get_live_status_detail")), "live_place", "details"));
        openRecord(LiveStatus.class, R.id.live_place, "Rented House");
    }

    @Test
    public void additional() throws Exception {
        logIn("ana@mail.example", "secret1");
        seed("update_additional_info", "{additional_information:'Can drive'}");
        Additional a = openRecord(Additional.class, R.id.additional_info, "Can drive");
        saveRecord(a, "get_additional_info", R.id.additional_info, "Can drive and swim");
        assertEquals("Can drive and swim", record("get_additional_info").getString("additional_information"));
        openRecord(Additional.class, R.id.additional_info, "Can drive and swim");
    }

    // ---- rules the sections rest on ----

    @Test
    public void listsRefuseToSendWhatTheyCannotSave() throws Exception {
        logIn("ana@mail.example", "secret1");
        // An empty employment list is opened. Saving it answers add_one instead of sending
        // anything.
        Employment employment = openList(Employment.class, 0);
        awaitToast(employment, R.string.no_data);
        save(employment, R.string.add_one);

        Academic academic = openList(Academic.class, 0);
        awaitToast(academic, R.string.no_data);
        academic.findViewById(R.id.btn_add).performClick();
        ShadowToast.reset();
        // A new academic row with no primary choice is refused with this literal message.
        shadowOf(academic).clickMenuItem(R.id.menu_save);
        assertEquals("Please choose one as primary education", ShadowToast.getTextOfLatestToast());
        assertFalse(employment.isFinishing() || academic.isFinishing());

        Committee committee = openList(Committee.class, 0);
        awaitToast(committee, R.string.no_data);
        committee.findViewById(R.id.btn_add).performClick();
        // 99999999999 is larger than an int can hold (2147483647), and the save answers not_valid.
        fill(row(committee, 0), "Orientation", "99999999999");
        save(committee, R.string.not_valid);
        assertFalse(committee.isFinishing());
    }

    @Test
    public void aRowGoneFromTheServerFailsTheSave() throws Exception {
        logIn("ana@mail.example", "secret1");
        seed("update_skill", "[{skill:'Java', description:'Backend'}]");
        Skill a = openList(Skill.class, 1);
        // The row is deleted on the server while the screen still shows it. Saving then answers
        // save_failed, and the server stays empty.
        assertEquals(1, call("delete_skill", "data", String.valueOf(rows("skill").getJSONObject(0).getInt("skill_id"))).getInt("status"));
        save(a, R.string.save_failed);
        assertFalse(a.isFinishing());
        assertEquals(0, rows("skill").length());
    }

    @Test
    public void aSaveWithoutNetworkKeepsTheEditsForAnotherTry() throws Exception {
        logIn("ana@mail.example", "secret1");
        seed("update_award", "[{from:'Best thesis', year:'2014'}]");
        Award a = openList(Award.class, 1);
        ((TextView) row(a, 0).getChildAt(3)).setText("2015");
        networkDown();
        // With the network down the save fails, but the screen keeps the edited year. After
        // start() the same screen saves 2015.
        save(a, R.string.msg_connection_failed);
        assertFalse(a.isFinishing());
        JobPortalServer.start();
        save(a, R.string.saved);
        assertTrue(a.isFinishing());
        assertEquals("2015", values(rows("award"), "year"));
    }

    @Test
    public void anEndedSessionGoesToLogin() {
        logIn("ana@mail.example", "secret1");
        // Replacing the access key makes the session unknown to the server. The screen then
        // finishes, starts LoginActivity and resets AUTH_USER_ID to -1.
        Appconfig.AUTH_API_KEY = "ended";
        Skill a = Robolectric.buildActivity(Skill.class).setup().get();
        waitFor(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, Appconfig.AUTH_USER_ID);
    }
}
