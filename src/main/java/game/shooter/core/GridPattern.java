/*
 * onStepIndexed builds a layered ring structure of up to 40 bodies, reading bodies back by slot.
 * It relies on them occupying slots 0 to 39 in spawn order. These are an inner ring of 8, two
 * middle rings of 8 and two outer rings of 8. Links close the inner ring, tie each inner pair to
 * both middle rings and tie each middle ring to its own outer ring. A failed spawn or link stops
 * the build where it is. The world settings and group colours at the end are applied whether or
 * not the build completed. onStep returns early on odd ticks and does nothing else.
 */
package game.shooter.core;

import android.util.FloatMath;

public final class GridPattern extends BulletSprite {

    public static float paramA;
    public static float paramB;
    public static float paramC;
    public static float paramD;

    @Override
    public final void onStep(World world) {
        if (world.elapsedTicks % 2L != 0L) {
            return;
        }
    }

    @Override
    public final void onStepIndexed(World world, int index) {
        float angle = 0.0f;

        Bullet bullet;

        // Any failed spawn or link skips the rest of the construction.
        build:
        {
            // Inner ring of eight bodies
            for (int i = 0; i < 8; ++i) {
                // The step of 0.7853982 rad (a quarter of pi) places 8 bodies evenly around a
                // radius of 80 in slots 0 to 7.
                bullet = world.spawnBody(80.0f * FloatMath.cos(angle), 80.0f * FloatMath.sin(angle), 11.0f);
                if (bullet == null) break build;
                bullet.setScale(20.0f);
                angle += 0.7853982f;
            }

            // Links join neighbours 0-1 through 6-7, and the link below joins 7 back to 0 to close
            // the ring.
            for (int i = 0; i < 7; ++i) {
                Bullet left = (Bullet) world.bodies.items[i].value;
                if (left == null) break build;
                Bullet right = (Bullet) world.bodies.items[i + 1].value;
                if (right == null) break build;
                if (world.createLink(left, right, 180.0f, false, 0.0f, 0.0f, 0.0f) == null) break build;
            }

            Bullet leftMost = (Bullet) world.bodies.items[0].value;
            if (leftMost == null) break build;
            Bullet rightMost = (Bullet) world.bodies.items[7].value;
            if (rightMost == null) break build;
            if (world.createLink(leftMost, rightMost, 180.0f, false, 0.0f, 0.0f, 0.0f) == null) break build;

            // Two middle rings, offset by half a step from the inner ring
            for (int sideIndex = 0; sideIndex < 2; ++sideIndex) {
                // Starting at 0.3926991 rad (an eighth of pi) puts these bodies halfway between
                // inner-ring bodies. Both passes use the same radius and angles, so slots 8 to 15
                // and 16 to 23 start at identical positions.
                angle = 0.3926991f;
                for (int k = 0; k < 8; ++k) {
                    Bullet ring = world.spawnBody(144.0f * FloatMath.cos(angle), 144.0f * FloatMath.sin(angle), 11.0f);
                    if (ring == null) break build;
                    ring.type = 1;
                    angle += 0.7853982f;
                }
            }

            // Cross-link the inner ring with both middle rings
            for (int j = 0; j < 7; ++j) {
                // For j from 0 to 6, inner bodies j and j+1 are each linked to middle body j+8 and
                // to middle body j+16, which is four links per j.
                Bullet inner = (Bullet) world.bodies.items[j].value;
                if (inner == null) break build;
                Bullet innerNext = (Bullet) world.bodies.items[j + 1].value;
                if (innerNext == null) break build;
                Bullet middle = (Bullet) world.bodies.items[j + 8].value;
                if (middle == null) break build;
                Bullet outer = (Bullet) world.bodies.items[j + 16].value;
                if (outer == null) break build;
                if (world.createLink(inner, middle, 180.0f, true, 16.0f, 0.2f, 0.0f) == null) break build;
                if (world.createLink(innerNext, middle, 180.0f, true, 16.0f, 0.2f, 90.0f) == null) break build;
                if (world.createLink(inner, outer, 180.0f, true, 16.0f, 0.2f, 180.0f) == null) break build;
                if (world.createLink(innerNext, outer, 180.0f, true, 16.0f, 0.2f, 270.0f) == null) break build;
            }

            // These four links cover the wrap-around pair the loop above stops short of. Inner
            // slots 0 and 7 are joined to slots 15 and 23, the last body of each middle ring.
            Bullet topLeft = (Bullet) world.bodies.items[0].value;
            if (topLeft == null) break build;
            Bullet topRight = (Bullet) world.bodies.items[7].value;
            if (topRight == null) break build;
            Bullet bottomLeft = (Bullet) world.bodies.items[15].value;
            if (bottomLeft == null) break build;
            Bullet bottomRight = (Bullet) world.bodies.items[23].value;
            if (bottomRight == null) break build;
            if (world.createLink(topLeft, bottomLeft, 180.0f, true, 16.0f, 0.2f, 0.0f) == null) break build;
            if (world.createLink(topRight, bottomLeft, 180.0f, true, 16.0f, 0.2f, 90.0f) == null) break build;
            if (world.createLink(topLeft, bottomRight, 180.0f, true, 16.0f, 0.2f, 180.0f) == null) break build;
            if (world.createLink(topRight, bottomRight, 180.0f, true, 16.0f, 0.2f, 270.0f) == null) break build;

            // Two outer rings
            for (int sideIndex = 0; sideIndex < 2; ++sideIndex) {
                angle = 0.3926991f;
                for (int k = 0; k < 8; ++k) {
                    // The outer rings use radius 168 with the same half-step angles and fill slots
                    // 24 to 39.
                    Bullet ring = world.spawnBody(168.0f * FloatMath.cos(angle), 168.0f * FloatMath.sin(angle), 11.0f);
                    if (ring == null) break build;
                    ring.type = 2;
                    ring.setScale(0.8f);
                    angle += 0.7853982f;
                }
            }

            // Link the middle rings with the outer rings
            for (int j = 0; j < 8; ++j) {
                // Slot j+8 is paired with j+24 and j+16 with j+32, so each middle ring links body
                // by body to its own outer ring.
                Bullet start = (Bullet) world.bodies.items[j + 8].value;
                // A plain break leaves only this loop, but the loop is the last statement in the
                // labelled block, so the effect matches break build.
                if (start == null) break;
                Bullet end = (Bullet) world.bodies.items[j + 24].value;
                if (end == null) break;
                if (world.createLink(start, end, 180.0f, false, 0.0f, 0.0f, 0.0f) == null) break;

                Bullet otherStart = (Bullet) world.bodies.items[j + 16].value;
                if (otherStart == null) break;
                Bullet otherEnd = (Bullet) world.bodies.items[j + 32].value;
                if (otherEnd == null) break;
                if (world.createLink(otherStart, otherEnd, 180.0f, false, 0.0f, 0.0f, 0.0f) == null) break;
            }
        }

        world.setMode(1, 3.0f);
        world.spawnDelay = 31.199999f;
        world.clearCounts();
        world.setTimeScale(9.999999E06f);
        world.damping = 0.93f;
        // When the world held only these links, a full build makes 8 + 32 + 16 = 56 links, so
        // breakLimit is 28. The value is truncated for odd counts.
        world.breakLimit = (int) (0.5f * world.links.count);
        this.setColorOfGroup(world, -1, 1.0f, 1.0f, 0.0f);
        // Groups 1 and 2 match the type values given to the middle and outer rings above.
        this.setColorOfGroup(world, 1, 1.0f, 1.0f, 1.0f);
        this.setColorOfGroup(world, 2, 1.0f, 0.0f, 1.0f);
    }
}
