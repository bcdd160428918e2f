/** RouteTable's node: the values, loot group and variant of an object type and variant. */
public class Tile {
	/**
	 * RouteTable fills and reads these fields; the class has no logic of its own.
	 */
	String key;
	short type;
	byte variant;
	byte variantIndex;
	byte groupIndex;
	byte valueCount;
	int[] values;
}
