// Plain stand-in for the Speex noise-cancel library (native in the original): the app calls only
// these two members and never processes audio through it, so both do nothing.
package com.cyril.speexnoisecancel;

public class Speex {

    public void CancelNoiseInit(int frameSize, int sampleRate) {
    }

    public void CancelNoiseDestroy() {
    }
}
