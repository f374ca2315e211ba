/*
 * Opens a search window over the spelllist table: the typed pattern runs a case-insensitive LIKE
 * query, and each match becomes a numbered row holding a spell page address and the spell's num.
 * The address is built at search time from the spellUrl format and the row's eqid. A double click
 * therefore only reads the row's stored values and opens a SpellShow window with them. The
 * constructor builds the widgets before focusing the pattern field, and open blocks in an event
 * loop until the window is disposed.
 */
package com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class FindSpell extends Shell {

	private boolean okFlag = false;
	/**
	 * Shared holder of the main connection and of the spellUrl format used when filling the
	 * results.
	 */
	private EqGlobal eg = EqGlobal.getInstance();

	private Text searchText;
	private Label lblSearchStatus;
	private Table resultTable;
	private Group grpResults;
	private TableColumn tblclmnNum;
	private TableColumn tblclmnName;
	
	public FindSpell(Display display) {
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(FindSpell.class, "/images/eqinv.png"));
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
		setText("Spell Search Results");
		setSize(554, 433);
		setLayout(new FormLayout());
		
		Button btnClose = new Button(this, SWT.NONE);
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnClose = new FormData();
		// Close is pinned to the bottom-right corner: right -8 and left -68 give it 60 px of
		// width, and bottom -8 and top -33 give it 25 px of height.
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
		// Print's top is 33 px above the shell's bottom, like Close's, while its bottom is fixed
		// 387 px from the top; left 8 and right 68 make it 60 px wide.
		fd_btnPrint.bottom = new FormAttachment(0, 387);
		fd_btnPrint.right = new FormAttachment(0, 68);
		fd_btnPrint.top = new FormAttachment(100, -33);
		fd_btnPrint.left = new FormAttachment(0, 8);
		btnPrint.setLayoutData(fd_btnPrint);
		btnPrint.setText("Print");
		
		Group grpSearch = new Group(this, SWT.NONE);
		grpSearch.setText("Search");
		grpSearch.setLayout(new FormLayout());
		FormData fd_grpSearch = new FormData();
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
		// The field's top sits at 20% of the Search group's height, and the hint label below it
		// and Go beside it are both positioned from this field.
		fd_searchText.top = new FormAttachment(20);
		searchText.setLayoutData(fd_searchText);
		
		Label lblUsePercentSymbol = new Label(grpSearch, SWT.NONE);
		lblUsePercentSymbol.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		FormData fd_lblUsePercentSymbol = new FormData();
		fd_lblUsePercentSymbol.right = new FormAttachment(100, -8);
		fd_lblUsePercentSymbol.top = new FormAttachment(searchText, 6);
		fd_lblUsePercentSymbol.left = new FormAttachment(lblPattern, 0, SWT.LEFT);
		lblUsePercentSymbol.setLayoutData(fd_lblUsePercentSymbol);
		lblUsePercentSymbol.setText("Use percent symbol % for wild card matching.  Like %pelt% for example.");
		
		Button btnGo = new Button(grpSearch, SWT.NONE);
		fd_searchText.right = new FormAttachment(btnGo, -6);
		
		btnGo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				doSearch();
			}
		});
		FormData fd_btnGo = new FormData();
		// Go is 50 px wide, ends at the hint label's right end and is top-aligned with the pattern
		// field.
		fd_btnGo.left = new FormAttachment(lblUsePercentSymbol, -50);
		fd_btnGo.right = new FormAttachment(lblUsePercentSymbol, 0, SWT.RIGHT);
		fd_btnGo.top = new FormAttachment(searchText, 0, SWT.TOP);
		btnGo.setLayoutData(fd_btnGo);
		btnGo.setText("Go");
		
		lblSearchStatus = new Label(this, SWT.NONE);
		lblSearchStatus.setAlignment(SWT.CENTER);
		FormData fd_lblSearchStatus = new FormData();
		fd_lblSearchStatus.top = new FormAttachment(btnClose, -15);
		fd_lblSearchStatus.bottom = new FormAttachment(btnClose, 0, SWT.BOTTOM);
		// The status label spans from 6 px to 292 px past Print's right edge, so it is 286 px
		// wide, and it is a 15 px strip ending at Close's bottom edge.
		fd_lblSearchStatus.right = new FormAttachment(btnPrint, 292, SWT.RIGHT);
		fd_lblSearchStatus.left = new FormAttachment(btnPrint, 6);
		lblSearchStatus.setLayoutData(fd_lblSearchStatus);
		
		grpResults = new Group(this, SWT.NONE);
		grpResults.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				   // Makes the Name column fill what the Num column leaves: the client width minus
				   // the trim, minus 2, minus Num. For a 500 px area, a trim of 4 and Num at 50,
				   // Name gets 500 - 4 - 2 - 50 = 444.
				   Rectangle area = grpResults.getClientArea();
				    int width = area.width - resultTable.computeTrim(0, 0, 0, 0).width - 2;
				    
				    int staticColumnWidth = tblclmnNum.getWidth();
				    width -= staticColumnWidth;
				      
				    Point oldSize = resultTable.getSize();
				    // When shrinking, the column is narrowed before the table; when growing, the
				    // table is widened first, so Name never becomes wider than the table.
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
		fd_grpResults.bottom = new FormAttachment(btnClose, -6);
		fd_grpResults.right = new FormAttachment(btnClose, 0, SWT.RIGHT);
		fd_grpResults.top = new FormAttachment(grpSearch, 6);
		// Results span from Print's left edge to Close's right edge, between the Search group and
		// Close.
		fd_grpResults.left = new FormAttachment(btnPrint, 0, SWT.LEFT);
		grpResults.setLayoutData(fd_grpResults);
		
		resultTable = new Table(grpResults, SWT.BORDER | SWT.FULL_SELECTION);
		resultTable.setToolTipText("Double click to veiw Lucy web page.");
		resultTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
				if (resultTable.getSelectionCount() > 0 ) {
					TableItem ti = resultTable.getSelection()[0];
					// The row already holds the full page address and the num from the search, so
					// no database lookup happens here.
					String url = (String) ti.getData("lucy");
					
					SpellShow ss = new SpellShow(getDisplay());
					// num was stored as an Integer by doSearch, so this cast matches what was put
					// there.
					ss.setNum((Integer) ti.getData("num"));
					ss.showItem(url);
					ss.open(getDisplay());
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
	}

	private void doSearch() {
		
		String pat = searchText.getText();
		
		// An empty pattern returns at once and leaves the table and the status unchanged.
		if (pat != null && pat.length() > 0) {
			
			int count = 0;
			boolean foundSome = false;

			// The table is cleared first. If the query fails, the table stays empty and the status
			// tells of the failure.
			resultTable.removeAll();

			// The pattern is bound as a parameter and both sides are upper-cased, so matching
			// ignores case; a % typed by the user is the only wildcard, so a pattern without one
			// matches whole names only.
			try (PreparedStatement st = eg.conn.prepareStatement("select * from spelllist where upper(name) like upper(?)")) {

				st.setString(1, pat);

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
					// The address is the spellUrl format filled in with the integer eqid column.
					ti.setData("lucy", String.format(eg.spellUrl, rs.getInt("eqid")));		// save lucy url as userData
					ti.setData("num", rs.getInt("num"));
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
}
