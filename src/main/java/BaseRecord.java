import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A record built from a resource stream by load.
 */
public abstract class BaseRecord {
	public String version;
	/** Load state: 3 once the Poller has served the record. */
	public byte loadState;
	public byte resourceType;
	public String resourceKey;
	public short resourceId;
	public byte category;
	/** The map id, on the world (ClipRect). */
	public int level;

	public abstract boolean load(InputStream stream) throws IOException;

	/**
	 * The Poller's end for an entry that needs no data.
	 */
	public void complete() {
		this.loadState = 3;
	}

	public void deliver(byte[] data) {
		try {
			if (load(new ByteArrayInputStream(data))) {
				this.loadState = 3;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void release() {
	}
}
