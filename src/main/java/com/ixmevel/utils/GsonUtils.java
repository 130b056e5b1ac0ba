package com.ixmevel.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson for the server's snake_case keys (job_position fills jobPosition).
 */
public class GsonUtils {

	private static final Gson gson = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.create();

	public static Gson getGson() {
		return gson;
	}
}
