/*
 * Drives a level built from closed chains of bodies joined to a central hub, with its tuning kept
 * in static fields that configure must fill before stepping. onStepIndexed spawns up to ten chains
 * of 20 bodies, tags each chain's bodies with its segment number, and links each chain's first
 * body to one large hub body. From tick 150, onStep gives the links of one segment at a time a low
 * stiffness and every other link a very high one. It moves to the next segment every 180 ticks and
 * gives all links the low value once no segment has links left. Every 450 ticks it spawns ammo at
 * up to ten live type-1 bodies.
 */
package game.shooter.core;

public final class LaserNetwork extends LevelBase {
    private static boolean finished;
    private static float maxRange;
    private static float pullRadius;
    private static float pullStrength;
    private static float sweepRange;
    private static float sweepSpeed;
    private static int segmentIndex;
    private static int segmentCount;
    private static int tickCounter;
    private static int resetTick;
    private static float burstScale;

    /**
     * Walks every link. Links whose two ends both carry the given type get the stiffness argument
     * and (0, 1, 0) on both ends; every other link gets stiffness 1e13 and (1, 1, 1). Segment -1
     * matches every link. Returns whether any link matched, so with -1 it is true whenever at
     * least one link exists.
     */
    private static boolean applyToSegments(World world, int segment, float stiffness) {
        boolean found = false;
        int linkCount = world.links.count;

        for (int i = 0; i < linkCount; i++) {
            Tether link = (Tether) world.links.items[i].value;
            if (segment == -1) {
                link.stiffness = stiffness;
                link.startNode.setPosition(0.0f, 1.0f, 0.0f);
                link.endNode.setPosition(0.0f, 1.0f, 0.0f);
                found = true;
            } else if (link.startNode.type == segment && link.endNode.type == segment) {
                link.stiffness = stiffness;
                link.startNode.setPosition(0.0f, 1.0f, 0.0f);
                link.endNode.setPosition(0.0f, 1.0f, 0.0f);
                found = true;
            } else {
                link.stiffness = 10000000000000.0f;
                link.startNode.setPosition(1.0f, 1.0f, 1.0f);
                link.endNode.setPosition(1.0f, 1.0f, 1.0f);
            }
        }

        return found;
    }

    /**
     * resetTick and tickCounter both start at 90, so the first segment switch happens on the first
     * eligible tick instead of after a wait.
     */
    public static void configure() {
        maxRange = 200.0f;
        sweepRange = 500.0f;
        sweepSpeed = 500.0f;
        pullRadius = 250.0f;
        pullStrength = 60000.0f;
        segmentIndex = 0;
        resetTick = 90;
        tickCounter = 90;
        finished = false;
        segmentCount = 5;
        burstScale = 8.5f;
    }

    @Override
    public final void onStep(World world) {
        separateParticles(pullRadius, pullStrength, world);

        // onStepIndexed sets impulseSum to 0.024; flipping it every 900 ticks alternates the sign
        // of the value passed to applyWind below.
        if (world.elapsedTicks % 900 == 0) {
            world.impulseSum *= -1.0f;
        }

        applyWind(world, world.impulseSum, -1, -1.0f);

        if (world.elapsedTicks % 2 == 0) {
            if (world.elapsedTicks < 150) {
                // For the first 150 ticks the time scale and the white color are applied again on
                // every even tick.
                world.setTimeScale(1.0E13f);
                setColor(world, 1.0f, 1.0f, 1.0f);
            } else {
                // Cycle to the next segment that still has links; once none do, release them all
                if (tickCounter == resetTick && !finished) {
                    // Trace with segmentCount 5 and segmentIndex 5: the index wraps to 1, and if
                    // segment 1 has no matching links the loop tries 2, 3 and so on. After five
                    // misses in a row finished is set and every link gets burstScale. Each miss
                    // still rewrites all links, so the last call decides their stiffness.
                    int tries = 0;
                    boolean found = false;

                    while (!found && !finished) {
                        segmentIndex++;
                        if (segmentIndex > segmentCount) {
                            segmentIndex = 1;
                        }

                        found = applyToSegments(world, segmentIndex, burstScale);
                        tries++;

                        if (!found && tries >= segmentCount) {
                            finished = true;
                            applyToSegments(world, -1, burstScale);
                        }
                    }

                    // Reset to 0 and then incremented below, the counter reaches 90 again after 90
                    // more even ticks, so switches land 180 ticks apart, e.g. 150, 330, 510 when
                    // onStep sees every tick.
                    tickCounter = 0;
                }

                tickCounter++;
            }

            // 450 is even, so this check inside the even-tick branch still fires. spawned counts
            // an attempt even when spawnVehicle returns null, so at most ten vehicles are tried.
            if (world.elapsedTicks % 450 == 0) {
                int bodyCount = world.bodies.count;
                int spawned = 0;

                for (int i = 0; i < bodyCount; i++) {
                    Bullet candidate = (Bullet) world.bodies.items[i].value;
                    if (!candidate.dead && candidate.type == 1 && spawned < 10) {
                        World ammo = GameWorld.spawnVehicle(GameWorld.ammo, 0);
                        if (ammo != null) {
                            ammo.moveBodies(candidate.position.x, candidate.position.y);
                        }
                        spawned++;
                    }
                }
            }
        }
    }

