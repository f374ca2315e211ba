/*
 * Tests FindSpell and ListSpells through Ui against the test databases. Before each test,
 * spelllist holds three spells, and pages whose links end in spell=4321 and spell=77 are written
 * for eqids 201 and 36. spellUrl is pointed at them, so opening a spell loads the local page for
 * its eqid. Each test leaves its window in win for disposal after the test.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpellWindowsTest {
	@TempDir
	Path dir;
	Shell win;

	@BeforeEach
	void fill() throws Exception {
		Statement st = Ui.eg.conn.createStatement();
		st.execute("delete from spelllist");
		st.execute("insert into spelllist (num, name, eqid, allakid) values (1, 'Minor Healing', 200, 0), (2, 'Light Healing', 201, 0), (3, 'Gate', 36, 0)");
		Ui.page(dir, "spell201.html", "spell=", 4321);
		Ui.page(dir, "spell36.html", "spell=", 77);
		// The %d takes a spell's eqid, so Light Healing (eqid 201) opens spell201.html.
		Ui.eg.spellUrl = dir.toUri() + "spell%d.html";
	}

	@AfterEach
	void close() {
		win.dispose();
	}

	ListSpells spellBook() {
		ListSpells ls = new ListSpells(Ui.display);
		win = ls;
		// Loads the Bob section, spells key, of the characters file named in the test settings.
		ls.loadSpells("Bob", "spells");
		return ls;
	}

	@Test
	void spellSearchListsMatchesAndItsDoubleClickSavesTheAllakidOfThatRow() throws Exception {
		win = new FindSpell(Ui.display);
		Table results = Ui.field(win, "resultTable");
		Ui.enter(Ui.field(win, "searchText"), "%heal%");
		assertEquals("1 Minor Healing\n2 Light Healing\n", Ui.rows(results));
		assertEquals("2 Matches found.", ((Label) Ui.field(win, "lblSearchStatus")).getText());

		// Double-clicking row 1 (Light Healing, num 2) must store 4321 for that row alone; num 1
		// stays 0.
		Ui.closeWhen(SpellShow.class, ss -> Ui.allakid("spelllist", 2) == 4321);
		Ui.doubleClick(results, 1);
		assertEquals(4321, Ui.allakid("spelllist", 2));
		assertEquals(0, Ui.allakid("spelllist", 1));
	}

	@Test
	void spellBookIsSortedByLevelAndAShortValueLeavesIt() throws Exception {
		ListSpells ls = spellBook();
		// Sorted by level as a number, then by name, so level 10 comes after level 4.
		String sorted = "2 Courage\n2 Minor Healing\n4 Light Healing\n10 Gate\n";
		assertEquals(sorted, Ui.rows(Ui.field(ls, "spellTable")));
		// Neither an unusable value nor an unknown section changes the listed spells.
		ls.loadSpells("Bob", "short");
		ls.loadSpells("Nobody", "spells");
		assertEquals(sorted, Ui.rows(Ui.field(ls, "spellTable")));
	}

	@Test
	void spellBookDoubleClickShowsThePageAndSavesTheAllakid() throws Exception {
		ListSpells ls = spellBook();
		Path page = dir.resolve("spell36.html");
		for (String link : new String[] { "http:", "https:" }) {
			// The first pass keeps the http link as written; the second rewrites it to https, so
			// both link forms must yield the id.
			Files.writeString(page, Files.readString(page).replace("http:", link));
			Ui.eg.conn.createStatement().execute("update spelllist set allakid = 0");
			Ui.closeWhen(SpellShow.class, ss -> Ui.allakid("spelllist", 3) == 77);
			// Row 3 of the sorted book is Gate, eqid 36, whose page links to 77.
			Ui.doubleClick(Ui.field(ls, "spellTable"), 3);
			assertEquals(77, Ui.allakid("spelllist", 3), link);
		}
	}

	@Test
	void spellBookSearchShowsEveryMatchAndNothingForNone() throws Exception {
		ListSpells ls = spellBook();
		String[] found = new String[1];
		Ui.closeWhen(FoundItems.class, fi -> (found[0] = ((Text) Ui.field(fi, "foundText")).getText()) != null);
		Ui.enter(Ui.field(ls, "searchText"), "Healing");
		// Each match is listed as level, a dash and the name, after a "Found: " line.
		assertEquals("Found: \n2 - Minor Healing\n4 - Light Healing", found[0]);

		found[0] = null;
		// found stays null unless a FoundItems window opens, so the lower-case search must open
		// none.
		Ui.closeWhen(FoundItems.class, fi -> (found[0] = "opened") != null);
		Ui.enter(Ui.field(ls, "searchText"), "healing");
		assertEquals(null, found[0]);
	}
}
