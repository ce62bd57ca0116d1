/*
 * Exposes m3u8 download control to a web-view script layer as a UZModule: each jsmethod_ method
 * reads its arguments from the UZModuleContext, drives the shared M3U8Downloader singleton, and
 * answers through success or error with JSON objects built by setJSONObject. The save directory is
 * set by initZhaofei in the constructor and again at the start of most methods, so it is in place
 * before any download, pause, size or cleanup call. Videos are keyed by the MD5 of the resolved
 * url, which is both the videoId sent back and the folder name under the save directory.
 * jsmethod_startServer and jsmethod_isDownloadFinish start the local HTTP server and reply from
 * its callback, while jsmethod_addEventListener forwards download events to one script callback.
 */
package com.dorrobex.m3u8down.zhaofei;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;

import jaygoo.library.m3u8downloader.M3U8Downloader;
import jaygoo.library.m3u8downloader.M3U8DownloaderConfig;
import jaygoo.library.m3u8downloader.OnM3U8DownloadListener;
import jaygoo.library.m3u8downloader.bean.M3U8Task;
import jaygoo.library.m3u8downloader.server.M3U8HttpServer;
import jaygoo.library.m3u8downloader.utils.MD5Utils;

import org.json.JSONObject;

public class M3u8DownloadServer extends UZModule{

    /**
     * Calling initZhaofei here sets the save directory as soon as the module is created, before
     * any script call arrives.
     */
    public M3u8DownloadServer(UZWebView webView) {
        super(webView);
        initZhaofei();
    }

    void initZhaofei(){
        String strPath=makeRealPath("fs://")+"M3u8Downloader";
        M3U8DownloaderConfig
                .build(this.context())
                .setSaveDir(strPath)
                .setDebugMode(false);

    }

    public void jsmethod_startServer(final UZModuleContext moduleContext) {
        // The port argument overwrites the static DEFAULT_PORT, falling back to its current value,
        // so a port set here stays in force for every later read of DEFAULT_PORT, including the
        // port in this reply.
        M3U8HttpServer.DEFAULT_PORT=moduleContext.optInt("port",M3U8HttpServer.DEFAULT_PORT);
        initZhaofei();
        M3U8Downloader.getInstance().StartM3u8Server(new IControlServer(){
            @Override
            public void onSucc(String msg) {
                // Only the exact message "succ" counts as a started server; any other message is
                // passed to the script as the error text.
                if("succ".equals(msg)){
                    String ip=getIp();
                    // getIp gives null with no active network, on ethernet, on other network types
                    // or when Wi-Fi is off, and "" when Wi-Fi reports address 0; all of these fall
                    // back to the loopback address.
                    if(TextUtils.isEmpty(ip)){
                        ip="127.0.0.1";
                    }
                    JSONObject ret =new JSONObject();
                    setJSONObject(ret,"status",true);
                    setJSONObject(ret,"ip",ip);
                    setJSONObject(ret,"port",M3U8HttpServer.DEFAULT_PORT);
                    moduleContext.success(ret, true);
                }else{
                    JSONObject ret =new JSONObject();
                    JSONObject err =new JSONObject();
                    setJSONObject(ret, "status", false);
                    setJSONObject(err,"msg",msg);
                    moduleContext.error(ret, err, true);
                }
            }
        });
    }

    /**
     * Success is always reported; nothing returned by StopM3u8Server is checked.
     */
    public void jsmethod_stopServer(final UZModuleContext moduleContext) {
        M3U8Downloader.getInstance().StopM3u8Server();
        JSONObject ret =new JSONObject();
        setJSONObject(ret,"status",true);
        moduleContext.success(ret, true);
    }

