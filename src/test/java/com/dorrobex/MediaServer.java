/*
 * Serves fixed byte bodies over HTTP on a loopback port so that tests can download media without a
 * network. The handler records each request, answers 404 for paths without a body, and otherwise
 * writes the first half of the body. If the path has a gate, it waits for that gate before writing
 * the second half, which lets a test hold a download partway. Tests fill bodies and gates before
 * the client asks, and close releases every waiting handler before stopping the server.
 */
package com.dorrobex;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** The tests' media server on 127.0.0.1 and a free port; a path's body is sent only once its gate opens. */
public class MediaServer implements AutoCloseable {
    public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    public final Map<String, CountDownLatch> gates = new ConcurrentHashMap<>();
    /** Each request as "path header", the header being X-Token's value. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public MediaServer() throws IOException {
        // Port 0 lets the system pick a free port; url reads back the port that was actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + exchange.getRequestHeaders().getFirst("X-Token"));
            byte[] body = bodies.get(path);
            if (body == null) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The full length is announced up front, so a client held at the gate sees a
                // partial transfer, not a finished short one.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body, 0, body.length / 2);
                    // The flush pushes the first half to the client before blocking, so the client
                    // can report progress while the handler waits.
                    out.flush();
                    if (gates.containsKey(path)) {
                        gates.get(path).await();
                    }
                    out.write(body, body.length / 2, body.length - body.length / 2);
                } catch (InterruptedException e) {
                    // On interruption the second half is never written, and the client gets fewer
                    // bytes than announced.
                    Thread.currentThread().interrupt();
                }
            }
            exchange.close();
        });
        // A cached pool gives each exchange its own thread, so a handler waiting at a gate does
        // not stall requests for other paths.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // Opens every gate first so that handlers blocked in await can finish before the server
        // stops.
        gates.values().forEach(CountDownLatch::countDown);
        server.stop(0);
    }
}
