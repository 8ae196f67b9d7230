/*
 * Each step copies the most recently hit body to a jittered position and links the copy to it,
 * passing the world's first link to copyLink. When aimed is set, the new link is then configured
 * with the offsets and a random angle. Subclasses fill maxCount, offsets and aimed in configure.
 */
package game.shooter.core;

public abstract class BaseAimedShooter extends ParticleSolver {

    protected int maxCount;
    protected float offsetX, offsetY;
    protected boolean aimed;
    public abstract void configure();

    @Override
    public void onStep(World world) {
        // Nothing spawns once the link count exceeds maxCount, when no links exist to copy, or
        // when no body has been hit.
        if (world.links.count > this.maxCount || world.links.count == 0 || world.lastHit == null) {
            return;
        }
        Tether original = (Tether) world.links.items[0].value;
        Bullet source = world.lastHit;
        Bullet clone = world.cloneBody(
            source.position.x + MathUtil.randomInRange(-1.0f, 2.0f),
            source.position.y + MathUtil.randomInRange(-1.0f, 2.0f),
            source);
        if (clone == null) {
            return;
        }
        Tether tether = world.copyLink(world.lastHit, clone, original);
        if (tether == null || !aimed) {
            return;
        }
        tether.configure(this.offsetX, this.offsetY, MathUtil.randomInRange(0.0f, 360.0f));
    }
}
