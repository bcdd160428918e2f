/** RouteTable's state of one object: step, mode, (unused), node index; and its node values. */
public class Waypoint {
	/**
	 * Four entries in the order the class comment gives, all zero for a new object.
	 */
	int[] state = new int[4];
	int valueCount;
	int[] values;
}
