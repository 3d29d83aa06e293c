/*
 * Stand-in for the video site and its video-info API, whose servers are gone. It answers, on
 * 127.0.0.1:443 over TLS, every request the app makes to their two host names (stubs/site/hosts
 * points those names here), computed from stubs/site/catalog.tsv.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SiteServer {
    static final String SITE = "https://www.vlive.tv";
    /** Media is sent at this many bytes a second, so that a download can be paused part-way. */
    static final int RATE = 256 * 1024;
    static final String[] QUALITIES = {"360P", "480P", "720P", "1080P"};
    /**
     * Every video is offered at these four fixed sizes whatever its play time, unlike the real
     * site, whose files grow with the length and quality of the video.
     */
    static final int[] SIZES = {100_000, 200_000, 400_000, 800_000};
    static final String[][] CAPTIONS = {{"English", "en"}, {"Korean", "ko"}};

    static final class Video {
        int id, seconds;
        long plays;
        String kind, title;
    }

    static final List<Video> catalog = new ArrayList<>();

    /**
     * Starts the server once for this JVM; the trust store the JVM is given holds its key too.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("site.started") != null) {
            return;
        }
        File store = new File(System.getProperty("javax.net.ssl.trustStore"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        for (String line : Files.readAllLines(new File(store.getParentFile(), "catalog.tsv").toPath())) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            Video v = new Video();
            v.id = Integer.parseInt(f[0]);
            v.plays = Long.parseLong(f[1]);
            v.seconds = Integer.parseInt(f[2]);
            v.kind = f[3];
            v.title = f[4];
            catalog.add(v);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "site-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", SiteServer::handle);
        server.start();
        System.setProperty("site.started", "true");
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/home/video/more")) {
                List<Video> list = new ArrayList<>(catalog);
                list.sort(Comparator.comparingInt((Video v) -> v.id).reversed());
                page(exchange, list, query, "data-ga-name");
            } else if (path.equals("/home/chart/more")) {
                List<Video> list = new ArrayList<>(catalog);
                list.sort(Comparator.comparingLong((Video v) -> v.plays).reversed());
                page(exchange, list, query, "data-ga-name");
            } else if (path.equals("/search/videos/more")) {
                String word = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
                List<Video> list = new ArrayList<>();
                for (Video v : catalog) {
                    if (v.title.toLowerCase(Locale.ROOT).contains(word)) {
                        list.add(v);
                    }
                }
                int offset = Integer.parseInt(query.get("searchOffset").replace("NL", ""));
                send(exchange, 200, "text/html", items(list, offset - 1, 15, "title"));
            } else if (path.startsWith("/video/")) {
                Video v = video(path.substring("/video/".length()));
                send(exchange, 200, "text/html", "<html><head><title>" + escape(v.title) + "</title></head><body></body></html>");
            } else if (path.startsWith("/globalv-web/vam-web/post/v1.0/officialVideoPost-")) {
                officialVideo(exchange, video(path.substring(path.lastIndexOf("Post-") + 5)));
            } else if (path.startsWith("/globalv-web/vam-web/post/v1.0/post-0-")) {
                officialVideo(exchange, video(String.valueOf(Integer.parseInt(path.substring(path.lastIndexOf('-') + 1)) - 20000000)));
            } else if (path.startsWith("/globalv-web/vam-web/video/v1.0/vod/") && path.endsWith("/inkey")) {
                Video v = video(path.split("/")[6]);
                send(exchange, 200, "application/json", new JSONObject().put("inkey", inkey(v)).toString());
            } else if (path.equals("/rmcnmv/rmcnmv/vod_play_videoInfo.json")) {
                videoInfo(exchange, query);
            } else if (path.startsWith("/media/")) {
                media(exchange, path);
            } else if (path.startsWith("/thumb/") && path.endsWith(".png")) {
                Video v = video(path.substring("/thumb/".length(), path.length() - 4));
                // Every thumbnail is a plain 160 by 90 PNG filled with one colour rather than a
                // picture from the video; the hue is the fractional part of id times 0.618, so id
                // 2 gives 1.236, which becomes 0.236.
                BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = image.getGraphics();
                g.setColor(Color.getHSBColor(v.id * 0.618f % 1, 0.5f, 0.8f));
                g.fillRect(0, 0, 160, 90);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 404, "text/plain", "not found");
        } catch (IOException e) {
            // the client went away mid-transfer, e.g. a paused download
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString());
        } finally {
            exchange.close();
        }
    }

    static Video video(String id) {
        for (Video v : catalog) {
            if (String.valueOf(v.id).equals(id)) {
                return v;
            }
        }
        throw new IllegalArgumentException("no video " + id);
    }

    static String vodId(Video v) {
        return "vod" + v.id;
    }

    static String inkey(Video v) {
        return Integer.toHexString(("inkey-" + v.id).hashCode());
    }

    /** One page of a list: pageNo from 1, pageSize items (30 unless asked). */
    static void page(HttpExchange exchange, List<Video> list, Map<String, String> query, String titleAttribute) throws IOException {
        int size = Integer.parseInt(query.getOrDefault("pageSize", "30"));
        int from = (Integer.parseInt(query.getOrDefault("pageNo", "1")) - 1) * size;
        send(exchange, 200, "text/html", items(list, from, size, titleAttribute));
    }

    static String items(List<Video> list, int from, int count, String titleAttribute) {
        StringBuilder html = new StringBuilder("<html><head><title>videos</title></head><body><ul>");
        for (int i = Math.max(from, 0); i < Math.min(from + count, list.size()); i++) {
            Video v = list.get(i);
            String href = v.kind.equals("playlist") ? "/playlist/" + v.id : "/video/" + v.id;
            html.append("<li class=\"video_list_cont\"><a href=\"").append(href).append("\" ")
                    .append(titleAttribute).append("=\"").append(escape(v.title)).append("\">")
                    .append("<img src=\"").append(SITE).append("/thumb/").append(v.id).append(".png\">")
                    .append(String.format(Locale.US, "<span class=\"time\">재생시간 %02d:%02d</span>", v.seconds / 60, v.seconds % 60));
            if (v.kind.equals("live")) {
                html.append("<span class=\"icon_live\">LIVE</span>");
            }
            html.append("</a>");
            if (!v.kind.equals("paid")) {
                html.append(String.format(Locale.US, "<span class=\"play\">재생수 %,d</span>", v.plays));
            }
            html.append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    static void officialVideo(HttpExchange exchange, Video v) throws Exception {
        JSONObject video = new JSONObject().put("videoSeq", v.id).put("vodId", vodId(v)).put("title", v.title)
                .put("thumb", SITE + "/thumb/" + v.id + ".png").put("playTime", v.seconds);
        send(exchange, 200, "application/json", new JSONObject().put("officialVideo", video).toString());
    }

    static void videoInfo(HttpExchange exchange, Map<String, String> query) throws Exception {
        Video v = null;
        for (Video candidate : catalog) {
            if (vodId(candidate).equals(query.get("videoId"))) {
                v = candidate;
            }
        }
        if (v == null || !inkey(v).equals(query.get("key"))) {
            send(exchange, 403, "application/json", "{\"errorCode\":\"INVALID_KEY\"}");
            return;
        }
        // a live broadcast has no files to offer yet
        boolean live = v.kind.equals("live");
        JSONArray videos = new JSONArray();
        for (int i = 0; i < (live ? 0 : QUALITIES.length); i++) {
            videos.put(new JSONObject().put("source", SITE + "/media/" + v.id + "/" + QUALITIES[i] + ".mp4")
                    .put("size", SIZES[i]).put("encodingOption", new JSONObject().put("name", QUALITIES[i])));
        }
        JSONArray captions = new JSONArray();
        for (String[] caption : live ? new String[0][] : CAPTIONS) {
            captions.put(new JSONObject().put("source", SITE + "/media/" + v.id + "/" + caption[1] + ".vtt").put("label", caption[0]));
        }
        send(exchange, 200, "application/json", new JSONObject().put("meta", new JSONObject().put("subject", v.title))
                .put("videos", new JSONObject().put("list", videos)).put("captions", new JSONObject().put("list", captions)).toString());
    }

    /** A video file of its stated size (generated bytes) or a WebVTT caption, slowly, with Range. */
    static void media(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        Video v = video(parts[2]);
        byte[] caption = null;
        long size = -1;
        for (int i = 0; i < QUALITIES.length; i++) {
            if (parts[3].equals(QUALITIES[i] + ".mp4")) {
                size = SIZES[i];
            }
        }
        for (String[] c : CAPTIONS) {
            if (parts[3].equals(c[1] + ".vtt")) {
                // Each caption file holds a single five-second cue with the title and the language
                // name, rather than the video's real subtitles.
                caption = ("WEBVTT\n\n00:00:00.000 --> 00:00:05.000\n" + v.title + " (" + c[0] + ")\n").getBytes(StandardCharsets.UTF_8);
                size = caption.length;
            }
        }
        if (size < 0) {
            throw new IllegalArgumentException(path);
        }
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        exchange.getResponseHeaders().set("Content-Type", caption != null ? "text/vtt" : "video/mp4");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(range != null ? 206 : 200, size - from);
        OutputStream out = exchange.getResponseBody();
        byte[] chunk = new byte[8192];
        for (long at = from; at < size; ) {
            int n = (int) Math.min(chunk.length, size - at);
            for (int i = 0; i < n; i++) {
                // Video bytes come from a formula, (offset times 31 plus id) cut to its low byte,
                // so the file has its stated size but is not a playable MP4, unlike the real
                // media.
                chunk[i] = caption != null ? caption[(int) (at + i)] : (byte) ((at + i) * 31 + v.id);
            }
            out.write(chunk, 0, n);
            out.flush();
            at += n;
            try {
                Thread.sleep(n * 1000L / RATE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=UTF-8"));
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
