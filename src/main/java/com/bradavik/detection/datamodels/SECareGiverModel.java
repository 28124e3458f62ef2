/*
 * Holds a caregiver's id, user id and phone number behind getters only, and toString builds a
 * labelled summary using Guava's MoreObjects helper.
 */
package com.bradavik.detection.datamodels;

import com.google.common.base.MoreObjects;

public class SECareGiverModel {

    private int id;
    private int user_id;
    private String phone_number;

    public int getUserId() {
        return user_id;
    }

    public int getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this.getClass())
                .add("id", user_id)
                .add("name", id)
                .add("phoneNumber", phone_number)
                .toString();
    }
}
