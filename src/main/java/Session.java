import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Resource table, the queue of records the Poller serves, the saved account and the steps of
 * the game repair. Everything is static.
 */
final class Session {
	static Vector pending = new Vector();
	static int stage = 0;
	static String[] stageNames = { "资源", "图片", "动画", "地图", "数据" };
	private static Hashtable entries;
	private static Poller poller;
	/** Resource type of AnimatedSprite; type 0 is FontRenderer. */
	static byte spriteType = 2;
	/** The records handed out, by "type/key", and how many holders each has. */
	private static Hashtable records = new Hashtable();
	private static Hashtable holders = new Hashtable();

	static void clearData() {
		entries = null;
		pending.removeAllElements();
		records.clear();
		holders.clear();
	}

	/**
	 * The shared record of a resource. A new one is queued for the Poller and is ready once served;
	 * every caller passes false (no wait).
	 */
	static BaseRecord getResource(byte type, String key, boolean wait) {
		String name = type + "/" + key;
		BaseRecord record = (BaseRecord) records.get(name);
		if (record == null) {
			record = type == 0 ? (BaseRecord) new FontRenderer() : new AnimatedSprite();
			record.resourceType = type;
			record.resourceKey = key;
			record.resourceId = Short.parseShort(key);
			records.put(name, record);
			holders.put(name, new Integer(0));
			pending.addElement(record);
		}
		holders.put(name, new Integer(((Integer) holders.get(name)).intValue() + 1));
		return record;
	}

	/** Drops one holder; the last one releases the record. */
	static void releaseResource(byte type, String key) {
		String name = type + "/" + key;
		Integer count = (Integer) holders.get(name);
		if (count == null) {
			return;
		}
		if (count.intValue() > 1) {
			holders.put(name, new Integer(count.intValue() - 1));
		} else {
			BaseRecord record = (BaseRecord) records.get(name);
			records.remove(name);
			holders.remove(name);
			pending.removeElement(record);
			record.release();
		}
	}

	static void release(BaseRecord record) {
		releaseResource(record.resourceType, record.resourceKey);
	}

	static void initData() {
		entries = new Hashtable();
	}

	/**
	 * Restores account, password and id saved by save, so the main menu knows a saved account.
	 */
	static void loadData() {
		try {
			RecordStore store = RecordStore.openRecordStore("loginRs", true);
			if (store.getNumRecords() > 0) {
				DataReader reader = new DataReader();
				byte[] data = store.getRecord(1);
				reader.setData(data, data.length);
				GameConfig.slotNames[0] = reader.readString();
				GameConfig.slotNames[1] = reader.readString();
				GameConfig.slotNames[2] = reader.readString();
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	static void save() {
		try {
			DataReader writer = new DataReader();
			writer.write(GameConfig.slotNames[0]);
			writer.write(GameConfig.slotNames[1]);
			writer.write(GameConfig.slotNames[2]);
			byte[] data = writer.toByteArray();
			RecordStore store = RecordStore.openRecordStore("loginRs", true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * The first key on the title screen starts the Poller that serves pending.
	 */
	static void begin() {
		if (poller == null) {
			poller = new Poller();
		}
	}

	/**
	 * Leaving the menu drops the loads it queued.
	 */
	static void reset() {
		pending.removeAllElements();
	}

	static void advance() {
		if (stage < 5) {
			++stage;
		}
	}

	static RawBlock findEntry(byte kind, String key) {
		String name = kind + "/" + key;
		RawBlock entry = (RawBlock) entries.get(name);
		if (entry == null) {
			entry = new RawBlock();
			entries.put(name, entry);
		}
		return entry;
	}

	/**
	 * A record cached in RMS "dataRs" (5-byte header kind, id, version, then the data) wins over
	 * the copy in the jar, /data/res/kind/key.
	 */
	static byte[] fetchData(byte kind, String key) {
		short id = Short.parseShort(key);
		try {
			if (CanvasScreen.recordTable != null) {
				for (int i = 0; i < CanvasScreen.recordIds.length; i++) {
					if (CanvasScreen.recordTable[0][i] == kind && CanvasScreen.recordTable[1][i] == id) {
						byte[] record = CanvasScreen.recordStore.getRecord(CanvasScreen.recordIds[i]);
						byte[] data = new byte[record.length - 5];
						System.arraycopy(record, 5, data, 0, data.length);
						return data;
					}
				}
			}
			InputStream in = Session.class.getResourceAsStream("/data/res/" + kind + "/" + key);
			if (in == null) {
				return null;
			}
			DataReader reader = new DataReader();
			byte[] chunk = new byte[1024];
			int n;
			while ((n = in.read(chunk, 0, chunk.length)) > 0) {
				reader.write(chunk, n);
			}
			in.close();
			return reader.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
