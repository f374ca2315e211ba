/*
 * Opens a search window over the itemlist table: a pattern typed in the Search group runs a
 * case-insensitive LIKE query, and each matching row is added to the results table with its
 * number, its name and two ids stored on the row. Double-clicking a row or choosing View Stats
 * passes the row's lucy id to a ViewStats window. The View Allakazam and View Lucy menu items call
 * showItem, which looks the id up in two tables over two connections and opens an ItemShow window.
 * The constructor builds all widgets before focusing the pattern field, and open blocks in an
 * event loop until the window is disposed.
 */
package com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class FindItem extends Shell {

	private boolean okFlag = false;
	/**
	 * Shared holder of the two connections (conn and lucy) and of the itemUrl format used by the
	 * search and the item lookup.
	 */
	private EqGlobal eg = EqGlobal.getInstance();

	private Text searchText;
	private Label lblSearchStatus;
	private Table resultTable;
	private Group grpResults;
	private TableColumn tblclmnNum;
	private TableColumn tblclmnName;
	
	public FindItem(Display display) {
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(FindItem.class, "/images/eqinv.png"));
		createContents();
		// Must follow createContents, because searchText is created there and is null before it.
		searchText.setFocus();
	}

	/**
	 * Blocks the caller by running the display's event loop until this shell is disposed, for
	 * example through the Close button, and then returns okFlag.
	 */
	public boolean open(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return okFlag;
	}

	protected void createContents() {
		setText("DB Search Results");
		setSize(564, 452);
		setLayout(new FormLayout());
		
		Button btnClose = new Button(this, SWT.NONE);
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnClose = new FormData();
		// Close is pinned to the bottom-right corner, 8 px in from both edges: right -8 and left
		// -68 give a width of 60, and bottom -8 and top -33 give a height of 25.
		fd_btnClose.bottom = new FormAttachment(100, -8);
		fd_btnClose.right = new FormAttachment(100, -8);
		fd_btnClose.top = new FormAttachment(100, -33);
		fd_btnClose.left = new FormAttachment(100, -68);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		
		Button btnPrint = new Button(this, SWT.NONE);
		btnPrint.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				ResultPrinter.print(resultTable);
			}
		});
		FormData fd_btnPrint = new FormData();
		// Print's top is attached to Close's top edge and its bottom to 25 px below that edge, so
		// it has Close's 25 px height on the same row; left 8 and right 68 make it 60 px wide at
		// the left side.
		fd_btnPrint.bottom = new FormAttachment(btnClose, 25);
		fd_btnPrint.right = new FormAttachment(0, 68);
		fd_btnPrint.top = new FormAttachment(btnClose, 0, SWT.TOP);
		fd_btnPrint.left = new FormAttachment(0, 8);
		btnPrint.setLayoutData(fd_btnPrint);
		btnPrint.setText("Print");
		
		Group grpSearch = new Group(this, SWT.NONE);
		grpSearch.setText("Search");
		grpSearch.setLayout(new FormLayout());
		FormData fd_grpSearch = new FormData();
		// The Search group runs from the shell's left edge to Close's right edge and has no bottom
		// attachment, so its height comes from its contents.
		fd_grpSearch.right = new FormAttachment(btnClose, 0, SWT.RIGHT);
		fd_grpSearch.left = new FormAttachment(0);
		fd_grpSearch.top = new FormAttachment(0, 8);
		grpSearch.setLayoutData(fd_grpSearch);
		
		Label lblPattern = new Label(grpSearch, SWT.NONE);
		FormData fd_lblPattern = new FormData();
		fd_lblPattern.top = new FormAttachment(0, 12);
		fd_lblPattern.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(fd_lblPattern);
		lblPattern.setText("Pattern:");
		
		searchText = new Text(grpSearch, SWT.BORDER);
		searchText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter in the pattern field runs the same search as the Go button.
				if (e.character == '\r')
					doSearch();
			}
		});
		FormData fd_searchText = new FormData();
		fd_searchText.left = new FormAttachment(lblPattern, 6);
		searchText.setLayoutData(fd_searchText);
		
		Label lblUsePercentSymbol = new Label(grpSearch, SWT.NONE);
		lblUsePercentSymbol.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		// The field's bottom sits 6 px above the hint label and its right edge sits 6 px left of
		// Go, so it fills the space between the Pattern label and the button.
		fd_searchText.bottom = new FormAttachment(lblUsePercentSymbol, -6);
		FormData fd_lblUsePercentSymbol = new FormData();
		fd_lblUsePercentSymbol.right = new FormAttachment(100, -8);
		fd_lblUsePercentSymbol.left = new FormAttachment(lblPattern, 0, SWT.LEFT);
		lblUsePercentSymbol.setLayoutData(fd_lblUsePercentSymbol);
		lblUsePercentSymbol.setText("Use percent symbol % for wild card matching.  Like %pelt% for example.");
		
		Button btnGo = new Button(grpSearch, SWT.NONE);
		fd_searchText.right = new FormAttachment(btnGo, -6);
		fd_lblUsePercentSymbol.top = new FormAttachment(btnGo, 2);
		btnGo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				doSearch();
			}
		});
		FormData fd_btnGo = new FormData();
		fd_btnGo.top = new FormAttachment(0, 15);
		// Go is 50 px wide and ends at the hint label's right end, while the hint label's own top
		// is placed 2 px below Go.
		fd_btnGo.left = new FormAttachment(lblUsePercentSymbol, -50);
		fd_btnGo.right = new FormAttachment(lblUsePercentSymbol, 0, SWT.RIGHT);
		btnGo.setLayoutData(fd_btnGo);
		btnGo.setText("Go");
		
		lblSearchStatus = new Label(this, SWT.NONE);
		lblSearchStatus.setAlignment(SWT.CENTER);
		FormData fd_lblSearchStatus = new FormData();
		// The status label lies between Print and Close; its top is 15 px above Close's bottom
		// edge and its bottom is on that edge, which makes it a 15 px strip level with the bottom
		// of the buttons.
		fd_lblSearchStatus.left = new FormAttachment(btnPrint, 6);
		fd_lblSearchStatus.right = new FormAttachment(btnClose);
		fd_lblSearchStatus.top = new FormAttachment(btnClose, -15);
		fd_lblSearchStatus.bottom = new FormAttachment(btnClose, 0, SWT.BOTTOM);
		lblSearchStatus.setLayoutData(fd_lblSearchStatus);
		
		grpResults = new Group(this, SWT.NONE);
		grpResults.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				   // Makes the Name column fill what is left after the Num column: the client
				   // width minus the table's trim, minus 2, minus Num. For a 520 px client area, a
				   // trim of 4 and Num at 50, Name becomes 520 - 4 - 2 - 50 = 464.
				   Rectangle area = grpResults.getClientArea();
				    int width = area.width - resultTable.computeTrim(0, 0, 0, 0).width - 2;
				    
				    int staticColumnWidth = tblclmnNum.getWidth();
				    width -= staticColumnWidth;
				      
				    Point oldSize = resultTable.getSize();
				    // When shrinking, the column is narrowed before the table; when growing, the
				    // table is widened first, so at no step is Name wider than the table that
				    // holds it.
				    if (oldSize.x > area.width) {
				      tblclmnName.setWidth(width);
				      resultTable.setSize(area.width, area.height);
				    } else {
				      resultTable.setSize(area.width, area.height);
				      tblclmnName.setWidth(width);
				    }
				  }
		});
		grpResults.setText("Results");
		grpResults.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpResults = new FormData();
		fd_grpResults.left = new FormAttachment(0, 8);
		fd_grpResults.right = new FormAttachment(100, -8);
		fd_grpResults.bottom = new FormAttachment(btnClose, -6);
		// Results fill the space between the Search group and Close, 8 px from each side, and
		// FillLayout stretches the table over the whole group.
		fd_grpResults.top = new FormAttachment(grpSearch, 6);
		grpResults.setLayoutData(fd_grpResults);
		
		resultTable = new Table(grpResults, SWT.BORDER | SWT.FULL_SELECTION);
		resultTable.setToolTipText("Double click to view Lucy web page.");
		resultTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
				if (resultTable.getSelectionCount() > 0 ) {
					TableItem ti = resultTable.getSelection()[0];
					// Concatenating with an empty string turns a missing lucy value into the text
					// null rather than a null reference.
					String s = "" + ti.getData("lucy");

					// The stats are loaded with showStats before open shows the window.
					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(s);
					vs.open(getDisplay());
				}
				
			}
		});
		resultTable.setHeaderVisible(true);
		resultTable.setLinesVisible(true);
		
		tblclmnNum = new TableColumn(resultTable, SWT.NONE);
		tblclmnNum.setWidth(50);
		tblclmnNum.setText("Num");
		
		tblclmnName = new TableColumn(resultTable, SWT.NONE);
		tblclmnName.setWidth(100);
		tblclmnName.setText("Name");
		
		// Context menu for the table; each of its actions works on the first selected row and does
		// nothing when no row is selected.
		Menu menu = new Menu(resultTable);
		resultTable.setMenu(menu);
		
		MenuItem mntmViewStats = new MenuItem(menu, SWT.NONE);
		mntmViewStats.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if (resultTable.getSelectionCount() > 0 ) {
					TableItem ti = resultTable.getSelection()[0];
					String s = "" + ti.getData("lucy");

					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(s);
					vs.open(getDisplay());
				}
				
			}
		});
		mntmViewStats.setText("View Stats");
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem mntmViewAllakhazam = new MenuItem(menu, SWT.NONE);
		mntmViewAllakhazam.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if (resultTable.getSelectionCount() > 0 ) {
					TableItem ti = resultTable.getSelection()[0];
					String s = "" + ti.getData("lucy");

					// false asks showItem for the Allakazam page, which it still replaces with the
					// lucy page when the item has no positive allakid.
					showItem(s, false);
				}
				
			}
		});
		mntmViewAllakhazam.setText("View Allakazam");
		
		MenuItem mntmViewLucy = new MenuItem(menu, SWT.NONE);
		mntmViewLucy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if (resultTable.getSelectionCount() > 0 ) {
					TableItem ti = resultTable.getSelection()[0];
					String s = "" + ti.getData("lucy");

					// true shows the lucy page whatever allakid the item has.
					showItem(s, true);
				}
			}
		});
		mntmViewLucy.setText("View Lucy");
	}

	private void doSearch() {
		
		String pat = searchText.getText();
		
		// An empty pattern returns at once and leaves the table and the status as they were.
		if (pat != null && pat.length() > 0) {
			
			int count = 0;
			boolean foundSome = false;

			// The table is cleared before querying. If the query fails, the table stays empty and
			// the status tells of the failure.
			resultTable.removeAll();

			// The pattern is bound as a parameter and both sides are upper-cased, so matching
			// ignores case. Wildcards come only from a % the user types, so pelt matches only a
			// name equal to pelt in any case, while %pelt% matches any name containing it.
			try (PreparedStatement st = eg.conn.prepareStatement("select * from itemlist where upper(name) like upper(?)")) {

				st.setString(1, pat);

				// This ResultSet is closed together with its statement when the try block ends.
				ResultSet rs = st.executeQuery();
				
				while (rs.next()) {
					count++;
					foundSome = true;
					
					TableItem ti = new TableItem(resultTable, SWT.NONE);
					// Row numbers are the 1-based position in the result, not a database column.
					ti.setText(0, String.valueOf(count));
					// Stored names hold ~ where an apostrophe belongs, and it is swapped back for
					// display.
					ti.setText(1, rs.getString("name").replaceAll("~", "'"));
					// Double click and the menu read lucy; showItem reads allakid again from
					// itemdb instead of using the value kept here.
					ti.setData("lucy", rs.getString("eqid"));		// save lucy id as userData
					ti.setData("allakid", rs.getInt("allakid"));	// save allakid as userData
				}
				
				
			} catch (SQLException e) {
				e.printStackTrace();
				lblSearchStatus.setText("Search failed: " + e.getMessage());
				return;
			}
			
			// check to see if we found any records
			if (!foundSome) {
				lblSearchStatus.setText("Zero matches.");
				return;
			} else {
				lblSearchStatus.setText(count + " Matches found.");
			}
			
		}
		
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Looks the item up by eqid in two places: allakid from itemdb on the lucy connection, and num
	 * and the lucy page from itemlist on the main connection. It then opens an ItemShow window on
	 * one of the two pages. Any SQLException, including one caused by a missing row, ends in the
	 * status label and no window.
	 */
	private void showItem(String eqid, boolean useLucy) {
		
		try (Statement st = eg.lucy.createStatement(); Statement st2 = eg.conn.createStatement()) {
			
			ResultSet res;
			ResultSet res2;
			
			// get allakid
			System.out.println("select * from itemdb where eqid = " + eqid);
			res = st.executeQuery("select allakid from itemdb where eqid = " + eqid);
			// The result of next() is not checked. If no row exists, the later getInt throws
			// SQLException, which is caught below: no window opens and the status tells why.
			res.next();
			
			// get num
			System.out.println("select num,lucy from itemlist where eqid = " + eqid);
			res2 = st2.executeQuery("select num,lucy from itemlist where eqid = " + eqid);
			// As with the first query, a missing itemlist row makes the later getInt for num
			// throw, and the catch below handles it.
			res2.next();
			
			int allakId = res.getInt("allakid");
			
			ItemShow is = new ItemShow(getDisplay());
			is.setNum(res2.getInt("num"));
			
			if (useLucy) {
				
				// user wants to view lucy page
				is.useAllakhazam(false);
				is.showItem(res2.getString("lucy"));
				
			} else {
			
				// A zero or negative allakid means there is no Allakazam id, so the lucy page is
				// used even though it was not asked for.
				if (allakId <= 0) {
					
					// no allakid, so no choice but to use lucy page
					is.useAllakhazam(false);
					is.showItem(res2.getString("lucy"));
					
				} else {
					
					// we have an allakid
					is.useAllakhazam(true);
					
					// The Allakazam address is the itemUrl format filled in with the allakid.
					is.showItem(String.format(eg.itemUrl, allakId));
					
				}
			}

			// All column values have been read by this point, so the statements and results can be
			// closed before the window opens. Under JDBC, closing a statement that is already
			// closed has no effect when the try block ends.
			st.close();
			res.close();
			st2.close();
			res2.close();
			// open comes after all database work, so a lookup failure never leaves a half-filled
			// window on screen.
			is.open(getDisplay());
						
		} catch (SQLException e1) {
			e1.printStackTrace();
			// The failure is reported in the same status label the search uses.
			lblSearchStatus.setText("Item not shown: " + e1.getMessage());
		}
		
	}
}
