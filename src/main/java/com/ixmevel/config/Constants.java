package com.ixmevel.config;

/**
 * Paging directions of the list requests, sent as a path segment.
 */
public class Constants {

    public static final String NEWER_DATA = "prev";
    public static final String OLDER_DATA = "next";
}
