import java.io.DataInputStream;
import java.io.IOException;

/**
 * Type 11 element. value 0 is the left (confirm) soft key and 1 the right (back) one; Scene
 * merges them into groupState.
 */
public final class SoftKeyItem extends ListItem {
	public byte value;

	public SoftKeyItem(Scene scene) {
		super(scene);
		super.type = 11;
	}

	public final void readFrom(DataInputStream stream) throws IOException {
		super.readFrom(stream);
		this.value = stream.readByte();
	}
}
