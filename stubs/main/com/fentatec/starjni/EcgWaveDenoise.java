// Stand-in for the maker's native denoise library (its .so is not in the repository): passes the wave through.
package com.fentatec.starjni;

public class EcgWaveDenoise {

    public int init(int lpf, int count, boolean enable) {
        return 0;
    }

    public int DenoiseEcgWaveWithHighPassFilter(int[] src, int[] dst, int len, int channel) {
        System.arraycopy(src, 0, dst, 0, len);
        return len;
    }

    public int DenoiseEcgWaveWithoutHighPassFilter(int[] src, int[] dst, int len, int channel) {
        System.arraycopy(src, 0, dst, 0, len);
        return len;
    }

    public void Realse() {
    }
}
