/*
 * Builds the 20-byte headers put before PCM and MP3 UDP packets. Each header holds four IP bytes,
 * port and flag bytes, a 32-bit running counter and length fields, with a 16-bit checksum of the
 * first 18 bytes in the last two. Both methods are static synchronized, so calls from different
 * threads, such as the recorder thread and the no-listener timer, each take a distinct counter
 * value. The PCM counter wraps at 60000, and the MP3 index stops at num_frame.
 */
package com.branevia.ipbroadcastitc.utils.audio;

public final class StreamHeader {

    /**
     * Checked against 60000 before use, so the headers carry 0 to 59999.
     */
    private static int number = 0;
    /**
     * MP3 frame counter, which rises to num_frame and then stays there.
     */
    private static int index = 0;


    public synchronized static byte[] getPCMHeader(byte[] local_ip, int flag) {
        byte[] stream_header_pcm = new byte[20];
        if (number == 60000) {
            number = 0;
        }
        // ip head can be get as below
        stream_header_pcm[0] = local_ip[0];
        stream_header_pcm[1] = local_ip[1];
        stream_header_pcm[2] = local_ip[2];
        stream_header_pcm[3] = local_ip[3];

        // Read big-endian, bytes 4–5 give 0x1400 = 5120, the local port the senders bind.
        stream_header_pcm[4] = Integer.valueOf("14", 16).byteValue();//udp port
        stream_header_pcm[5] = Integer.valueOf("00", 16).byteValue();
        // The decimal digits of flag are parsed as hex, so flag 4 gives 0x04 but flag 10 would
        // give 0x10 = 16.
        stream_header_pcm[6] = Integer.valueOf(String.valueOf(flag), 16).byteValue();//flag
        stream_header_pcm[7] = Integer.valueOf("15", 16).byteValue();//sequence

        // Big-endian, so 300 becomes 00 00 01 2C.
        stream_header_pcm[8] = (byte) ((number >> 24) & 0xFF);
        stream_header_pcm[9] = (byte) ((number >> 16) & 0xFF);
        stream_header_pcm[10] = (byte) ((number >> 8) & 0xFF);
        stream_header_pcm[11] = (byte) (number & 0xFF);

        stream_header_pcm[15] = (byte) 0x00;//time stamp
        stream_header_pcm[14] = (byte) 0x00;
        stream_header_pcm[13] = (byte) 0x00;
        stream_header_pcm[12] = (byte) 0x00;

        // 0x0080 = 128, the PCM payload length.
        stream_header_pcm[16] = Integer.valueOf("00", 16).byteValue();//pcm_len_hi
        stream_header_pcm[17] = Integer.valueOf("80", 16).byteValue();//pcm_len_low

        // now calculate checksum
        int i;
        short valdation = 0;
        for (i = 0; i < 18; i++) {
            // Each byte is added as unsigned, so -1 counts as 255. At most 18 * 255 = 4590 fits in
            // a short.
            if (stream_header_pcm[i] >= 0) {
                valdation += stream_header_pcm[i];
            } else {
                valdation += (stream_header_pcm[i] + 256);
            }
        }

        // Checksum stored high byte first, in bytes 18–19.
        stream_header_pcm[18] = (byte) ((valdation & 0xff00) >> 8);
        stream_header_pcm[19] = (byte) ((valdation & 0xff));
        number++;
        return stream_header_pcm;
    }

    public synchronized static byte[] getMP3Header(byte[] ip, int udpclientport, int frametype, int num_frame, int framelength) {

        byte[] stream_header = new byte[20];

        // Once index passes num_frame it is pulled back, so every later header repeats num_frame.
        if (index > num_frame) {
            index = num_frame;
        }
        // ip head can be get as below
        stream_header[0] = ip[0];
        stream_header[1] = ip[1];
        stream_header[2] = ip[2];
        stream_header[3] = ip[3];

        // Port stored big-endian; for example, 5120 gives 0x14, 0x00.
        stream_header[4] = (byte) ((udpclientport & 0xff00) >> 8); //udpport(hi)
        stream_header[5] = (byte) ((udpclientport & 0xff) >> 0);//udpport(low)
        stream_header[6] = (byte) frametype;//flag
        stream_header[7] = (byte) 0xff;//seq num

        // Index stored big-endian in bytes 8–11, the same layout as the PCM counter.
        stream_header[8] = (byte) ((index & 0xff_ff_ff_ff) >> 24);// index
        stream_header[9] = (byte) ((index & 0x00_ff_00_00) >> 16);
        stream_header[10] = (byte) ((index & 0x00_00_ff_00) >> 8);
        stream_header[11] = (byte) ((index & 0x00_00_00_ff) >> 0);

        stream_header[12] = (byte) ((framelength & 0xff_ff_ff_ff) >> 24);// frame length
        stream_header[13] = (byte) ((framelength & 0x00_ff_00_00) >> 16);
        stream_header[14] = (byte) ((framelength & 0x00_00_ff_00) >> 8);
        stream_header[15] = (byte) ((framelength & 0x00_00_00_ff) >> 0);

        // Only the low 16 bits of num_frame are kept.
        stream_header[16] = (byte) ((num_frame & 0xff00) >> 8);// num_frame(hi)
        stream_header[17] = (byte) ((num_frame & 0xff) >> 0);// num_frame(low)

        // now calculate checksum
        int i;
        short valdation = 0;
        for (i = 0; i < 18; i++) {

            // Same unsigned byte sum as the PCM header.
            if (stream_header[i] >= 0) {
                valdation += stream_header[i];
            } else {
                valdation += (stream_header[i] + 256);
            }
        }

        stream_header[18] = (byte) ((valdation & 0xff00) >> 8);
        stream_header[19] = (byte) ((valdation & 0x00ff));

        index++;
        return stream_header;
    }
}
