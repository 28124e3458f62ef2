/*
 * Holds fixed English strings grouped by feature: sentence-style action texts, their failure
 * variants, and short title-case labels. The class has no state or methods, so each value is read
 * directly as a static constant.
 */
package com.bradavik.detection;

public class SEKeys {
	/**
	 * Contains one %s placeholder, so it must be filled through String.format with a single
	 * argument, such as the sign-in method name, before it reads as a sentence; the other
	 * constants are complete as written.
	 */
	public static final String loginAction = "User signed in using %s";
	public static final String loginLabel = "Login";
	public static final String profileAction = "User saved their profile";
	public static final String profileActionFailure = "User profile not saved";
	public static final String profileLabel = "Profile";
	public static final String seizureAction = "User pressed seizure button";
	public static final String seizureAlertLabel = "Seizure Alert";
	public static final String seizureCancelAction = "User pressed cancel alert button";
	public static final String seizureCancelLabel = "Cancel Alert";
	/**
	 * Both are lowercase single words, unlike the sentence actions and title-case labels around
	 * them.
	 */
	public static final String faq = "faq";
	public static final String caregiver = "caregiver";
	public static final String caregiverUpdateAction = "Users current caregivers has been updated.";
	public static final String caregiverUpdateActionFailure = "Users current caregivers has not been updated.";
	public static final String caregiverUpdateLabel = "Caregiver Updation";
	/**
	 * Stands alone, with no paired label or success variant.
	 */
	public static final String apiCallFailure = "API call Failure";
	public static final String feedbackAction = "User's feedbacks are saved";
	public static final String feedbackActionFailure = "User's feedbacks are not saved";
	public static final String feedbackLabel = "Send Feedback";
	public static final String sendTestAlertAction = "A test alert has sent";
	public static final String sendTestAlertLabel = "Send Test Alert";
}
