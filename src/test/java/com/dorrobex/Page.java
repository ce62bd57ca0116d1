package com.dorrobex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Plays the page in tests: makes the calls' contexts and collects the replies in order. */
public class Page implements UZModuleContext.Page {
    /**
     * Replies may be added from other threads, hence a blocking queue.
     */
    private final LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();

    /** The context of one call; params is lenient JSON. */
    public UZModuleContext call(String params) throws JSONException {
        return new UZModuleContext(new JSONObject(params), this);
    }

    /** An error's reply carries its err under "err". */
    @Override
    public void onReply(JSONObject ret, JSONObject err, boolean delete) {
        try {
            // The err goes into ret itself, so the queued reply is the same object as ret.
            replies.add(err == null ? ret : ret.put("err", err));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next reply, letting the main looper run while waiting. */
    public JSONObject next() throws InterruptedException {
        // 500 polls of 20 ms is about 10 s. Idling the main looper first delivers replies posted
        // to it.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject reply = replies.poll(20, TimeUnit.MILLISECONDS);
            if (reply != null) {
                return reply;
            }
        }
        fail("no reply within 10 s");
        // Never reached; fail throws.
        return null;
    }

    /** The next reply of that event type, skipping the others. */
    public JSONObject event(String type) throws InterruptedException {
        while (true) {
            JSONObject reply = next();
            // Falls back to the "evenType" key when "eventType" is absent. Replies that are
            // skipped are gone from the queue.
            if (type.equals(reply.optString("eventType", reply.optString("evenType")))) {
                return reply;
            }
        }
    }

    public boolean isEmpty() {
        // Idle first, so replies still posted to the main looper are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return replies.isEmpty();
    }
}
