/*
 * Checks the first argument, creates the single Display, runs the chosen window's blocking loop,
 * and disposes the display once that window closes.
 */
package com;

import org.eclipse.swt.widgets.Display;

/**
 * Starts one window: items (FindItem), spells (FindSpell) or spellbook SECTION KEY (ListSpells).
 */
public class Main {
	public static void main(String[] args) {
		String job = args.length > 0 ? args[0] : "";
		// spellbook needs exactly two more arguments, passed to loadSpells.
		if (!job.equals("items") && !job.equals("spells") && !(job.equals("spellbook") && args.length == 3)) {
			System.out.println("usage: items | spells | spellbook SECTION KEY");
			return;
		}
		Display display = new Display();
		if (job.equals("items")) {
			new FindItem(display).open(display);
		} else if (job.equals("spells")) {
			new FindSpell(display).open(display);
		} else {
			ListSpells ls = new ListSpells(display);
			ls.loadSpells(args[1], args[2]);
			ls.open(display);
		}
		display.dispose();
	}
}
