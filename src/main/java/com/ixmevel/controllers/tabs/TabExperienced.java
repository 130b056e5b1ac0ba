package com.ixmevel.controllers.tabs;

import com.ixmevel.controllers.VacancyDetail;
import com.ixmevel.models.Vacancy;

public class TabExperienced {

	/*
	 * List fragment showing the vacancies for experienced people, paged as
	 * VacancyPagedListFragment tells.
	 */
	public static class ExperiencedListFragment extends VacancyPagedListFragment {

		public ExperiencedListFragment() {
			super("No vacancies", "vacancy", VacancyDetail.class);
		}

		@Override
		void requestPage(String direction, String lastDate, Integer lastId) {
			Vacancy.getExperiencedList(pageHandler, Vacancy.QUERY_LIMIT, direction, lastDate, lastId);
		}
	}
}
