/*
 * Robolectric tests that drive the fake-call flow end to end. DirectCallActivity's form is filled
 * and clicked, the alarm it sets is fired by hand, and the screen chosen by the theme is checked
 * for the extras it receives. Each call screen is then started directly and exercised through
 * flings, buttons, back press and its timer. The helpers keep the last activity controller so a
 * test can destroy that screen, and they borrow click and fireAlarm from FakeSmsTest. Timer checks
 * sleep in real time because each answered screen counts on a Thread of its own.
 */
package com.aldelin.fakecallsms;

import static com.aldelin.fakecallsms.FakeSmsTest.click;
import static com.aldelin.fakecallsms.FakeSmsTest.fireAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vtargetapps.fakecall.sms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * Set by ring, so a test can destroy the screen it started last and check what stops.
     */
    private ActivityController<?> lastScreen;

    @Before
    public void phoneHasARingtone() {
        // Runs before each test: it registers a 30-second ringtone at the default ringtone URI and
        // a nonzero ring volume, so the call screens have media to play and the ringing checks can
        // pass.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    /**
     * Spinner position is theme minus one, matching how DirectCallActivity maps positions to
     * themes.
     */
    private DirectCallActivity scheduleCall(int theme) {
        DirectCallActivity form = Robolectric.setupActivity(DirectCallActivity.class);
        form.edtName.setText("Jane");
        form.edtPhone.setText("555-0100");
        form.themeSpinner.setSelection(theme - 1);
        // Runs pending main-thread work, including the spinner's selection callback, so the chosen
        // theme is saved before SetAlarm reads it back.
        shadowOf(Looper.getMainLooper()).idle();
        click(form, "Schedule call");
        return form;
    }

    private <T extends android.app.Activity> T ring(Class<T> screen, int theme) {
        // These are the extras the alarm path delivers, plus isBitmap set to true.
        Intent call = new Intent(app, screen).putExtra("name", "Jane").putExtra("phone", "555-0100")
                .putExtra("theme", theme).putExtra("isBitmap", true);
        // setup takes the screen through create, start and resume, as a real launch would.
        ActivityController<T> controller = Robolectric.buildActivity(screen, call).setup();
        lastScreen = controller;
        return controller.get();
    }

    private static void assertStops(Thread timer) throws InterruptedException {
        // Waits at most two seconds for the timer thread to end after its screen is destroyed,
        // then fails if the thread is still alive.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // All three events use y = 40 and span 100 ms, with the move halfway between. The test
        // below expects a fling from x 20 to 320 to answer and one from 320 to 20 to reject.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 40, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a call timer's first tick, a second of real time. */
    private static void tick() throws InterruptedException {
        // 1300 ms is one tick plus 300 ms of slack for the timer thread. The idle that follows
        // runs whatever work reached the main thread meanwhile.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledCallOpensTheScreenOfItsTheme() throws Exception {
        DirectCallActivity form = Robolectric.setupActivity(DirectCallActivity.class);
        // The name is checked before the phone, so each click shows exactly one toast and no alarm
        // is set.
        click(form, "Schedule call");
        assertEquals("Name is empty!", ShadowToast.getTextOfLatestToast());
        form.edtName.setText("Jane");
        click(form, "Schedule call");
        assertEquals("Phone is empty!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // Themes 1, 4 and 5 each lead to a different screen class, listed at the same index in
        // screens.
        int[] themes = {1, 4, 5};
        Class<?>[] screens = {IncomingCallActivity.class, IncommingActivityHTC.class, IncommingActivitySamsungS6.class};
        for (int i = 0; i < themes.length; i++) {
            form = scheduleCall(themes[i]);
            assertTrue(form.isFinishing());
            assertEquals(themes[i], AppPreferences.restoreCurrentTheme(app));
            // The alarm should fall due about 5000 ms ahead. The 1000 ms tolerance covers time
            // that passes while the test runs.
            assertEquals(5000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 1000);
            // Sends the pending broadcast to MyCallReceiver, which is expected to start the
            // matching screen with the same name, phone and theme.
            fireAlarm(alarms);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("Jane", started.getStringExtra("name"));
            assertEquals("555-0100", started.getStringExtra("phone"));
            assertEquals(themes[i], started.getIntExtra("theme", 0));
        }
        // The last theme scheduled was 5, so a new form restores spinner position 4.
        assertEquals(4, Robolectric.setupActivity(DirectCallActivity.class).themeSpinner.getSelectedItemPosition());
    }

    @Test
    public void incomingScreenRingsAndAFlingOrAnLgButtonAnswersOrRejects() {
        // Themes 1 to 3 share IncomingCallActivity. Only theme 3 puts "Mobile " before the number.
        for (int theme = 1; theme <= 3; theme++) {
            IncomingCallActivity call = ring(IncomingCallActivity.class, theme);
            assertEquals("Jane", call.txtCallerName.getText().toString());
            assertEquals(theme == 3 ? "Mobile 555-0100" : "555-0100", call.txtCallerPhone.getText().toString());
            // ringtone is a static field, so it reflects whichever screen rang last.
            assertTrue(IncomingCallActivity.ringtone.isPlaying());
        }

        // An alarm is scheduled first so the test can check that answering cancels it; the alarm
        // check follows further down.
        scheduleCall(2);
        IncomingCallActivity call = ring(IncomingCallActivity.class, 2);
        // A left-to-right fling answers. CallAnsweredActivity gets the same theme and extras, the
        // ringtone stops and no alarm remains scheduled.
        fling(call.layAnswerButtons, 20, 320);
        Intent answered = shadowOf(app).getNextStartedActivity();
        assertEquals(CallAnsweredActivity.class.getName(), answered.getComponent().getClassName());
        assertEquals(2, answered.getIntExtra("theme", 0));
        assertEquals("Jane", answered.getStringExtra("name"));
        assertEquals("555-0100", answered.getStringExtra("phone"));
        assertTrue(call.isFinishing());
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        call = ring(IncomingCallActivity.class, 1);
        // A right-to-left fling rejects: the screen finishes and starts nothing.
        fling(call.layAnswerButtons, 320, 20);
        assertTrue(call.isFinishing());
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Theme 3 is answered or declined by buttons labelled Answer and Decline rather than a
        // fling.
        call = ring(IncomingCallActivity.class, 3);
        click(call, "Decline");
        assertTrue(call.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        call = ring(IncomingCallActivity.class, 3);
        click(call, "Answer");
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("theme", 0));

        call = ring(IncomingCallActivity.class, 1);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The screen is registered as a sensor listener while it rings. Back press stops the
        // ringtone, and only destroying the screen removes the listener.
        assertTrue(shadowOf(sensors).hasListener(call));
        call.onBackPressed();
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
        lastScreen.destroy();
        assertFalse(shadowOf(sensors).hasListener(call));
    }

    @Test
    public void answeredCallCountsTheSecondsAndEndCallGoesHome() throws Exception {
        CallAnsweredActivity call = ring(CallAnsweredActivity.class, 3);
        assertEquals("Jane", text(call, R.id.txtCallerName));
        assertEquals("Mobile 555-0100", text(call, R.id.txtCallerPhone));
        // After one tick the timer is expected to show a whole number of seconds from 1 to 9.
        tick();
        assertTrue(call.txtCallTimer.getText().toString().matches("00:0[1-9]"));

        // End call starts the home screen with a MAIN intent in the HOME category and finishes.
        // Destroying the screen then lets its timer thread end.
        click(call, "End call");
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(call.isFinishing());
        lastScreen.destroy();
        assertStops(call.thread);
    }

    @Test
    public void callTimerRollsSecondsIntoMinutes() {
        CallAnsweredActivity call = ring(CallAnsweredActivity.class, 1);
        // Builds the timer's runnable through its inner classes and runs it directly, one
        // simulated second per run, so rollover is checked without any waiting.
        Runnable tick = call.new timeThread().new timeRunnable();
        // Index s holds the text shown after s runs; index 0 stays unused.
        String[] shown = new String[700];
        for (int s = 1; s < shown.length; s++) {
            tick.run();
            shown[s] = call.txtCallTimer.getText().toString();
        }
        assertEquals("00:09", shown[9]);
        assertEquals("00:59", shown[59]);
        assertEquals("01:00", shown[60]);
        // 605 seconds is 10 × 60 + 5, so it shows as 10:05. A minute value past 9 still gets two
        // digits.
        assertEquals("10:05", shown[605]);
        assertEquals("10:15", shown[615]);
    }

    @Test
    public void htcScreenRingsAnswersWithATimerAndFinishes() throws Exception {
        // Theme 4's screen answers through wait_answer, which stops the ringtone, hides itself,
        // shows end_call and starts the timer.
        IncommingActivityHTC call = ring(IncommingActivityHTC.class, 4);
        assertEquals("Jane", text(call, R.id.nameTV));
        assertEquals("555-0100", text(call, R.id.numberTV));
        assertTrue(IncommingActivityHTC.ringtone.isPlaying());

        call.wait_answer.performClick();
        assertFalse(IncommingActivityHTC.ringtone.isPlaying());
        assertEquals(View.GONE, call.wait_answer.getVisibility());
        assertEquals(View.VISIBLE, call.end_call.getVisibility());
        assertNotNull(call.htc_mute.getDrawable());
        tick();
        assertTrue(text(call, R.id.time).matches("00:0[1-9]"));
        call.end_call.performClick();
        assertTrue(call.isFinishing());
        lastScreen.destroy();
        assertStops(call.thread);

        call = ring(IncommingActivityHTC.class, 4);
        // wait_endcall rejects while ringing: the ringtone stops and the screen finishes.
        call.wait_endcall.performClick();
        assertFalse(IncommingActivityHTC.ringtone.isPlaying());
        assertTrue(call.isFinishing());

        ring(IncommingActivityHTC.class, 4);
        // Destroying a screen that is still ringing must also stop its ringtone.
        lastScreen.destroy();
        assertFalse(IncommingActivityHTC.ringtone.isPlaying());
    }

    @Test
    public void samsungScreenRingsReceivesWithATimerAndFinishes() throws Exception {
        IncommingActivitySamsungS6 call = ring(IncommingActivitySamsungS6.class, 5);
        assertEquals("Jane", text(call, R.id.nameTV));
        assertEquals("555-0100", text(call, R.id.numberTV));
        assertTrue(IncommingActivitySamsungS6.ringtone.isPlaying());

        // Theme 5's screen answers with the receive view. This swaps the receive layout for the
        // end-call layout and sets a fixed weight on the upper layout.
        call.findViewById(R.id.receive).performClick();
        assertFalse(IncommingActivitySamsungS6.ringtone.isPlaying());
        assertEquals(View.GONE, call.findViewById(R.id.receive_layout).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.endcall_layout).getVisibility());
        assertEquals(404, ((LinearLayout.LayoutParams) call.findViewById(R.id.up_layout).getLayoutParams()).weight, 0);
        tick();
        assertTrue(text(call, R.id.time).matches("00:0[1-9]"));
        call.findViewById(R.id.end_call).performClick();
        assertTrue(call.isFinishing());
        lastScreen.destroy();
        assertStops(call.thread);

        // Reject stops the ringtone and finishes, and destroying the screen while it rings stops
        // the ringtone as well.
        call = ring(IncommingActivitySamsungS6.class, 5);
        call.findViewById(R.id.reject).performClick();
        assertFalse(IncommingActivitySamsungS6.ringtone.isPlaying());
        assertTrue(call.isFinishing());

        ring(IncommingActivitySamsungS6.class, 5);
        lastScreen.destroy();
        assertFalse(IncommingActivitySamsungS6.ringtone.isPlaying());
    }
}
