/*
 * Holds fixed path strings, each beginning with a slash, for the start, stop, disable-button,
 * start-data-fetch and watch-data messages.
 */
package com.bradavik.detection.shared;

/**
 * Class that stores constants
 */

public class ClientPaths {
    public static final String START_MESSAGE = "/start";
    public static final String STOP_MESSAGE = "/stop";
    public static final String DISABLE_SEIZURE_BUTTON = "/disableButton";
    public static final String START_DATA_FETCH = "/startDataFetch";
    public static final String GET_WATCH_DATA = "/watchData";

}
