/*
 * Declares one no-argument callback, callSeizureTypeAPI, for classes to implement.
 */
package com.bradavik.detection.helper;

public interface SESeizureSelectedInterface {
    public void callSeizureTypeAPI();
}
