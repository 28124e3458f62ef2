/*
 * Plain data holder for one seizure type: a string id, type, description and symptoms, plus a
 * selection flag. Each getter and setter only reads or assigns its own field, with no checks or
 * conversion.
 */
package com.bradavik.detection.helper;

public class SESeizureTypes {

    /**
     * The id is kept as a String, not a number.
     */
    private String id;

    private String seizure_type;

    private String seizure_description;

    private String seizure_symptoms;

    /**
     * False until setIsSelected is called, since Java booleans default to false.
     */
    private boolean isSelected;

    public String getSeizureSymptoms() {
        return seizure_symptoms;
    }

    public void setSeizureSymptoms(String seizure_symptoms) {
        this.seizure_symptoms = seizure_symptoms;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeizure_type() {
        return seizure_type;
    }

    public void setSeizure_type(String seizure_type) {
        this.seizure_type = seizure_type;
    }

    public String getSeizureDescription() {
        return seizure_description;
    }

    public void setSeizureDescription(String seizure_description) {
        this.seizure_description = seizure_description;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {

        this.isSelected = isSelected;
    }
}
