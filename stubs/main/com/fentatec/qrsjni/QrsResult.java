// Stand-in for the maker's native QRS library (libqrs, not in the repository): the result record it fills.
package com.fentatec.qrsjni;

public class QrsResult {
    /** heart rate, beats per minute (0: none found) */
    public int m_nHr;
    /** number of QRS complexes found in the last window */
    public int m_nQrsNum;
    /** for each of them, samples from it to the end of the window */
    public int[] m_nQrsDelay = new int[32];
}
