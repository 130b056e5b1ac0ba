/*
 * Checks that each model listed survives a trip through an Android Parcel. Each model is built
 * from a small JSON object and passed through back. The fields read back are joined with "|" and
 * compared to one expected string per model.
 */
package com.ixmevel.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevel.AppTest;

import org.json.JSONObject;
import org.junit.Test;

public class ModelsTest extends AppTest {

    /** The object as another screen reads it back from an Intent or Bundle. */
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T back(T sent) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(sent, 0);
        // Rewinds the parcel to its start so that readParcelable reads the object just written,
        // not from past the end of the data.
        parcel.setDataPosition(0);
        // The sent object's class loader lets the parcel find that class's CREATOR. The unchecked
        // cast to T is why the method suppresses the warning.
        T read = (T) parcel.readParcelable(sent.getClass().getClassLoader());
        parcel.recycle();
        return read;
    }

    @Test
    public void eachParcelableModelComesBackFromAParcel() throws Exception {
        News n = back(new News(new JSONObject("{article_id:4, title:'Fair', ordering:2, url:'n'}")));
        // Joining the fields with "|" checks them all in one assert, so a failure shows every
        // field at once.
        assertEquals("4|Fair|2|n", n.articleId + "|" + n.title + "|" + n.ordering + "|" + n.url);
        // The second constructor argument, 1, is expected back as isExperienced; it does not come
        // from the JSON.
        Vacancy v = back(new Vacancy(new JSONObject("{vacancy_id:7, job_position:'Designer', quota:3}"), 1));
        assertEquals("7|Designer|3|1", v.vacancyId + "|" + v.jobPosition + "|" + v.quota + "|" + v.isExperienced);
        // The value of vacancy2 is expected back in jobPosition3.
        Company c = back(new Company(new JSONObject("{company_id:3, company_name:'Acme', vacancy2:'Clerk', is_titian_karir:1}")));
        assertEquals("3|Acme|Clerk|1", c.companyId + "|" + c.companyName + "|" + c.jobPosition3 + "|" + c.isTitianKarir);
        Event e = back(new Event(new JSONObject("{event_id:5, title:'Expo', place:'Hall', url:'e'}")));
        assertEquals("5|Expo|Hall|e", e.eventId + "|" + e.title + "|" + e.place + "|" + e.url);
        assertEquals("t", back(new Ticket(new JSONObject("{url:'t'}"))).url);
        Employer m = back(new Employer(new JSONObject("{company_id:2, company_name:'Acme', modified_date:'2014-01-02'}")));
        assertEquals("2|Acme|2014-01-02", m.employerId + "|" + m.employerName + "|" + m.modifiedDate);
        Announcement a = back(new Announcement(new JSONObject("{article_id:9, title:'Open', url:'a', published:1}")));
        assertEquals("9|Open|a|1", a.articleId + "|" + a.title + "|" + a.url + "|" + a.published);
        // The value of file_string is expected back in stringFile.
        JobseekerGallery g = back(new JobseekerGallery(new JSONObject("{id:6, title:'CV', order:2, file_string:'abc'}")));
        assertEquals("6|CV|2|abc", g.id + "|" + g.title + "|" + g.order + "|" + g.stringFile);
        Applied p = back(new Applied(new JSONObject("{id:8, vacancy_id:7, applicants_num:4, looking_for:'Juniors'}")));
        assertEquals("8|7|4|Juniors", p.id + "|" + p.vacancyId + "|" + p.applicantsNum + "|" + p.lookingFor);
    }
}
