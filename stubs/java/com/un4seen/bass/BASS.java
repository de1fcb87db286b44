/*
 * STAND-IN for com.un4seen.bass.BASS, the BASS audio library (native code and its output device),
 * which no registry serves. Only the members and constants the app uses, with BASS's own constant
 * values. The network and file work is real: internet streams are read over HTTP with their ICY
 * metadata, local MP3 files are measured from their frame headers. No sound reaches a device: a
 * channel's position is the time it has played since BASS_ChannelPlay, held by BASS_Pause, at
 * 44.1 kHz 16-bit stereo.
 */
package com.un4seen.bass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BASS {
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;

    public static final int BASS_POS_BYTE = 0;

    public static final int BASS_FILEPOS_END = 2;
    public static final int BASS_FILEPOS_CONNECTED = 4;
    public static final int BASS_FILEPOS_BUFFER = 5;

    public static final int BASS_STREAM_AUTOFREE = 0x40000;
    public static final int BASS_STREAM_BLOCK = 0x100000;
    public static final int BASS_STREAM_STATUS = 0x800000;

    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_META = 4;
    public static final int BASS_SYNC_OGG_CHANGE = 12;

    public static final int BASS_TAG_OGG = 2;
    public static final int BASS_TAG_HTTP = 3;
    public static final int BASS_TAG_ICY = 4;
    public static final int BASS_TAG_META = 5;

    private static final int BASS_CTYPE_STREAM_OGG = 0x10002;
    private static final int BASS_CTYPE_STREAM_MP3 = 0x10005;
    private static final int BASS_CTYPE_STREAM_AAC = 0x10b00;

    // Output format: 44.1 kHz, 2 channels of 16 bits
    private static final double BYTES_PER_SECOND = 44100 * 4;
    // Download buffer of a BASS_STREAM_BLOCK stream, in bytes
    private static final int NET_BUFFER = 16000;

    public static class BASS_CHANNELINFO {
        public int ctype;
    }

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    private static class Sync {
        final int handle, type;
        final SYNCPROC proc;
        final Object user;

        Sync(int handle, int type, SYNCPROC proc, Object user) {
            this.handle = handle;
            this.type = type;
            this.proc = proc;
            this.user = user;
        }
    }

    private static class Channel {
        final int handle;
        int ctype;
        boolean playing;
        long playedMs, startedAt;
        long length = -1, fileSize;
        final List<Sync> syncs = new CopyOnWriteArrayList<>();
        // internet streams
        Socket socket;
        String[] headers;
        volatile String meta;
        volatile long downloaded;
        volatile boolean connected;
        boolean block, autofree;

        Channel(int handle) {
            this.handle = handle;
        }

        synchronized long positionMs() {
            long ms = playedMs + (playing && !devicePaused ? System.currentTimeMillis() - startedAt : 0);
            return length >= 0 ? Math.min(ms, (long) (length / BYTES_PER_SECOND * 1000)) : ms;
        }

        synchronized void hold() {
            playedMs = positionMs();
            startedAt = System.currentTimeMillis();
        }

        void fire(int type, int data) {
            for (Sync sync : syncs)
                if (sync.type == type)
                    sync.proc.SYNCPROC(sync.handle, handle, data, sync.user);
        }
    }

    private static final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    private static volatile boolean initialized, devicePaused;
    private static int nextHandle = 1;
    private static Thread device;

    private static synchronized int newHandle() {
        return nextHandle++;
    }

    /**
     * In this stub device, freq and flags are ignored and the output is always 44.1 kHz stereo;
     * BASS, by contrast, opens the given output device at the given rate.
     */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized)
            return false; // BASS_ERROR_ALREADY
        initialized = true;
        devicePaused = false;
        startDevice();
        return true;
    }

    public static synchronized boolean BASS_Free() {
        if (!initialized)
            return false;
        for (Integer handle : new ArrayList<>(channels.keySet()))
            BASS_StreamFree(handle);
        initialized = false;
        return true;
    }

    /**
     * In this stub the option and value are ignored, so nothing is set and the answer depends only
     * on whether BASS_Init has run; BASS applies the option.
     */
    public static boolean BASS_SetConfig(int option, int value) {
        return initialized;
    }

    /**
     * No add-on can be loaded here: answers 0, as BASS does for a plugin file it can't load.
     */
    public static int BASS_PluginLoad(String file, int flags) {
        return 0;
    }

    public static boolean BASS_Pause() {
        if (!initialized)
            return false;
        for (Channel channel : channels.values())
            channel.hold();
        devicePaused = true;
        return true;
    }

    public static boolean BASS_Start() {
        if (!initialized)
            return false;
        for (Channel channel : channels.values())
            channel.hold();
        devicePaused = false;
        return true;
    }

    /**
     * In this stub offset is ignored, and of the flags only BASS_STREAM_BLOCK,
     * BASS_STREAM_AUTOFREE and BASS_STREAM_STATUS have any effect; BASS starts the download at the
     * given file offset. Only a plain socket request is made here, and any status other than 200
     * gives 0.
     */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        if (!initialized)
            return 0;
        final Channel channel = new Channel(newHandle());
        try {
            URI uri = new URI(url);
            channel.socket = new Socket();
            channel.socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 10000);
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null)
                path += "?" + uri.getRawQuery();
            OutputStream out = channel.socket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.0\r\nHost: " + uri.getHost() + "\r\nIcy-MetaData: 1\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            final InputStream in = channel.socket.getInputStream();
            List<String> lines = new ArrayList<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in))
                lines.add(line);
            String[] status = lines.isEmpty() ? new String[0] : lines.get(0).split(" ");
            if (status.length < 2 || !status[1].equals("200")) {
                channel.socket.close();
                return 0; // BASS_ERROR_FILEOPEN
            }
            channel.headers = lines.toArray(new String[0]);
            int metaint = 0;
            String contentType = "";
            for (String line : lines) {
                String lower = line.toLowerCase();
                if (lower.startsWith("icy-metaint:"))
                    metaint = Integer.parseInt(line.substring(12).trim());
                else if (lower.startsWith("content-length:"))
                    channel.fileSize = Long.parseLong(line.substring(15).trim());
                else if (lower.startsWith("content-type:"))
                    contentType = lower.substring(13).trim();
            }
            channel.ctype = contentType.contains("ogg") ? BASS_CTYPE_STREAM_OGG
                    : contentType.contains("aac") ? BASS_CTYPE_STREAM_AAC : BASS_CTYPE_STREAM_MP3;
            channel.block = (flags & BASS_STREAM_BLOCK) != 0;
            channel.autofree = (flags & BASS_STREAM_AUTOFREE) != 0;
            channel.connected = true;
            if (proc != null && (flags & BASS_STREAM_STATUS) != 0) {
                StringBuilder tags = new StringBuilder();
                for (String line : lines)
                    tags.append(line).append('\0');
                tags.append('\0');
                proc.DOWNLOADPROC(ByteBuffer.wrap(tags.toString().getBytes(StandardCharsets.ISO_8859_1)), 0, user);
            }
            channels.put(channel.handle, channel);
            final int interval = metaint;
            final DOWNLOADPROC downloadProc = proc;
            final Object procUser = user;
            Thread reader = new Thread(new Runnable() {
                public void run() {
                    download(channel, in, interval, downloadProc, procUser);
                }
            }, "BASS stream " + channel.handle);
            reader.setDaemon(true);
            reader.start();
            return channel.handle;
        } catch (Exception e) {
            try {
                if (channel.socket != null)
                    channel.socket.close();
            } catch (IOException ignored) {
            }
            return 0;
        }
    }

    /**
     * Reads the stream body: metaint bytes of audio, then a length byte and that many 16-byte
     * blocks of metadata, again and again. The audio goes to the DOWNLOADPROC, the metadata to
     * BASS_TAG_META and the BASS_SYNC_META syncs.
     */
    private static void download(Channel channel, InputStream in, int metaint, DOWNLOADPROC proc, Object user) {
        byte[] buffer = new byte[4096];
        try {
            while (true) {
                int want = metaint > 0 ? metaint : Integer.MAX_VALUE;
                while (want > 0) {
                    int n = in.read(buffer, 0, Math.min(buffer.length, want));
                    if (n < 0)
                        throw new IOException("end of stream");
                    want -= n;
                    channel.downloaded += n;
                    if (proc != null)
                        proc.DOWNLOADPROC(ByteBuffer.wrap(buffer, 0, n).slice(), n, user);
                }
                int length = in.read() * 16;
                if (length < 0)
                    throw new IOException("end of stream");
                if (length > 0) {
                    byte[] block = new byte[length];
                    for (int read = 0; read < length; ) {
                        int n = in.read(block, read, length - read);
                        if (n < 0)
                            throw new IOException("end of stream");
                        read += n;
                    }
                    String meta = new String(block, StandardCharsets.ISO_8859_1).trim().replace("\0", "");
                    if (!meta.equals(channel.meta)) {
                        channel.meta = meta;
                        channel.fire(BASS_SYNC_META, 0);
                    }
                }
            }
        } catch (IOException e) {
            channel.connected = false;
            if (channels.get(channel.handle) != channel)
                return; // freed
            if (proc != null)
                proc.DOWNLOADPROC(null, 0, user);
            channel.fire(BASS_SYNC_END, 0);
            if (channel.autofree)
                channels.remove(channel.handle);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0)
                return line.size() > 0 ? line.toString("ISO-8859-1") : null;
            if (c != '\r')
                line.write(c);
        }
        return line.toString("ISO-8859-1");
    }

    /**
     * Opens a local MP3 file; its length is the time its MPEG audio frames last.
     */
    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        // In this stub offset, length and flags are ignored and only MPEG Layer III frames are
        // counted, so a file holding no such frames gives 0 here. BASS opens other formats too,
        // such as WAV and OGG, and honours the offset and length.
        if (!initialized || !new File(file).isFile())
            return 0;
        double seconds = 0;
        try {
            byte[] data = new byte[(int) new File(file).length()];
            InputStream in = new FileInputStream(file);
            try {
                for (int read = 0, n; read < data.length && (n = in.read(data, read, data.length - read)) > 0; )
                    read += n;
            } finally {
                in.close();
            }
            int[] bitratesV1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
            int[] bitratesV2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
            int[] rates = {44100, 48000, 32000};
            for (int pos = 0; pos + 4 <= data.length; ) {
                int b1 = data[pos + 1] & 0xff, b2 = data[pos + 2] & 0xff, version = (b1 >> 3) & 3;
                if ((data[pos] & 0xff) != 0xff || (b1 & 0xe6) != 0xe2 || version == 1
                        || (b2 >> 4) == 0 || (b2 >> 4) == 15 || ((b2 >> 2) & 3) == 3) {
                    pos++;
                    continue;
                }
                int rate = rates[(b2 >> 2) & 3] / (version == 3 ? 1 : version == 2 ? 2 : 4);
                int samples = version == 3 ? 1152 : 576;
                int bitrate = (version == 3 ? bitratesV1 : bitratesV2)[b2 >> 4] * 1000;
                seconds += (double) samples / rate;
                pos += samples / 8 * bitrate / rate + ((b2 >> 1) & 1);
            }
        } catch (IOException e) {
            return 0;
        }
        if (seconds == 0)
            return 0; // BASS_ERROR_FILEFORM
        Channel channel = new Channel(newHandle());
        channel.ctype = BASS_CTYPE_STREAM_MP3;
        channel.fileSize = new File(file).length();
        channel.length = (long) (seconds * 44100) * 4;
        channels.put(channel.handle, channel);
        return channel.handle;
    }

    public static boolean BASS_StreamFree(int handle) {
        Channel channel = channels.remove(handle);
        if (channel == null)
            return false;
        try {
            if (channel.socket != null)
                channel.socket.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = channels.get(handle);
        if (channel == null)
            return false;
        synchronized (channel) {
            channel.playedMs = restart ? 0 : channel.positionMs();
            channel.startedAt = System.currentTimeMillis();
            channel.playing = true;
        }
        return true;
    }

    public static int BASS_ChannelIsActive(int handle) {
        Channel channel = channels.get(handle);
        if (channel == null || !channel.playing)
            return BASS_ACTIVE_STOPPED;
        return devicePaused ? BASS_ACTIVE_PAUSED : BASS_ACTIVE_PLAYING;
    }

    public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        Channel channel = channels.get(handle);
        if (channel == null)
            return false;
        info.ctype = channel.ctype;
        return true;
    }

    /**
     * In this stub BASS_TAG_OGG always gives null, because headers are only set for internet
     * streams and only HTTP, ICY and META tags are answered; BASS gives an OGG stream's comments.
     */
    public static Object BASS_ChannelGetTags(int handle, int tags) {
        Channel channel = channels.get(handle);
        if (channel == null || channel.headers == null)
            return null;
        boolean icy = channel.headers[0].startsWith("ICY");
        if (tags == BASS_TAG_HTTP && !icy || tags == BASS_TAG_ICY && icy)
            return channel.headers.clone();
        if (tags == BASS_TAG_META)
            return channel.meta;
        return null;
    }

    /**
     * In this stub param is ignored, unlike BASS, where it carries for example the position of a
     * BASS_SYNC_POS sync. Only BASS_SYNC_META and BASS_SYNC_END are ever fired here, never
     * BASS_SYNC_OGG_CHANGE.
     */
    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel channel = channels.get(handle);
        if (channel == null)
            return 0;
        int sync = newHandle();
        channel.syncs.add(new Sync(sync, type, proc, user));
        return sync;
    }

    /**
     * BUFFER: what has been read and not yet played, at most the download buffer; END: the
     * download buffer of a BASS_STREAM_BLOCK stream, else the file's length; CONNECTED: 1 while the
     * server is still sending.
     */
    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        Channel channel = channels.get(handle);
        if (channel == null)
            return -1;
        if (channel.socket == null)
            return mode == BASS_FILEPOS_END || mode == BASS_FILEPOS_BUFFER ? channel.fileSize : -1;
        switch (mode) {
            case BASS_FILEPOS_BUFFER:
                return Math.min(channel.downloaded, channel.block ? NET_BUFFER : Long.MAX_VALUE);
            case BASS_FILEPOS_END:
                return channel.block ? NET_BUFFER : channel.fileSize > 0 ? channel.fileSize : -1;
            case BASS_FILEPOS_CONNECTED:
                return channel.connected ? 1 : 0;
            default:
                return channel.downloaded;
        }
    }

    /**
     * Here and in the position calls below, mode is ignored and every answer is in bytes as for
     * BASS_POS_BYTE; BASS answers in the unit the mode names.
     */
    public static long BASS_ChannelGetLength(int handle, int mode) {
        Channel channel = channels.get(handle);
        return channel == null ? -1 : channel.length;
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        Channel channel = channels.get(handle);
        return channel == null ? -1 : BASS_ChannelSeconds2Bytes(handle, channel.positionMs() / 1000.0);
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel channel = channels.get(handle);
        if (channel == null || channel.length < 0 || pos < 0 || pos > channel.length)
            return false;
        synchronized (channel) {
            channel.playedMs = (long) (BASS_ChannelBytes2Seconds(handle, pos) * 1000);
            channel.startedAt = System.currentTimeMillis();
        }
        return true;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        return pos < 0 || !channels.containsKey(handle) ? -1 : pos / BYTES_PER_SECOND;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        return pos < 0 || !channels.containsKey(handle) ? -1 : (long) (pos * 44100) * 4;
    }

    /**
     * The output device: ends a file channel that has played its length and fires its
     * BASS_SYNC_END syncs.
     */
    private static void startDevice() {
        if (device != null)
            return;
        device = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    for (Channel channel : channels.values()) {
                        if (channel.playing && channel.length >= 0
                                && channel.positionMs() >= (long) (channel.length / BYTES_PER_SECOND * 1000)) {
                            channel.playing = false;
                            channel.fire(BASS_SYNC_END, 0);
                        }
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "BASS device");
        device.setDaemon(true);
        device.start();
    }
}
