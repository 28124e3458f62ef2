/*
 * Drives the home-screen widget end to end: a tap either starts a new seizure or does nothing,
 * depending on sign-in and whether a help screen is open. Each test places the widget through the
 * shadow AppWidgetManager, clicks its button and idles the main looper. It then reads what was
 * stored in the seizure table and which service or activity the app started. When signed in, a tap
 * opens SEMainActivity, and that activity is built to show that it forwards to SEHelpActivity with
 * the new seizure id.
 */
package com.bradavik.detection.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.activities.SEHelpActivity;
import com.bradavik.detection.activities.SEMainActivity;
import com.bradavik.detection.helper.SEButtonWidget;
import com.bradavik.detection.helper.SEMobileSensorService;
import com.bradavik.detection.testing.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The home-screen widget (SEButtonWidget): its button starts a seizure and the help screen. */
public class ButtonWidgetTest extends AppTestCase {

    /**
     * Runs before each test, so every widget tap in this class sees the connection task's result
     * before its assertions.
     */
    @Before
    public void runTasksAtOnce() {
        // The connection task (an AsyncTask) runs within the broadcast, so "started or not" is known at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Places the widget (its update runs) and taps its button. */
    private void tapWidget() {
        // Creating the widget runs its update, which is what binds the button; clicking before
        // this would find no view to tap.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(SEButtonWidget.class, R.layout.se_btn_widget);
        shadowOf(manager).getViewFor(widgetId).findViewById(R.id.widgetButton).performClick();
        // The click's broadcast is queued on the main looper; idling delivers it, so the seizure
        // row and started components exist when the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void widgetStartsSeizureAndOpensHelpThroughMain() {
        signIn("GooglePlus", "widget@example.com");
        // A stored seizure with id 6 means the widget's new seizure must get id 7, which every
        // check below looks for.
        SEApp.getInstance().getDataBaseHelper().insertSeizureMetaData(6, 0, true, 1000);

        tapWidget();

        assertEquals(7, SEApp.getInstance().getDataBaseHelper().getLastSeizureId());
        // The sensor service intent carries the same new id as the stored row.
        Intent sensors = shadowOf(app).getNextStartedService();
        assertEquals(SEMobileSensorService.class.getName(), sensors.getComponent().getClassName());
        assertEquals(7, sensors.getIntExtra("newSeizureId", 0));
        Intent mainIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SEMainActivity.class.getName(), mainIntent.getComponent().getClassName());
        // Building SEMainActivity from the widget's intent is what makes it forward to the help
        // screen, so the help intent is read from this activity, not from the app.
        SEMainActivity main = Robolectric.buildActivity(SEMainActivity.class, mainIntent).setup().get();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(SEHelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(7, help.getIntExtra("newSeizureId", 0));
    }

    @Test
    public void signedOutWidgetStartsNoSensors() {
        // Signed out: no seizure row exists beforehand.
        tapWidget();

        // The tap still records seizure 1 but starts no sensor service, and it still opens the
        // main screen.
        assertEquals(1, SEApp.getInstance().getDataBaseHelper().getLastSeizureId());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(SEMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetDoesNothingWhileASeizureIsActiveUntilTheHelpScreenEnds() {
        signIn("GooglePlus", "widget-active@example.com");
        // An open help screen marks a seizure as active; its id of 3 comes only from the extra and
        // is never stored, so the table stays empty.
        SEHelpActivity help = Robolectric.buildActivity(SEHelpActivity.class,
                new Intent(app, SEHelpActivity.class).putExtra("newSeizureId", 3)).setup().get();
        // Drops whatever the help screen's setup started, so the later null check reflects only
        // the widget tap.
        shadowOf(app).clearNextStartedActivities();

        tapWidget();

        // An empty seizure table reports 0, so the ignored tap added nothing.
        assertEquals(0, SEApp.getInstance().getDataBaseHelper().getLastSeizureId());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());

        // Steps past the 15 s cancel stage plus thirty minutes plus a one-second margin, which is
        // beyond the point where the help screen finishes.
        advance(15000 + 30 * 60 * 1000 + 1000);
        assertTrue(help.isFinishing());
        tapWidget();
        // Once the help screen has ended, a tap works again and stores the table's first row, id
        // 1.
        assertEquals(1, SEApp.getInstance().getDataBaseHelper().getLastSeizureId());
        assertEquals(SEMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
