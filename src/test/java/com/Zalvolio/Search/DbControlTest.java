/*
 * Tests dbControl against the Robolectric SQLite database: the search index table with its image
 * blobs, name lookup in the history, and trimming of the history. Each row is flattened by names
 * into one "Type:Name:ID:address" string, so whole result lists compare in order.
 */
package com.Zalvolio.Search;

import android.database.Cursor;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DbControlTest extends HostTest {

	/**
	 * A column missing from a row shows as "null" in its string.
	 */
	static List<String> names(ArrayList<HashMap<String, String>> rows) {
		List<String> names = new ArrayList<String>();
		for (HashMap<String, String> row : rows) {
			names.add(row.get("Type") + ":" + row.get("Name") + ":" + row.get("ID") + ":" + row.get("address"));
		}
		return names;
	}

	@Test
	public void searchListStoresRowsWithImages() {
		dbControl db = new dbControl(app);
		assertTrue(db.isTableEmpty("tbl_SearchList"));
		db.Insert_SearchList("tune.mp3", "Songs", "/sdcard/tune.mp3", "", new byte[] { 3 });
		db.Insert_SearchList("Ann", "Contact", "1", "5550100", new byte[] { 1 });
		db.Insert_SearchList("Bob", "Contact", "2", "5550200", new byte[] { 2 });
		assertFalse(db.isTableEmpty("tbl_SearchList"));

		// The rows were inserted as Songs, Ann, Bob but are expected as Contact Ann, Contact Bob,
		// Songs, so getSearchList does not return them in insertion order.
		assertEquals(Arrays.asList("Contact:Ann:1:5550100", "Contact:Bob:2:5550200", "Songs:tune.mp3:/sdcard/tune.mp3:"),
				names(db.getSearchList()));
		assertEquals(Arrays.asList("Songs:tune.mp3:/sdcard/tune.mp3:"), names(db.getSearchListByType("Songs")));
		// Under that same order, index 2 is the Songs row, so its blob must be the byte 3 inserted
		// with it.
		assertArrayEquals(new byte[] { 3 }, db.getSearchListImages().get(2).get("Images"));
		assertEquals(2, db.getSearchListImagesByType("Contact").size());
		assertArrayEquals(new byte[] { 2 }, db.getSearchListImagesByType("Contact").get(1).get("Images"));

		db.DeleteSearchList();
		assertTrue(db.isTableEmpty("tbl_SearchList"));
	}

	@Test
	public void historyIsSearchedByNameIgnoringCase() {
		dbControl db = new dbControl(app);
		db.Insert("Bob's Diner", "Web", "", "");
		db.Insert("Bob's Diner", "Web", "", "");
		db.Insert("Bob's Diner", "Wikipedia", "", "");
		// The Web pick inserted twice comes back once, while the same name under Wikipedia is kept
		// apart.
		assertEquals(Arrays.asList("Web:Bob's Diner::", "Wikipedia:Bob's Diner::"), names(db.getSearchResult("bob's diner")));
		// "bob%" matches as a pattern, but plain "bob" matches nothing, so apart from case and
		// wildcards the whole name must match.
		assertEquals(Arrays.asList("Web:Bob's Diner::", "Wikipedia:Bob's Diner::"), names(db.getSearchResult("bob%")));
		assertTrue(db.getSearchResult("bob").isEmpty());
	}

	@Test
	public void historyDropsTheOldestPastTen() {
		dbControl db = new dbControl(app);
		// Eleven picks dated the 10th to the 20th, all older than the pick inserted next.
		for (int day = 10; day <= 20; day++) {
			pastPick("pick " + day, "2024-01-" + day + " 10:00:00");
		}
		db.Insert("newest", "Web", "", "");
		List<String> history = names(db.MySearch());
		// Twelve picks are stored and eleven remain, with "pick 10", the oldest, gone and the new
		// one first.
		assertEquals(11, history.size());
		assertEquals("Web:newest::", history.get(0));
		assertFalse(history.contains("Web:pick 10::"));
		assertTrue(history.contains("Web:pick 11::"));
		assertEquals(11, db.SearchCount());
		// The private cursor c must be closed once the count is read.
		assertTrue(((Cursor) ReflectionHelpers.getField(db, "c")).isClosed());
	}
}
