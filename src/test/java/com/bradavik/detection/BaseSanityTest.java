package com.bradavik.detection;

import static org.junit.Assert.*;
import com.bradavik.detection.testing.AppTestCase;
import org.junit.Test;

public class BaseSanityTest extends AppTestCase {
    @Test
    public void one() {
        signIn("Facebook", "a@example.com");
        SEApp.getInstance().getDataBaseHelper().insertNewCaregiver("1");
        assertEquals(1, SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber().size());
        assertEquals(1, backendLines("path=/sign_in", "\"a@example.com\"").size());
    }
    @Test
    public void two() {
        signIn("Facebook", "b@example.com");
        SEApp.getInstance().getDataBaseHelper().insertNewCaregiver("1");
        assertEquals(1, SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber().size());
    }
}
