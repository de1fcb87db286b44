package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CheapSoundFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, byte[]... parts) throws IOException {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        for (byte[] part : parts)
            out.write(part);
        out.close();
        return file;
    }

    /** An MPEG-1 Layer III frame, 128 kbit/s at 44.1 kHz: 417 bytes, or 418 with padding. */
    private static byte[] frame(boolean padding) {
        // All bytes after the header are zero.
        byte[] frame = new byte[padding ? 418 : 417];
        frame[0] = (byte) 0xFF;
        // 0xFB means sync bits, MPEG-1, Layer III and no CRC.
        frame[1] = (byte) 0xFB;
        // 0x90 means bitrate index 9 (128 kbit/s) and rate index 0 (44100 Hz); 0x92 also sets the
        // padding bit.
        frame[2] = (byte) (padding ? 0x92 : 0x90);
        return frame;
    }

    @Test
    public void readsTheFramesOfAnMp3CutInsideAFrame() throws IOException {
        // A recording starts and ends anywhere: the tail of a frame (with a sync-like pair of
        // bytes in it), 10 whole frames, then the start of one more
        byte[] tail = {0x12, (byte) 0xFF, (byte) 0xFB, 0x00, 0x34};
        byte[][] parts = new byte[12][];
        parts[0] = tail;
        for (int i = 1; i <= 10; i++)
            parts[i] = frame(i % 3 == 0);
        // This header has too few bytes after it for its frame, so it is scanned past and not
        // counted.
        parts[11] = new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0, 0, 0};
        CheapSoundFile file = CheapSoundFile.create(write("cut.mp3", parts).getPath(), null);
        assertEquals(10, file.getNumFrames());
        assertEquals(44100, file.getSampleRate());
        assertEquals(1152, file.getSamplesPerFrame());
    }

    @Test
    public void readsMpeg2FramesOfTheStandInStream() throws IOException {
        CheapSoundFile file = CheapSoundFile.create("stubs/data/stream.mp3", null);
        assertEquals(22050, file.getSampleRate());
        assertEquals(576, file.getSamplesPerFrame());
        // made from 3 s of sound
        assertEquals(3.0, file.getNumFrames() * 576 / 22050.0, 0.1);
    }

    @Test
    public void aFileThatIsNotMp3GivesNull() throws IOException {
        // This ASCII text holds no 0xFF byte, so no header can match.
        assertNull(CheapSoundFile.create(write("notes.mp3", "not a sound file\n".getBytes("UTF-8")).getPath(), null));
    }
}
