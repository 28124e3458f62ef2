/*
 * Exercises the home screen inside SEMainActivity. A seizure button press stores the next seizure
 * id, tells the watch to start, starts the sensor service and opens the help screen with that id.
 * The location row turns red and opens the location settings while both providers are off, and
 * turns green once one of them is on. The bluetooth reminder dialog appears on each opening of the
 * home screen until its positive button is pressed, and the widget line opens install
 * instructions. Each test opens a fresh SEMainActivity with openHome and reads views, dialogs and
 * started intents.
 */
package com.bradavik.detection.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.activities.SEHelpActivity;
import com.bradavik.detection.activities.SEMainActivity;
import com.bradavik.detection.helper.SEDatabaseHelper;
import com.bradavik.detection.helper.SEMobileSensorService;
import com.bradavik.detection.testing.AppTestCase;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableNetwork;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The home screen (SEHomeScreenFragment in SEMainActivity): seizure button, location row, widget line, bluetooth reminder. */
public class HomeScreenTest extends AppTestCase {

    private SEMainActivity openHome() {
        return Robolectric.buildActivity(SEMainActivity.class, new Intent(app, SEMainActivity.class)).setup().get();
    }

    @Test
    public void seizureButtonMakesSeizureStartsSensorsAndWatchAndOpensHelp() {
        signIn("GooglePlus", "home-button@example.com");
        WearableNetwork.connectedNodes.add(new Node("watch-1", "Watch"));
        SEDatabaseHelper db = SEApp.getInstance().getDataBaseHelper();
        // A stored seizure with id 41 means the press must create id 42.
        db.insertSeizureMetaData(41, 0, true, 1000);
        SEMainActivity main = openHome();
        // Start times are stored in seconds, so the bound is taken in seconds too.
        long before = System.currentTimeMillis() / 1000;

        main.findViewById(R.id.imageView_Seizurebutton).performClick();

        assertEquals(42, db.getLastSeizureId());
        assertTrue(db.getSeizureStartTime(42) >= before);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(SEHelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(42, help.getIntExtra("newSeizureId", 0));
        // The watch's start message is sent in the background, so the test waits for it.
        idleUntil(() -> WearableNetwork.sentPaths.contains("/start"));
        Intent sensors = shadowOf(app).getNextStartedService();
        assertEquals(SEMobileSensorService.class.getName(), sensors.getComponent().getClassName());
        assertEquals(42, sensors.getIntExtra("newSeizureId", 0));
    }

    @Test
    public void locationRowIsRedAndOpensSettingsUntilAProviderIsOn() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers off gives the red indicator and the turn-on prompt.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SEMainActivity main = openHome();
        TextView info = main.findViewById(R.id.tv_location_info);
        assertEquals(main.getString(R.string.turn_on_location), info.getText().toString());
        assertEquals(R.drawable.bg_red_dot, indicatorResource(main));

        main.findViewById(R.id.rl_location_info_container).performClick();
        // While location is off, tapping the row opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Turning on only the network provider is enough; after 10 ms the row shows location on
        // with a green dot.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        advance(10);
        assertEquals(main.getString(R.string.location_on), info.getText().toString());
        assertEquals(R.drawable.bg_green_dot, indicatorResource(main));
    }

    @Test
    public void widgetLineShowsInstructionsAndBluetoothReminderShowsUntilOk() {
        // Bluetooth off is the condition for the reminder.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        String reminder = app.getString(R.string.bluetoothDialogMessage);
        openHome();
        assertEquals(reminder, shownDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the dialog does not silence it: a second opening shows it again.
        SEMainActivity main = openHome();
        assertEquals(reminder, shownDialogMessage());

        // OK is what stops the reminder; after it, the next opening shows no dialog.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        advance(10);
        // The widget info line answers with the install instructions dialog.
        main.findViewById(R.id.textView_info).performClick();
        assertEquals(main.getString(R.string.appWidgetInstallInstructions), shownDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        openHome();
        assertNull(shownDialogMessage());
    }

    private static int indicatorResource(SEMainActivity main) {
        // Reads which drawable resource the indicator's background was created from, so red and
        // green can be told apart.
        return shadowOf(main.findViewById(R.id.view_location_info_indicator).getBackground()).getCreatedFromResId();
    }
}
