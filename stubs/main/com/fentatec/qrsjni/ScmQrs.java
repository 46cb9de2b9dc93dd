// Stand-in for the maker's native QRS detector (its .so is not in the repository): a plain slope detector
// on the 500 Hz signal, keeping its state from one window to the next as a stream analyser does.
package com.fentatec.qrsjni;

public class ScmQrs {
    private static final int FS = 500;
    private static final int REFRACTORY = FS / 5;
    private final long[] peaks = new long[8];
    private int peakCount;
    private long total;
    private double level;
    private int prev1, prev2;

    public int StarcareAlgInit() {
        peakCount = 0;
        total = 0;
        level = 0;
        return 0;
    }

    public int StarcareAlgAnalysis(short[] ecg, int len, int[] pacing, QrsResult result) {
        int found = 0;
        for (int i = 0; i < len; i++, total++) {
            int slope = Math.abs(ecg[i] - prev2);
            prev2 = prev1;
            prev1 = ecg[i];
            level = Math.max(level * 0.9995, slope);
            long last = peakCount > 0 ? peaks[(peakCount - 1) % peaks.length] : Long.MIN_VALUE / 2;
            if (slope > 0 && slope > level * 0.6 && total - last > REFRACTORY) {
                peaks[peakCount++ % peaks.length] = total;
                if (found < result.m_nQrsDelay.length) {
                    result.m_nQrsDelay[found++] = len - 1 - i;
                }
            }
        }
        result.m_nQrsNum = found;
        int n = Math.min(peakCount, peaks.length);
        long newest = n > 0 ? peaks[(peakCount - 1) % peaks.length] : 0;
        if (n < 2 || total - newest > 3 * FS) {
            result.m_nHr = 0;
        } else {
            long oldest = peaks[(peakCount - n) % peaks.length];
            result.m_nHr = (int) Math.round(60.0 * FS * (n - 1) / (newest - oldest));
        }
        return found;
    }
}
