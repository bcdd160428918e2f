/** RouteTable's loot group: count entries of (item, chance in percent, unused). */
public class ArcGroup {
	int count;
	int[] points;
}
