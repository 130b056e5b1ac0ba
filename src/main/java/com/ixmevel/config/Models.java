package com.ixmevel.config;

/**
 * Base of the models: the API root, and the path of a model's own endpoints.
 */
public class Models {

    public static final String BASE_URL = "https://careers.example/api2/";

    // transient, so that Gson leaves it out when it fills a model from JSON
    public transient String CLASS_URL = "";

    public Models() {
    }
}
