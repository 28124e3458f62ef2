/*
 * Decides from one window of samples whether to report a seizure, and calls the callback given to
 * detectSeizure if so. The samples are scaled in place and padded in place with zeros to a
 * power-of-two length. They are then turned into a power spectrum by an FFT and smoothed across
 * frequency bins with an exponential moving average. The smoothed spectrum is read at the first
 * bins at or above 0.5 and 0.8. If either reading passes its threshold, the callback held in a
 * static field is invoked; otherwise only a log line is written.
 */
package com.bradavik.detection.helper;

import com.bradavik.detection.SELog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.exception.NullArgumentException;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

public class SEAlgorithmHelper {

    /**
     * Samples per second assumed for the input; with N samples after padding, neighbouring
     * spectrum bins are 5.0 / N apart.
     */
    private static final double samplingRate = 5.0;
    private static final double firstFrequency = 0.5;
    private static final double secondFrequency = 0.8;
    /**
     * Thresholds for the smoothed power at the 0.5 and 0.8 bins; exceeding either one is reported
     * as a seizure.
     */
    private static final double firstComparisonValue = 0.001;
    private static final double secondComparisonValue = 0.0003;
    /**
     * Overwritten on each detectSeizure call and read later in calculateSeizure, so the most
     * recent caller's callback is the one notified.
     */
    static SEAlgorithmDetectInterface algorithmDetectInterface;
    private static final String TAG = "SEAlgorithmHelper";

    public static void detectSeizure(ArrayList<Double> normalizationData, SEAlgorithmDetectInterface detectInterface) {
        algorithmDetectInterface = detectInterface;
        normalize(normalizationData);
        SELog.d(TAG, "object to send after normalization" + normalizationData.toString());
        calculateSpectrum(normalizationData);
    }

