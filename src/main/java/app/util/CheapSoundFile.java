package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an MP3 file's MPEG audio (Layer III) frame headers: the number of frames, the sample rate
 * and the samples per frame, from which the duration follows. A recording may begin or end inside
 * a frame, so a header counts only when the next frame follows it where its length says.
 */
public class CheapSoundFile {

    public interface ProgressListener {
        /**
         * Called as the file is read; returning false stops the reading.
         */
        boolean reportProgress(double fractionComplete);
    }

    // kbit/s by bitrate index, for MPEG-1 and for MPEG-2 / 2.5, Layer III
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    private int mNumFrames;
    private int mSampleRate;
    private int mSamplesPerFrame;

    /**
     * Returns null when no MP3 frame is found in the file.
     */
    public static CheapSoundFile create(String fileName, ProgressListener progressListener) throws IOException {
        File file = new File(fileName);
        // The whole file is held in memory at once.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // If the file shrinks while it is read, the rest of the array stays zero, and zero
                // bytes match no frame header.
                if (n < 0)
                    break;
                read += n;
            }
        } finally {
            in.close();
        }
        CheapSoundFile soundFile = new CheapSoundFile();
        soundFile.readFrames(data, progressListener);
        // Finding no frame gives null, and so does a file holding only an ID3 tag or one whose tag
        // size runs past the end.
        return soundFile.mNumFrames > 0 ? soundFile : null;
    }

    private void readFrames(byte[] data, ProgressListener progressListener) {
        int pos = skipId3(data);
        // A header needs four bytes, so the scan ends when fewer than four remain.
        while (pos + 4 <= data.length) {
            int length = frameLength(data, pos);
            // A frame is counted only if it ends exactly at the end of the file or a valid header
            // starts where it ends. A cut-off last frame is therefore skipped, and so is a whole
            // frame followed by junk.
            if (length > 0 && (pos + length == data.length || pos + length + 4 <= data.length && frameLength(data, pos + length) > 0)) {
                if (mNumFrames == 0) {
                    // Sample rate and samples per frame come from the first counted frame; later
                    // frames don't change them.
                    int version = (data[pos + 1] >> 3) & 3;
                    mSampleRate = sampleRate(data, pos);
                    // Version 3 is MPEG-1, with 1152 samples per Layer III frame; MPEG-2 and 2.5
                    // have 576.
                    mSamplesPerFrame = version == 3 ? 1152 : 576;
                }
                mNumFrames++;
                pos += length;
                // Returning false stops the scan with the frames counted so far.
                if (progressListener != null && !progressListener.reportProgress((double) pos / data.length))
                    return;
            } else {
                // This moves on one byte, so a sync-like pair inside junk is passed over.
                pos++;
            }
        }
    }

    // An ID3v2 tag at the start: "ID3", version, flags, then its size in four 7-bit bytes
    private static int skipId3(byte[] data) {
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The size is synchsafe. Bytes 00 00 02 01 give 256 + 1 = 257, so audio starts at 10 +
            // 257 = 267.
            return 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        return 0;
    }

    private static int sampleRate(byte[] data, int pos) {
        int version = (data[pos + 1] >> 3) & 3;
        // Rate index 3 would overrun the table; it is reached only after frameLength has ruled it
        // out at this position.
        int rate = SAMPLE_RATES_V1[(data[pos + 2] >> 2) & 3];
        // MPEG-2 halves the MPEG-1 rates, MPEG-2.5 quarters them
        return version == 3 ? rate : version == 2 ? rate / 2 : rate / 4;
    }

    /**
     * The length in bytes of the Layer III frame whose header starts at pos, or 0 when there is
     * none there.
     */
    private static int frameLength(byte[] data, int pos) {
        int b1 = data[pos + 1] & 0xff, b2 = data[pos + 2] & 0xff;
        int version = (b1 >> 3) & 3, layer = (b1 >> 1) & 3;
        int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
        // The checks are: 11 set sync bits, version 1 reserved, layer bits 01 meaning Layer III,
        // bitrate indexes 0 and 15 refused, and rate index 3 reserved.
        if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || layer != 1
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3)
            return 0;
        int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        int padding = (b2 >> 1) & 1;
        // For example, 144 * 128000 / 44100 = 417 by integer division, or 418 with padding. For
        // MPEG-2, 72 * 64000 / 22050 = 208.
        return (version == 3 ? 144 : 72) * bitrate / sampleRate(data, pos) + padding;
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }
}
