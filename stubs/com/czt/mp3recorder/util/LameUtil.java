// Stand-in for the MP3 recorder library's LAME binding (native in the original): a small replacement
// written for this app that encodes through the pure-Java LAME port jump3r (de.sciss:jump3r).
package com.czt.mp3recorder.util;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * One encoder at a time: init, then encode/flush, then close. The output is a bare stream of
 * constant-bitrate MPEG audio frames without any ID3 tag. jump3r's LameEncoder front end is not
 * used because it needs javax.sound, which Android lacks.
 */
public class LameUtil {

    private static Lame lame;
    private static LameGlobalFlags flags;

    /**
     * @param inSampleRate  PCM sample rate in Hz
     * @param inChannel     PCM channels (1 = mono)
     * @param outSampleRate MP3 sample rate in Hz
     * @param outBitrate    constant bitrate in kbit/s
     * @param quality       LAME quality, 0 best to 9 fastest
     */
    public static synchronized void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate, int quality) {
        Lame newLame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        newLame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(newLame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, newLame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(newLame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        LameGlobalFlags newFlags = newLame.lame_init();
        newFlags.in_samplerate = inSampleRate;
        newFlags.num_channels = inChannel;
        newFlags.out_samplerate = outSampleRate;
        newFlags.mode = inChannel == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
        newFlags.brate = outBitrate;
        newFlags.quality = quality;
        newFlags.write_id3tag_automatic = false;
        newFlags.bWriteVbrTag = false;
        if (newLame.lame_init_params(newFlags) < 0) {
            throw new IllegalArgumentException("LAME parameters not supported");
        }
        lame = newLame;
        flags = newFlags;
    }

    /**
     * Encodes samples 16-bit samples per channel (bufferRight is ignored for mono) into mp3buf.
     *
     * @return number of MP3 bytes written to mp3buf
     */
    public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        int[] left = new int[samples];
        int[] right = new int[samples];
        for (int i = 0; i < samples; i++) {
            left[i] = bufferLeft[i] << 16;
            right[i] = (bufferRight != null ? bufferRight[i] : bufferLeft[i]) << 16;
        }
        return lame.lame_encode_buffer_int(flags, left, right, samples, mp3buf, 0, mp3buf.length);
    }

    /**
     * Writes the frames still held by the encoder into mp3buf.
     *
     * @return number of MP3 bytes written to mp3buf
     */
    public static synchronized int flush(byte[] mp3buf) {
        return lame.lame_encode_flush(flags, mp3buf, 0, mp3buf.length);
    }

    public static synchronized void close() {
        if (lame != null) {
            lame.lame_close(flags);
            lame = null;
            flags = null;
        }
    }
}
