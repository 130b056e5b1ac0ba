package com.ixmevel.controllers.tabs;

import com.ixmevel.controllers.VacancyDetail;
import com.ixmevel.models.Applied;
import com.ixmevel.models.Vacancy;

import org.json.JSONArray;
import org.json.JSONException;

public class TabApplied {

	/*
	 * List fragment showing the logged-in user's applications in the vacancy rows of
	 * TabVacancy, paged as VacancyPagedListFragment tells: older applications are
	 * requested after the id of the last one.
	 */
	public static class AppliedListFragment extends VacancyPagedListFragment {

		int lastAppliedId;

		public AppliedListFragment() {
			super("No applications", "applied", VacancyDetail.class);
		}

		@Override
		void requestPage(String direction, String lastDate, Integer lastId) {
			Applied.getAppliedList(pageHandler, direction, direction == null ? null : lastAppliedId, null);
		}

		@Override
		Vacancy readVacancy(JSONArray pageJSONArray, int i) throws JSONException {
			Applied applied = new Applied(pageJSONArray.getJSONObject(i));
			lastAppliedId = applied.id;
			Vacancy v = new Vacancy();
			v.vacancyId = applied.vacancyId;
			v.employerId = applied.employerId;
			v.employerName = applied.employerName;
			v.jobPosition = applied.jobPosition;
			v.applicantsNum = applied.applicantsNum;
			v.expiryDate = applied.expiryDate;
			v.lookingFor = applied.lookingFor;
			v.isApplied = Vacancy.APPLIED;
			return v;
		}
	}
}
