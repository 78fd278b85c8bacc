/*
 * Checks that RmsAdapter records persist. Each test writes through one adapter and reads through a
 * new adapter opened on the same store name, so the values must come back from storage rather than
 * from the first instance. Records are addressed by a key and an integer record id. The tests
 * cover strings, ints, byte arrays, overwriting, removal with renumbering, the next free id and
 * default ints, each in a store name of its own.
 */
package com.tordedex.cloud.platform.javax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.tordedex.cloud.platform.CocosMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RmsAdapterTest {

    @Before
    public void activity() {
        // Each test stores a fresh activity in the shared static field before any adapter is
        // built.
        CocosMethods.activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void stringAndIntReadBackAfterTheStoreIsReopened() {
        RmsAdapter rms = new RmsAdapter("userRMS");
        // The arguments are key, value and record id, so the string goes to id 0 and the int to id
        // 1.
        rms.put("userRMS", "user-42", 0);
        rms.put("userRMS", 7, 1);

        RmsAdapter reopened = new RmsAdapter("userRMS");
        assertEquals("user-42", reopened.getString("userRMS", 0));
        assertEquals(7, reopened.getInt("userRMS", 1));
    }

    @Test
    public void byteArraysReadWholeOrFromAnOffsetAfterReopening() {
        new RmsAdapter("bytes").put("save", new byte[] {1, 2, 3, 4, 5, 6}, 1);

        RmsAdapter reopened = new RmsAdapter("bytes");
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, reopened.getByteArray("save", 1));
        // From the six-byte record, three bytes starting at index 4 come back as 5 and 6, then 0
        // where the range runs past the end.
        assertArrayEquals(new byte[] {5, 6, 0}, reopened.getByteArray("save", 4, 3, 1));
    }

    @Test
    public void rewritingAnIdReplacesItsRecordInPlace() {
        RmsAdapter rms = new RmsAdapter("rewrite");
        rms.put("name", "first", 1);
        // Writing id 1 twice overwrites the record, so the store still holds one record.
        rms.put("name", "second value", 1);

        RmsAdapter reopened = new RmsAdapter("rewrite");
        assertEquals("second value", reopened.getString("name", 1));
        assertEquals(1, reopened.getNumRecords());
    }

    @Test
    public void removeShiftsLaterRecordsDownAndRemoveAllEmptiesTheStore() {
        RmsAdapter rms = new RmsAdapter("remove");
        rms.put("k", "one", 1);
        rms.put("k", "two", 2);
        rms.put("k", "three", 3);
        // Removing id 2 moves "three" from id 3 down to id 2, leaving two records.
        rms.remove(2);

        RmsAdapter reopened = new RmsAdapter("remove");
        assertEquals(2, reopened.getNumRecords());
        assertEquals("one", reopened.getString("k", 1));
        assertEquals("three", reopened.getString("k", 2));

        reopened.removeAll();
        assertEquals(0, new RmsAdapter("remove").getNumRecords());
        // After removeAll, a read of a record that no longer exists returns null.
        assertNull(new RmsAdapter("remove").getString("k", 1));
    }

    @Test
    public void nextRecordIdFollowsTheLastRecord() {
        // The store is opened directly with create set to true. An empty store's next id is 1, and
        // after ids 1 and 2 are written it is 3.
        assertEquals(1, RecordStore.openRecordStore("next", true).getNextRecordID());
        RmsAdapter rms = new RmsAdapter("next");
        rms.put("k", "one", 1);
        rms.put("k", "two", 2);
        assertEquals(3, RecordStore.openRecordStore("next", true).getNextRecordID());
    }

    @Test
    public void defaultIntWhenTheStoreIsEmptyOrTheRecordMissing() {
        RmsAdapter rms = new RmsAdapter("ints");
        assertEquals(-1, rms.getDefaultInt("level", -1, 1));
        rms.put("level", 3, 1);
        // The default is returned both for an empty store and for a missing id 2 while id 1
        // exists.
        assertEquals(-1, rms.getDefaultInt("level", -1, 2));
    }
}
