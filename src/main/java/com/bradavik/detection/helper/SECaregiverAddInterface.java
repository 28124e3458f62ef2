package com.bradavik.detection.helper;

/**
 * Interface to add and Remove caregivers from the event detail screen
 */
public interface SECaregiverAddInterface {
    void addToCurrentCaregiverSection(String Mobilenumber);
    void removeFromCurrentCaregiver(String Mobile);
}