    public void jsmethod_addEventListener(final UZModuleContext moduleContext) {
        initZhaofei();
        // Each callback copies task fields into a data object and sends status true with an
        // evenType naming the event, errors included, so scripts must branch on evenType rather
        // than status.
        M3U8Downloader.getInstance().setOnM3U8DownloadListener(new OnM3U8DownloadListener(){
            @Override
            public void onDownloadSuccess(M3U8Task task) {
                super.onDownloadSuccess(task);
                JSONObject dataJsonObject = new JSONObject();
                setJSONObject(dataJsonObject,"url",task.getUrl());
                setJSONObject(dataJsonObject,"videoId",task.getVideoId());
                setJSONObject(dataJsonObject,"state",task.getState());
                // totalSize is the library's formatted size text and is sent only with the success
                // event.
                setJSONObject(dataJsonObject,"totalSize",task.getFormatTotalSize());

                JSONObject ret =new JSONObject();
                setJSONObject(ret,"status",true);
                setJSONObject(ret,"evenType","onDownloadSuccess");
                setJSONObject(ret,"data",dataJsonObject);
                // This one callback carries every later event, and success is called with false
                // here, where the single-reply methods pass true.
                moduleContext.success(ret, false);
            }

            @Override
            public void onDownloadPending(M3U8Task task) {
                super.onDownloadPending(task);
                JSONObject dataJsonObject = new JSONObject();
                setJSONObject(dataJsonObject,"url",task.getUrl());
                setJSONObject(dataJsonObject,"videoId",task.getVideoId());
                setJSONObject(dataJsonObject,"state",task.getState());

                JSONObject ret =new JSONObject();
                setJSONObject(ret, "status", true);
                setJSONObject(ret,"evenType","onDownloadPending");
                setJSONObject(ret,"data",dataJsonObject);
                moduleContext.success(ret, false);
            }

            @Override
            public void onDownloadPause(M3U8Task task) {
                super.onDownloadPause(task);
                JSONObject dataJsonObject = new JSONObject();
                setJSONObject(dataJsonObject,"url",task.getUrl());
                setJSONObject(dataJsonObject,"videoId",task.getVideoId());
                setJSONObject(dataJsonObject,"state",task.getState());

                JSONObject ret =new JSONObject();
                setJSONObject(ret, "status", true);
                setJSONObject(ret,"evenType","onDownloadPause");
                setJSONObject(ret,"data",dataJsonObject);
                moduleContext.success(ret, false);
            }

            @Override
            public void onDownloadProgress(M3U8Task task) {
                super.onDownloadProgress(task);
                JSONObject dataJsonObject = new JSONObject();
                setJSONObject(dataJsonObject,"url",task.getUrl());
                setJSONObject(dataJsonObject,"videoId",task.getVideoId());
                setJSONObject(dataJsonObject,"state",task.getState());
                // progress is added only in the DOWNLOADING state; getProgress is scaled by 100
                // and formatted with one decimal and a trailing space, so 0.4567 becomes "45.7 ",
                // using the default locale's decimal separator.
                if(task.getState()==M3U8Task.DOWNLOADING){
                    float percent=task.getProgress()*100;
                    setJSONObject(dataJsonObject,"progress",String.format("%.1f ",percent));
                }
                JSONObject ret =new JSONObject();
                setJSONObject(ret, "status", true);
                setJSONObject(ret,"evenType","onDownloadProgress");
                setJSONObject(ret,"data",dataJsonObject);
                moduleContext.success(ret, false);
            }

            @Override
            public void onDownloadPrepare(M3U8Task task) {
                super.onDownloadPrepare(task);
                JSONObject dataJsonObject = new JSONObject();
                setJSONObject(dataJsonObject,"url",task.getUrl());
                setJSONObject(dataJsonObject,"videoId",task.getVideoId());
                setJSONObject(dataJsonObject,"state",task.getState());

                JSONObject ret =new JSONObject();
                setJSONObject(ret,"status",true);
                setJSONObject(ret,"evenType","onDownloadPrepare");
                setJSONObject(ret,"data",dataJsonObject);
                moduleContext.success(ret, false);
            }

            @Override
            public void onDownloadError(M3U8Task task, Throwable errorMsg) {
                super.onDownloadError(task, errorMsg);
                JSONObject dataJsonObject = new JSONObject();
                setJSONObject(dataJsonObject,"url",task.getUrl());
                setJSONObject(dataJsonObject,"videoId",task.getVideoId());
                setJSONObject(dataJsonObject,"state",task.getState());
                // If the throwable has no message, getMessage is null and org.json's put with a
                // null value leaves errorMsg out of the data object.
                setJSONObject(dataJsonObject,"errorMsg",errorMsg.getMessage());

                JSONObject ret =new JSONObject();
                setJSONObject(ret,"status",true);
                setJSONObject(ret,"evenType","onDownloadError");
                setJSONObject(ret,"data",dataJsonObject);
                moduleContext.success(ret, false);
            }
        });
    }

