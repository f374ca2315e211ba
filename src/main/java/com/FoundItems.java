/*
 * A top-level window that shows the result of a spell book search: a label naming the searched
 * text, a read-only scrolling text box with the found lines, and a Close button. Callers construct
 * it, fill it with setSearchText, then call open(display), which keeps the caller waiting in its
 * own event loop until the window is gone.
 */
package com;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Shell that shows, read-only, what a spell book search found.
 */
public class FoundItems extends Shell {
	private boolean okFlag = false;
	private Label lblSearched;
	private Text foundText;

	public FoundItems(Display display) {
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(FoundItems.class, "/images/eqinv.png"));
		createContents();
	}

	/**
	 * Blocks in a nested event loop until the shell is disposed, then returns okFlag.
	 */
	public boolean open(Display display) {
		// Shows the shell first; the loop below then pumps events until Close or the title bar
		// disposes it, so the caller resumes only after that.
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return okFlag;
	}

	protected void createContents() {
		setText("Found Spells");
		setSize(400, 320);
		setLayout(new FormLayout());

		lblSearched = new Label(this, SWT.NONE);
		FormData fd_lblSearched = new FormData();
		fd_lblSearched.left = new FormAttachment(0, 8);
		fd_lblSearched.right = new FormAttachment(100, -8);
		fd_lblSearched.top = new FormAttachment(0, 8);
		lblSearched.setLayoutData(fd_lblSearched);

		Button btnClose = new Button(this, SWT.NONE);
		// Closes on mouse release, which is also the event the tests' Ui.click sends to press it.
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnClose = new FormData();
		// Pinned 8 px from the bottom right: top -33 and left -68 make it 25 px high and 60 px
		// wide.
		fd_btnClose.bottom = new FormAttachment(100, -8);
		fd_btnClose.right = new FormAttachment(100, -8);
		fd_btnClose.top = new FormAttachment(100, -33);
		fd_btnClose.left = new FormAttachment(100, -68);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");

		foundText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
		FormData fd_foundText = new FormData();
		fd_foundText.left = new FormAttachment(0, 8);
		fd_foundText.right = new FormAttachment(100, -8);
		fd_foundText.top = new FormAttachment(lblSearched, 6);
		// Stretches between the label and the button with 6 px gaps, so it takes up any extra
		// space when the shell is resized.
		fd_foundText.bottom = new FormAttachment(btnClose, -6);
		foundText.setLayoutData(fd_foundText);
	}

	/**
	 * Shows the found lines and names the text that was searched for.
	 */
	public void setSearchText(String found, String searchText) {
		// Both widgets exist from the constructor on, so this may be called before or after open.
		lblSearched.setText("Searched for: " + searchText);
		foundText.setText(found);
	}

	/**
	 * Without this override, SWT refuses to construct a subclass of Shell.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
