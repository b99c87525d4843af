import java.io.InputStream;

/**
 * An extra entry of a format 2 or 5 sprite. Nothing paints it, and its byte layout is not in this
 * repository: the sprites here carry none.
 */
public final class FrameEntry {
	public byte[] data;
	public byte[] extraData;

	public final void load(InputStream in) {
	}
}
