/*
 * Beam-weapon step logic for one World. onStepIndexed builds two linked bodies and configures the
 * world, then onStep runs each tick: it shields the world for its first 120 ticks, pulls particles
 * toward the nearest and farthest pair after that, and casts beams on every sixth tick. shotsFired
 * carries over between steps and is copied into Hud.shotCount after each beam, so initDefaults has
 * to run first to set the limits and zero the counter.
 */
package game.shooter.core;

public final class SpreadShotPattern extends BeamWeapon {
    private float distanceLimit;
    private float nearRadius;
    private float farRadius;
    private float cooldown;
    private float spreadRange;
    private int shotsFired;
    private int maxShots;

    @Override
    public final void onStep(final World world) {
        // Ticks 0 to 119 keep the world shielded and skip the pulls. From tick 120 on, the shield
        // drops and the three pulls below run.
        boolean phaseTwo = false;
        if(world.elapsedTicks < 120L) {
            world.shielded = true;
        }
        else {
            world.shielded = false;
            phaseTwo = true;
        }
        // A result of -1 from buildGroups ends the step before any particle work.
        final int opponentIndex = buildGroups(world);
        if(opponentIndex == -1) {
            return;
        }
        resolveClosestPair(world, distanceLimit);
        separateParticles(offset, range, null);
        findNearestAndFarthest(nearFarPair, world, opponentIndex, 1, -1);
        // Both results are needed: the pulls use both, and the beam starts from the first.
        if(nearFarPair.first == null || nearFarPair.second == null) {
            return;
        }
        if(phaseTwo) {
            pullTowardTarget(0.0f, 0.0f, world, -1, nearFarPair.first, -1, nearRadius, nearRadius, spreadRange);
            pullTowardTarget(0.0f, 0.0f, world, -1, nearFarPair.second, -1, nearRadius, nearRadius, spreadRange);
            pullTowardTarget(0.0f, 0.0f, world, opponentIndex, null, -1, farRadius, farRadius, spreadRange);
        }
        applyXFriction(this.cooldown);
        // A beam is tried only on ticks divisible by 6, only while the link count is at most
        // maxHops, and only until shotsFired reaches maxShots (230 by default).
        if(world.elapsedTicks % 6L == 0L && world.links.count <= this.maxHops) {
            final Tether unitConstraint = findFreeConstraint(world);
            if(unitConstraint != null && shotsFired < maxShots) {
                castBeam(world, nearFarPair.first, unitConstraint, unitConstraint.baseLength, false);
                ++shotsFired;
                Hud.shotCount = shotsFired;
            }
        }
    }

    @Override
    public final void onStepIndexed(final World world, final int bodyIndex1) {
        if(world.spawnBody(0.0f, 0.0f, 13.0f) == null) {
            return;
        }
        if(world.spawnBody(0.0f, 1.0f, 13.0f) == null) {
            return;
        }
        final Tether boss = world.linkBodies(0, 1, 100.0f, false, 0.0f, 0.0f, 0.0f);
        if(boss == null) {
            return;
        }
        boss.setBaseLength(75.0f);
        // The new link goes through onHit, so it gets the same configure values as a later hit.
        this.onHit(boss);
        world.damping = 0.92f;
        world.setTimeScale(5.5f);
        world.boundedVertically = true;
        world.winning = true;
        world.active = true;
        GameWorld.instance.postEvent(GameWorld.ammo, 0, 3);
        world.clearCounts();
        world.setMode(1, 25.0f);
        this.setColor(world, 1.0f, 0.5f, 1.0f);
        world.spawnDelay = 45.0f;
    }

    @Override
    protected final void onHit(final Tether c) {
        c.configure(30.0f, 0.1f, MathUtil.randomIntInRange(0, 360));
    }

    public final void initDefaults() {
		this.maxHops = 35;
		this.colorJitter = 0.07f;
		this.offset = 300.0f;
        this.range = 60000.0f;
        this.distanceLimit = 140000.0f;
        this.nearRadius = 150.0f;
        this.farRadius = 120.0f;
        this.spreadRange = 500.0f;
        this.cooldown = 10.0f;
        this.shotsFired = 0;
        this.maxShots = 230;
    }
}
