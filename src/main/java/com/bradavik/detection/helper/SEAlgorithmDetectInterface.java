package com.bradavik.detection.helper;

/**
 * Interface to detect, when seizure occurs
 */
public interface SEAlgorithmDetectInterface {
    void seizureResult();
}
