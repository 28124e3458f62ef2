/*
 * Holds one contact's id, name, phone number, image URI and a selected flag, all plain fields set
 * after construction. Only the phone number decides equals and hashCode, and toString prints all
 * five fields for logging.
 */
package com.bradavik.detection.helper;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * A phone contact as a caregiver. Two caregivers are equal when their phone numbers are equal,
 * so removeAll drops every contact whose number is already a caregiver.
 */
public class SECareGiver {

    private String id;
    private String name;
    private String phoneNumber;
    private String userImageUri;
    private boolean selected;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * The number is the object's identity, so changing it while the object sits in a hash set or
     * map leaves it in the wrong bucket.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUserImageUri() {
        return userImageUri;
    }

    public void setUserImageUri(String userImageUri) {
        this.userImageUri = userImageUri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SECareGiver)) {
            return false;
        }
        // Objects.equal counts two null numbers as equal, so contacts without a number match each
        // other; id, name, image and selected flag are ignored.
        return Objects.equal(phoneNumber, ((SECareGiver) o).phoneNumber);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal caregivers always share a
        // hash, and toggling selected never moves an entry.
        return Objects.hashCode(phoneNumber);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("id", id)
                .add("name", name)
                .add("phoneNumber", phoneNumber)
                .add("userImageUri", userImageUri)
                .add("selected", selected)
                .toString();
    }
}
