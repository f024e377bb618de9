import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Geometry, random and drawing helpers. Boxes are {x1, y1, x2, y2}; rects are {id, x, y, w, h}. */
public class CollisionUtil {
	private static final Random random = new Random();

	/** Point inside the rectangle given by its corners, edges included. */
	public static boolean containsPoint(int px, int py, int x1, int y1, int x2, int y2) {
		return px >= x1 && px <= x2 && py >= y1 && py <= y2;
	}

	/** Boxes that only touch at an edge do not overlap. */
	public static boolean rectsOverlap(short[] a, short[] b) {
		// The comparisons are strict: {0, 0, 10, 10} and {10, 0, 20, 10} share an edge and do not
		// overlap.
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	public static void translate(short[] box, int dx, int dy) {
		box[0] += dx;
		box[1] += dy;
		box[2] += dx;
		box[3] += dy;
	}

	/** 0 to n - 1 */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	/** True with the given percent odds. */
	public static boolean chance(int percent) {
		return randomInt(100) < percent;
	}

	/** Binary angle of (dx, dy), 256 steps per turn: 0 = +x, 64 = +y (down). */
	public static int angleOf(int dx, int dy) {
		// CLDC has no atan2: the step whose direction lies closest to (dx, dy) is taken.
		int best = 0;
		// Starting below any reachable dot makes a (0, 0) vector return angle 0.
		double bestDot = -Double.MAX_VALUE;
		for (int a = 0; a < 256; a++) {
			// Example: (0, 5) scores highest at a = 64, and (-3, 0) scores highest at a = 128.
			double dot = Math.cos(a * Math.PI / 128) * dx + Math.sin(a * Math.PI / 128) * dy;
			if (dot > bestDot) {
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}

	public static String padNumber(int value, int radix, int width, char pad) {
		StringBuffer sb = new StringBuffer(Integer.toString(value, radix));
		// Longer values are returned whole, never cut to width. Example: padNumber(255, 16, 4,
		// '0') gives "00ff".
		while (sb.length() < width) {
			sb.insert(0, pad);
		}
		return sb.toString();
	}

	public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int argb) {
		if (w <= 0 || h <= 0) {
			return;
		}
		// One row is drawn h times with alpha processing on, so the top byte of argb sets the
		// opacity.
		int[] row = new int[w];
		for (int i = 0; i < w; i++) {
			row[i] = argb;
		}
		for (int j = 0; j < h; j++) {
			g.drawRGB(row, 0, w, x, y + j, w, 1, true);
		}
	}

	/** Fills rect {_, x, y, w, h} blending from one colour to the other, top to bottom or left to right. */
	public static void drawGradientPanel(Graphics g, int[] rect, int from, int to, boolean vertical) {
		int length = vertical ? rect[4] : rect[3];
		for (int i = 0; i < length; i++) {
			int color = 0;
			for (int shift = 0; shift <= 16; shift += 8) {
				int fromPart = (from >> shift) & 255;
				// Each channel blends linearly, and i never reaches length. Example: 0 to 255 over
				// 4 lines gives 0, 63, 127, 191.
				color |= (fromPart + (((to >> shift) & 255) - fromPart) * i / length) << shift;
			}
			g.setColor(color);
			if (vertical) {
				g.drawLine(rect[1], rect[2] + i, rect[1] + rect[3] - 1, rect[2] + i);
			} else {
				g.drawLine(rect[1] + i, rect[2], rect[1] + i, rect[2] + rect[4] - 1);
			}
		}
	}

	/**
	 * Draws s wrapped to the width of rect {_, x, y, w, h}, moved down by yOffset and clipped to
	 * the rect, in the current colour; "/r" breaks a line. Returns the height of the whole text.
	 */
	public static int drawWrappedText(Graphics g, String s, int yOffset, int[] rect, int anchor) {
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.startsWith("/r", i)) {
				lines.addElement(s.substring(start, i));
				// The marker is two characters: start skips both, and this i++ together with the
				// loop's own steps past them.
				start = i + 2;
				i++;
			} else if (i > start && GameText.smallFont.stringWidth(s.substring(start, i + 1)) > rect[3]) {
				lines.addElement(s.substring(start, i));
				start = i;
			}
		}
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(rect[1], rect[2], rect[3], rect[4]);
		g.setFont(GameText.smallFont);
		int x = (anchor & Graphics.HCENTER) != 0 ? rect[1] + (rect[3] >> 1) : rect[1];
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), x, rect[2] + yOffset + i * GameText.fontHeight, anchor);
		}
		g.setClip(cx, cy, cw, ch);
		// Clipped lines count too, so callers can scroll by yOffset against the whole height.
		return lines.size() * GameText.fontHeight;
	}

	/** Text in colour with a one-pixel outline. */
	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) {
		g.setColor(outlineColor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}
}
