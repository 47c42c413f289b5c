package com.alvinex.dianfeng;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The update server stand-in: serves the files of one folder on 127.0.0.1 (version config and CDN
 * files). In .json files "${base}" is replaced by the server's own address.
 */
public class FileServer {
    final File root;
    HttpServer server;
    int port;

    public FileServer(File root) {
        this.root = root;
    }

    public String base() {
        return "http://127.0.0.1:" + port + "/";
    }

    public FileServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            if (body != null && file.getName().endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("${base}", base()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
