/*
 * Small working replacement for the m3u8 downloader library: the download events, each empty
 * until a listener overrides it.
 */
package jaygoo.library.m3u8downloader;

import jaygoo.library.m3u8downloader.bean.M3U8Task;

public abstract class OnM3U8DownloadListener {

    public void onDownloadPending(M3U8Task task) {
    }

    public void onDownloadPrepare(M3U8Task task) {
    }

    public void onDownloadProgress(M3U8Task task) {
    }

    public void onDownloadPause(M3U8Task task) {
    }

    public void onDownloadSuccess(M3U8Task task) {
    }

    public void onDownloadError(M3U8Task task, Throwable errorMsg) {
    }
}
