/*
 * Checks two storage paths against the Robolectric test application: MySQLiteHelper's add, list,
 * fetch-by-id, update and delete of CallItem rows, and AppPreferences' restore methods before and
 * after each save. The preference test relies on starting from an empty store, so its first
 * asserts read the defaults.
 */
package com.aldelin.fakecallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedCallsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The type is not a constructor argument here, so it is set after building the item with a
     * null fourth argument.
     */
    private static CallItem call(String name, String number, String image, int type) {
        CallItem item = new CallItem(name, number, image, null);
        item.setType(type);
        return item;
    }

    @Test
    public void savedCallsAreAddedListedNewestFirstUpdatedAndDeleted() {
        MySQLiteHelper db = new MySQLiteHelper(context);
        db.addCallItem(call("Ann", "555-1", "/a.jpg", 1));
        db.addCallItem(call("Bob", "555-2", null, 4));

        // Bob was added last yet comes first, so the list is expected newest first; Ann's image
        // path survives the round trip.
        List<CallItem> all = db.getAllCallItems();
        assertEquals(2, all.size());
        CallItem bob = all.get(0);
        assertEquals("Bob", bob.getName());
        assertEquals("555-2", bob.getNumber());
        assertEquals(4, bob.getType());
        assertEquals("Ann", all.get(1).getName());
        assertEquals("/a.jpg", all.get(1).getImage());

        CallItem ann = db.getCallItem(all.get(1).getId());
        assertEquals("Ann", ann.getName());
        assertEquals(1, ann.getType());

        ann.setName("Anna");
        ann.setType(2);
        // updateCallItem is expected to return the number of rows changed: 1 for Ann's existing
        // id, 0 for the unused id 999.
        assertEquals(1, db.updateCallItem(ann));
        assertEquals("Anna", db.getCallItem(ann.getId()).getName());
        assertEquals(2, db.getCallItem(ann.getId()).getType());
        CallItem missing = call("Nobody", "0", null, 1);
        missing.setId(999);
        assertEquals(0, db.updateCallItem(missing));

        // After deleting Bob only the renamed Anna remains, showing the update was stored in place
        // rather than added as a new row.
        db.deleteCallItem(bob);
        all = db.getAllCallItems();
        assertEquals(1, all.size());
        assertEquals("Anna", all.get(0).getName());
    }

    @Test
    public void preferencesReadTheirDefaultsThenTheSavedValues() {
        assertFalse(AppPreferences.restoreShownOnCancelDialog(context));
        // With nothing saved the ad date reads as the epoch (time 0), and launch count and theme
        // both default to 1.
        assertEquals(0, AppPreferences.restoreLastDateAdShown(context).getTime());
        assertEquals(1, AppPreferences.restoreNumGameLaunch(context));
        assertEquals(1, AppPreferences.restoreCurrentTheme(context));

        long before = System.currentTimeMillis();
        assertTrue(AppPreferences.saveIsShownOnCancelDialog(context, true));
        assertTrue(AppPreferences.saveLastDateAdShown(context));
        assertTrue(AppPreferences.saveNumGameLaunch(context, 7));
        assertTrue(AppPreferences.saveCurrentTheme(context, 5));

        assertTrue(AppPreferences.restoreShownOnCancelDialog(context));
        Date shown = AppPreferences.restoreLastDateAdShown(context);
        // saveLastDateAdShown takes no time argument, so the stored date can only be bounded
        // between the clock read before saving and the clock read after restoring.
        assertTrue(shown.getTime() >= before && shown.getTime() <= System.currentTimeMillis());
        assertEquals(7, AppPreferences.restoreNumGameLaunch(context));
        assertEquals(5, AppPreferences.restoreCurrentTheme(context));
    }
}
