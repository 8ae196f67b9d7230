/*
 * Holds one mutable value slot, empty at start, together with the pool passed in.
 */
package game.shooter.core;

public final class ObjectHolder {
    private ObjectPool scene;
    public Object value;
    public ObjectHolder(ObjectPool scene) {
        this.scene = scene;
        value = null;
    }
}
