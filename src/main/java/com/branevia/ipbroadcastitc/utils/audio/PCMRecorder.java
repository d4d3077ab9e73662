/*
 * Captures 16 kHz mono 16-bit microphone audio, splits each read into 128-byte chunks, puts a
 * 20-byte StreamHeader before each, and sends them to the server from local port 5120. When asked,
 * a second thread plays 148-byte packets received on that same socket through an AudioTrack. The
 * constructor builds the AudioRecord and PcmRunnable, and startAudio starts recording and the
 * threads. resolveStopRecord clears the running flag that both loops test. Read failures reach
 * errorHandler as ERROR_SEND_TYPE at most once, and a failed start is reported as
 * ERROR_PRMISSION_TYPE.
 */
package com.branevia.ipbroadcastitc.utils.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.branevia.ipbroadcastitc.utils.ConfigUtil;
import com.cyril.speexnoisecancel.Speex;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.utils.NetWorkUtil;
import com.branevia.ipbroadcastitc.utils.UdpPCMMessageUtil;

public class PCMRecorder extends BaseRecorder {

    /**
     * getVolume clamps mVolume to this value.
     */
    private static final int MAX_VOLUME = 2000;
    //默认的音频来源
    private static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    //默认采样率
    private static final int DEFAULT_SAMPLING_RATE = 16000;
    //默认输入通道
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    //默认录音的音频格式
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Audio bytes per UDP packet; sendData adds the 20 header bytes.
     */
    private static final int SEND_PCM_SIZE = 128;
    private int mBufferSize;

    private Context context;

    /**
     * Set on the first read failure and never cleared, so later failures post no further messages.
     */
    private boolean mSendError;

    public static final int ERROR_PRMISSION_TYPE = 22;
    public static final int ERROR_SEND_TYPE = 23;
    private Handler errorHandler;
    private byte[] mPCMBuffer;
    private byte[] localIpByte;

    private Speex speexUtil;
    private PCMRecorder.PcmRunnable pcmRunnable;
    private int size;
    private AudioRecord mAudioRecord = null;
    private String server_ip;
    private byte[] sendData = new byte[SEND_PCM_SIZE + 20];

    public PCMRecorder(Context context, String localIp, Handler errorHandler) {
        this.context = context;
        this.errorHandler = errorHandler;
        Log.e("pds", "localIp:" + localIp);
        // The field has no initializer, so this always creates the instance before
        // initAudioRecorder uses it.
        if (speexUtil == null) {
            speexUtil = new Speex();
        }
        initAudioRecorder(localIp);
    }


    /**
     * This only starts when not already running; the flag is set
     * before the threads start so both loops see it.
     */
    public void startAudio(boolean isRecive) {
        if (!pcmRunnable.ismRunning()) {
            pcmRunnable.setmRunning(true);
            try {
                // If this throws, the permission error is posted but the threads below still
                // start.
                mAudioRecord.startRecording();
            } catch (Exception e) {
                errorHandler.sendEmptyMessage(ERROR_PRMISSION_TYPE);
            }
            if (isRecive){
                receiveAuio();
            }
            Log.e("pds", "mPause" + pcmRunnable.ismRunning());
            new Thread(pcmRunnable).start();
        }
    }

    private void receiveAuio() {
        // Track buffer of the platform's minimum size; chunks of 128 bytes are written to it.
        final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, DEFAULT_SAMPLING_RATE,
                AudioFormat.CHANNEL_OUT_MONO, DEFAULT_AUDIO_FORMAT, AudioTrack.getMinBufferSize(DEFAULT_SAMPLING_RATE,
                AudioFormat.CHANNEL_OUT_MONO, DEFAULT_AUDIO_FORMAT), AudioTrack.MODE_STREAM);
        // Takes only the audio part of each received packet, after its 20-byte header.
        final byte[] playData = new byte[SEND_PCM_SIZE];
        audioTrack.play();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs as long as recording runs; resolveStopRecord() ends both loops, and the track
                // is released when this one ends.
                while (pcmRunnable.ismRunning()){
                    try {
                        // Reads from the socket the first send opened on port 5120; copying from
                        // offset 20 takes bytes 20–147 of the 148-byte buffer.
                        byte[] receive = UdpPCMMessageUtil.getInstance().receive(5120);
                        System.arraycopy(receive, 20, playData, 0, SEND_PCM_SIZE);
                        // A packet is skipped when its first audio byte is 0x00 or 0xFF (-1).
                        if (playData[0] != -1 && playData[0] != 0x00){
                            audioTrack.write(playData, 0, SEND_PCM_SIZE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                audioTrack.stop();
                audioTrack.release();
            }
        }).start();
    }