    private static void normalize(ArrayList<Double> objectCollection) {
        try {
            // Divides every element by the absolute value of the largest element, so [1, 4, 2]
            // becomes [0.25, 1, 0.5]. An empty list makes Collections.max throw; that is caught
            // here and the list is left unchanged.
            double maxValue = Math.abs(Collections.max(objectCollection));
            SELog.d(TAG, "Max value : " + maxValue);
            for (int position = 0; position < objectCollection.size(); position++) {
                SELog.d(TAG, "Oringinal value : " + String.valueOf(objectCollection.get(position)));
                objectCollection.set(position, objectCollection.get(position) / maxValue);
                SELog.d(TAG, "Sampled value : " + String.valueOf(objectCollection.get(position)));
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    private static void calculateSpectrum(ArrayList<Double> inputData) {
        try {
            // Pads inputData itself, so both the caller's list and the array built below have the
            // padded length; 100 samples become 128.
            int signalLength = calculateSignalLength(inputData);
            SELog.d(TAG, "Sensor delay normal : " + samplingRate + " Signal length : " + signalLength);
            SELog.d(TAG, "sampling freg3");
            // Bin spacing in hertz: for 128 samples, K = 5.0 / 128 = 0.0390625.
            double K = samplingRate / Double.valueOf(signalLength);
            SELog.d(TAG, "K coefficient : " + K);
            FastFourierTransformer fft = new FastFourierTransformer(DftNormalization.STANDARD);

            double[] data = getFFTData(inputData, signalLength);
            Complex[] transformedData = fft.transform(data, TransformType.FORWARD);
            for (int divisionIterator = 0; divisionIterator < transformedData.length; divisionIterator++) {
                SELog.d(TAG, "Before dividing : " + divisionIterator + " " + transformedData[divisionIterator]);
                // The STANDARD forward transform is unscaled, so dividing by N gives per-sample
                // amplitudes.
                transformedData[divisionIterator] = transformedData[divisionIterator].divide(signalLength);
                SELog.d(TAG, "After dividing : " + divisionIterator + " " + transformedData[divisionIterator]);
            }
            Complex[] conjugateArray = new Complex[transformedData.length];
            for (int conjugateIterator = 0; conjugateIterator < transformedData.length; conjugateIterator++) {
                conjugateArray[conjugateIterator] = transformedData[conjugateIterator].conjugate();
            }
            Complex[] multipliedValues = new Complex[transformedData.length];
            double[] spectr = new double[transformedData.length];
            for (int multiplyIterator = 0; multiplyIterator < transformedData.length; multiplyIterator++) {
                // A value times its conjugate is its squared magnitude with zero imaginary part,
                // so the real part is the power in that bin.
                multipliedValues[multiplyIterator] = transformedData[multiplyIterator].multiply(conjugateArray[multiplyIterator]);
                SELog.d(TAG, "Multiplied values : " + multiplyIterator + multipliedValues[multiplyIterator]);
                spectr[multiplyIterator] = multipliedValues[multiplyIterator].getReal();
            }
            double[] freq = new double[signalLength];
            for (int freqIterator = 0; freqIterator < signalLength; freqIterator++) {
                freq[freqIterator] = freqIterator * K;
            }
            // freq[1] needs at least two samples after padding; a one-sample input throws
            // ArrayIndexOutOfBoundsException, which the NullArgumentException handler does not
            // catch.
            SELog.d(TAG, "Frequency 0: " + freq[0] + "Frequency 1: " + freq[1]);
            double Fs = 0.1;
            // Number of bins covering 0.1 Hz: with 128 samples, span = 0.1 / 0.0390625 = 2.56, so
            // the weight below is 2 / 3.56 ≈ 0.562.
            double span = Fs / (freq[1] - freq[0]);
            SELog.d(TAG, "Span value : " + span);

            // The average takes a weight, not a span: a span of n bins is the weight 2 / (n + 1).
            ExponentialMovingAverage ema = new ExponentialMovingAverage(2 / (span + 1));
            // Smoothing runs from the lowest bin upward, so each value mixes in the bins below it;
            // the average is created anew on each call, so no state carries between windows.
            double[] yy_spectr = new double[spectr.length];
            for (int i = 0; i < spectr.length; i++) {
                yy_spectr[i] = ema.average(spectr[i]);
                SELog.d(TAG, "Result : " + yy_spectr[i]);
            }
            // With 128 samples these are bins 13 (0.508 Hz) and 21 (0.820 Hz), the first at or
            // above each target.
            int index5Value = getIndexSpectrumCoefficient(freq, firstFrequency);
            int index8Value = getIndexSpectrumCoefficient(freq, secondFrequency);
            double p1Value = yy_spectr[index5Value];
            double p2Value = yy_spectr[index8Value];
            SELog.d(TAG, " p1" + p1Value);
            SELog.d(TAG, " p2" + p2Value);

            calculateSeizure(p1Value, p2Value);
        } catch (NullArgumentException e) {
            SELog.e(TAG, e.getMessage());
        }

    }

    private static void calculateSeizure(double p1Value, double p2Value) {
        try {
            // These results are only logged; the decision below uses plain greater-than, so a NaN
            // power never triggers the callback.
            int comparisonValueP1 = Double.compare(p1Value, firstComparisonValue);
            int comparisonValueP2 = Double.compare(p2Value, secondComparisonValue);

            SELog.d(TAG, " p1 comparison" + comparisonValueP1);
            SELog.d(TAG, " p2 comparison" + comparisonValueP2);

            if (p1Value > firstComparisonValue || p2Value > secondComparisonValue) {
                SELog.d(TAG, "seizure is1");
                algorithmDetectInterface.seizureResult();
            } else {
                SELog.d(TAG, "no seizure");
            }
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }


    private static int getIndexSpectrumCoefficient(double[] frequencyValue, double measurePoint) {
        ArrayList<Integer> indexValue = new ArrayList<>();
        for (int i = 0; i < frequencyValue.length; i++) {
            if (measurePoint <= frequencyValue[i]) {
                indexValue.add(i);
            }
        }
        // Returns the first index whose frequency is at or above measurePoint; if there is none,
        // get(0) throws IndexOutOfBoundsException, which escapes detectSeizure.
        return indexValue.get(0);
    }


    private static double[] getFFTData(ArrayList<Double> inputData, int signalLength) {
        int dataIterator = 0;
        double[] data = new double[signalLength];
        Iterator<Double> iterator = inputData.iterator();
        while (iterator.hasNext()) {
            data[dataIterator] = iterator.next();
            dataIterator++;
        }
        return data;
    }

    // Pads the signal with zeros until its length is a power of two
    private static int calculateSignalLength(ArrayList<Double> inputData) {
        int signalLength = inputData.size();
        SELog.d(TAG, "Data signals length before : " + signalLength);
        // n & -n keeps only the lowest set bit, which equals n only for a power of two or zero;
        // 100 grows by 28 zeros to 128, and an empty list stays empty.
        while ((-signalLength & signalLength) != signalLength) {
            inputData.add(0.0);
            signalLength = inputData.size();
        }
        SELog.d(TAG, "Data signals length after : " + (double) signalLength);
        return signalLength;
    }

    /**
     * The first value is returned as is; each later value v gives alpha * v + (1 - alpha) *
     * previous, so with alpha 0.5 the inputs 4 then 2 return 4 then 3.
     */
    static class ExponentialMovingAverage {
        private final double alpha;
        private Double oldValue;

        public ExponentialMovingAverage(double alpha) {
            this.alpha = alpha;
        }

        public double average(double value) {
            if (oldValue == null) {
                oldValue = value;
            } else {
                oldValue = alpha * value + (1 - alpha) * oldValue;
            }
            return oldValue;
        }
    }

}
