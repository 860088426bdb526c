// Stand-in for YouTube's oEmbed and thumbnail hosts, which can't be reached here: an HTTP proxy on
// 127.0.0.1 (the JVM's http.proxyHost and http.proxyPort point at it) that answers from a small
// catalogue file of videos and serves each thumbnail as a 480x360 image of one colour.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class YouTubeServer {
    /**
     * Matches only this exact http form with format=json last; YouTube's oEmbed endpoint also
     * accepts https and other watch URL forms.
     */
    private static final Pattern OEMBED = Pattern.compile("http://www\\.youtube\\.com/oembed\\?url=http://m\\.youtube\\.com/watch\\?v=([\\w-]+)&format=json");
    private static final Pattern THUMBNAIL = Pattern.compile("http://i\\.ytimg\\.com/vi/([\\w-]+)/hqdefault\\.jpg");
    private final Map<String, String[]> videos = new HashMap<String, String[]>();
    private final HttpServer server;

    /** Starts on 127.0.0.1 and a free port with the catalogue's lines: id, title and author, tab separated. */
    public YouTubeServer(File catalogue) throws IOException {
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] video = line.split("\t");
                videos.put(video[0], video);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String url = URLDecoder.decode(exchange.getRequestURI().toString(), "UTF-8");
        Matcher oembed = OEMBED.matcher(url);
        Matcher thumbnail = THUMBNAIL.matcher(url);
        try {
            if (oembed.matches() && videos.containsKey(oembed.group(1))) {
                String[] video = videos.get(oembed.group(1));
                // Only title, author_name and thumbnail_url are sent; YouTube's oEmbed answer also
                // carries type, version, html and size fields.
                JSONObject json = new JSONObject();
                json.put("title", video[1]);
                json.put("author_name", video[2]);
                json.put("thumbnail_url", "http://i.ytimg.com/vi/" + video[0] + "/hqdefault.jpg");
                send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
            } else if (thumbnail.matches() && videos.containsKey(thumbnail.group(1))) {
                BufferedImage image = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.getGraphics();
                graphics.setColor(new Color(0xCC, 0x18, 0x1E));
                graphics.fillRect(0, 0, 480, 360);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // Sends PNG bytes of one colour under a .jpg path, whereas i.ytimg.com serves the
                // real frame as JPEG.
                ImageIO.write(image, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
            } else {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
