/*
 * Runs a two-body beam level whose tuning lives in instance fields that configure fills.
 * onStepIndexed spawns two bodies, links them with a beam of base length 140 that oscillates by
 * 30%, and sets world values. onStep spawns ammo every 121 ticks and shields the world for the
 * first 120 ticks. On even ticks, when buildGroups finds a group, it pulls that group, applies
 * wind and friction, and may cast a beam from a found contact while shrinking range.
 */
package game.shooter.core;

public final class TurretTower extends BeamWeapon {
    private float torque;
    private float belowFloorPull;
    private float basePull;
    private float reach;
    private float minReach;
    private float closestDistance;
    private float baseLength;
    private float scale;

    @Override
    public final void onStep(World world) {
        // The counter is reset after it passes 120, so ammo appears once per 121 calls.
        world.contactCount++;
        if (world.contactCount > 120) {
            World ammo = GameWorld.spawnVehicle(GameWorld.ammo, 1);
            if (ammo != null) {
                ammo.moveBodies(world.bounds.x, world.bounds.y);
            }
            world.contactCount = 0;
        }

        // Read before the even-tick work, so the maxHops test uses the count from the start of
        // this step.
        int linkCount = world.links.count;
        if (world.elapsedTicks < 120) {
            world.shielded = true;
        } else {
            world.shielded = false;
        }

        if (world.elapsedTicks % 2 == 0) {
            int largestGroup = buildGroups(world);
            if (largestGroup != -1) {
                resolveClosestPair(world, torque);
                separateParticles(offset, range, null);

                float pull;
                // Below the floor the group pull is 1800, otherwise 400 (values from configure).
                if (isBelowFloor(world)) {
                    pull = belowFloorPull;
                } else {
                    pull = basePull;
                }

                pullTowardTarget(0.0f, 0.0f, world, largestGroup, null, -1, pull, pull, -1.0f);
                applyWind(world, world.impulseSum, -1, -1.0f);
                applyXFriction(reach);

                // findContact is tried with 2 first, then with 1 when no node was found.
                if (linkCount <= maxHops) {
                    findContact(candidate, world, 2);
                    if (candidate.node == null || candidate.node == null) {
                        findContact(candidate, world, 1);
                    }

                    if (candidate.node != null && candidate.node != null) {
                        // e.g. base length 140 gives 120.4, which is above minReach 20, so a beam
                        // is cast. closestDistance drops to 120.4 and range becomes 4500 × 120.4 =
                        // 541800; closestDistance only ever decreases.
                        float beamRange = candidate.link.baseLength * 0.86f;
                        if (beamRange > minReach) {
                            castBeam(world, candidate.node, candidate.link, beamRange, true);
                        }
                        if (beamRange < closestDistance) {
                            closestDistance = beamRange;
                        }
                        range = scale * closestDistance;
                    }
                }
            }
        }
    }

    @Override
    public final void onStepIndexed(World world, int sprayMode) {
        if (world.spawnBody(0.0f, 0.0f, 13.0f) != null && world.spawnBody(0.0f, 1.0f, 13.0f) != null) {
            // Links bodies 0 and 1, so this relies on the two spawns above being the world's first
            // bodies.
            Tether beam = world.linkBodies(0, 1, 180.0f, false, 0.0f, 0.0f, 0.0f);
            if (beam != null) {
                beam.setBaseLength(baseLength);
                onHit(beam);
                world.damping = 0.85f;
                world.setTimeScale(5.0f);
                world.boundedVertically = true;
                world.winning = true;
                world.impulseSum = 0.02f;
                world.setMode(1, 14.0f);
                setColor(world, 0.5f, 1.0f, 0.5f);
                world.spawnDelay = 24.0f;
            }
        }
    }

    @Override
    protected final void onHit(Tether beam) {
        // e.g. base length 140 gives amplitude 42, with frequency 0.2 and phase 0.
        beam.configure(beam.baseLength * 0.3f, 0.2f, 0.0f);
    }

    public final void configure() {
        maxHops = 62;
        colorJitter = 0.15f;
        offset = 110.0f;
        torque = 800000.0f;
        belowFloorPull = 1800.0f;
        basePull = 400.0f;
        reach = 20.0f;
        minReach = 20.0f;
        baseLength = 140.0f;
        scale = 4500.0f;
        // range starts at 4500 × 140 = 630000 until a cast beam lowers closestDistance.
        closestDistance = baseLength;
        range = scale * closestDistance;
    }
}
