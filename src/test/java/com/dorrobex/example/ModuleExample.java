/*
 * Runs a scripted sequence of calls against the two modules under Robolectric, as a host page
 * would. Each step in the JSON array either waits a number of milliseconds while the main looper
 * runs, or names a module, a method and optional params. A named method is reached by reflection
 * as jsmethod_<method>, and replies are printed through a lambda page. Steps run in file order,
 * and an exception in one step is printed without stopping the steps after it.
 */
package com.dorrobex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorrobex.m3u8down.zhaofei.M3u8DownloadServer;
import com.dorrobex.tcsuperplayer.TCSuperPlayerModule;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The example: does the host's part and no more. It builds an Activity whose content is a
 * UZWebView, creates both modules with it, and plays the steps of the file named by -Dcalls
 * (example/calls.json by default), printing every reply on a line of its own as it comes.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleExample {

    @Test
    public void play() throws Exception {
        // setup() drives the Activity through its lifecycle so that views can be attached to it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView webView = new UZWebView(activity);
        activity.setContentView(webView);
        // The map keys are the module names that steps use in their "module" field.
        Map<String, UZModule> modules = new HashMap<>();
        modules.put("M3u8DownloadServer", new M3u8DownloadServer(webView));
        modules.put("TCSuperPlayerModule", new TCSuperPlayerModule(webView));

        JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls", "example/calls.json")))));
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            if (step.has("wait")) {
                // The wait idles the main looper every 20 ms instead of sleeping once, so replies
                // and work posted to the main thread run during the wait. For example, a wait of
                // 100 ms gives about five idle passes.
                for (long end = System.currentTimeMillis() + step.getLong("wait"); System.currentTimeMillis() < end; ) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                continue;
            }
            String name = step.getString("module") + "." + step.getString("method");
            // A step without params gets an empty object, so methods still receive a non-null
            // JSON.
            UZModuleContext context = new UZModuleContext(step.optJSONObject("params") == null ? new JSONObject() : step.getJSONObject("params"),
                    (ret, err, delete) -> System.out.println(name + (err == null ? " success " + ret : " error " + ret + " " + err)));
            try {
                UZModule module = modules.get(step.getString("module"));
                // Only a public method with one UZModuleContext parameter is found; any other name
                // fails with NoSuchMethodException.
                module.getClass().getMethod("jsmethod_" + step.getString("method"), UZModuleContext.class).invoke(module, context);
            } catch (Exception e) {
                // For an exception thrown inside the module method, reflection wraps it, so the
                // cause is printed. An unknown module gives a null lookup and prints the resulting
                // exception itself.
                System.out.println(name + " exception " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        // A last idle runs work still queued on the main thread after the final step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
