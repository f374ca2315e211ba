/*
 * Tests FindItem by driving its widgets through Ui against the test databases. Before each test,
 * itemlist holds three items, itemdb holds two of them, and pages carrying an Allakhazam link are
 * written to a temporary folder. itemUrl is pointed at that folder, so no network is used.
 * Handlers that open a child window block until it closes, so each test first registers
 * Ui.closeWhen to close that window once the awaited state holds.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FindItemTest {
	@TempDir
	Path dir;
	FindItem win;
	Table results;

	@BeforeEach
	void fill() throws Exception {
		Statement st = Ui.eg.conn.createStatement();
		st.execute("delete from itemlist");
		// Only row 1's lucy column is a loadable page, and its link ends in item=77. The tilde in
		// row 3 is expected back as an apostrophe in the results.
		st.execute("insert into itemlist (num, name, eqid, allakid, lucy) values (1, 'Wolf Pelt', 10, 0, '"
				+ Ui.page(dir, "lucy10.html", "item=", 77) + "'), (2, 'Bear Pelt', 11, 0, 'unused'), (3, 'Fang~s Edge', 12, 0, 'unused')");
		st = Ui.eg.lucy.createStatement();
		st.execute("delete from itemdb");
		// Item 12 has no itemdb row, so its stats table stays empty. Item 11 carries allakid 55,
		// for which item55.html exists.
		st.execute("insert into itemdb (eqid, allakid, name) values (10, 0, 'Wolf Pelt'), (11, 55, 'Bear Pelt')");
		Ui.page(dir, "item55.html", "item=", 99);
		// The %d takes the allakid, so 55 gives .../item55.html.
		Ui.eg.itemUrl = dir.toUri() + "item%d.html";
		win = new FindItem(Ui.display);
		results = Ui.field(win, "resultTable");
	}

	@AfterEach
	void close() {
		win.dispose();
	}

	void search(String pattern) throws Exception {
		Ui.enter(Ui.field(win, "searchText"), pattern);
	}

	String status() throws Exception {
		return ((Label) Ui.field(win, "lblSearchStatus")).getText();
	}

	/**
	 * Fires Selection, with no event, on each context menu entry whose text matches.
	 */
	void menu(String text) {
		for (MenuItem mi : results.getMenu().getItems())
			if (text.equals(mi.getText()))
				mi.notifyListeners(SWT.Selection, null);
	}

	@Test
	void searchListsMatchesAndKeepsThemOnEmptyPattern() throws Exception {
		search("%pelt%");
		assertEquals("1 Wolf Pelt\n2 Bear Pelt\n", Ui.rows(results));
		assertEquals("2 Matches found.", status());
		search("fang%");
		assertEquals("1 Fang's Edge\n", Ui.rows(results));
		// An empty pattern leaves both the previous rows and the status as they were, whether
		// entered or sent with Go.
		search("");
		assertEquals("1 Fang's Edge\n", Ui.rows(results));
		assertEquals("1 Matches found.", status());
		Ui.click(Ui.button(win, "Go"));
		assertEquals("1 Matches found.", status());
		((Text) Ui.field(win, "searchText")).setText("zzz");
		Ui.click(Ui.button(win, "Go"));
		assertEquals("", Ui.rows(results));
		assertEquals("Zero matches.", status());
	}

	@Test
	void viewStatsListsTheItemdbRow() throws Exception {
		search("%pelt%");
		String[] seen = new String[1];
		// The check copies the stats rows and returns true, so the window closes on the first
		// timer tick after it opens.
		Ui.closeWhen(ViewStats.class, vs -> (seen[0] = Ui.rows(Ui.field(vs, "statsTable"))) != null);
		Ui.doubleClick(results, 0);
		assertEquals("EQID 10\nALLAKID 0\nNAME Wolf Pelt\n", seen[0]);

		search("fang%");
		Ui.closeWhen(ViewStats.class, vs -> (seen[0] = Ui.rows(Ui.field(vs, "statsTable"))) != null);
		results.setSelection(0);
		menu("View Stats");
		assertEquals("", seen[0]);
	}

	@Test
	void viewAllakazamShowsTheAllakhazamPageWhenTheItemHasAnId() throws Exception {
		search("bear%");
		String[] url = new String[1];
		// Waits until the page is both chosen and loaded, since its text carries the link.
		Ui.closeWhen(ItemShow.class, is -> (url[0] = Ui.browser(is).getUrl()).endsWith("item55.html")
				&& Ui.browser(is).getText().contains("Entry"));
		results.setSelection(0);
		menu("View Allakazam");
		assertEquals(Ui.eg.itemUrl.replace("%d", "55"), url[0]);
		// The Allakhazam page itself is not searched for a link.
		assertEquals(0, Ui.allakid("itemlist", 2));
	}

	@Test
	void viewAllakazamFallsBackToLucyAndViewLucySavesTheAllakid() throws Exception {
		for (String item : new String[] { "View Allakazam", "View Lucy" }) {
			// Resetting allakid lets each menu entry prove on its own that it stores 77 from the
			// Lucy page.
			Ui.eg.conn.createStatement().execute("update itemlist set allakid = 0");
			search("wolf%");
			Ui.closeWhen(ItemShow.class, is -> Ui.allakid("itemlist", 1) == 77);
			results.setSelection(0);
			menu(item);
			assertEquals(77, Ui.allakid("itemlist", 1), item);
		}
	}
}
