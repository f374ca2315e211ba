/*
 * A top-level window that lists every column of one itemdb row from the local item database, as a
 * Field and Value pair per line, above a Close button. Callers construct it, fill it with
 * showStats, then call open(display), which blocks in its own event loop until the window is
 * disposed. The window reads from the shared EqGlobal connection lucy.
 */
package com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Shell that lists every column of an item's itemdb row, a name and a value a line.
 */
public class ViewStats extends Shell {
	private boolean okFlag = false;
	private Table statsTable;
	/**
	 * Fetched at construction, so the first window built also reads the settings and opens both
	 * databases; a failure there throws IllegalStateException from the constructor.
	 */
	private EqGlobal eg = EqGlobal.getInstance();

	public ViewStats(Display display) {
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(ViewStats.class, "/images/eqinv.png"));
		createContents();
	}

	/**
	 * Blocks in a nested event loop until the shell is disposed, then returns okFlag.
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
		setText("Item Stats");
		setSize(420, 480);
		setLayout(new FormLayout());

		Button btnClose = new Button(this, SWT.NONE);
		// Closes on mouse release, the event Ui.click sends.
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnClose = new FormData();
		fd_btnClose.bottom = new FormAttachment(100, -8);
		fd_btnClose.right = new FormAttachment(100, -8);
		fd_btnClose.top = new FormAttachment(100, -33);
		fd_btnClose.left = new FormAttachment(100, -68);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");

		statsTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_statsTable = new FormData();
		fd_statsTable.left = new FormAttachment(0, 8);
		fd_statsTable.right = new FormAttachment(100, -8);
		fd_statsTable.top = new FormAttachment(0, 8);
		// The table fills the shell down to 6 px above the Close button, which is fixed at the
		// bottom right.
		fd_statsTable.bottom = new FormAttachment(btnClose, -6);
		statsTable.setLayoutData(fd_statsTable);
		statsTable.setHeaderVisible(true);
		statsTable.setLinesVisible(true);

		TableColumn tblclmnField = new TableColumn(statsTable, SWT.NONE);
		tblclmnField.setWidth(150);
		tblclmnField.setText("Field");

		TableColumn tblclmnValue = new TableColumn(statsTable, SWT.NONE);
		tblclmnValue.setWidth(230);
		tblclmnValue.setText("Value");
	}

	/**
	 * Lists the itemdb row of this eqid. With no such row the table stays empty.
	 */
	public void showStats(String eqid) {
		// Closing the statement also closes the result set opened from it.
		try (PreparedStatement st = eg.lucy.prepareStatement("select * from itemdb where eqid = ?")) {
			st.setString(1, eqid);
			ResultSet rs = st.executeQuery();
			// Only the first matching row is shown.
			if (rs.next()) {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					TableItem ti = new TableItem(statsTable, SWT.NONE);
					// The label comes from the database's metadata; the tests see EQID, ALLAKID
					// and NAME here.
					ti.setText(0, md.getColumnLabel(i));
					// String.valueOf turns a SQL NULL into the text "null" instead of failing
					// setText.
					ti.setText(1, String.valueOf(rs.getString(i)));
				}
			}
		} catch (SQLException e) {
			// A failing query is only printed, leaving whatever rows were already added.
			e.printStackTrace();
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
