/*
 * Stores activation flags, one record store per flag name. save writes a single byte 1 as record
 * 1, and load reads it back into the matching PayState flag.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/** 激活标志的存取, 每个标志一个记录库 */
public final class PayStore {
	public static final void save(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			byte[] data = new byte[] { 1 };
			// The first save adds record 1, and later saves overwrite it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static final void load(String name) {
		boolean active = false;
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) {
				active = store.getRecord(1)[0] == 1;
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Other names are read but set no flag.
		if (name.equals("DoudizhuACTIVE_STRORY")) {
			PayState.storyActive = active;
		} else if (name.equals("DoudizhuACTIVE_OTHER")) {
			PayState.challengeActive = active;
		}
	}
}
