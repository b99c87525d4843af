import java.util.Vector;
import javax.microedition.lcdui.Font;

/**
 * String tests, splitting, and wrapping text to a pixel width in the default font.
 */
public final class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** True for null, empty or only spaces. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static String[] split(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) != -1) {
			parts.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(text.substring(start));
		return toArray(parts);
	}

	/** Wraps to width; a newline also breaks the line. */
	public static String[] wrap(String text, int width) {
		return wrap(text, width, '\n');
	}

	/** Wraps to width in the default font; the break character ends a line and is not shown. */
	public static String[] wrap(String text, int width, char lineBreak) {
		Vector lines = new Vector();
		// Screens paint texts that their first reply fills in, before it has come.
		if (text == null) {
			return toArray(lines);
		}
		Font font = GameConfig.defaultFont;
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == lineBreak) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
				continue;
			}
			if (c == '\r') {
				continue;
			}
			int w = font.charWidth(c);
			if (lineWidth + w > width && lineWidth > 0) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}
			line.append(c);
			lineWidth += w;
		}
		lines.addElement(line.toString());
		return toArray(lines);
	}

	/** Help text: blank markers become spaces, newline markers break lines, and each line is wrapped to width. */
	public static String[] splitWrapped(String text, String blank, String newline, int width) {
		String[] parts = split(text, newline);
		Vector lines = new Vector();
		for (int i = 0; i < parts.length; i++) {
			String[] wrapped = wrap(replace(parts[i], blank, " "), width);
			for (int j = 0; j < wrapped.length; j++) {
				lines.addElement(wrapped[j]);
			}
		}
		return toArray(lines);
	}

	private static String replace(String text, String from, String to) {
		String[] parts = split(text, from);
		StringBuffer sb = new StringBuffer(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			sb.append(to).append(parts[i]);
		}
		return sb.toString();
	}

	private static String[] toArray(Vector v) {
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	/**
	 * value / 10^digits with exactly that many decimals: (1205, 2) gives "12.05", (5, 1) "0.5".
	 */
	public static String formatDecimal(int value, int digits) {
		StringBuffer text = new StringBuffer(String.valueOf(Math.abs(value)));
		while (text.length() <= digits) {
			text.insert(0, '0');
		}
		if (digits > 0) {
			text.insert(text.length() - digits, '.');
		}
		if (value < 0) {
			text.insert(0, '-');
		}
		return text.toString();
	}

	/**
	 * A stat's magnitude (callers add the sign) with the stat's decimal digits and, when percent
	 * is 1, a percent sign.
	 */
	public static String formatStat(int value, byte digits, byte percent) {
		String text = formatDecimal(Math.abs(value), digits);
		return percent == 1 ? text + "%" : text;
	}
}
