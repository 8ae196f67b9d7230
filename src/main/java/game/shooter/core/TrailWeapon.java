/*
 * Runs a grid level. onStepIndexed spawns a 12 by 7 grid, sets world values, colors and pulse
 * settings, shrinks the bodies and clears lastCount. onStep separates particles on every tick. On
 * even ticks it pulls bodies toward world.lastHit, with chaseSpeed below the floor and idleSpeed
 * otherwise, and re-tunes links whenever the link count changes. It also lowers damping for the
 * first ticks, paints type-2 bodies with the current pulse color and spawns ammo every 240 ticks.
 */
package game.shooter.core;

public final class TrailWeapon extends GridSpawnerBase {
    public static float idleSpeed;
    public static float chaseSpeed;
    public static float spreadX;
    public static float spreadY;
    public static float pullForce;
    /**
     * Link count seen at the last re-tune; starting at 0 makes the first even step that has any
     * links run it.
     */
    int lastCount;

    @Override
    public final void onStep(World world) {
        separateParticles(spreadX, spreadY, world);

        if (world.elapsedTicks % 2 == 0) {
            if (isBelowFloor(world)) {
                pullTowardTarget(0.0f, 0.0f, world, -1, world.lastHit, 1, chaseSpeed, chaseSpeed, pullForce);
            } else {
                pullTowardTarget(0.0f, 0.0f, world, -1, world.lastHit, 1, idleSpeed, idleSpeed, pullForce);
            }

            // Recolor and restiffen links only when the link count changed
            if (world.links.count != lastCount) {
                int linkCount = world.links.count;
                for (int i = 0; i < linkCount; i++) {
                    Tether link = (Tether) world.links.items[i].value;

                    if (!link.disabled) {
                        int groupA = link.startNode.type;
                        int groupB = link.endNode.type;

                        // Ends in group 1 get (1, 0, 0) in posX, posY and posZ; all other ends get
                        // (1, 1, 1).
                        if (groupA == 1) {
                            link.startNode.posX = 1.0f;
                            link.startNode.posY = 0.0f;
                            link.startNode.posZ = 0.0f;
                        } else {
                            link.startNode.posX = 1.0f;
                            link.startNode.posY = 1.0f;
                            link.startNode.posZ = 1.0f;
                        }

                        if (groupB == 1) {
                            link.endNode.posX = 1.0f;
                            link.endNode.posY = 0.0f;
                            link.endNode.posZ = 0.0f;
                        } else {
                            link.endNode.posX = 1.0f;
                            link.endNode.posY = 1.0f;
                            link.endNode.posZ = 1.0f;
                        }

                        // A link with an end in group 1 or lower gets stiffness 5, e.g. types 1
                        // and 3; a link between two groups of 2 or higher, e.g. 2 and 3, gets
                        // 1e13. Disabled links keep their values.
                        if (groupA <= 1 || groupB <= 1) {
                            link.stiffness = 5.0f;
                        } else {
                            link.stiffness = 10000000000000.0f;
                        }
                    }
                }
                lastCount = world.links.count;
            }

            // Checked only on even ticks, so 0.7 is set at ticks 0 to 14 and 0.96 from tick 16 on.
            if (world.elapsedTicks < 15) {
                world.damping = 0.7f;
            } else {
                world.damping = 0.96f;
            }

            updatePulses();

            float r = ParticleSolver.pulseA;
            float g = ParticleSolver.pulseB;
            float b = ParticleSolver.pulseC;

            int count = world.bodies.count;
            for (int i = 0; i < count; i++) {
                Bullet body = (Bullet) world.bodies.items[i].value;
                // The condition reduces to type == 2; bodies of other types keep their colors.
                if (!body.dead && body.type != 0 && body.type == 2) {
                    body.posX = r;
                    body.posY = g;
                    body.posZ = b;
                }
            }

            // 240 is even, so this fires inside the even-tick branch and places the vehicle at the
            // world's bounds position.
            if (world.elapsedTicks % 240 == 0) {
                World ammo = GameWorld.spawnVehicle(GameWorld.ammo, 0);
                if (ammo != null) {
                    ammo.moveBodies(world.bounds.x, world.bounds.y);
                }
            }
        }
    }

    @Override
    public final void onStepIndexed(World world, int mode) {
        spawnGrid(world, 12, 7, 55.0f, 35.0f);

        world.winning = true;
        world.boundedVertically = true;
        world.damping = 0.96f;
        world.setMode(1, 35.0f);
        world.clearCounts();
        world.maxRange = 180.0f;
        setColors(world, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f);
        setPulse(1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.04f);
        world.scaleBodies(0.2f);
        lastCount = 0;
    }
}
