package com;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Drives the windows as a user would, against the test settings (in-memory databases).
 */
class Ui {
	static final Display display = Display.getDefault();
	static final EqGlobal eg = EqGlobal.getInstance();

	/** A private field of a window, looked up in its class and superclasses. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws ReflectiveOperationException {
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == Shell.class)
					throw e;
			}
		}
	}

	static Button button(Composite root, String text) {
		for (Control c : root.getChildren()) {
			if (c instanceof Button && ((Button) c).getText().equals(text))
				return (Button) c;
			Button b = c instanceof Composite ? button((Composite) c, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	static void click(Control c) {
		c.notifyListeners(SWT.MouseUp, new Event());
	}

	static void enter(Text t, String s) {
		t.setText(s);
		Event e = new Event();
		e.character = '\r';
		t.notifyListeners(SWT.KeyUp, e);
	}

	static void doubleClick(Table t, int row) {
		t.setSelection(row);
		t.notifyListeners(SWT.MouseDoubleClick, new Event());
	}

	static String rows(Table t) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < t.getItemCount(); i++)
			sb.append(t.getItem(i).getText(0)).append(' ').append(t.getItem(i).getText(1)).append('\n');
		return sb.toString();
	}

	static Browser browser(Shell s) throws ReflectiveOperationException {
		return field(s, "browser");
	}

	/** Writes an HTML page whose "Allakhazam's Entry" link ends with key and id. */
	static String page(Path dir, String name, String key, int id) throws IOException {
		Path p = dir.resolve(name);
		Files.writeString(p, "<html><body>\n<a href=\"http://example.invalid/db/x.html?" + key + id
				+ "\">Allakhazam's Entry</a>\n</body></html>\n");
		return p.toUri().toString();
	}

	static int allakid(String table, int num) throws SQLException {
		ResultSet rs = eg.conn.createStatement().executeQuery("select allakid from " + table + " where num = " + num);
		return rs.next() ? rs.getInt(1) : -1;
	}

	interface Check<T> {
		boolean test(T t) throws Exception;
	}

	/**
	 * Call before the handler that opens a window of this type: once it is open and ready holds
	 * of it (or 20 s have passed), it is closed, so that the handler returns.
	 */
	static <T extends Shell> void closeWhen(Class<T> type, Check<T> ready) {
		long end = System.currentTimeMillis() + 20000;
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					try {
						if (type.isInstance(s) && (ready.test(type.cast(s)) || System.currentTimeMillis() > end)) {
							s.close();
							return;
						}
					} catch (Exception e) {
						s.close();
						throw new RuntimeException(e);
					}
				}
				if (System.currentTimeMillis() < end)
					display.timerExec(100, this);
			}
		});
	}
}
