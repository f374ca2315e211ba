package com;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.eclipse.swt.widgets.Display;

/**
 * Shell that shows an item's web page. After a Lucy page loads, it stores the id of the page's
 * Allakhazam link in the itemlist table.
 */
public class ItemShow extends SpellShow {

	public ItemShow(Display display) {
		super(display);
		setText("Show Item");
		linkKey = "item=";
	}

	/**
	 * Saves the allakId to row num of the itemlist table.
	 */
	@Override
	protected void saveAllakId(int allakId, int num) {
		try (PreparedStatement st = EqGlobal.getInstance().conn.prepareStatement("update itemlist set allakid = ? where num = ?")) {
			st.setInt(1, allakId);
			st.setInt(2, num);
			st.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
