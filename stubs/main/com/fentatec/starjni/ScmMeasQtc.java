// Stand-in for the maker's native QTc measurement library (its .so is not in the repository); the app only releases it.
package com.fentatec.starjni;

public class ScmMeasQtc {

    public void release() {
    }
}
