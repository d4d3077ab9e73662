/*
 * Records microphone audio and passes each read buffer to an encode thread that writes MP3 data to
 * the file given to the constructor. It also draws a scrolling waveform of the same samples on a
 * SurfaceView. Start builds the paints and runs a RecordTask, whose constructor sets up the
 * encoder and starts its thread. The task's background loop reads until stop clears isRecording,
 * then stops and releases the AudioRecord and tells the encode thread to stop. The loop and the
 * UI-thread redraw share dataList through its lock, and pause and reStart only toggle whether read
 * samples are used.
 */
package com.branevia.waveview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceView;

import com.czt.mp3recorder.DataEncodeThread;
import com.czt.mp3recorder.MP3Recorder;
import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

public class WaveCanvas extends MP3Recorder {

    /**
     * Samples waiting to be drawn, newest last; the record thread and the UI thread lock on this
     * list while changing or copying it.
     */
    private ArrayList<Short> dataList = new ArrayList<Short>();

    /**
     * One entry per nonpaused read, holding two little-endian bytes per sample; entries are only
     * ever added in this class.
     */
    private final ArrayList<byte[]> writeData = new ArrayList<byte[]>();

    //音频源
	private AudioRecord audioRecord;

    /**
     * 是否正在录制音频
     */
    private volatile boolean isRecording = false;

    /**
     * 是否暂停
     */
    private volatile boolean mPause;

    public WaveCanvas(File file) {
        super(file);
    }

    /**
     * X轴缩小的比例
     */
    private int rateX = 50;
    /**
     * Y轴缩小的比例
     */
    private int rateY = 5;
    /**
     * y轴中心线
     */
    public int baseLine = 0;

    /**
     * mPaint draws the waveform bars, center draws the cursor and middle lines, and paintLine
     * draws the top and bottom lines.
     */
    private Paint mPaint;
    private Paint center;
    private Paint paintLine;
    /**
     * 右边缩进
     */
    private int marginRight = 30;
    /**
     * Time in milliseconds of the last redraw; because it starts at 0, the first update draws at
     * once.
     */
    private long c_time;
    /**
     * 两个像素的间距
     */
    private float divider = 0.2f;

    /**
     * The paints are created first because the task constructor takes mPaint, and isRecording is
     * set before execute so the loop runs. FileNotFoundException propagates from the RecordTask
     * constructor.
     */
    public void Start(AudioRecord audioRecord, int recBufSize, SurfaceView sfv) throws FileNotFoundException {
        this.audioRecord = audioRecord;
        isRecording = true;
        init();
        new RecordTask(audioRecord, recBufSize, sfv, mPaint).execute();
    }

