/*
 * Brings up the local tracking server on a free port, points ApiProvider at it and registers the
 * Maps package with Robolectric's package manager. It then takes the launcher activity from the
 * manifest, runs it through setup and walks its view tree. The server and the base URL come first
 * so that any request made while the activity is created reaches the local server. print goes
 * depth-first and writes only views that are shown.
 */
package com.belranix.vyrtrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.remote.api.ApiProvider;
import webservice.TrackingServer;

/**
 * Starts the app as a phone does, in its host Robolectric: the web-service stand-in runs with its
 * default data, a device with the Google Maps app installed opens the manifest's launcher
 * activity, and what the screen shows is printed.
 * Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and getPort reads the chosen one back for the
        // URL below.
        TrackingServer server = new TrackingServer(0, "stubs/data.json");
        server.start();
        ApiProvider.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Registers the package with Robolectric's shadow package manager, so lookups of that
        // package name succeed.
        shadowOf(app.getPackageManager()).installPackage(maps);

        // This is null when the manifest declares no launcher activity, and the next line then
        // throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the decor view is
        // attached and laid out before it is printed.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so returning here also skips its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Button extends TextView, so it is tested inside this branch and printed by its label
            // alone.
            if (view instanceof Button) {
                System.out.println("  [button] " + text.getText());
            } else {
                if (text.getText().length() > 0) {
                    System.out.println("  text: " + text.getText());
                }
                // getHint is null when no hint is set, hence the null check before the length
                // test.
                if (text.getHint() != null && text.getHint().length() > 0) {
                    System.out.println("  hint: " + text.getHint());
                }
            }
        }
        // Children are visited in index order: a layout holding a label and then a button prints
        // the label's line first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