    /**
     * Reads url, optional headers, threadCount (default 5) and connTimeout (default 15, multiplied
     * by 1000 before use).
     */
    public void jsmethod_start(final UZModuleContext moduleContext){
        String url=moduleContext.optString("url");
        JSONObject headers=moduleContext.optJSONObject("headers");
        int threadCount=moduleContext.optInt("threadCount",5);
        int connTimeout=moduleContext.optInt("connTimeout",15);

        if(TextUtils.isEmpty(url)){
            JSONObject ret =new JSONObject();
            JSONObject err =new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err,"msg","url is null");
            moduleContext.error(ret, err, true);
            return;
        }

        // The url is resolved through makeRealPath first, and this resolved text is what the
        // videoId hash is built from, so the same input always maps to the same id and cache
        // folder.
        String tempUrl=makeRealPath(url);

        initZhaofei();
        // Thread count and timeout are applied after initZhaofei and before download starts; a
        // connTimeout of 15 is passed on as 15000.
        M3U8DownloaderConfig
                .build(this.context())
                .setThreadCount(threadCount)
                .setConnTimeout(connTimeout*1000);

        // A video that is already downloaded is answered with an error instead of being downloaded
        // again.
        if(M3U8Downloader.getInstance().checkM3U8IsExist(tempUrl)){
            JSONObject ret =new JSONObject();
            JSONObject err =new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err,"msg","Already downloaded completion");
            moduleContext.error(ret, err, true);
            return;
        }
        // The reply is sent right after download is started; progress and completion reach the
        // script only through the listener from jsmethod_addEventListener.
        M3U8Downloader.getInstance().download(tempUrl,headers);

        JSONObject ret =new JSONObject();
        setJSONObject(ret,"status",true);
        setJSONObject(ret,"videoId",MD5Utils.encode(tempUrl));
        moduleContext.success(ret, true);
    }

    /**
     * Pause repeats jsmethod_start's checks: an empty url or a finished video gives an error,
     * otherwise the task is paused and its videoId returned.
     */
    public void jsmethod_pause(final UZModuleContext moduleContext){
        String url=moduleContext.optString("url");

        if(TextUtils.isEmpty(url)){
            JSONObject ret =new JSONObject();
            JSONObject err =new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err,"msg","url is null");
            moduleContext.error(ret, err, true);
            return;
        }

        String tempUrl=makeRealPath(url);
        initZhaofei();

        if(M3U8Downloader.getInstance().checkM3U8IsExist(tempUrl)){
            JSONObject ret =new JSONObject();
            JSONObject err =new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err,"msg","Already downloaded completion");
            moduleContext.error(ret, err, true);
            return;
        }
        M3U8Downloader.getInstance().pause(tempUrl);

        JSONObject ret =new JSONObject();
        setJSONObject(ret,"status",true);
        setJSONObject(ret,"videoId",MD5Utils.encode(tempUrl));
        moduleContext.success(ret, true);

    }

    public void jsmethod_isDownloadFinish(final UZModuleContext moduleContext){
        String url=moduleContext.optString("url");
        if(TextUtils.isEmpty(url)){
            JSONObject ret =new JSONObject();
            JSONObject err =new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err,"msg","url is null");
            moduleContext.error(ret, err, true);
            return;
        }

        String tempUrl=makeRealPath(url);
        initZhaofei();

        // The server is started before the check so the reply can carry a localUrl it serves; no
        // reply is sent until the server callback runs.
        M3U8Downloader.getInstance().StartM3u8Server(new IControlServer(){
            @Override
            public void onSucc(String msg) {
                boolean isExist=M3U8Downloader.getInstance().checkM3U8IsExist(tempUrl);
                // Success needs both a finished video and a "succ" server message; the download
                // check runs inside the callback, after the server start.
                if(isExist && "succ".equals(msg)){
                    String localUrl=M3U8Downloader.getInstance().createLocalHttpUrl(tempUrl);
                    JSONObject dataJsonObject = new JSONObject();
                    setJSONObject(dataJsonObject,"localUrl",localUrl);
                    setJSONObject(dataJsonObject,"videoId",MD5Utils.encode(tempUrl));

                    JSONObject ret =new JSONObject();
                    setJSONObject(ret,"status",true);
                    setJSONObject(ret,"data",dataJsonObject);
                    moduleContext.success(ret, true);
                }else{
                    JSONObject ret =new JSONObject();
                    JSONObject err =new JSONObject();
                    setJSONObject(ret, "status", false);
                    // When the server failed its message is sent; when the video is missing the
                    // error message is the boolean false, not text.
                    setJSONObject(err,"msg",isExist ? msg : false);
                    moduleContext.error(ret, err, true);
                }
            }
        });
    }

    /**
     * Size is in megabytes from FileOperator.getDirSize, which returns 0 for a missing path,
     * giving "0.00"; with a url only that video's folder counts, without one the whole save
     * directory does.
     */
    @UzJavascriptMethod
    public void jsmethod_getCacheSize(final UZModuleContext moduleContext){
        String url=moduleContext.optString("url");
        initZhaofei();
        String strPath=M3U8DownloaderConfig.getSaveDir();
        if(!TextUtils.isEmpty(url)){
            String temPath=makeRealPath(url);
            // A slash is added only when missing, so a save dir ending in "M3u8Downloader" becomes
            // that path plus "/" plus the hash of the resolved url.
            if(!strPath.endsWith("/")){
                strPath+="/";
            }
            strPath+=MD5Utils.encode(temPath);
        }
        double totalSize= FileOperator.getDirSize(new File(strPath));
        DecimalFormat df = new DecimalFormat("0.00");

        JSONObject ret =new JSONObject();
        setJSONObject(ret,"status",true);
        setJSONObject(ret,"cacheSize",df.format(totalSize));
        moduleContext.success(ret, true);
    }

    @UzJavascriptMethod
    public void jsmethod_clearCache(final UZModuleContext moduleContext){
        String url=moduleContext.optString("url");
        initZhaofei();
        String strPath=M3U8DownloaderConfig.getSaveDir();
        if(!TextUtils.isEmpty(url)){
            String temPath=makeRealPath(url);
            if(!strPath.endsWith("/")){
                strPath+="/";
            }
            strPath+=MD5Utils.encode(temPath);
        }
        // Without a url the whole save directory is removed, the folder itself included, because
        // deleteFile deletes a folder after its contents; with a url only that video's folder
        // goes. Success is sent in both cases, as deleteFile returns nothing.
        FileOperator.deleteFile(new File(strPath));
        JSONObject ret =new JSONObject();
        setJSONObject(ret,"status",true);
        moduleContext.success(ret, true);
    }

    /**
     * Picks the address source by active network type: Wi-Fi reads the WifiManager address, mobile
     * takes the first non-loopback IPv4 interface address, and ethernet or any other type gives
     * null, as does a missing ConnectivityManager or no active network.
     */
    private String getIp(){
        ConnectivityManager connectivityManager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager==null){
            return null;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return null;
        }
        String strIP=null;
        if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
            strIP = getLocalWifiIpAddress();
        }else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            // 以太网不取地址
        }else  if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            strIP = getLocal3gIpAddress();
        }
        return strIP;
    }

    public String getLocalWifiIpAddress() {
        WifiManager wifiManager = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // null comes back when Wi-Fi is off or not fully enabled or there is no connection info;
        // "" comes back when the address is 0.
        if (wifiManager.isWifiEnabled() && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int ipAddress = wifiInfo.getIpAddress();
                if (ipAddress == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                // The int holds the address lowest byte first, so each shift plus 0xFF mask takes
                // one byte in turn: 0x0101A8C0 gives 192.168.1.1.
                sb.append(ipAddress & 0xFF).append(".");
                sb.append(ipAddress >> 8 & 0xFF).append(".");
                sb.append(ipAddress >> 16 & 0xFF).append(".");
                sb.append(ipAddress >> 24 & 0xFF);
                return sb.toString();
            }
        }
        return null;
    }

    public String getLocal3gIpAddress() {
        try {
            // Returns the first IPv4 address that is not loopback, in the order interfaces and
            // their addresses are enumerated, without checking the interface type; a
            // SocketException or no match gives null.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e){
        }
        return null;
    }

    /**
     * Writes the pair into ret, skipping a null or empty key and ignoring any exception put
     * throws, so a failed put just leaves the key out of the reply.
     */
    public void setJSONObject(JSONObject ret, String key, Object value) {
        try {
            if(!TextUtils.isEmpty(key)) {
                ret.put(key, value);
            }
        } catch (Exception e) {}
    }
}
