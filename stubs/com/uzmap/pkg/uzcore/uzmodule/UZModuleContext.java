/*
 * Stand-in for the APICloud engine's call context: the params of one script call, and the way
 * back to the page, which receives each reply in order.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    /** The page's side of a call; err is null for a success. */
    public interface Page {
        void onReply(JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject params;
    private final Page page;

    public UZModuleContext(JSONObject params, Page page) {
        this.params = params;
        this.page = page;
    }

    public String optString(String key) {
        return params.optString(key);
    }

    public int optInt(String key) {
        return params.optInt(key);
    }

    public int optInt(String key, int defaultValue) {
        return params.optInt(key, defaultValue);
    }

    public double optDouble(String key) {
        return params.optDouble(key, 0);
    }

    public boolean optBoolean(String key) {
        return params.optBoolean(key);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        return params.optBoolean(key, defaultValue);
    }

    public JSONObject optJSONObject(String key) {
        return params.optJSONObject(key);
    }

    public JSONArray optJSONArray(String key) {
        return params.optJSONArray(key);
    }

    public void success(JSONObject ret, boolean delete) {
        page.onReply(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        page.onReply(ret, err, delete);
    }
}
