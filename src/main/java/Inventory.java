/** What the hero carries: a count of each item (ids 0-15), money, and the two quick slots (keys 1 and 3). */
public class Inventory implements game.logic.rules.Rulebook.Counter {

	private int[] counts = new int[16];
	private int money;
	// quick slot 0 holds a health potion, slot 1 an energy potion
	private int[] quick = {0, 3};

	public void addItem(int id, int count) {
		counts[id] += count;
	}

	public void removeItem(int id, int count) {
		counts[id] = Math.max(0, counts[id] - count);
	}

	public int getCount(int id) {
		return counts[id];
	}

	// the number of different items held
	public int countItems() {
		int n = 0;
		for(int i = 0; i < counts.length; i++) {
			if(counts[i] > 0) {
				n++;
			}
		}
		return n;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int v) {
		money = v;
	}

	public void setItem(int slot, int id) {
		quick[slot] = id;
	}

	public int getUnitId(int slot) {
		return quick[slot];
	}

	public int getUnitCount(int slot) {
		return quick[slot] == -1 ? 0 : counts[quick[slot]];
	}
}
