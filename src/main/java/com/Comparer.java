package com;

import java.util.Comparator;

/**
 * Orders spell list lines ("level", a tab, "name") by level as a number, then by name, so 2
 * comes before 10.
 */
public class Comparer implements Comparator<String> {

	@Override
	public int compare(String a, String b) {
		String[] fa = a.split("\t");
		String[] fb = b.split("\t");
		int byLevel = Integer.compare(Integer.parseInt(fa[0]), Integer.parseInt(fb[0]));
		return byLevel != 0 ? byLevel : fa[1].compareTo(fb[1]);
	}
}
