/*
 * Shows the terms and conditions with agree and disagree buttons under a custom action bar title.
 * Each button saves the acceptance choice in prefs, sets RESULT_OK or RESULT_CANCELED for the
 * caller and closes the screen. Back leaves with RESULT_OK only if terms were already accepted;
 * otherwise a dialog appears whose positive button scrolls the text to the bottom.
 */
package com.bradavik.detection.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;

/**
 * This java file contains the Terms and conditions activity and implements all its relative methods.
 */
public class SETermsAndConditionsActivity extends SEBaseActivity implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();

    private ScrollView svTerms;

    private Button mBtnAgree;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.se_activity_terms_conditions);
        //Set action bar title based on the activity
        try {
            // If the action bar is null, the failure shows up as the NullPointerException caught
            // below, so the screen still opens without the custom title.
            assert getSupportActionBar() != null;
            getSupportActionBar().setCustomView(R.layout.se_actionbar_terms_conditions);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            TextView txtViewTitle = (TextView) findViewById(R.id.textView_title);
            txtViewTitle.setText(R.string.termsAndConditionPageTitle);
        } catch (NullPointerException e) {
            SELog.e(TAG, e.getMessage());
        }

        svTerms = (ScrollView) findViewById(R.id.sv_parent);
        mBtnAgree = (Button)findViewById(R.id.btn_agree);
        Button mBtnDisagree  =(Button)findViewById(R.id.btn_disagree);

        mBtnAgree.setOnClickListener(this);
        mBtnDisagree.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            //Get the view id to know which view is clicked
            int iViewId = view.getId();
            switch (iViewId) {
                case R.id.btn_agree:
                    // The result is set before finish() so the calling activity receives it; the
                    // prefs flag is what onBackPressed checks later.
                    setResult(RESULT_OK);
                    SEApp.getInstance().getPrefs().setTermsAndConditionAccepted(true);
                    finish();
                    break;
                case R.id.btn_disagree:
                    setResult(RESULT_CANCELED);
                    SEApp.getInstance().getPrefs().setTermsAndConditionAccepted(false);
                    finish();
                    break;
                default:
                    break;
            }
        } catch (NullPointerException e) {
            SELog.e(TAG, "Caught null pointer exception in onClick method : " + e.getMessage());
        }

    }

    @Override
    public void onBackPressed() {
        try {
            // The saved prefs flag decides, not anything on screen, so an earlier agree lets back
            // close the screen with RESULT_OK.
            if (!SEApp.getInstance().getPrefs().isTermsAndConditionAccepted()) {
                showAlertDialog(getString(R.string.alert_title), getString(R.string.agree_terms_conditions), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Yes button clicked
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The scroll is posted to the view's queue so it runs after the
                            // current click is handled; FOCUS_DOWN moves to the end of the
                            // content.
                            svTerms.post(new Runnable() {
                                @Override
                                public void run() {
                                    svTerms.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }
}
