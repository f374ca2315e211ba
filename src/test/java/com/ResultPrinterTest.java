/*
 * Prints a table to a PDF file and counts its pages to check that ResultPrinter breaks pages where
 * a page is full.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultPrinterTest {

	@Test
	void printsOneLineARowAndStartsANewPageWhenOneIsFull(@TempDir Path dir) throws Exception {
		PrinterData data = null;
		// Uses the printer listed as "Print to File", with its output sent to a temporary PDF.
		for (PrinterData pd : Printer.getPrinterList())
			if (pd.name.equals("Print to File"))
				data = pd;
		data.printToFile = true;
		data.fileName = dir.resolve("results.pdf").toString();

		// How many lines fit on a page of this printer.
		Printer printer = new Printer(data);
		printer.startJob("measure");
		GC gc = new GC(printer);
		// Uses the same fit rule as print. With a 1000 px area and 20 px lines, 50 rows fit, so
		// 101 rows give pages of 50, 50 and 1.
		int perPage = printer.getClientArea().height / gc.getFontMetrics().getHeight();
		gc.dispose();
		printer.cancelJob();
		printer.dispose();

		Shell shell = new Shell(Ui.display);
		Table table = new Table(shell, SWT.NONE);
		new TableColumn(table, SWT.NONE);
		new TableColumn(table, SWT.NONE);
		for (int i = 0; i < 2 * perPage + 1; i++)
			new TableItem(table, SWT.NONE).setText(new String[] { "" + i, "Item " + i });
		ResultPrinter.print(data, table);
		shell.dispose();

		// The print job writes the file from the event loop.
		String pdf = "";
		// Reads the file only while the event loop is idle, and stops at the PDF end marker or
		// after 20 s.
		for (long end = System.currentTimeMillis() + 20000; !pdf.contains("%%EOF") && System.currentTimeMillis() < end; ) {
			if (!Ui.display.readAndDispatch())
				pdf = new String(Files.readAllBytes(dir.resolve("results.pdf")), "ISO-8859-1");
		}
		// Counts page objects but not the /Pages tree node.
		assertEquals(3, Pattern.compile("/Type\\s*/Page[^s]").matcher(pdf).results().count());
	}
}
