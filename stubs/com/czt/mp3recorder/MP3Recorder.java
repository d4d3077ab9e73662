// Stand-in for the MP3 recorder library's MP3Recorder: a small replacement written for this app.
// It records with AudioRecord and encodes through LameUtil (jump3r).
package com.czt.mp3recorder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone and writes it to the given file as MP3
 * (mono, 32 kbit/s CBR, no ID3 tag), drawing the volume of the recent reads on the given view.
 * If recording cannot start, message 22 goes to the error handler.
 */
public class MP3Recorder {

    private static final int SAMPLING_RATE = 16000;
    private static final int LAME_MP3_BIT_RATE = 32;
    private static final int LAME_MP3_QUALITY = 7;
    /** Samples between two encoder notifications. */
    private static final int FRAME_COUNT = 160;
    /** Message to the error handler when the microphone cannot record. */
    private static final int ERROR_TYPE = 22;
    /** Volume drawn at full height. */
    private static final int MAX_VOLUME = 2000;
    /** Horizontal distance between two volume bars, in pixels. */
    private static final int BAR_STEP = 4;

    protected File mRecordFile;
    protected DataEncodeThread mEncodeThread;
    /** Root mean square of the last block, set by calculateRealVolume. */
    protected int mVolume;

    private AudioRecord mAudioRecord;
    private short[] mPCMBuffer;
    private Handler mErrorHandler;
    private volatile boolean mIsRecording;
    private volatile boolean mPause;
    private final List<Integer> mVolumes = new ArrayList<Integer>();

    public MP3Recorder(File recordFile) {
        mRecordFile = recordFile;
    }

    public void setErrorHandler(Handler errorHandler) {
        mErrorHandler = errorHandler;
    }

    /**
     * Starts recording into the file on a new thread; does nothing while already recording.
     *
     * @throws IOException if the file cannot be written
     */
    public void start(final SurfaceView waveView) throws IOException {
        if (mIsRecording) {
            return;
        }
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Whole notification periods of samples, at least the platform's minimum in bytes.
        int bufferSamples = Math.max(minBufferSize / 2, FRAME_COUNT);
        if (bufferSamples % FRAME_COUNT != 0) {
            bufferSamples += FRAME_COUNT - bufferSamples % FRAME_COUNT;
        }
        mPCMBuffer = new short[bufferSamples];
        LameUtil.init(SAMPLING_RATE, 1, SAMPLING_RATE, LAME_MP3_BIT_RATE, LAME_MP3_QUALITY);
        mEncodeThread = new DataEncodeThread(mRecordFile, bufferSamples);
        mEncodeThread.start();
        mIsRecording = true;
        mPause = false;
        mVolumes.clear();
        final int bufferSize = bufferSamples;
        new Thread() {
            @Override
            public void run() {
                if (!startAudioRecord(bufferSize)) {
                    mIsRecording = false;
                    mEncodeThread.sendStopMessage();
                    if (mErrorHandler != null) {
                        mErrorHandler.sendEmptyMessage(ERROR_TYPE);
                    }
                    return;
                }
                while (mIsRecording) {
                    int readSize = mAudioRecord.read(mPCMBuffer, 0, bufferSize);
                    // While paused the reads go on, so the recorder keeps draining, but are dropped.
                    if (readSize > 0 && !mPause) {
                        mEncodeThread.addTask(mPCMBuffer, readSize);
                        calculateRealVolume(mPCMBuffer, readSize);
                        drawVolumes(waveView);
                    }
                }
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
                mEncodeThread.sendStopMessage();
            }
        }.start();
    }

    private boolean startAudioRecord(int bufferSize) {
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLING_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            mAudioRecord.setRecordPositionUpdateListener(mEncodeThread, mEncodeThread.getHandler());
            mAudioRecord.setPositionNotificationPeriod(FRAME_COUNT);
            mAudioRecord.startRecording();
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                return true;
            }
        } catch (RuntimeException e) {
            // No microphone or no permission: the AudioRecord is not initialised.
            e.printStackTrace();
        }
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        return false;
    }

    /**
     * Sets mVolume to the root mean square of the first readSize samples of buffer.
     */
    protected void calculateRealVolume(short[] buffer, int readSize) {
        if (readSize <= 0) {
            return;
        }
        double sum = 0;
        for (int i = 0; i < readSize; i++) {
            sum += buffer[i] * buffer[i];
        }
        mVolume = (int) Math.sqrt(sum / readSize);
    }

    /**
     * Draws the recent volumes as bars around the centre line, newest on the right.
     */
    private void drawVolumes(SurfaceView view) {
        if (view == null || view.getWidth() == 0) {
            return;
        }
        mVolumes.add(mVolume);
        while (mVolumes.size() > view.getWidth() / BAR_STEP) {
            mVolumes.remove(0);
        }
        SurfaceHolder holder = view.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(Color.rgb(246, 246, 246));
        paint.setStrokeWidth(BAR_STEP / 2);
        canvas.drawColor(Color.rgb(34, 34, 34));
        float centre = view.getHeight() / 2f;
        canvas.drawLine(0, centre, view.getWidth(), centre, paint);
        for (int i = 0; i < mVolumes.size(); i++) {
            float half = centre * Math.min(mVolumes.get(i), MAX_VOLUME) / MAX_VOLUME;
            float x = view.getWidth() - (mVolumes.size() - i) * BAR_STEP;
            canvas.drawLine(x, centre - half, x, centre + half, paint);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void pauseAudio() {
        mPause = true;
    }

    public void reStartAudio() {
        mPause = false;
    }

    /**
     * Ends the recording; the rest is encoded and the file closed on the encode thread.
     */
    public void stopAudio() {
        mIsRecording = false;
    }
}
