/*
 * Reads a TableEntry's base fields, then two int flags, a count, and count groups of four ints,
 * keeping only the second int of each group.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ListPageLoader extends TableEntry {
	public boolean hasFlag;
	public boolean visible;
	public int[] entries;

	public ListPageLoader(Owner owner) {
		super(owner);
	}

	public final void readFields(InputStream stream) throws IOException {
		super.readFields(stream);
		// A flag is true only when its int is 1. The int between the two flags is read and dropped
		// to keep the stream aligned.
		this.hasFlag = StreamReader.readInt(stream) == 1;
		StreamReader.readInt(stream);
		this.visible = StreamReader.readInt(stream) == 1;
		int count = StreamReader.readInt(stream);
		this.entries = new int[count];

		// For example, count 2 consumes 8 ints and keeps 2.
		for (int i = 0; i < count; ++i) {
			StreamReader.readInt(stream);
			this.entries[i] = StreamReader.readInt(stream);
			StreamReader.readInt(stream);
			StreamReader.readInt(stream);
		}

	}
}
