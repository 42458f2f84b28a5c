/*
 * Tests a store that keeps contact entries in four numbered lists, types 1 to 4. Before each test,
 * the store's static helper and instance fields are cleared and the store is fetched again, so
 * nothing cached in them carries over between tests. Each list is checked by turning it into one
 * string of number=name pairs.
 */
package yourapp.sunultimate.callrecorder_en.work.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallRecordStoreTest {
	private CallRecordStore store;

	@Before
	public void freshStore() throws Exception {
		CallRecordStore.dbHelper = null;
		Field instance = CallRecordStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		store = CallRecordStore.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Joins entries as number=name with spaces and trims the trailing space, so an empty list
	 * gives an empty string and two entries give 5551=Anna 5552=Bob.
	 */
	private static String numbers(List<ContactEntry> list) {
		StringBuilder text = new StringBuilder();
		for (ContactEntry entry : list) {
			text.append(entry.getNumber()).append('=').append(entry.getName()).append(' ');
		}
		return text.toString().trim();
	}

	/** Saved numbers are listed, found and renamed, each of the four lists apart. */
	@Test
	public void saveListAndFind() {
		store.saveRecord(new ContactEntry("5551", "Ann"), 1);
		store.saveRecord(new ContactEntry("5552", "Bob"), 1);
		// Saving a number already in list 1 replaces its name and keeps its place, so the list
		// reads 5551=Anna 5552=Bob rather than three entries.
		store.saveRecord(new ContactEntry("5551", "Anna"), 1);
		store.saveRecord(new ContactEntry("5553", "Cy"), 2);
		store.saveRecord(new ContactEntry("5554", "Di"), 3);
		store.saveRecord(new ContactEntry("5555", "Ed"), 4);
		assertEquals("5551=Anna 5552=Bob", numbers(store.listRecords(1)));
		assertEquals("5553=Cy", numbers(store.listRecords(2)));
		assertEquals("5554=Di", numbers(store.listRecords(3)));
		assertEquals("5555=Ed", numbers(store.listRecords(4)));

		// A null name still matches, so lookup goes by number alone.
		assertTrue(store.hasRecord(1, new ContactEntry("5552", null)));
		assertFalse(store.hasRecord(2, new ContactEntry("5552", null)));
		assertTrue(store.hasRecord(4, new ContactEntry("5555", null)));
		assertTrue(store.hasAnyNumber(new ContactEntry("0000", null), new ContactEntry("5553", null), 2));
		assertTrue(store.hasAnyNumber(new ContactEntry("5554", null), new ContactEntry("0000", null), 3));
		// 5554 is only in list 3 and 5555 only in list 4, so neither is found in list 1.
		assertFalse(store.hasAnyNumber(new ContactEntry("5554", null), new ContactEntry("5555", null), 1));
	}

	/** Deleting one number, the last one saved, or a whole list leaves the others. */
	@Test
	public void deleteAndClear() {
		for (int type = 1; type <= 4; type++) {
			store.saveRecord(new ContactEntry("5551", "Ann"), type);
			store.saveRecord(new ContactEntry("5552", "Bob"), type);
			store.saveRecord(new ContactEntry("5553", "Cy"), type);
		}
		store.deleteRecord(1, new ContactEntry("5552", null));
		assertEquals("5551=Ann 5553=Cy", numbers(store.listRecords(1)));
		// With 5551 and 5553 left, removing the last one saved drops 5553.
		store.removeLastRecord(1);
		assertEquals("5551=Ann", numbers(store.listRecords(1)));
		store.removeLastRecord(1);
		// This call runs on an already empty list and must not fail.
		store.removeLastRecord(1);
		assertEquals("", numbers(store.listRecords(1)));

		store.removeLastRecord(2);
		assertEquals("5551=Ann 5552=Bob", numbers(store.listRecords(2)));
		// Clearing list 3 leaves list 4 with all three entries.
		store.clearTable(3);
		assertEquals("", numbers(store.listRecords(3)));
		assertFalse(store.hasRecord(3, new ContactEntry("5551", null)));
		assertEquals("5551=Ann 5552=Bob 5553=Cy", numbers(store.listRecords(4)));
	}
}
