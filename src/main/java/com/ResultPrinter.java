package com;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Prints a search window's result list, one line a row (Num and Name).
 */
public class ResultPrinter {

	/**
	 * Asks for a printer with the system print dialog; cancelling it prints nothing.
	 */
	public static void print(Table table) {
		PrinterData data = new PrintDialog(table.getShell()).open();
		if (data != null) {
			print(data, table);
		}
	}

	/**
	 * Prints the rows on the given printer, starting a new page when a page is full.
	 */
	public static void print(PrinterData data, Table table) {
		Printer printer = new Printer(data);
		if (printer.startJob(table.getShell().getText())) {
			GC gc = new GC(printer);
			Rectangle area = printer.getClientArea();
			int lineHeight = gc.getFontMetrics().getHeight();
			int y = 0;
			printer.startPage();
			for (TableItem ti : table.getItems()) {
				if (y + lineHeight > area.height) {
					printer.endPage();
					printer.startPage();
					y = 0;
				}
				gc.drawString(ti.getText(0) + "   " + ti.getText(1), area.x, area.y + y);
				y += lineHeight;
			}
			printer.endPage();
			gc.dispose();
			printer.endJob();
		}
		printer.dispose();
	}
}
