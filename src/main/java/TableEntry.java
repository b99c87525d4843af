import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * An entry of a RecordTable. readFields reads typeId from the table's stream; RecordTable.read
 * fills the other fields. messageBox holds the entries that must be met first.
 */
public class TableEntry {
	public String typeId;
	public String name;
	public byte category;
	public short rowHeight;
	public short ready;
	public byte mode;
	public byte optionCount;
	public byte[] menuPanel;
	public String[] scrollOffset;
	public Vector messageBox;

	public TableEntry(Owner owner) {
	}

	public void readFields(InputStream stream) throws IOException {
		this.typeId = StreamReader.readString(stream);
	}

	/**
	 * Hook for subclasses that derive fields after a table is read.
	 */
	public void refresh() {
	}

	public void dispose() {
		this.messageBox = null;
		this.menuPanel = null;
		this.scrollOffset = null;
	}
}
