/*
 * Plays the phone launcher inside Robolectric. It starts the local feed server and asks the
 * package manager for this package's MAIN/LAUNCHER activities. It builds and resumes each one,
 * waits for its background work to land, then prints the entry's label and a walk of its visible
 * view tree, where print recurses through view groups and prints only widgets with something to
 * show.
 */
package com.aldelin.fakecallsms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.FeedServer;

/**
 * The start of the app, not a test: it does the phone launcher's part. It asks the package
 * manager for the manifest's launcher entries, starts each one (the feed stand-in of stubs/
 * serves the more-apps screen) and prints each screen's label and what it shows.
 * Run with: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        HttpServer feeds = FeedServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packages = app.getPackageManager();
        // setPackage limits the query to this app's own manifest entries, so launcher activities
        // of other installed packages are not started.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        for (ResolveInfo entry : packages.queryIntentActivities(launcher, 0)) {
            Intent start = new Intent(launcher).setClassName(app, entry.activityInfo.name);
            Activity screen = Robolectric.buildActivity(
                    Class.forName(entry.activityInfo.name).asSubclass(Activity.class), start).setup().get();
            // 100 rounds of idling the main looper with 20 ms sleeps give roughly two seconds for
            // replies from other threads, such as feed downloads, to be posted and shown before
            // printing.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("== " + entry.loadLabel(packages));
            print(screen.getWindow().getDecorView());
        }
        feeds.stop(0);
    }

    private static void print(View view) {
        // Returning here drops the whole subtree of a hidden or gone view.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Order matters: a Spinner is a view group and an EditText is a TextView, so both are
        // tested before the broader cases, and a TextView with empty text prints nothing.
        if (view instanceof Spinner) {
            System.out.println("   choice: " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof EditText) {
            System.out.println("   field: " + ((EditText) view).getHint() + " [" + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
