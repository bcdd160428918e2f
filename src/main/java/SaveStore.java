import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Saves in record stores "save0", "save1", ...
public class SaveStore {

	private static final byte[] MISSING = { -1 };

	// the record's bytes, or {-1} when the store or record is missing
	public static byte[] readRecord(byte store, int recordId) {
		RecordStore rs = null;
		byte[] data = null;
		try {
			rs = RecordStore.openRecordStore("save" + store, false);
			data = rs.getRecord(recordId);
		} catch(RecordStoreException ex) {
			data = null;
		} finally {
			close(rs);
		}
		if(data == null || data.length == 0) {
			return new byte[] { -1 };
		}
		return data;
	}

	// creates the store and the records up to recordId when needed
	public static void writeRecord(byte store, int recordId, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("save" + store, true);
			int next = rs.getNextRecordID();
			while(next < recordId) {
				// filler records read as missing
				rs.addRecord(MISSING, 0, 1);
				next = rs.getNextRecordID();
			}
			if(next == recordId) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(recordId, data, 0, data.length);
			}
		} catch(RecordStoreException ex) {
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		if(rs != null) {
			try {
				rs.closeRecordStore();
			} catch(RecordStoreException ex) {
			}
		}
	}

}
