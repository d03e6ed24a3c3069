/*
 * Stand-in for the app's server, which can't be had here. POST publish/create_poster(s) answers
 * {"data": one poster URL, or three}, named from the form's id and content_type; GET
 * posters/NAME.png is a PNG coloured from NAME. Run: java stubs/PosterServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import javax.imageio.ImageIO;

public class PosterServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PosterServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("PosterServer at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getAddress());
    }

    private static String field(String form, String key) {
        return form.matches("(?s).*&" + key + "=\\w.*") ? form.replaceAll("(?s).*&" + key + "=(\\w+).*", "$1") : "";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("POST".equals(exchange.getRequestMethod()) && path.matches("/publish/create_posters?")) {
            String form = "&" + new String(exchange.getRequestBody().readAllBytes());
            String poster = "\"http://localhost:" + exchange.getLocalAddress().getPort() + "/posters/poster_"
                    + field(form, "id") + "_" + field(form, "content_type");
            body.writeBytes(("{\"data\":" + (path.endsWith("s") ? "[" + poster + "1.png\"," + poster + "2.png\"," + poster + "3.png\"]"
                    : poster + ".png\"") + "}").getBytes());
        } else if (path.matches("/posters/\\w+\\.png")) {
            BufferedImage image = new BufferedImage(75, 134, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(new java.awt.Color(path.hashCode() & 0xFFFFFF));
            graphics.fillRect(0, 0, 75, 134);
            ImageIO.write(image, "png", body);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        if (body.size() > 0) {
            exchange.sendResponseHeaders(200, body.size());
            body.writeTo(exchange.getResponseBody());
        }
        exchange.close();
    }
}
