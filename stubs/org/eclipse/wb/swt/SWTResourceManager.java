/*
 * Stand-in for the resource helper that the window designer writes into a project; no registry
 * serves it. It holds only the two members that the windows call. Each image and font is made
 * once and kept, so that a window opened again and again does not leak one per open.
 */
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {
	private static final Map<String, Image> images = new HashMap<String, Image>();
	private static final Map<String, Font> fonts = new HashMap<String, Font>();

	/**
	 * The image at path among clazz's resources, for example "/images/eqinv.png".
	 */
	public static Image getImage(Class<?> clazz, String path) {
		return images.computeIfAbsent(clazz.getName() + ":" + path, k -> {
			try (InputStream in = clazz.getResourceAsStream(path)) {
				return new Image(Display.getCurrent(), in);
			} catch (IOException e) {
				throw new IllegalArgumentException(path, e);
			}
		});
	}

	public static Font getFont(String name, int size, int style) {
		return fonts.computeIfAbsent(name + "|" + size + "|" + style,
				k -> new Font(Display.getCurrent(), name, size, style));
	}
}
