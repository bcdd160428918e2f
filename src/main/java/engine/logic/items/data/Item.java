package engine.logic.items.data;

import java.io.IOException;

import engine.core.io.DataFile;

/** Item data from /items.txt: per item id, the health and energy it restores. */
public class Item {

	private static int[][] restore;

	// the amount item id restores when used with key 7 (health) or 8 (energy)
	public static int getRestoreAmount(int id, int key) {
		if(restore == null) {
			try {
				DataFile file = new DataFile("/items.txt");
				restore = new int[file.readNumber()][2];
				for(int i = 0; i < restore.length; i++) {
					restore[i][0] = file.readNumber();
					restore[i][1] = file.readNumber();
				}
				file.close();
			} catch(IOException e) {
				return 0;
			}
		}
		return id < restore.length ? restore[id][key == 7 ? 0 : 1] : 0;
	}
}
