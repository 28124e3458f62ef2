package com.bradavik.detection;

/**
 * Defines application keys
 *
 */
public class SEKeyFile {

    /**
     * Defines the base URL used for API endpoints
     */
    public static final String BASE_URL = "https://api.alertservice.example/";
}
