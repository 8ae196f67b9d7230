package game.shooter.core;

/**
 * Base for enemies that clone a body one step toward the player and link
 * the clone to the original with a copy of a tether.
 */
public abstract class BeamWeapon extends ParticleSolver {

    protected int maxHops = 0;

    // Passed to the cloned bodies' jitterFrom
    protected float colorJitter = 0.0f;

    protected float offset = 0.0f;

    protected float range = 0.0f;

    // Reusable direction vector to the player
    private static Vec2 tempDir;

    /**
     * Allocates the reusable direction vector. Must call once before
     * {@link #castBeam} is used.
     */
    public static void initialize() {
        tempDir = new Vec2();
    }

    /**
     * Clones a body one unit toward the player's current position and links
     * it to the source body. Optionally adds a second clone two units away.
     *
     * @param world    the game world
     * @param hitSlot  the source body
     * @param tether   tether used as template for the new links
     * @param dist     base length of the new links
     * @param postHit  whether to add the second clone
     */
    protected final void castBeam(World world, Bullet hitSlot, Tether tether,
                                  float dist, boolean postHit) {
        PlayerController player = PlayerController.instance;
        Vec2 target = player.position;
        // The target point is PlayerController.instance.position, and the direction runs from hitSlot
        // toward it.
        tempDir.x = target.x - hitSlot.position.x;
        tempDir.y = target.y - hitSlot.position.y;
        tempDir.normalize();
        // A component can come out exactly 0 when the target lies straight along one axis. Nudging
        // it to 0.01 keeps each clone offset nonzero on both axes.
        if (tempDir.x == 0.0f) {
            tempDir.x = 0.01f;
        }
        if (tempDir.y == 0.0f) {
            tempDir.y = 0.01f;
        }

        // Clone one unit toward the player
        Bullet hitPoint = world.cloneBody(
            hitSlot.position.x + tempDir.x, hitSlot.position.y + tempDir.y, hitSlot);
        // Each stage runs only if the previous one returned an object. A null clone or link ends
        // the beam without error.
        if (hitPoint != null) {
            hitPoint.jitterFrom(hitSlot, colorJitter);
            Tether beam = world.copyLink(hitSlot, hitPoint, tether);
            if (beam != null) {
                beam.setBaseLength(dist);
                onHit(beam);

                // Optional second clone two units toward the player
                if (postHit) {
                    // This offset is measured from the source, not from the first clone, so both
                    // clones lie on one line at 1 and 2 units.
                    Bullet pierceHit = world.cloneBody(
                        hitSlot.position.x + tempDir.x * 2.0f, hitSlot.position.y + tempDir.y * 2.0f, hitSlot);
                    if (pierceHit != null) {
                        pierceHit.jitterFrom(hitSlot, colorJitter);
                        Tether beamPierce = world.copyLink(hitSlot, pierceHit, tether);
                        if (beamPierce != null) {
                            beamPierce.setBaseLength(dist);
                            onHit(beamPierce);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called for each new link. Subclasses can add effects.
     *
     * @param link the new tether
     */
    protected void onHit(Tether link) {
    }

}