    @Override
    public final void onStepIndexed(World world, int mode) {
        // Capped at 10 because centers has ten slots; with 5 segments, step is 2π/5, about 1.257
        // radians.
        int segments = segmentCount;
        Bullet[] centers = new Bullet[10];

        if (segments > 10) {
            segments = 10;
        }

        float step = 6.2831855f / segments;

        // Each segment is a closed chain of 20 bodies; the first body of each chain is later tied to a hub
        int i;
        // Bodies are read back by index offset + j, so this relies on the world's body list
        // holding chain i at indices i*20 to i*20 + 19 in spawn order.
        for (i = 0; i < segments; i++) {
            int offset = i * 20;
            float angle = i * step;
            Bullet first = null;
            int j = 0;

            while (true) {
                if (j >= 20) {
                    j = 0;
                    while (true) {
                        if (j >= 19) {
                            // The closing link joins body 0 to body 19 of the chain.
                            Tether spokeLast = world.createLink((Bullet) world.bodies.items[offset + 0].value, (Bullet) world.bodies.items[(offset + 20) - 1].value, 160.0f, true, 12.0f, 0.15f, angle);
                            if (spokeLast == null) {
                                first = null;
                                break;
                            }
                            spokeLast.setBaseLength(40.0f);
                            break;
                        }

                        // The last argument is the segment angle plus 0.5 per position along the
                        // chain, e.g. angle + 9 for j = 18.
                        Tether spoke = world.createLink((Bullet) world.bodies.items[offset + j].value, (Bullet) world.bodies.items[offset + j + 1].value, 160.0f, true, 12.0f, 0.15f, angle + (j * 0.5f));
                        if (spoke == null) {
                            // A failed link or spawn leaves first null, which stops further
                            // segments from being built and skips the hub.
                            first = null;
                            break;
                        }

                        spoke.setBaseLength(40.0f);
                        j++;
                    }
                    break;
                }

                Bullet candidate = world.spawnBody(MathUtil.randomInRange(-20.0f, 20.0f), MathUtil.randomInRange(-20.0f, 20.0f), 11.0f);
                if (candidate == null) {
                    first = null;
                    break;
                }

                // first keeps the j = 0 body, because for later bodies candidate is replaced by
                // first before the assignment below.
                if (j == 0) {
                    candidate.type = 0;
                } else {
                    candidate.type = i + 1;
                    candidate = first;
                }

                j++;
                first = candidate;
            }

            centers[i] = first;
            if (centers[i] == null) {
                break;
            }
        }

        // The hub is made only when every segment was built; a failed hub link stops the remaining
        // chains from being linked.
        if (i >= segments) {
            Bullet center = world.spawnBody(MathUtil.randomInRange(-30.0f, 30.0f), MathUtil.randomInRange(-30.0f, 30.0f), 11.0f);
            if (center != null) {
                center.setScale(300.0f);
                center.type = 0;
                for (i = 0; i < segments; i++) {
                    Tether link = world.createLink(centers[i], center, 160.0f, false, 0.0f, 0.0f, 0.0f);
                    if (link == null) {
                        break;
                    }

                    link.setBaseLength(40.0f);
                }
            }
        }

        world.damping = 0.9f;
        world.setMode(1, 22.0f);
        world.spawnDelay = 48.0f;
        world.winning = true;
        world.boundedVertically = true;
        world.impulseSum = 0.024f;
        world.maxRange = 170.0f;
    }
}
