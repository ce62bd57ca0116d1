/*
 * Builds the JSON replies that the module methods send back through a UZModuleContext. The event
 * form gathers eventType, code, msg and optional download media info into an ordered map and hands
 * it to the map form. The map form starts the reply with status true, converts each value that
 * org.json cannot hold as it is, and calls success. Event replies keep the callback for later
 * events, while successResult releases it after one reply.
 */
package com.dorrobex.tcsuperplayer.utils;

import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replies of TCSuperPlayerModule: {"status":true} plus the given entries.
 */
public class MouleUtils {

    /** One event; the callback is kept for the next. A code of -1 and a null msg are left out. */
    public static void succes(UZModuleContext moduleContext, String eventType, int code, String msg) {
        succes(moduleContext, eventType, code, msg, null);
    }

    public static void succes(UZModuleContext moduleContext, String eventType, int code, String msg, TXVodDownloadMediaInfo mediaInfo) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("eventType", eventType);
        // The value -1 marks "no code", so a caller that has no code passes -1 rather than leaving
        // the key empty.
        if (code != -1) {
            map.put("code", code);
        }
        map.put("msg", msg);
        if (mediaInfo != null) {
            try {
                // Gson writes the object's fields, so the getter values for progress and
                // downloadSize are put in by hand, replacing any field output under the same name.
                JSONObject info = new JSONObject(GsonUtils.toJson(mediaInfo));
                info.put("progress", mediaInfo.getProgress());
                info.put("downloadSize", mediaInfo.getDownloadSize());
                map.put("downloadMediaInfo", info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // false keeps the callback registered, so one listener call can receive many events.
        succes(moduleContext, map, false);
    }

    public static void successResult(UZModuleContext moduleContext, Map<String, Object> map) {
        // true releases the callback after this single reply.
        succes(moduleContext, map, true);
    }

    /** A value that isn't a JSON type goes through Gson, so a list becomes a JSON array. */
    public static void succes(UZModuleContext moduleContext, Map<String, Object> map, boolean delete) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                // A null value passes straight to put, which leaves the key out. Any other
                // non-JSON value is turned into Gson text and parsed back, so a Map becomes a
                // JSONObject.
                if (value != null && !(value instanceof JSONObject || value instanceof JSONArray
                        || value instanceof String || value instanceof Number || value instanceof Boolean)) {
                    value = new JSONTokener(GsonUtils.toJson(value)).nextValue();
                }
                ret.put(entry.getKey(), value);
            }
        } catch (JSONException e) {
            // A failing put, such as a non-finite double, is only printed, and the reply still
            // goes out with the entries put before it.
            e.printStackTrace();
        }
        moduleContext.success(ret, delete);
    }
}
