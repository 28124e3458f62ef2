package com.bradavik.detection.testing;

import android.app.PendingIntent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Robolectric's phone, completed where the app's jobs need it; AppTestCase registers these shadows
 * for every test and empties them before each.
 */
public final class Phone {

    private Phone() {
    }

    /** Keeps every text sent (Robolectric keeps only the last); the phone has one SIM. */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        public static final List<TextMultipartParams> SENT = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void sendMultipartTextMessage(String destination, String scAddress, ArrayList<String> parts,
                ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
            super.sendMultipartTextMessage(destination, scAddress, parts, sentIntents, deliveryIntents);
            SENT.add(getLastSentMultipartTextMessageParams());
        }

        /** Robolectric's phone has no SMS service to name the default subscription, which divideMessage asks. */
        @Implementation
        protected int getSubscriptionId() {
            return 1;
        }

        /** "number text" for every message sent so far, in order. */
        public static List<String> messages() {
            return SENT.stream().map(p -> p.getDestinationAddress() + " " + String.join("", p.getParts()))
                    .collect(Collectors.toList());
        }
    }

    /** Every Geocoder the app makes answers these addresses. */
    @Implements(Geocoder.class)
    public static class Places {
        public static final List<Address> addresses = new CopyOnWriteArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return addresses;
        }
    }

    /** An utterance lasts until the test ends it (Robolectric ends each one at once). */
    @Implements(TextToSpeech.class)
    public static class Speech extends ShadowTextToSpeech {
        public static final List<String> spoken = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            if (isShutdown()) {
                return TextToSpeech.ERROR;
            }
            spoken.add(text.toString());
            return TextToSpeech.SUCCESS;
        }
    }

    static void reset() {
        Sms.SENT.clear();
        Places.addresses.clear();
        Speech.spoken.clear();
    }
}
