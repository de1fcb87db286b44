/*
 * STAND-IN SERVER for what the app reads over the network and can't have here: its backend (the
 * station feed, the genres, a genre's stations), the internet radio streams and Last.fm's
 * track.getInfo. One small HTTP server that answers from the data files in stubs/data:
 *   GET  /stations.xml                 the station feed: <category name image link/> per station
 *   GET  /genres.json                  {"radio_category":[{genre_id, genre_name, genre_image}]}
 *   GET  /genre_stations?genre_id=N    {"Country":[{id, radio_name, category_id, radio_image, radio_url}]}
 *   GET  /stream/N                     station N as an ICY stream: stream.mp3 looped at its bit rate,
 *                                      with StreamTitle metadata when asked (Icy-MetaData: 1)
 *   GET  /img/NAME                     the PNG files of stubs/data/img
 *   GET or POST /2.0/?method=track.getinfo&artist=..&track=..   Last.fm's answer, from lastfm.tsv
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    public static final int PORT = 8765;
    private static final int METAINT = 8192;
    // Like a radio server's burst on connect: this much audio goes out at once, the rest in real time
    private static final int BURST = 16000;

    private static StandInServer running;

    private final File data;
    private final ServerSocket serverSocket;
    private final byte[] mp3;
    private final int bytesPerSecond;

    public StandInServer(File data, int port) throws IOException {
        this.data = data;
        this.mp3 = Files.readAllBytes(new File(data, "stream.mp3").toPath());
        // CBR: bit rate from the first frame header (MPEG-1 or MPEG-2 Layer III)
        int[] v1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] v2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        boolean mpeg1 = ((mp3[1] >> 3) & 3) == 3;
        this.bytesPerSecond = (mpeg1 ? v1 : v2)[(mp3[2] & 0xff) >> 4] * 1000 / 8;
        this.serverSocket = new ServerSocket(port);
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Starts the server on this machine once for this JVM (the tests and the start share it).
     */
    public static synchronized StandInServer startOnce() throws IOException {
        if (running == null)
            running = new StandInServer(new File(System.getProperty("standin.data", "stubs/data")), PORT);
        return running;
    }

    private void accept() {
        while (true) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    public void run() {
                        try {
                            handle(socket);
                        } catch (IOException ignored) {
                            // the client went away
                        } finally {
                            try {
                                socket.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                });
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = readLine(in);
        if (requestLine == null)
            return;
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0)
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        String[] parts = requestLine.split(" ");
        String target = parts.length > 1 ? parts[1] : "/";
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        Map<String, String> query = parseQuery(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
        String base = "http://" + (headers.containsKey("host") ? headers.get("host") : "localhost:" + serverSocket.getLocalPort());
        OutputStream out = socket.getOutputStream();

        if (path.equals("/stations.xml")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<categories>\n");
            for (String[] station : table("stations.tsv"))
                xml.append("  <category name=\"").append(xmlEscape(station[2])).append("\" image=\"").append(base).append("/img/")
                        .append(station[3]).append("\" link=\"").append(base).append("/stream/").append(station[0]).append("\"/>\n");
            respond(out, 200, "text/xml", xml.append("</categories>\n").toString());
        } else if (path.equals("/genres.json")) {
            StringBuilder json = new StringBuilder("{\"radio_category\":[");
            for (String[] genre : table("genres.tsv"))
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"genre_id\":").append(quote(genre[0]))
                        .append(",\"genre_name\":").append(quote(genre[1])).append(",\"genre_image\":").append(quote(base + "/img/" + genre[2])).append("}");
            respond(out, 200, "application/json", json.append("]}").toString());
        } else if (path.equals("/genre_stations")) {
            StringBuilder json = new StringBuilder("{\"Country\":[");
            for (String[] station : table("stations.tsv"))
                if (station[1].equals(query.get("genre_id")))
                    json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(quote(station[0]))
                            .append(",\"radio_name\":").append(quote(station[2])).append(",\"category_id\":").append(quote(station[1]))
                            .append(",\"radio_image\":").append(quote(base + "/img/" + station[3]))
                            .append(",\"radio_url\":").append(quote(base + "/stream/" + station[0])).append("}");
            respond(out, 200, "application/json", json.append("]}").toString());
        } else if (path.startsWith("/stream/") && station(path.substring(8)) != null) {
            stream(out, station(path.substring(8)), "1".equals(headers.get("icy-metadata")));
        } else if (path.startsWith("/img/") && new File(data, "img/" + path.substring(5)).isFile() && !path.contains("..")) {
            byte[] png = Files.readAllBytes(new File(data, "img/" + path.substring(5)).toPath());
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(png);
        } else if (path.equals("/2.0/") || path.equals("/2.0")) {
            if (parts[0].equals("POST") && headers.containsKey("content-length")) {
                byte[] body = new byte[Integer.parseInt(headers.get("content-length"))];
                for (int read = 0, n; read < body.length && (n = in.read(body, read, body.length - read)) > 0; )
                    read += n;
                query.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            // In this stub the answer is always JSON with status 200, even for an error, whatever
            // the format parameter says; Last.fm answers in XML unless format=json is asked for.
            respond(out, 200, "application/json", trackGetInfo(query, base));
        } else {
            respond(out, 404, "text/plain", "Not Found\n");
        }
        out.flush();
    }

    /**
     * Last.fm's track.getInfo, looked up in lastfm.tsv (artist and track, without regard to case).
     */
    private String trackGetInfo(Map<String, String> query, String base) throws IOException {
        // In this stub the api_key parameter is never checked, unlike Last.fm, which answers error
        // 10 for an invalid key.
        if (!"track.getinfo".equalsIgnoreCase(query.get("method")))
            return "{\"error\":3,\"message\":\"Invalid Method - No method with that name in this package\"}";
        String artist = query.containsKey("artist") ? query.get("artist").trim() : "";
        String track = query.containsKey("track") ? query.get("track").trim() : "";
        for (String[] row : table("lastfm.tsv")) {
            if (row[0].equalsIgnoreCase(artist) && row[1].equalsIgnoreCase(track)) {
                StringBuilder images = new StringBuilder();
                for (String size : new String[]{"small", "medium", "large", "extralarge"})
                    images.append(images.length() == 0 ? "" : ",").append("{\"#text\":").append(quote(base + "/img/" + row[3] + "?size=" + size))
                            .append(",\"size\":").append(quote(size)).append("}");
                // In this stub only the track name, artist, album title and album images come
                // back; Last.fm's answer also carries fields such as the track's url, duration,
                // listeners and playcount.
                return "{\"track\":{\"name\":" + quote(row[1]) + ",\"artist\":{\"name\":" + quote(row[0]) + "},\"album\":{\"artist\":"
                        + quote(row[0]) + ",\"title\":" + quote(row[2]) + ",\"image\":[" + images + "]}}}";
            }
        }
        return "{\"error\":6,\"message\":\"Track not found\"}";
    }

    /**
     * The station as an ICY stream: stream.mp3 over and over, a burst and then at its bit rate.
     * With metadata asked for, every METAINT bytes of audio come a length byte (in 16-byte blocks)
     * and "StreamTitle='...';" when the title changes: the station's titles in turn, one a pass.
     */
    private void stream(OutputStream out, String[] station, boolean withMeta) throws IOException {
        String[] titles = station[4].split("\\|");
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name:" + station[2]
                + (withMeta ? "\r\nicy-metaint:" + METAINT : "") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        long start = System.currentTimeMillis(), sent = 0;
        int pass = 0, inFile = 0, untilMeta = METAINT;
        String sentTitle = null;
        while (true) {
            int chunk = Math.min(1024, mp3.length - inFile);
            if (withMeta)
                chunk = Math.min(chunk, untilMeta);
            long due = (sent - BURST) * 1000 / bytesPerSecond - (System.currentTimeMillis() - start);
            if (due > 0) {
                try {
                    Thread.sleep(due);
                } catch (InterruptedException e) {
                    return;
                }
            }
            out.write(mp3, inFile, chunk);
            sent += chunk;
            inFile += chunk;
            untilMeta -= chunk;
            if (inFile == mp3.length) {
                inFile = 0;
                pass++;
            }
            if (withMeta && untilMeta == 0) {
                String title = titles[pass % titles.length];
                byte[] meta = title.equals(sentTitle) ? new byte[0] : ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                int blocks = (meta.length + 15) / 16;
                byte[] block = new byte[1 + blocks * 16];
                block[0] = (byte) blocks;
                System.arraycopy(meta, 0, block, 1, meta.length);
                out.write(block);
                sentTitle = title;
                untilMeta = METAINT;
            }
            out.flush();
        }
    }

    private String[] station(String id) throws IOException {
        for (String[] station : table("stations.tsv"))
            if (station[0].equals(id))
                return station;
        return null;
    }

    // The rows of a tab-separated data file, without its heading line
    private List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size()))
            if (!line.trim().isEmpty())
                rows.add(line.split("\t"));
        return rows;
    }

    private static void respond(OutputStream out, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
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
}
