package com.bradavik.detection.datamodels;

/**
 * One FAQ entry. Filled by Gson, so the field names must stay equal to the JSON keys.
 */
public class SEFaq {

    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
