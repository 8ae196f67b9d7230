/*
 * Mutable pair of one body and one link, both null until assigned.
 */
package game.shooter.core;

public final class NodeLink {
    public Bullet node;
    public Tether link;

    public NodeLink() {
        this.node = null;
        this.link = null;
    }
}
