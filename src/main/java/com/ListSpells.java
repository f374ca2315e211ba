/*
 * A spellbook window that reads a spell list file named by a character setting and fills a
 * two-column Level/Name table sorted with Comparer. Double-clicking a row looks the name up in the
 * spelllist table through the shared connection in eg. It then opens a SpellShow for that row's
 * num and eqid, which blocks until that window closes. Searching matches the name column and shows
 * every hit in one FoundItems window. The table is built by the constructor, so loadSpells can be
 * called any time after construction.
 */
package com;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ListSpells extends Shell {
	private boolean okFlag = false;
	private Group grpSpellbook;
	private Table spellTable;
	private TableColumn tblclmnLevel;
	private TableColumn tblclmnName;
	private Text searchText;
	/**
	 * Shared singleton that supplies the database connection, the character settings and the spell
	 * page URL format.
	 */
	private EqGlobal eg = EqGlobal.getInstance();
	
	/**
	 * Create the shell.
	 */
	public ListSpells(Display display) {
		super(display, SWT.SHELL_TRIM);
		
		createContents();
	}
	
	/**
	 * Runs its own event loop until this shell is disposed, so the caller blocks here until the
	 * window closes.
	 */
	public boolean open(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return okFlag;
	}
	
	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setImage(SWTResourceManager.getImage(ListSpells.class, "/images/eqinv.png"));
		setText("SpellBook List");
		setSize(515, 471);
		setLayout(new FormLayout());
		
		grpSpellbook = new Group(this, SWT.NONE);
		grpSpellbook.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// The Name column takes whatever width is left: client width minus table trim,
				// minus 2, minus the Level column. With a client width of 490, trim of 4 and Level
				// at 45, that gives 490-4-2-45 = 439.
				Rectangle area = grpSpellbook.getClientArea();
				int width = area.width - spellTable.computeTrim(0, 0, 0, 0).width-2;
				int staticColumnWidth = tblclmnLevel.getWidth();
				width -= staticColumnWidth;
				
				Point oldSize = spellTable.getSize();
				// When the table is shrinking, the column is narrowed before the table so it never
				// overhangs the smaller table; when growing, the table is enlarged first.
				if (oldSize.x > area.width) {
					tblclmnName.setWidth(width);
					
					spellTable.setSize(area.width, area.height);
				}
				else {
					spellTable.setSize(area.width, area.height);
					tblclmnName.setWidth(width);
				}
			}
		});
		grpSpellbook.setText("SpellBook");
		grpSpellbook.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpSpellbook = new FormData();
		fd_grpSpellbook.right = new FormAttachment(100, -8);
		fd_grpSpellbook.top = new FormAttachment(0, 8);
		fd_grpSpellbook.left = new FormAttachment(0, 8);
		grpSpellbook.setLayoutData(fd_grpSpellbook);
		
		spellTable = new Table(grpSpellbook, SWT.BORDER | SWT.FULL_SELECTION);
		spellTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (spellTable.getSelectionCount() > 0) {
					// The table has no SWT.MULTI style, so at most one row is selected and the
					// first one is the clicked row.
					TableItem ti = spellTable.getSelection()[0];
					
					// Matches on the name text in column 1; if several rows share the name, only
					// the first returned row is used.
					try (PreparedStatement st = eg.conn.prepareStatement("select * from spelllist where name = ?")) {
						st.setString(1, ti.getText(1));
						ResultSet rs = st.executeQuery();
						if (rs.next()) {
							SpellShow ss = new SpellShow(getDisplay());					
							ss.setNum(rs.getInt("num"));
							// spellUrl is a format string whose placeholder receives the row's
							// eqid.
							ss.showItem(String.format(eg.spellUrl, rs.getInt("eqid")));
							ss.open(getDisplay());
						}
					} catch (SQLException e1) {
						e1.printStackTrace();
						showError(e1.getMessage());
					}
				}
			}
		});
		spellTable.setHeaderVisible(true);
		spellTable.setLinesVisible(true);
		
		tblclmnLevel = new TableColumn(spellTable, SWT.NONE);
		tblclmnLevel.setWidth(45);
		tblclmnLevel.setText("Level");
		
		tblclmnName = new TableColumn(spellTable, SWT.NONE);
		tblclmnName.setWidth(100);
		tblclmnName.setText("Name");
		
		Button btnClose = new Button(this, SWT.NONE);
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		// The group ends 6 pixels above the Close button, and the search label's top is placed 6
		// pixels below the group, so the search row lines up with the Close button at the bottom.
		fd_grpSpellbook.bottom = new FormAttachment(btnClose, -6);
		FormData fd_btnClose = new FormData();
		fd_btnClose.bottom = new FormAttachment(100, -8);
		fd_btnClose.right = new FormAttachment(100, -8);
		fd_btnClose.top = new FormAttachment(100, -33);
		fd_btnClose.left = new FormAttachment(100, -73);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		
		Label lblSearch = new Label(this, SWT.NONE);
		FormData fd_lblSearch = new FormData();
		fd_lblSearch.top = new FormAttachment(grpSpellbook, 6);
		fd_lblSearch.left = new FormAttachment(grpSpellbook, 0, SWT.LEFT);
		lblSearch.setLayoutData(fd_lblSearch);
		lblSearch.setText("Search:");
		
		searchText = new Text(this, SWT.BORDER);
		searchText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Pressing Enter in the box runs the same search as the Go button.
				if (e.character == '\r') {
					doSearch();
				}
			}
		});
		FormData fd_searchText = new FormData();
		// The search box ends at a fixed 240 pixels from the window's left edge and does not
		// stretch on resize.
		fd_searchText.right = new FormAttachment(0, 240);
		fd_searchText.top = new FormAttachment(lblSearch, 0, SWT.TOP);
		fd_searchText.left = new FormAttachment(lblSearch, 6);
		searchText.setLayoutData(fd_searchText);
		
		Button btnGo = new Button(this, SWT.NONE);
		btnGo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				doSearch();
			}
		});
		FormData fd_btnGo = new FormData();
		fd_btnGo.top = new FormAttachment(searchText, 0, SWT.TOP);
		fd_btnGo.left = new FormAttachment(searchText, 6);
		btnGo.setLayoutData(fd_btnGo);
		btnGo.setText("Go");

	}
	
	/**
	 * The setting is comma-separated and its second field is the file path, so "x,spells.txt"
	 * reads spells.txt. With fewer than two fields it returns without touching the table. Each
	 * non-blank trimmed line is split on tabs into level and name, and rows are appended after any
	 * already in the table.
	 */
	public void loadSpells(String sec, String key) {
		List<String> arr = new ArrayList<String>();

		String value = eg.characters.getString(sec, key);
		String[] parts = value.split(",");
		if (parts.length < 2) {
			return;
		}

		// try to open and load the spell list file
		try {
			BufferedReader in = new BufferedReader(new FileReader(parts[1]));
			String str;

			while ((str = in.readLine()) != null) {
				str = str.trim();
				if (str.length() <= 0) {
					continue;
				}
				arr.add(str);
			}
			
			// close our file
			in.close();
			
			// time to sort our spells
			Collections.sort(arr, new Comparer());
			for (String s : arr) {
				String[] fields = s.split("\t");
				
				TableItem ti = new TableItem(spellTable, SWT.NONE);
				ti.setText(0, fields[0]);
				ti.setText(1, fields[1]);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			showError("Spell list not read: " + e.getMessage());
		}
	}
	
	/**
	 * Modal error box that blocks until the user presses OK.
	 */
	private void showError(String message) {
		MessageBox mb = new MessageBox(this, SWT.ICON_ERROR | SWT.OK);
		mb.setMessage(message);
		mb.open();
	}
	
	/**
	 * The match is a case-sensitive substring test on the name column, so "Heal" finds "Greater
	 * Heal" but not "heal". Empty text does nothing, and when there are no hits no window opens.
	 */
	private void doSearch() {
		if (searchText.getText().length() <= 0) {
			return;
		}
		
		String s = searchText.getText();
		TableItem[] tis = spellTable.getItems();
		String found = null;
		
		for (int i = 0; i < tis.length; i++) {
			if (tis[i].getText(1).contains(s)) {
				if (found == null) {
					// Builds one text block such as "Found: \n1 - Minor Healing\n4 - Greater
					// Heal", in table order.
					found = "Found: \n" + tis[i].getText(0) + " - " + tis[i].getText(1);
				}
				else {
					found = found + "\n" + tis[i].getText(0) + " - " + tis[i].getText(1);
				}
			}
		}
		
		if (found != null) {
			FoundItems fi = new FoundItems(getDisplay());
			fi.setSearchText(found, searchText.getText());
			fi.open(getDisplay());
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