    private void init() {
        center = new Paint();
        center.setColor(Color.rgb(246, 246, 246));
        center.setStrokeWidth(1);
        center.setAntiAlias(true); //设置锯齿线
        center.setFilterBitmap(true);
        center.setStyle(Paint.Style.FILL);

        // 画背景线条
        paintLine = new Paint();
        paintLine.setColor(Color.rgb(234, 234, 234));

        // 画波浪
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(246, 246, 246));
        mPaint.setStrokeWidth(1);
        mPaint.setAntiAlias(true); //设置锯齿线
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Stops capture only if it is still running; the background loop sees the cleared flag after
     * its current read and then does its own stop, release and encoder shutdown.
     */
    public void stop() {
        Log.e("test", "stop start");
        isRecording = false;
        //停止录音声音
        if (audioRecord != null) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
        }
    }

    //暂停读取声音线程
    public void pause() {
        // The loop keeps reading while paused, so audio from the pause is read and dropped: it is
        // not encoded, drawn or stored.
        mPause = true;
    }

    public void reStart() {
        this.mPause = false;
    }

    //清除
    public void clear() {
        synchronized (dataList) {
            dataList.clear();
        }
    }

    //平滑处理调用
    private void sendData(short[] buffer, int bufferReadResult) {
        // Reduces the read to one peak per full block of 300 samples, each peak replacing the
        // oldest entry. Example: 1600 samples give 5 blocks covering samples 0 to 1499, and the
        // last 100 are not used here. Callers hold the dataList lock.
        if (dataList != null) {
            short jOff = 0;
            short max = 0, min = 1000, maxData = 0;
            int mm = bufferReadResult / 300;
            for (short i = 0; i < mm; i++) {
                max = 0;
                min = 1000;
                for (short j = jOff; j < jOff + 300; j++) {
                    if (buffer[j] > max) {
                        max = buffer[j];
                        maxData = max;
                    } else if (buffer[j] < min) {
                        min = buffer[j];
                    }
                }
                if (dataList.size() > 0) {
                    dataList.remove(0);
                }
                dataList.add(maxData);
                jOff += 300;
            }
        }
    }

    private class RecordTask extends AsyncTask<Object, Object, Object> {
        private SurfaceView sfv;
        private int recBufSize;
        private AudioRecord audioRecord;
        private Paint mPaint;
        RecordTask(AudioRecord audioRecord, int recBufSize
                , SurfaceView sfv, Paint mPaint) throws FileNotFoundException {
            this.audioRecord = audioRecord;
            this.recBufSize = recBufSize;
            this.sfv = sfv;
            // Encoder setup and the encode thread start run on the thread that calls Start, before
            // execute.
            LameUtil.init(16000, 1, 16000, 32, 7);
            //初始化录音
            mEncodeThread = new DataEncodeThread(mRecordFile, recBufSize);
            mEncodeThread.start();
            audioRecord.setRecordPositionUpdateListener(mEncodeThread, mEncodeThread.getHandler());
            audioRecord.setPositionNotificationPeriod(160); // 设置每160帧，写入一次数据
            this.mPaint = mPaint;
            dataList.clear();
        }

        @Override
        protected Object doInBackground(Object... params) {
            short[] buffer = new short[recBufSize];
            int bufferReadResult;
            try {
                //开始录制音频
                audioRecord.startRecording();// 开始录制
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("pds", "初始化应该就报错");
                // A failed start clears isRecording, stops the encode thread and ends the task
                // without entering the read loop.
                isRecording = false;
                mEncodeThread.sendStopMessage();
                return true;
            }
            // 循环将输入流中的数据写入到AudioData数组中
            while (isRecording) {
                //bufferReadResult是实际读取的数据长度，一般而言会小于buffersize
                bufferReadResult = audioRecord.read(buffer, 0, recBufSize);
                // Example with 1600 samples and rateX 50: sendData swaps 5 entries for peaks, then
                // samples 0, 50, ..., 1550 add 32 more, so dataList grows until onProgressUpdate
                // trims it.
                if (!mPause) {
                    mEncodeThread.addTask(buffer, bufferReadResult);
                    calculateRealVolume(buffer, bufferReadResult);//控制录音声音级别
                    synchronized (dataList) {
                        sendData(buffer, bufferReadResult);
                        for (int i = 0; i < bufferReadResult; i += rateX) {
                            dataList.add(buffer[i]);
                        }
                    }
                    // Queues onProgressUpdate on the UI thread, which redraws at most once per 5
                    // ms.
                    publishProgress();
                    // A zero or negative read result adds nothing here; 1600 samples become 3200
                    // bytes.
                    if (bufferReadResult > 0) {
                        synchronized (writeData) {
                            byte[] bys = new byte[bufferReadResult * 2];
                            for (int i = 0; i < bufferReadResult; i++) {
                                byte[] ss = getBytes(buffer[i]);
                                bys[i * 2] = ss[0];
                                bys[i * 2 + 1] = ss[1];
                            }
                            writeData.add(bys);
                        }
                    }
                }
            }
            // The AudioRecord passed to Start is released here, so each Start needs a new one. The
            // encode thread then encodes the rest and closes the file.
            try {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mEncodeThread.sendStopMessage();
            return null;
        }

        //控制波形运动
        @Override
        protected void onProgressUpdate(Object... progress) {
            long currentTime = new Date().getTime();
            if ((currentTime - c_time) >= 5) {//5毫秒更新
                ArrayList<Short> buf;
                synchronized (dataList) {
                    if (dataList.size() == 0) {
                        return;
                    }
                    // Drops the oldest samples until they fit left of the margin at divider
                    // spacing, e.g. width 1080 keeps (1080 - 30) / 0.2 = 5250.
                    while (dataList.size() > (sfv.getWidth() - marginRight) / divider) {
                        dataList.remove(0);
                    }
                    // Copying under the lock lets drawing run without blocking the record thread.
                    buf = (ArrayList<Short>) dataList.clone();
                }
                if (buf != null) {
                    SimpleDraw(buf, sfv.getHeight() / 2);
                }
                c_time = new Date().getTime();
            }
            super.onProgressUpdate(progress);
        }

        /**
         * 把short 转化为byte[]
         * 并实现高低八位互换的功能
         */
        byte[] getBytes(short s) {
            // Low byte first, then high byte: 0x1234 gives {0x34, 0x12}, and -2 gives {0xFE,
            // 0xFF}.
            byte[] buf = new byte[2];
            for (int i = 0; i < buf.length; i++) {
                buf[i] = (byte) (s & 0x00ff);
                s >>= 8;
            }
            return buf;
        }

        void SimpleDraw(ArrayList<Short> buf, int baseLine) {
            // Integer division scales the full sample range to the view height, e.g. height 400
            // gives 81.
            rateY = 32767 / sfv.getHeight();
            if (buf.size() > 0) {
                for (int i1 = 0; i1 < buf.size(); i1++) {
                    if (buf.get(i1) != null) {
                        byte[] bus = getBytes(buf.get(i1));
                        if (bus != null) {
                            buf.set(i1, (short) ((bus[1] << 8) | (bus[0] & 0xff)));
                        }
                    }
                }
                // lockCanvas returns null while the surface is not ready, in which case the frame
                // is skipped and nothing is unlocked.
                Canvas canvas = sfv.getHolder().lockCanvas
                        (new Rect(0, 0, sfv.getWidth(), sfv.getHeight()));  // 关键:获取画布
                if (canvas != null) {
                    canvas.drawARGB(255, 34, 34, 34);
                    // The cursor sits after the last sample, at 0.2 px per sample, and is held at
                    // the right margin: 6000 samples on width 1080 give 1200, which is pinned to
                    // 1050.
                    int startX = (int) (buf.size() * divider);
                    if (sfv.getWidth() - startX <= marginRight) {
                        startX = sfv.getWidth() - marginRight;
                    }
                    canvas.drawLine(startX, 0, startX, sfv.getHeight(), center);
                    int tempH = sfv.getHeight();
                    canvas.drawLine(0, 0 + 0, sfv.getWidth(), 0, paintLine);  //最上面的线条
                    canvas.drawLine(0, tempH * 0.5f + 0, sfv.getWidth(), tempH * 0.5f + 0, center);
                    canvas.drawLine(0, sfv.getHeight(), sfv.getWidth(), sfv.getHeight(), paintLine);   //最下面线条

                    for (int i = 0; i < buf.size(); i++) {
                        if (buf.get(i) != null) {
                            // Each bar runs from y1 to height - y1, mirrored about the middle, so
                            // a sample's sign does not matter. With height 400, baseLine 200 and
                            // rateY 81, sample 8100 gives y1 = 300 and a bar from 300 to 100, and
                            // -8100 gives the same bar.
                            float y1 = buf.get(i) / rateY + baseLine;//控制上下移动浪
                            float x = i * divider;
                            // Bars that would fall inside the right margin are stacked at width -
                            // 30.
                            if (sfv.getWidth() - (i - 1) * divider <= marginRight) {
                                x = sfv.getWidth() - marginRight;
                            }
                            canvas.drawLine(x, y1, x, sfv.getHeight() - y1, mPaint);
                        }
                    }
                    sfv.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
