/** RouteTable's variant: for each action step, the animation state and how it faces. */
public class Variant {
	/**
	 * frames and kinds run in parallel, one entry per action step.
	 */
	int[] frames;
	int[] kinds;
}
