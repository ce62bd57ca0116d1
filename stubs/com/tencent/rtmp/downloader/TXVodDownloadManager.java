/*
 * Stand-in for Tencent's LiteAV player SDK: the offline downloads. A URL's body is downloaded over
 * HTTP on a thread of its own; a download by file id needs Tencent's VOD service, which isn't
 * here, so it is listed and reports an error. Events reach the listener on the main thread.
 */
package com.tencent.rtmp.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class TXVodDownloadManager {
    /** The stand-in's own error codes. */
    public static final int ERR_DOWNLOAD = -1001;
    public static final int ERR_NO_VOD_SERVICE = -1002;

    private static final TXVodDownloadManager instance = new TXVodDownloadManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<TXVodDownloadMediaInfo> mediaInfos = new CopyOnWriteArrayList<>();
    private String downloadPath;
    private ITXVodDownloadListener listener;

    public static TXVodDownloadManager getInstance() {
        return instance;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setListener(ITXVodDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * This stub returns nothing, unlike the SDK, whose startDownloadUrl returns the entry's media
     * info.
     */
    public void startDownloadUrl(String url, String userName) {
        TXVodDownloadMediaInfo query = new TXVodDownloadMediaInfo();
        query.url = url;
        query.userName = userName;
        TXVodDownloadMediaInfo info = listed(query);
        info.playPath = downloadPath + "/" + Integer.toHexString((userName + url).hashCode());
        info.downloadState = TXVodDownloadMediaInfo.STATE_START;
        new Thread(() -> download(info)).start();
    }

    /**
     * This stub returns nothing, unlike the SDK, whose startDownload returns the entry's media
     * info.
     */
    public void startDownload(TXVodDownloadDataSource source) {
        TXVodDownloadMediaInfo query = new TXVodDownloadMediaInfo();
        query.appId = source.appId;
        query.fileId = source.fileId;
        query.quality = source.quality;
        query.userName = source.userName;
        TXVodDownloadMediaInfo info = listed(query);
        info.downloadState = TXVodDownloadMediaInfo.STATE_ERROR;
        post(l -> l.onDownloadError(info, ERR_NO_VOD_SERVICE,
                "a download by file id needs Tencent's VOD service, which isn't here"));
    }

    public List<TXVodDownloadMediaInfo> getDownloadMediaInfoList() {
        return new ArrayList<>(mediaInfos);
    }

    public void stopDownload(TXVodDownloadMediaInfo mediaInfo) {
        TXVodDownloadMediaInfo info = find(mediaInfo);
        if (info != null && info.downloadState == TXVodDownloadMediaInfo.STATE_START) {
            info.downloadState = TXVodDownloadMediaInfo.STATE_STOP;
            post(l -> l.onDownloadStop(info));
        }
    }

    /** Deletes the file and the entry; false when there is none or it is still running. */
    public boolean deleteDownloadMediaInfo(TXVodDownloadMediaInfo mediaInfo) {
        TXVodDownloadMediaInfo info = find(mediaInfo);
        if (info == null || info.downloadState == TXVodDownloadMediaInfo.STATE_START) {
            return false;
        }
        if (info.playPath != null) {
            new File(info.playPath).delete();
        }
        return mediaInfos.remove(info);
    }

    private TXVodDownloadMediaInfo find(TXVodDownloadMediaInfo mediaInfo) {
        for (TXVodDownloadMediaInfo info : mediaInfos) {
            if (info.sameAs(mediaInfo)) {
                return info;
            }
        }
        return null;
    }

    private TXVodDownloadMediaInfo listed(TXVodDownloadMediaInfo query) {
        TXVodDownloadMediaInfo info = find(query);
        if (info == null) {
            mediaInfos.add(query);
            return query;
        }
        return info;
    }

    private void download(TXVodDownloadMediaInfo info) {
        post(l -> l.onDownloadStart(info));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + info.url);
            }
            info.size = connection.getContentLengthLong();
            info.downloadSize = 0;
            new File(downloadPath).mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(info.playPath)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while (info.downloadState == TXVodDownloadMediaInfo.STATE_START && (read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    info.downloadSize += read;
                    post(l -> l.onDownloadProgress(info));
                }
            }
            if (info.downloadState == TXVodDownloadMediaInfo.STATE_START) {
                info.downloadState = TXVodDownloadMediaInfo.STATE_FINISH;
                post(l -> l.onDownloadFinish(info));
            }
        } catch (IOException e) {
            info.downloadState = TXVodDownloadMediaInfo.STATE_ERROR;
            post(l -> l.onDownloadError(info, ERR_DOWNLOAD, e.getMessage()));
        }
    }

    private void post(Consumer<ITXVodDownloadListener> event) {
        mainHandler.post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