    private void initAudioRecorder(String localIp) {
        //DEFAULT_CHANNEL_CONFIG = mono
        mBufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLING_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT);
        Log.e("pds", "mBufferSize:" + mBufferSize);
        // Rounds up to the next multiple of 128 so the buffer splits into whole packets. For
        // example, a minimum of 1280 gives (10 + 1) * 128 = 1408, which is 11 packets. An exact
        // multiple still gains one chunk.
        mBufferSize = (mBufferSize / SEND_PCM_SIZE + 1) * SEND_PCM_SIZE;
        size = mBufferSize / SEND_PCM_SIZE;
        Log.e("pds", "localIp:" + localIp);
        localIpByte = NetWorkUtil.getLocalIpByte(localIp);

        if (speexUtil != null) {
            speexUtil.CancelNoiseInit(mBufferSize, DEFAULT_SAMPLING_RATE);
        }
        mAudioRecord = new AudioRecord(DEFAULT_AUDIO_SOURCE, DEFAULT_SAMPLING_RATE,
                DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT, mBufferSize);
        Log.e("pds", "mBufferSize:" + mBufferSize);
        mPCMBuffer = new byte[mBufferSize];

        // Read once, so later changes to the cached address do not reach this recorder.
        server_ip = AppDataCache.getInstance().getString("server_ip");
        // Its flags start false, so the first startAudio passes its check.
        pcmRunnable = new PcmRunnable();
    }

    public void setPause(boolean mPause) {
        pcmRunnable.setmPause(mPause);
    }

    public void setRunning(boolean mRunning) {
        pcmRunnable.setmRunning(mRunning);
    }

    private class PcmRunnable implements Runnable {
        /**
         * Volatile so that flag changes made from the caller's thread are seen by the capture and
         * playback threads.
         */
        private volatile boolean mPause;
        private volatile boolean mRunning;

        private boolean ismPause() {
            return mPause;
        }

        private void setmPause(boolean mPause) {
            this.mPause = mPause;
        }

        private boolean ismRunning() {
            return mRunning;
        }

        private void setmRunning(boolean mRunning) {
            this.mRunning = mRunning;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int audioRead;
            // mPause only skips reads; the loop keeps spinning until mRunning turns false.
            while (mRunning) {
                if (mPause) continue;

                audioRead = mAudioRecord.read(mPCMBuffer, 0, mBufferSize);
                // These error codes set the latch without posting any message and then retry,
                // which also suppresses later ERROR_SEND_TYPE posts.
                if (audioRead == AudioRecord.ERROR_INVALID_OPERATION || audioRead == AudioRecord.ERROR_BAD_VALUE) {
                    if (errorHandler != null && !mSendError) {
                        mSendError = true;
                    }
                    continue;
                }

                // Any positive read sends all size chunks of the buffer.
                if (audioRead > 0) {
                    calculateVolume(mPCMBuffer);

                    // 按每包 SEND_PCM_SIZE 字节加包头分包发送
                    for (int i = 0; i < size; i++) {
                        // Chunk i starts at i * 128; for example, i = 2 copies bytes 256–383 into
                        // sendData[20..147].
                        System.arraycopy(mPCMBuffer, i * SEND_PCM_SIZE, sendData, 20, SEND_PCM_SIZE);
                        // A new header for each chunk gives each packet its own sequence number.
                        byte[] header = StreamHeader.getPCMHeader(localIpByte, 0x04);
                        System.arraycopy(header, 0, sendData, 0, 20);
                        if (sendData != null) {
                            // Immediate send on this thread; the first call also opens the socket
                            // on 5120 that receiveAuio reads from.
                            UdpPCMMessageUtil.getInstance().send(server_ip, ConfigUtil.SERVICE_PCM_PORT_UDP, sendData, 5120, true);
                        }
                    }
                } else {
                    // A read of zero bytes posts ERROR_SEND_TYPE, but only if no earlier failure
                    // set the latch.
                    if (errorHandler != null && !mSendError) {
                        mSendError = true;
                        errorHandler.sendEmptyMessage(ERROR_SEND_TYPE);
                    }
                }
            }
            try {
                // Runs once the loop exits, on this thread, and clears the field afterwards.
                if (null != mAudioRecord) {
                    mAudioRecord.stop();
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void recyleAudio() {
        try {
            if (null != mAudioRecord) {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getRealVolume() {
        return mVolume;
    }

    public int getVolume() {
        // Clamps the value, so 2500 gives 2000 and 1500 stays 1500.
        return mVolume < MAX_VOLUME ? mVolume : MAX_VOLUME;
    }

    public int getMaxVolume() {
        return MAX_VOLUME;
    }

    /**
     * 结束录音资源释放
     */
    public void resolveStopRecord() {
        Log.e("pds", "停止了———");
        // Ends both the send and the receive loops. The recording thread releases the recorder when
        // its loop ends, so here it is only stopped.
        pcmRunnable.setmRunning(false);
        try {
            if (null != mAudioRecord) {
                mAudioRecord.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (speexUtil != null){
            // Releases the noise-cancel state set up in initAudioRecorder.
            speexUtil.CancelNoiseDestroy();
        }
    }
}
