// Stand-in for the MP3 recorder library's encode thread: a small replacement written for this app.
package com.czt.mp3recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes the PCM blocks handed to addTask into the MP3 file, on its own thread. Blocks queued so
 * far are encoded at each periodic notification of the AudioRecord it listens to; the stop
 * message encodes the rest, flushes the encoder and closes the file. LameUtil.init must have been
 * called first.
 */
public class DataEncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {

    private static final int PROCESS_STOP = 1;

    private final FileOutputStream mFileOutputStream;
    private final byte[] mMp3Buffer;
    private final List<short[]> mTasks = new ArrayList<short[]>();
    private Handler mHandler;

    /**
     * @param file       the MP3 file, created or emptied here
     * @param bufferSize the most samples one addTask hands over
     */
    public DataEncodeThread(File file, int bufferSize) throws FileNotFoundException {
        super("DataEncodeThread");
        mFileOutputStream = new FileOutputStream(file);
        // LAME's worst case: 1.25 bytes per sample plus 7200.
        mMp3Buffer = new byte[(int) (7200 + bufferSize * 2 * 1.25)];
    }

    /**
     * Handler of this thread, for the AudioRecord's notifications. Call after start().
     */
    public synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == PROCESS_STOP) {
                        encodeTasks();
                        flushAndRelease();
                    }
                }
            };
        }
        return mHandler;
    }

    /**
     * Encodes the rest, closes the file and ends the thread.
     */
    public void sendStopMessage() {
        getHandler().sendEmptyMessage(PROCESS_STOP);
    }

    /**
     * Queues the first readSize samples of data (copied; data may be reused at once).
     */
    public void addTask(short[] data, int readSize) {
        if (readSize <= 0) {
            return;
        }
        short[] task = new short[readSize];
        System.arraycopy(data, 0, task, 0, readSize);
        synchronized (mTasks) {
            mTasks.add(task);
        }
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        encodeTasks();
    }

    private void encodeTasks() {
        while (true) {
            short[] task;
            synchronized (mTasks) {
                if (mTasks.isEmpty()) {
                    return;
                }
                task = mTasks.remove(0);
            }
            int encodedSize = LameUtil.encode(task, task, task.length, mMp3Buffer);
            write(encodedSize);
        }
    }

    private void flushAndRelease() {
        write(LameUtil.flush(mMp3Buffer));
        try {
            mFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LameUtil.close();
        quit();
    }

    private void write(int size) {
        if (size > 0) {
            try {
                mFileOutputStream.write(mMp3Buffer, 0, size);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
