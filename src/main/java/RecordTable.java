/*
 * Table of named entries built from a data reader. read takes a version number and an embedded
 * stream, which the subclass's load turns into entries, then fills each entry's fields and option
 * arrays. Entries are found by name through entriesByName, and checkRequirements uses that lookup
 * to grade an entry against a level table and a value. release disposes every entry and drops both
 * collections, so the table cannot be used afterwards.
 */
import java.io.InputStream;
import java.util.Hashtable;

public abstract class RecordTable extends BaseRecord
{
	public TableEntry[] entries;
	public Hashtable entriesByName = new Hashtable();

	public byte	 minLevel = 0; 
	
	public RecordTable()
	{
		this.minLevel = 0;
	}
	
	public final TableEntry findEntry(String name)
	{
		return (TableEntry)entriesByName.get(name);
	}
	
	public final void release()
	{
		for (int i = 0, length = entries.length; i < length; i++)
		{
			entries[i].dispose();
			entries[i] = null;
		}
		
		entries = null;
		entriesByName.clear();
		entriesByName = null;
	}
	
	public abstract boolean load(InputStream stream);
	
	protected final void refreshEntries()
	{
		for (byte i = 0; i < entries.length; i++)				
		{
			((TableEntry)entries[i]).refresh();
		}		
	}
	
	public final void read(DataReader dataReader)
	{
		this.version = String.valueOf(dataReader.readShort());
		dataReader.readString();
		
		// load must create the entries before the loop below, which reads one metadata block per
		// entry in array order.
		this.load(dataReader.readStream(dataReader.readShort()));
		for (byte i = 0; i < this.entries.length; i++)				
		{
			((TableEntry)this.entries[i]).name = dataReader.readString();
			this.entries[i].category = dataReader.readByte();
			// The value is read as an int and narrowed to a short.
			this.entries[i].rowHeight = (short)dataReader.readInt();
			this.entries[i].ready = dataReader.readShort();
			this.entries[i].mode = dataReader.readByte();
			this.entries[i].optionCount = dataReader.readByte();
			
			if(this.entries[i].optionCount > 0)
			{
				// Option arrays are one longer than optionCount and filled from index 1, leaving
				// slot 0 at its default; with 3 options, indexes 1 to 3 are read.
				this.entries[i].menuPanel = new byte[this.entries[i].optionCount + 1];
				this.entries[i].scrollOffset = new String[this.entries[i].optionCount + 1];
				for (int n = 0; n < this.entries[i].optionCount; n ++) 
				{
					this.entries[i].menuPanel[n + 1] = dataReader.readByte();
					this.entries[i].scrollOffset[n + 1] = dataReader.readString();
				}
			}
			else
			{
				this.entries[i].menuPanel = new byte[1];
				this.entries[i].scrollOffset = new String[1];
			}		
		}	
			
	}	

	public final short[] collectIds()
	{
		short[] partIds = new short[entries.length];
		
		for (byte i = 0; i < partIds.length; i++)
		{
			// Returns each entry's ready value in entry order.
			partIds[i] = entries[i].ready;
		}
		
		return partIds;
	}

	/**
	 * Returns 1 when a listed requirement has no level entry, or a level not above minLevel.
	 * Otherwise it returns 2 when val reaches the entry's rowHeight, else 0. For example, two
	 * passing requirements and val 5 against rowHeight 5 give 2.
	 */
	public final byte checkRequirements(String itemId, Hashtable typesById, short val)
	{
		int r = 0;
		boolean isReady = true;
		byte num = 0;			

		TableEntry item;
		if ((item = findEntry(itemId)).messageBox != null && item.messageBox.size() > 0)
		{
			for (byte idx = 0; idx < item.messageBox.size(); idx ++) 
			{
				TableEntry item1;
				
				if ((item1 = (TableEntry) item.messageBox.elementAt(idx)) != null)
				{
					LevelInfo itemType;
					if ((itemType = (LevelInfo)typesById.get(item1.typeId)) != null && itemType.level > this.minLevel)
					{
						num ++;
					}
				}
			}

			// Every listed requirement must pass; one failure out of three leaves num at 2 and
			// gives result 1.
			if (num != item.messageBox.size())
			{
				isReady = false;
				r = 1;
			}
		}

		if (isReady)
		{
			num = 0;
			if (val >= item.rowHeight)
			{
				r = 2;
			}
			else
			{
				r = 0;
			}
		}
		
		return (byte)r;
	}
}
