/*
 * Small working replacement for the m3u8 downloader library: the local HTTP server (nanohttpd)
 * that serves the save folder, so that downloaded videos play from it.
 */
package jaygoo.library.m3u8downloader.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

public class M3U8HttpServer extends NanoHTTPD {
    public static int DEFAULT_PORT = 8686;
    private final File root;

    public M3U8HttpServer(int port, File root) {
        super(port);
        this.root = root;
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(root, session.getUri());
        try {
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, session.getUri() + " not found");
        }
    }
}
