package com.bradavik.detection.helper;

import java.util.ArrayList;

/**
 * Interface to notify the fragment after contact fetched in background
 */
public interface SEContactFetchInterface {
    void onTaskCompleted(ArrayList<SECareGiver> result);
}
