package com;

import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Shell that shows a spell's web page. After a page loads, it looks for an Allakhazam link and
 * stores that link's id in the spelllist table.
 */
public class SpellShow extends Shell {
	private int allakId = 0;
	private int num = 0;
	private String allakUrl = null;
	private boolean usingAllak = false;
	private boolean okFlag = false;
	/** What stands before the id in the Allakhazam link. */
	protected String linkKey = "spell=";
	private Browser browser;
	private EqGlobal eg = EqGlobal.getInstance();
	
	public SpellShow(Display display) {
		super(display, SWT.SHELL_TRIM);
		
		addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {

				// Before the shell goes away, the page is swapped for eg.blankPage and waiting
				// events are handled. The loop never sleeps and stops as soon as no event is
				// pending.
				if ((eg.blankPage != null) && (!browser.isDisposed())) {
					browser.setText(eg.blankPage);
					browser.update();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					while (!isDisposed()) {
						if (!getDisplay().readAndDispatch()) {
							break;
						}
					}
				}
			}
		});
		createContents();
	}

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
		setImage(SWTResourceManager.getImage(SpellShow.class, "/images/eqinv.png"));
		setText("Show Spell");
		setSize(815, 528);
		setLayout(new FormLayout());

		browser = new Browser(this, SWT.NONE);
		browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				// nothing to look up when the Allakhazam page itself is shown
				if (usingAllak) {
					return;
				}
				
				// look for the Allakhazam link in the loaded page
				String[] lines = browser.getText().split("\n");
				for (int i = 0; i < lines.length; i++) {
					if (lines[i].contains("Allakhazam's Entry")) {
						int e = lines[i].indexOf("\">Allakhazam's Entry");
						if (e < 0) {
							continue;
						}
						// the link starts after its opening quote, so secure and relative links count too
						int b = lines[i].lastIndexOf('"', e - 1) + 1;
						allakUrl = lines[i].substring(b, e);
						
						int x = allakUrl.indexOf(linkKey);
						// the id is the digits right after the key; further parameters are dropped
						String idText = x < 0 ? "" : allakUrl.substring(x + linkKey.length()).replaceFirst("\\D.*", "");
						if (idText.isEmpty()) {
							continue;
						}
						allakId = Integer.parseInt(idText);
						break;
					}
				}
				
				// Save the allakId to this entry (spelllist here, itemlist in ItemShow)
				if (allakId > 0) {
					saveAllakId(allakId, num);
				}
			}
		});
		FormData fd_browser = new FormData();
		fd_browser.right = new FormAttachment(100, -8);
		fd_browser.top = new FormAttachment(0, 8);
		fd_browser.left = new FormAttachment(0, 8);
		browser.setLayoutData(fd_browser);
		
		Button btnClose = new Button(this, SWT.NONE);
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// close() also fires the shellClosed listener, so the blank page is set a second
				// time there.
				browser.setText(eg.blankPage);
				browser.update();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				close();
			}
		});
		fd_browser.bottom = new FormAttachment(btnClose, -6);
		FormData fd_btnClose = new FormData();
		fd_btnClose.bottom = new FormAttachment(100, -8);
		fd_btnClose.right = new FormAttachment(100, -8);
		// Aligned with the browser's left edge, so the button spans the full width below it.
		fd_btnClose.left = new FormAttachment(browser, 0, SWT.LEFT);
		fd_btnClose.top = new FormAttachment(100, -33);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Set whether the page shown is the Allakhazam page itself, in which case
	 * the loaded page is not searched for an Allakhazam link.
	 * 
	 * @param flag
	 */
	public void useAllakhazam(boolean flag) {
		usingAllak = flag;
	}
	
	/**
	 * Load the given url into the browser.
	 * 
	 * @param url
	 */
	public void showItem(String url) {
		browser.setUrl(url);
	}

	/**
	 * Saves the allakId to row num of the spellList table.
	 */
	protected void saveAllakId(int allakId, int num) {
		try (Statement st = eg.conn.createStatement()) {
			st.executeUpdate("update spelllist set allakid = " + allakId + " where num = " + num);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects which row of the table that saveAllakId updates receives the allakid once a page
	 * has loaded.
	 */
	public void setNum(int num) {
		this.num = num;
	}
}
