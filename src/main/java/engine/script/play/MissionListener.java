package engine.script.play;

/** Runs the ops of a ScriptPlayer. */
public interface MissionListener {

	/** Runs one op; true when it is done and the script moves on. */
	boolean executeOp(int op);

	/** Called once a frame, after the op. */
	void onTick(int frame);
}
