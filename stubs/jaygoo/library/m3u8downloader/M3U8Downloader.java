/*
 * Small working replacement for the m3u8 downloader library (no registry serves it): downloads an
 * HLS playlist's segments into saveDir/MD5(url)/, writes a local playlist naming them, last, and
 * serves the save folder on 127.0.0.1. One download runs at a time; later ones wait in order.
 */
package jaygoo.library.m3u8downloader;

import com.dorrobex.m3u8down.zhaofei.IControlServer;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import fi.iki.elonen.NanoHTTPD;
import jaygoo.library.m3u8downloader.bean.M3U8Task;
import jaygoo.library.m3u8downloader.server.M3U8HttpServer;
import jaygoo.library.m3u8downloader.utils.MD5Utils;

public class M3U8Downloader {
    private static final String LOCAL_PLAYLIST = "local.m3u8";
    private static final M3U8Downloader instance = new M3U8Downloader();
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final Map<String, M3U8Task> tasks = new ConcurrentHashMap<>();
    private volatile OnM3U8DownloadListener listener = new OnM3U8DownloadListener() {
    };
    private M3U8HttpServer server;

    public static M3U8Downloader getInstance() {
        return instance;
    }

    public void setOnM3U8DownloadListener(OnM3U8DownloadListener listener) {
        this.listener = listener;
    }

    public void download(String url, JSONObject headers) {
        M3U8Task task = new M3U8Task(url);
        task.setState(M3U8Task.PENDING);
        tasks.put(url, task);
        File dir = localDir(url);
        int threadCount = M3U8DownloaderConfig.threadCount;
        int timeout = M3U8DownloaderConfig.connTimeout;
        listener.onDownloadPending(task);
        queue.execute(() -> run(task, dir, headers, threadCount, timeout));
    }

    /** Stops the download; the segments already there stay, and a later download skips them. */
    public void pause(String url) {
        M3U8Task task = tasks.remove(url);
        if (task != null) {
            task.setState(M3U8Task.PAUSE);
            listener.onDownloadPause(task);
        }
    }

    public boolean checkM3U8IsExist(String url) {
        return new File(localDir(url), LOCAL_PLAYLIST).exists();
    }

    public String createLocalHttpUrl(String url) {
        return "http://127.0.0.1:" + M3U8HttpServer.DEFAULT_PORT + "/" + MD5Utils.encode(url) + "/" + LOCAL_PLAYLIST;
    }

    /** Serves the save folder on DEFAULT_PORT, keeping a server already running there. */
    public synchronized void StartM3u8Server(IControlServer control) {
        if (server != null && server.isAlive() && server.getListeningPort() == M3U8HttpServer.DEFAULT_PORT) {
            control.onSucc("succ");
            return;
        }
        StopM3u8Server();
        M3U8HttpServer started = new M3U8HttpServer(M3U8HttpServer.DEFAULT_PORT, new File(M3U8DownloaderConfig.getSaveDir()));
        try {
            started.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            control.onSucc("cannot listen on port " + M3U8HttpServer.DEFAULT_PORT + ": " + e.getMessage());
            return;
        }
        server = started;
        control.onSucc("succ");
    }

    public synchronized void StopM3u8Server() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private File localDir(String url) {
        return new File(M3U8DownloaderConfig.getSaveDir(), MD5Utils.encode(url));
    }

    private void run(M3U8Task task, File dir, JSONObject headers, int threadCount, int timeout) {
        if (task.getState() == M3U8Task.PAUSE) {
            return;
        }
        task.setState(M3U8Task.PREPARE);
        listener.onDownloadPrepare(task);
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, threadCount));
        try {
            URL playlistUrl = new URL(task.getUrl());
            List<String> lines = readPlaylist(playlistUrl, headers, timeout);
            String variant = variant(lines);
            if (variant != null) {
                playlistUrl = new URL(playlistUrl, variant);
                lines = readPlaylist(playlistUrl, headers, timeout);
            }
            dir.mkdirs();
            StringBuilder local = new StringBuilder();
            List<Future<?>> segments = new ArrayList<>();
            int total = (int) lines.stream().filter(M3U8Downloader::isUri).count();
            AtomicInteger done = new AtomicInteger();
            task.setState(M3U8Task.DOWNLOADING);
            for (String line : lines) {
                if (isUri(line)) {
                    String name = segments.size() + ".ts";
                    URL segmentUrl = new URL(playlistUrl, line);
                    segments.add(pool.submit(() -> {
                        fetchSegment(task, segmentUrl, headers, timeout, new File(dir, name));
                        task.setProgress((float) done.incrementAndGet() / total);
                        listener.onDownloadProgress(task);
                        return null;
                    }));
                    line = name;
                }
                local.append(line).append('\n');
            }
            for (Future<?> segment : segments) {
                segment.get();
            }
            if (task.getState() == M3U8Task.PAUSE) {
                return;
            }
            try (OutputStream out = new FileOutputStream(new File(dir, LOCAL_PLAYLIST))) {
                out.write(local.toString().getBytes(StandardCharsets.UTF_8));
            }
            long totalSize = 0;
            for (File file : dir.listFiles()) {
                totalSize += file.length();
            }
            task.setTotalSize(totalSize);
            task.setState(M3U8Task.SUCCESS);
            listener.onDownloadSuccess(task);
        } catch (Exception e) {
            if (task.getState() != M3U8Task.PAUSE) {
                task.setState(M3U8Task.ERROR);
                listener.onDownloadError(task, e instanceof ExecutionException ? e.getCause() : e);
            }
        } finally {
            pool.shutdownNow();
            tasks.remove(task.getUrl(), task);
        }
    }

    private static boolean isUri(String line) {
        return !line.isEmpty() && !line.startsWith("#");
    }

    /** The first variant of a master playlist, or null for a media playlist. */
    private static String variant(List<String> lines) {
        for (Iterator<String> it = lines.iterator(); it.hasNext(); ) {
            if (it.next().startsWith("#EXT-X-STREAM-INF")) {
                while (it.hasNext()) {
                    String line = it.next();
                    if (isUri(line)) {
                        return line;
                    }
                }
            }
        }
        return null;
    }

    private static HttpURLConnection open(URL url, JSONObject headers, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        if (headers != null) {
            for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                connection.setRequestProperty(key, headers.optString(key));
            }
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection;
    }

    private static List<String> readPlaylist(URL url, JSONObject headers, int timeout) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                open(url, headers, timeout).getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line.trim());
            }
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IOException("not an m3u8 playlist: " + url);
        }
        return lines;
    }

    /** A segment already there is kept; a new one becomes visible only when complete. */
    private static void fetchSegment(M3U8Task task, URL url, JSONObject headers, int timeout, File file) throws IOException {
        if (file.exists()) {
            return;
        }
        File part = new File(file.getPath() + ".part");
        try (InputStream in = open(url, headers, timeout).getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[64 * 1024];
            for (int read; task.getState() != M3U8Task.PAUSE && (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
        if (task.getState() != M3U8Task.PAUSE) {
            part.renameTo(file);
        }
    }
}
