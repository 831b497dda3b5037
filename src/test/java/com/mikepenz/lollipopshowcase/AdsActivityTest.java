package com.mikepenz.lollipopshowcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    private HttpServer feeds;

    @Before
    public void startFeeds() throws Exception {
        feeds = FeedServer.start();
    }

    @After
    public void stopFeeds() {
        feeds.stop(0);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; it stops early once done holds, and on
        // timeout returns silently so the following asserts report what is missing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static List<String> titles(RecyclerView view) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Reads only the rows currently attached as children, taking each row's title from its
            // R.id.country_name view.
            titles.add(((TextView) view.getChildAt(i).findViewById(R.id.country_name)).getText().toString());
        }
        return titles;
    }

    private static void assertOpensStorePage(AdsActivity ads, View entry, String appPackage) {
        entry.performClick();
        // Robolectric records intents the activity started; this is null if the click started
        // nothing, so the next line would throw.
        Intent store = shadowOf(ads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + appPackage, store.getDataString());
    }

    @Test
    public void listAndGridShowTheCompleteFeedEntriesAndOpenTheirStorePage() throws Exception {
        AdsActivity ads = Robolectric.setupActivity(AdsActivity.class);
        final RecyclerView list = ads.findViewById(R.id.list);
        final RecyclerView grid = ads.findViewById(R.id.recycler_view);
        // The list is expected to show two entries and the grid three, in the order the title
        // asserts below fix.
        idleUntil(() -> list.getChildCount() == 2 && grid.getChildCount() == 3);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("Quick Notes", "Egg Timer"), titles(list));
        assertEquals(Arrays.asList("Street Radio", "Night Timer", "Memo Pad"), titles(grid));
        assertOpensStorePage(ads, list.getChildAt(1), "com.example.eggtimer");
        assertOpensStorePage(ads, grid.getChildAt(2), "com.example.memopad");

        // Tapping the action bar's home item is expected to finish the activity.
        shadowOf(ads).clickMenuItem(android.R.id.home);
        assertTrue(ads.isFinishing());
    }

    @Test
    public void withTheFeedsDownTheListErrorHidesTheProgressBarAndTheScreenStays() throws Exception {
        // The proxy properties FeedServer set still point at the stopped server's port, so the
        // app's requests fail instead of being answered.
        feeds.stop(0);
        final AtomicInteger finished = new AtomicInteger();
        // The listener is added before the activity starts so no REQUEST_FINISHED event is missed;
        // the test then waits for two finished requests.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.incrementAndGet();
            }
        });
        AdsActivity ads = Robolectric.setupActivity(AdsActivity.class);
        idleUntil(() -> finished.get() == 2);

        assertEquals(2, finished.get());
        assertEquals(View.INVISIBLE, ads.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, ((RecyclerView) ads.findViewById(R.id.list)).getAdapter().getItemCount());
        assertFalse(ads.isFinishing());
    }
}
