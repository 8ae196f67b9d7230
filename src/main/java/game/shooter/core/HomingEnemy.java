/*
 * Enemy behaviour that onStep drives on every other tick. While no link has broken and the world
 * holds fewer than three bodies, it waits until the player is within detectRadius of the bounds
 * centre on both axes. It then grows a branching tree of cloned bodies from the selected body and
 * sets a spawn delay. Otherwise it advances a counter, regroups and separates the particles, and
 * pulls the selected body's group toward a target that is offset only when the player is past a
 * side bound.
 */
package game.shooter.core;

public abstract class HomingEnemy extends ParticleSolver {
    protected float separationX;
    protected float separationY;
    protected float detectRadius;
    protected float maxRange;
    protected float baseSize;
    protected float heightOffset;
    private float[] aux = new float[branchCount];
    private float[] auy = new float[branchCount];
    private float[] auz = new float[branchCount];
    /**
     * Being static, this is already 3 when the instance arrays above are sized, and it also caps
     * the branching depth.
     */
    private static int branchCount = 3;

    protected HomingEnemy() {
        this.setDirections(0);
    }

    /**
     * Each pass clones two bodies near from and copies excludeTether's link onto both with base
     * length dist. It recurses on the first clone and loops on the second, with dist scaled by
     * 0.86. It stops at depth 3 or when dist falls below maxRange, so at most 14 bodies are added
     * (2+4+8).
     */
    private void branchSearch(World world, Bullet from, Tether excludeTether, float dist, int depth) {
        while (from != null) {
            if (depth == branchCount || dist < maxRange) return;
            float rx = MathUtil.randomInRange(1.0f, depth);
            float ry = MathUtil.randomInRange(1.0f, depth);
            Bullet n1 = world.cloneBody(rx + from.position.x, ry + from.position.y, from);
            if (n1 == null) return;
            n1.jitterPosition(aux[depth], auy[depth], auz[depth], heightOffset);
            rx = MathUtil.randomInRange(1.0f, depth);
            ry = MathUtil.randomInRange(1.0f, depth);
            Bullet n2 = world.cloneBody(rx + from.position.x, ry + from.position.y, from);
            if (n2 == null) return;
            n2.jitterPosition(aux[depth], auy[depth], auz[depth], heightOffset);
            Tether e1 = world.copyLink(n1, from, excludeTether);
            if (e1 == null) return;
            e1.setBaseLength(dist);
            Tether e2 = world.copyLink(n2, from, excludeTether);
            if (e2 == null) return;
            e2.setBaseLength(dist);
            depth++;
            this.branchSearch(world, n1, excludeTether, 0.86f * dist, depth);
            from = n2; // continue along the second branch
            dist = 0.86f * dist;
        }
    }

    private void setDirections(int mode) {
        if (mode == 0) {
            aux[0] = 1.0f; auy[0] = 0.0f; auz[0] = 0.0f;
            aux[1] = 1.0f; auy[1] = 0.0f; auz[1] = 0.0f;
            aux[2] = 1.0f; auy[2] = 1.0f; auz[2] = 0.0f;
        } else if (mode == 1) {
            aux[0] = 1.0f; auy[0] = 1.0f; auz[0] = 0.0f;
            aux[1] = 1.0f; auy[1] = 1.0f; auz[1] = 0.0f;
            aux[2] = 0.0f; auy[2] = 1.0f; auz[2] = 0.0f;
        } else {
            aux[0] = 0.0f; auy[0] = 1.0f; auz[0] = 0.0f;
            aux[1] = 0.0f; auy[1] = 1.0f; auz[1] = 0.0f;
            aux[2] = 1.0f; auy[2] = 1.0f; auz[2] = 1.0f;
        }
    }

    @Override
    public final void onStep(World world) {
        // Even ticks are skipped entirely.
        if (world.elapsedTicks % 2L == 0L) return;
        if (world.linksBroken == 0 && world.bodies.count < 3) {
            float range = this.detectRadius;
            boolean inside = false;
            // With no links, the player is never counted as inside.
            if (world.links.count != 0) {
                float dx = PlayerController.instance.position.x - world.bounds.centerX;
                if (dx < 0.0f) dx = -dx;
                // This is a square test on each axis, not a circle: with range 100, dx 99 and dy
                // 99 both pass.
                if (dx < range) {
                    float dy = PlayerController.instance.position.y - world.bounds.centerY;
                    if (dy < 0.0f) dy = -dy;
                    inside = dy < range;
                }
            }
            if (inside) {
                Tether tether = (Tether) world.links.items[0].value;
                int mode = MathUtil.randomIntInRange(0, 2);
                this.setDirections(mode);
                // Link lengths shrink by 0.86 per level: 85, then 73.1, then about 62.9.
                this.branchSearch(world, world.selectedBody, tether, 85.0f, 0);
                world.spawnDelay = 28.800001f;
            }
            return;
        }
        world.selectedIndex++;
        // Cleared only on the tick when the counter is exactly 15.
        if (world.selectedIndex == 15) world.shielded = false;
        this.buildGroups(world);
        this.separateParticles(this.separationX, this.separationY, null);
        int group = this.getGroupId(world.selectedBody);
        this.setActiveGroup(group);
        if (group == -1) return;
        float px = PlayerController.instance.position.x;
        float fx = world.bounds.centerX;
        float nx = world.selectedBody.position.x;
        float tx = 0.0f;
        float ty = 0.0f;
        // Example: with centre 0 and halfWidth 100, a player at 150 past the right bound, with the
        // body right of centre, gives tx = -150+0-200 = -350.
        if (px > world.bounds.right && nx > fx) {
            tx = -px + fx - world.bounds.halfWidth * 2.0f;
            ty = -PlayerController.instance.position.y + world.bounds.centerY;
        } else if (px < world.bounds.left && nx < fx) {
            tx = -px + fx + world.bounds.halfWidth * 2.0f;
            ty = -PlayerController.instance.position.y + world.bounds.centerY;
        }
        this.pullTowardTarget(tx, ty, world, group, null, -1, this.baseSize, 0.5f * this.baseSize, -1.0f);
        if (groupSize[group] < 3) {
            this.activateGroup(group);
        }
    }
}
