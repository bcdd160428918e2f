package engine.world;

/** Base of the engine's helper classes; it holds no state of its own. */
public class Entity {
}
