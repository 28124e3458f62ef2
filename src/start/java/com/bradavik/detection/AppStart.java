/*
 * Walks the app screen by screen: start boots the launcher activity, then loops, with
 * waitForStartedActivity polling for the next intent the app started and show printing and
 * capturing each built activity. The screen counter is shared by the loop bound and the file
 * names. The walk ends after MAX_SCREENS screens, when nothing starts within the wait, or when an
 * intent has no component.
 */
package com.bradavik.detection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavik.detection.activities.SESplashActivity;
import com.bradavik.detection.testing.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.phone.ContactsStandIn;

/**
 * The start of the app (README): Robolectric boots it from its manifest (it creates SEApp), the
 * launcher activity runs, its timer runs, and every activity the app starts itself is followed.
 * Each screen's activity and visible texts are printed and a screenshot goes to target/screens/.
 * Run with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Counts the launcher screen too, so at most eight screens are shown even if activities keep
     * starting one another.
     */
    private static final int MAX_SCREENS = 8;
    /**
     * show increments this before printing, so the first screen is 1 and its file name starts with
     * 01.
     */
    private int screen = 0;

    @Test
    public void start() throws Exception {
        // The backend and the contacts provider are set up before the launcher activity is built,
        // so its first requests and contact queries find them.
        Backend.start();
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SESplashActivity.class, launch).setup().get();
        show(activity);
        while (screen < MAX_SCREENS) {
            Intent next = waitForStartedActivity();
            // An implicit intent has no component to build a class from, so the walk stops there.
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            show(activity);
        }
        System.out.println("No further screen was started.");
    }

    /** Lets the app's timers and network answers run for up to ten seconds. */
    private Intent waitForStartedActivity() throws InterruptedException {
        // 100 rounds of 100 ms of looper time give ten seconds for delayed posts such as the
        // launcher's timer; the real sleep lets background threads post their answers.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // taken once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        screen++;
        System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The latest dialog may come from an earlier screen, so it is printed only while still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // createBitmap throws on a zero size, which a view not yet laid out has; Math.max keeps
        // both sides at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the first screen SESplashActivity is saved as 01-SESplashActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }

    private void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
