/*
 * Beam-weapon step logic that sways a World side to side. onStepIndexed builds two linked bodies
 * and gives impulseX a random sign. onStep acts on even ticks only: it advances anchorX by
 * impulseX, applies wind, gravity and a pull, then casts a beam on ticks divisible by 10 when
 * links are under the limit and an anchor and a free constraint exist.
 */
package game.shooter.core;

public final class SwayingShotPattern extends BeamWeapon {
    private float swayAmplitude;
    private float swayRange;
    private float shotSpacing;

    @Override
    public final void onStep(final World world) {
        if (world.elapsedTicks % 2L != 0L) {
            return;
        }
        this.setColors(world, 1.0f, 1.0f, 0.5f, 0.5f, 1.0f, 1.0f, 0.0f, 0.0f);
        this.separateParticles(this.offset, this.range, world);
        this.applyWind(world, world.anchorX, -1, this.shotSpacing);
        // With impulseX of 0.005 and the default amplitude 0.7, anchorX passes 0.7 after about 141
        // steps (282 ticks). The sign then flips and anchorX restarts from 0, so each sway starts
        // again from the centre.
        world.anchorX += world.impulseX;
        // reverse the sway once it leaves the amplitude
        if (world.anchorX < -this.swayAmplitude) {
            world.impulseX *= -1.0f;
            world.anchorX = 0.0f;
        }
        if (world.anchorX > this.swayAmplitude) {
            world.impulseX *= -1.0f;
            world.anchorX = 0.0f;
        }
        this.applyGravity(world, 2);
        this.pullTowardTarget(0.0f, 0.0f, world, -1, null, -1, this.swayRange, this.swayRange, -1.0f);
        // Beam work stops once the link count exceeds maxHops, which is 12 by default.
        if (world.links.count > this.maxHops) {
            return;
        }
        final Bullet contact = this.findAnchor(world);
        if (contact == null) {
            return;
        }
        final Tether constraint = this.findFreeConstraint(world);
        if (constraint == null) {
            return;
        }
        // Since odd ticks already returned early, this fires on every fifth active step.
        if(world.elapsedTicks % 10L == 0L) {
            this.castBeam(world, contact, constraint, constraint.baseLength, true);
        }
    }

    @Override
    public final void onStepIndexed(final World world, final int bodyIndex1) {
        if (world.spawnBody(0.0f, 0.0f, 11.0f) == null) {
            return;
        }
        if (world.spawnBody(0.0f, 1.0f, 11.0f) == null) {
            return;
        }
        final Tether boss = world.linkBodies(0, 1, 250.0f, false, 0.0f, 0.0f, 0.0f);
        if (boss == null) {
            return;
        }
        boss.setBaseLength(60.0f);
        world.damping = 0.9f;
        world.setTimeScale(1.6f);
        world.incomingMissiles = 14;
        world.anchorX = 0.0f;
        world.impulseX = MathUtil.randomInRange(0.005f, 0.005f) * MathUtil.randomSign();
        world.setMode(1, 15.0f);
        world.spawnDelay = 20.0f;
    }

    public final void initDefaults() {
        this.maxHops = 12;
        this.colorJitter = 0.05f;
        this.offset = 100.0f;
        this.range = 50000.0f;
        this.swayAmplitude = 0.7f;
        this.swayRange = 300.0f;
        this.shotSpacing = 60.0f;
    }
}
