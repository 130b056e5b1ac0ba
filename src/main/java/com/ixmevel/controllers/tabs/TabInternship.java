/*
 * Keeps the keywords, degree and category of an internship search and sends them with every page
 * request made after setKeywords, which itself starts no request.
 */
package com.ixmevel.controllers.tabs;

import android.util.Log;

import com.ixmevel.controllers.InternshipDetail;
import com.ixmevel.models.Vacancy;

public class TabInternship {

	/*
	 * List fragment showing the internships, paged as VacancyPagedListFragment tells,
	 * with the keywords, degree and category of a search.
	 */
	public static class InternshipListFragment extends VacancyPagedListFragment {

		/**
		 * Empty until setKeywords runs, so requests made before that send empty filters.
		 */
		private String keywords = "";
		private String degree = "";
		private String category = "";

		public InternshipListFragment() {
			super("No internships", "vacancy", InternshipDetail.class);
		}

		public void setKeywords(String keywords, String degree, String category) {
			Log.i("keywords set", keywords);

			this.keywords = keywords;
			this.degree = degree;
			this.category = category;
		}

		@Override
		void requestPage(String direction, String lastDate, Integer lastId) {
			// Reads the filters when each page is requested, so new filters apply from the next
			// request on.
			Vacancy.getInternshipList(pageHandler, Vacancy.QUERY_LIMIT, direction, lastDate, lastId, keywords, degree, category);
		}
	}
}
