package com.branevia.ipbroadcastitc.utils.audio;

/**
 * Base of the recorders: keeps the volume of the last buffer read.
 */
public abstract class BaseRecorder {

    /**
     * Root mean square of the last buffer's samples, 0..32767.
     */
    protected int mVolume;

    /**
     * Sets mVolume from a buffer of 16-bit little-endian PCM.
     */
    protected void calculateVolume(byte[] buffer) {
        int samples = buffer.length / 2;
        if (samples == 0) {
            return;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((buffer[2 * i] & 0xFF) | (buffer[2 * i + 1] << 8));
            sum += sample * sample;
        }
        mVolume = (int) Math.sqrt(sum / samples);
    }

    public abstract int getRealVolume();
}
