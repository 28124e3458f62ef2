package com.bradavik.detection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradavik.detection.helper.SEAlgorithmHelper;
import com.bradavik.detection.testing.AppTestCase;

import java.util.ArrayList;

import org.junit.Test;

/**
 * 150 samples at the helper's 5 Hz are 30 s of motion, padded to 256 for the transform. The
 * signals swing around zero: the code keeps the mean, and a steady offset (gravity) would add
 * its power to every low bin through the smoothing.
 */
public class DetectionTest extends AppTestCase {

    @Test
    public void aRhythmNearHalfOrEightTenthsHertzIsASeizure() {
        assertTrue(detects(rhythm(0.5)));
        assertTrue(detects(rhythm(0.8)));
    }

    @Test
    public void aFasterTremorWithoutTheRhythmIsNot() {
        assertFalse(detects(rhythm(2.0)));
    }

    private static ArrayList<Double> rhythm(double hertz) {
        ArrayList<Double> signal = new ArrayList<>();
        for (int i = 0; i < 150; i++) {
            signal.add(3 * Math.sin(2 * Math.PI * hertz * i / 5.0));
        }
        return signal;
    }

    private static boolean detects(ArrayList<Double> signal) {
        boolean[] called = {false};
        SEAlgorithmHelper.detectSeizure(signal, () -> called[0] = true);
        return called[0];
    }
}
