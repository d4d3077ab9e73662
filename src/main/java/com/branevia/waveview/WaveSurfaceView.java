package com.branevia.waveview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the recording waveform is drawn on (the recorder locks its holder's canvas).
 */
public class WaveSurfaceView extends SurfaceView {

    public WaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
