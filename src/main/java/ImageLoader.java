import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Image loading from the jar, the clock, and small number helpers.
 */
public final class ImageLoader {
	/** Loads a jar image; a path without a leading "/" is taken from the root. Null when it is missing. */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path.startsWith("/") ? path : "/" + path);
		} catch (IOException e) {
			return null;
		}
	}

	/** Item and skill icons are /icon/ID.png. */
	public static Image loadIcon(short iconId) {
		return loadImage("/icon/" + iconId + ".png");
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/** A token that differs on every call, for one-off request parameters. */
	public static String getToken() {
		return Long.toString(currentTime(), 36);
	}

	/** Key presses are recorded by the canvas itself, so a release has nothing held here to let go. */
	public static void releaseKeys() {
	}

	/** Opens the URL in the device browser; the MIDlet is asked to exit if the platform requires it. */
	public static void openLink(MIDlet midlet, String url) {
		try {
			if (midlet.platformRequest(url)) {
				midlet.notifyDestroyed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Sprite transform for the flips: bit 1 mirrors horizontally, bit 0 vertically. */
	public static byte getTransform(boolean flipX, boolean flipY) {
		return (byte) ((flipX ? 2 : 0) | (flipY ? 1 : 0));
	}

	public static boolean isFlagSet(int mask, byte bit) {
		return (mask >> bit & 1) == 1;
	}

	public static int setFlag(int mask, byte bit) {
		return mask | 1 << bit;
	}

	public static int divideRoundUp(byte value, byte divisor) {
		return (value + divisor - 1) / divisor;
	}

	/** The gas group (0..4) of an item category; the five groups repeat over the categories. */
	public static byte categoryOf(byte category) {
		return (byte) (category % 5);
	}
}
