/*
 * Tests the profile screen, reached as drawer row 2 of the main activity. The screen shows the
 * user's name, caregiver count and a checklist of four seizure types loaded from the server's user
 * record. Ticking a type PATCHes update_user with the whole id list. A failed update with a
 * rejected token reloads the user, unticks the box and shows the login error, whose OK signs out
 * to the login screen. A picked photo is rotated by its stored orientation, saved, and shown
 * cropped square in the profile and in the drawer header. openProfile waits until the type list
 * has an adapter, so every test can read rows straight away.
 */
package com.bradavik.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavik.detection.activities.SELoginActivity;
import com.bradavik.detection.activities.SEMainActivity;
import com.bradavik.detection.testing.AppTestCase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

public class ProfileTest extends AppTestCase {

    @Test
    public void profileShowsTheUserAndSavesATickedType() throws Exception {
        String email = "profile-save@example.com";
        signIn("GooglePlus", email);
        SEPrefs prefs = SEApp.getInstance().getPrefs();
        prefs.setUserName("Pat Profile");
        SEApp.getInstance().getDataBaseHelper().insertNewCaregiver("5550133");
        boolean[] done = {false};
        // The server's user record is set first, with type id "2", so the profile loads it;
        // succeeds flips done once the update is answered.
        SEApp.getInstance().getDataModelController().UpdateUser(app, new JSONObject("{\"user\":{\"username\":\"Pat\","
                + "\"email\":\"" + email + "\",\"phone_number\":\"5550100\",\"seizure_type_ids\":[\"2\"]}}"),
                succeeds(done, "profile update"));
        idleUntil(() -> done[0]);

        SEMainActivity activity = openProfile();
        assertEquals("Pat Profile", text(activity, R.id.textView_profileName));
        // The caregiver count is pluralised: one caregiver reads "1 caregiver", and none reads "0
        // caregivers" in the next test.
        assertEquals("1 caregiver", text(activity, R.id.textView_totalCaregivers));
        assertEquals(email, prefs.getEmail());
        assertEquals("5550100", prefs.getPhoneNumber());
        ListView types = activity.findViewById(R.id.listView_seizure_types);
        assertEquals(4, types.getAdapter().getCount());
        assertEquals("Tonic-clonic", row(types, 0).getText().toString());
        // Type ids map to positions as id = position + 1, so id "2" ticks row 1 and leaves row 0
        // ("Tonic-clonic") unticked.
        assertFalse(row(types, 0).isChecked());
        assertTrue(row(types, 1).isChecked());

        CheckBox tonic = row(types, 0);
        tonic.performClick();
        // Ticking row 0 adds id "1", so the PATCH sends ["1","2"] and takes the username from
        // prefs ("Pat Profile"), not the server's "Pat".
        idleUntil(() -> !backendLines("PATCH path=/update_user status=200", "username=\"Pat Profile\"",
                "email=\"" + email + "\" phone_number=\"5550100\" seizure_type_ids=[\"1\",\"2\"]").isEmpty());
    }

    @Test
    public void aFailedUpdateReloadsAndA401SignsOutToLogin() {
        signIn("GooglePlus", "profile-fail@example.com");
        SEMainActivity activity = openProfile();
        assertEquals("0 caregivers", text(activity, R.id.textView_totalCaregivers));
        ListView types = activity.findViewById(R.id.listView_seizure_types);
        // The 401 lines are counted before the click, so only requests caused by this click are
        // compared.
        int userReloads = backendLines("path=/get_user status=401").size();
        int updates = backendLines("PATCH path=/update_user status=401").size();
        // A token the backend did not issue makes both the update and the user reload fail with
        // 401.
        SEApp.getInstance().getPrefs().setSignUpAuthToken("never-issued");

        row(types, 2).performClick();
        idleUntil(() -> backendLines("path=/get_user status=401").size() > userReloads
                && app.getString(R.string.login_error).equals(shownDialogMessage()));
        // The click sends exactly one update, and after the failed reload row 2 must show unticked
        // again.
        assertEquals(updates + 1, backendLines("PATCH path=/update_user status=401").size());
        assertFalse(row(types, 2).isChecked());

        // Pressing OK on the login error signs out, starts the login activity and finishes this
        // one.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(SEApp.getInstance().getPrefs().isLoggedIn());
        assertEquals(SELoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPickedAvatarIsTurnedCroppedStoredAndShownInTheDrawer() throws Exception {
        signIn("GooglePlus", "profile-avatar@example.com");
        SEMainActivity activity = openProfile();
        ImageView avatar = activity.findViewById(R.id.imageView_avatar);
        avatar.performClick();
        // Tapping the avatar starts an ACTION_PICK for a result, which the test answers below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 40x20 photo whose media row says it was taken turned by 90 degrees.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // ImageIO writes a 40x20 JPEG on the JVM running the test, and the content resolver serves
        // it for the photo Uri.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri photo = Uri.parse("content://photos.example/7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo,
                () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // The cursor reports one row, and getInt returns 90 for any column, so the orientation
        // read from it is 90 degrees.
        shadowOf(activity.getContentResolver()).setCursor(photo, new BaseCursor() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getInt(int column) {
                return 90;
            }

            @Override
            public void close() {
            }
        });
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        // After a 90 degree turn the stored 40x20 image becomes 20 wide and 40 high.
        Bitmap stored = BitmapFactory.decodeFile(SEApp.getInstance().getPrefs().getAvatarPath());
        assertEquals(20, stored.getWidth());
        assertEquals(40, stored.getHeight());
        // The shown avatar is cropped to a square on the shorter side: 20x20.
        assertSquare(20, avatar);
        // Opening the drawer shows it in the header too.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // Advancing the main looper's clock by 100 ms runs posted work, so the drawer header has
        // its image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // The header is the drawer list's first child, and it holds the logo image.
        assertSquare(20, drawer.getChildAt(0).findViewById(R.id.imageView_logo));
    }

    private static void assertSquare(int side, ImageView view) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(side, shown.getWidth());
        assertEquals(side, shown.getHeight());
    }

    private static SEMainActivity openProfile() {
        SEMainActivity activity = Robolectric.buildActivity(SEMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SEMainActivity.class)).setup().get();
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        // The profile's type list appears after the click has been handled, so the test polls
        // until the list and its adapter exist.
        idleUntil(() -> {
            ListView types = activity.findViewById(R.id.listView_seizure_types);
            return types != null && types.getAdapter() != null;
        });
        return activity;
    }

    private static CheckBox row(ListView list, int position) {
        // A null convertView inflates a new row, so each call returns a fresh checkbox that shows
        // the adapter's current state.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.cb_seizure_type);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
