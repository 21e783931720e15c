package com.dalvatia.pricetrackerforlowes;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Test helper: serves one page on 127.0.0.1, by default a product page whose first script is the JSON array the app reads. */
class ProductPageServer {
    final HttpServer server;
    volatile String page;
    volatile int hits;

    ProductPageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits++;
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** A URL of this server whose path holds www.lowes.com/, as a product page's does. */
    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/www.lowes.com/pd/item";
    }

    void product(String name, String sku, double price) {
        page = "<html><head><script>[{\"@type\":\"WebSite\"},{\"@type\":\"BreadcrumbList\"},{\"name\":\"" + name
                + "\",\"sku\":\"" + sku + "\",\"offers\":{\"image\":\"//127.0.0.1:1/" + sku + ".jpg\",\"price\":" + price
                + ",\"url\":\"" + url() + "\"}}]</script></head><body></body></html>";
    }

    void stop() {
        server.stop(0);
    }
}
