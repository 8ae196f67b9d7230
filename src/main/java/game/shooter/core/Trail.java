package game.shooter.core;

import android.util.FloatMath;

/**
 * Static configuration and spawner for a trail effect.
 *
 * <p>All fields are static — there is a single trail configuration that is set
 * up via setter methods and then used to emit shapes via {@link #emit()}.
 * Shapes are placed on the segments provided by {@link TrailEffect}, with
 * configurable count, size, shape, and color.</p>
 *
 * <p>The singleton created by {@link #create()} only resets the configuration
 * once.</p>
 */
public final class Trail {

    /**
     * Only records that create() has run; every field and method is static, so there is one trail
     * configuration shared by all callers.
     */
    private static Trail instance = null;

    // -------------------------------------------------------------------------
    // Configuration fields (all static, set by setter methods)
    // -------------------------------------------------------------------------

    /** Scale of the lower end of the emission depth range, clamped to [0, 1]. */
    private static float minDepthScale;

    /** Scale of the upper end of the emission depth range, clamped to [0, 1]. */
    private static float maxDepthScale;

    /** Random range for the horizontal radius of a shape. */
    private static float widthMin;
    private static float widthMax;

    /** Random range for the vertical radius of a shape. */
    private static float heightMin;
    private static float heightMax;

    /** Random range for the number of ring vertices of a shape. */
    private static int countMin;
    private static int countMax;

    /** Start color (RGB), used by the vertices at the far depth. */
    private static float colorR;
    private static float colorG;
    private static float colorB;

    /** End color (RGB), used by the vertices at the emission depth. */
    private static float endColorR;
    private static float endColorG;
    private static float endColorB;

    /** Minimum advance of {@link GameWorld#viewRight} between two emissions. */
    private static float emitInterval;

    /** Shape type: 0 = fan, 1 = tube with a cap; other values emit nothing. */
    private static byte shape;

    /** Whether to randomize the start angle of each shape. */
    private static boolean randomAngle;

    /** Number of shapes emitted per call, clamped to [1, 5]. */
    private static int segments;

    /** Value of {@link GameWorld#viewRight} at the last emission. */
    public static float lastEmitPosition;

    // -------------------------------------------------------------------------
    // Singleton
    // -------------------------------------------------------------------------

    private Trail() {
        // Because reset() runs only here, create() restores the defaults on its first call only,
        // and later calls keep any values the setters wrote.
        reset();
    }

    /**
     * Lazily creates the singleton instance. Safe to call multiple times.
     */
    public static void create() {
        if (instance == null) {
            instance = new Trail();
        }
    }

    // -------------------------------------------------------------------------
    // Setters — all operate on static fields
    // -------------------------------------------------------------------------

    /**
     * Sets the scale factors of the depth range, each clamped to [0, 1].
     *
     * @param sx scale of the lower end
     * @param sy scale of the upper end
     */
    public static void setScale(float sx, float sy) {
        // Example: setScale(-0.5f, 2.0f) stores 0 and 1, so emit() draws depths between -0 and
        // -200. NaN fails both comparisons and is stored as given.
        minDepthScale = sx;
        if (minDepthScale < 0.0f) minDepthScale = 0.0f;
        if (minDepthScale > 1.0f) minDepthScale = 1.0f;

        maxDepthScale = sy;
        if (maxDepthScale < 0.0f) maxDepthScale = 0.0f;
        if (maxDepthScale > 1.0f) maxDepthScale = 1.0f;
    }

    /**
     * Sets the end color as RGB float values.
     *
     * @param endR red component (0–1)
     * @param endG green component (0–1)
     * @param endB blue component (0–1)
     */
    public static void setEndColor(float endR, float endG, float endB) {
        endColorR = endR;
        endColorG = endG;
        endColorB = endB;
    }

    /**
     * Sets the shape size ranges.
     *
     * @param minW minimum width
     * @param maxW maximum width
     * @param minH minimum height
     * @param maxH maximum height
     */
    public static void setSize(float minW, float maxW, float minH, float maxH) {
        widthMin = minW;
        widthMax = maxW;
        heightMin = minH;
        heightMax = maxH;
    }

    /**
     * Sets the maximum ring vertex count. The minimum is fixed at 5.
     *
     * @param max maximum ring vertex count
     */
    public static void setCount(int max) {
        // The minimum is set to 5 on every call, replacing the 0 that reset() leaves.
        countMin = 5;
        countMax = max;
    }

    /**
     * Resets the configuration to its defaults.
     */
    public static void reset() {
        minDepthScale = 1.0f;
        maxDepthScale = 1.0f;
        widthMin = 0.0f;
        widthMax = 0.0f;
        heightMin = 0.0f;
        heightMax = 0.0f;
        countMin = 0;
        countMax = 0;
        colorR = 0.0f;
        colorG = 0.0f;
        colorB = 0.0f;
        endColorR = 1.0f;
        endColorG = 1.0f;
        endColorB = 1.0f;
        // With 1e13 the gap check in emit() returns early for any smaller view advance, so nothing
        // is emitted until setEmitInterval() sets 375.
        emitInterval = 1e13f;
        shape = 0;
        randomAngle = true;
        // segments is not touched here; before the first setSegments() it holds the Java default 0
        // and emit() places no shapes.
        lastEmitPosition = 0.0f;
    }

    /**
     * Sets the start color from a packed RGB hex value.
     *
     * @param hex 24-bit RGB hex value (e.g. 0xFF0000 for red)
     */
    public static void setStartColorHex(int hex) {
        // Masking before the shift keeps bits above 24 and the sign bit out of the result.
        // Example: 0x3366CC gives 51/255 = 0.2, 102/255 = 0.4 and 204/255 = 0.8.
        colorR = ((hex & 0xFF0000) >> 16) / 255.0f;
        colorG = ((hex & 0x00FF00) >> 8) / 255.0f;
        colorB = (hex & 0x0000FF) / 255.0f;
    }

    /**
     * Sets the start color from a packed RGB hex value with each channel scaled by brightness.
     */
    public static void setStartColorHex(int hex, float brightness) {
        setStartColorHex(hex);
        colorR *= brightness;
        colorG *= brightness;
        colorB *= brightness;
    }

    /**
     * Sets the emission interval to 375.
     */
    public static void setEmitInterval() {
        emitInterval = 375.0f;
    }

    /**
     * Sets the end color from a packed RGB hex value.
     *
     * @param hex 24-bit RGB hex value
     */
    public static void setEndColorHex(int hex) {
        // Same unpacking as setStartColorHex, routed through setEndColor so both entry points
        // write the same fields.
        float r = ((hex & 0xFF0000) >> 16) / 255.0f;
        float g = ((hex & 0x00FF00) >> 8) / 255.0f;
        float b = (hex & 0x0000FF) / 255.0f;
        setEndColor(r, g, b);
    }

    /**
     * Resets the shape type to 0 (fan).
     */
    public static void resetShape() {
        shape = 0;
    }

    /**
     * Sets the number of shapes per emission, clamping to [1, 5].
     *
     * @param seg desired shape count
     */
    public static void setSegments(int seg) {
        segments = seg;
        // Example: 0 or -3 becomes 1, and 9 becomes 5.
        if (segments <= 0) segments = 1;
        if (segments > 5) segments = 5;
    }

    /**
     * Enables random start angles for the shapes.
     */
    public static void enableRandomAngle() {
        randomAngle = true;
    }

    // -------------------------------------------------------------------------
    // Emission
    // -------------------------------------------------------------------------

    /**
     * Emits a set of shapes along the trail.
     *
     * <p>Does nothing until {@link GameWorld#viewRight} has advanced by at least
     * the configured interval since the last emission. Each shape is placed on a
     * random {@link TrailEffect} segment, its geometry (fan or capped tube) is
     * written into a tracker taken from {@link GameWorld#trackers}.</p>
     */
    public static void emit() {
        float currentX = GameWorld.viewRight;

        // Skip until the view has advanced far enough since the last emission
        if (currentX - lastEmitPosition < emitInterval) {
            return;
        }

        // Depth range of the emitted shapes
        float minLine = -200.0f * minDepthScale;
        // Both ends lie in [-200, 0]. The emitX below maps depth -200 to 0, -100 to 0.5 and 0 to
        // 1.
        float maxLine = -200.0f * maxDepthScale;

        // lastEmitPosition is set before any shape is placed. An emission that stops early still
        // waits a full interval before the next try.
        lastEmitPosition = currentX;
        TrailEffect.buildSegments(currentX);

        // X and width of the first shape, used to keep later shapes apart from it
        float prevX = 0.0f;
        // Only the first shape is recorded. Later shapes are kept apart from it, not from each
        // other.
        float prevWidth = 0.0f;

        for (int seg = 0; seg < segments; seg++) {
            // Random depth within the allowed range
            float depth = MathUtil.randomInRange(minLine, maxLine - minLine);

            // Depth normalized against -200, stored on the vertices at the emission depth
            float emitX = (depth - -200.0f) / 200.0f;

            // Pick a random segment (even indices)
            int maxPointIdx = TrailEffect.pointCount / 2;
            // Points are read in pairs, the left end at an even index and the right end at the
            // next one. With pointCount 7 only three pairs exist, and the trailing point is never
            // a left end.
            int pointIdx = -1;
            if (maxPointIdx > 0) {
                pointIdx = 2 * MathUtil.randomIntInRange(0, maxPointIdx - 1);
            }

            if (pointIdx == -1) {
                // This returns rather than continues, so shapes already written in this call stay
                // and the rest are dropped.
                return;
            }

            // Random width and height for this shape
            float randW = MathUtil.randomInRange(widthMin, widthMax);
            float randH = MathUtil.randomInRange(heightMin, heightMax);

            // Inset from the segment ends (25% of width for both shapes)
            float widthOffset = 0.0f;
            if (shape == 0) {
                // Both ends move inward by a quarter of the horizontal radius. Shape values other
                // than 0 and 1 get no inset.
                widthOffset = 0.25f * randW;
            } else if (shape == 1) {
                widthOffset = 0.25f * randW;
            }

            // Left and right endpoints of the placement range along the trail
            float leftEdge = TrailEffect.points[pointIdx] + widthOffset;
            float rightEdge = TrailEffect.points[pointIdx + 1] - widthOffset;

            // Apply start/end cap offsets for the first and last segments
            if (TrailEffect.leftNotCapped == false && pointIdx == 0) {
                // Only the first pair's left end is pushed out by 375, and only while
                // TrailEffect.leftNotCapped is false.
                leftEdge -= 3.0f * 125.0f;
            }
            // Last segment check: compare against the last even index
            int lastEvenIdx = TrailEffect.pointCount < 2 ? -1 : (TrailEffect.pointCount / 2 - 1) * 2;
            // lastEvenIdx is the left index of the last full pair; pointCount 7 gives 4. With a
            // single pair, index 0 is both first and last and can take both offsets.
            if (TrailEffect.rightNotCapped == false && pointIdx == lastEvenIdx) {
                rightEdge += 3.0f * 125.0f;
            }

            // Segment too short for the shape
            if (leftEdge > rightEdge) {
                // Example: ends 100 and 130 with randW 80 are inset by 20 each, giving 120 > 110.
                // This shape and all later ones in the call are skipped.
                return;
            }

            // First shape: random within [left, right]; later ones: avoid overlap with the first
            float segX;
            if (seg == 0) {
                // The arguments are the left edge and the width of the range, the same form as the
                // depth draw.
                segX = MathUtil.randomInRange(leftEdge, rightEdge - leftEdge);
                prevX = segX;
                prevWidth = randW;
            } else {
                // The second pair of arguments is the first shape's x and the sum of both
                // horizontal radii, the x distance at which the two ellipses would just touch.
                segX = MathUtil.randomOutsideRange(leftEdge, rightEdge - leftEdge, prevX, randW + prevWidth);
            }

            // Vertical position of the shape center
            float worldY = GameWorld.viewRight + randH;

            // Random vertex count for geometry generation
            int vertCount = MathUtil.randomIntInRange(countMin, countMax);

            // Get a free tracker from the pool
            BoundsTracker b = (BoundsTracker) GameWorld.trackers.acquire();
            if (b == null) {
                // A null here ends the whole call, like the other early returns.
                return;
            }

            if (shape == 0) {
                // --- SHAPE 0: Fan around a center vertex ---

                // Fewer than 3 ring vertices cannot form a triangle, and the tracker goes back to
                // the pool.
                if (vertCount >= 3) {
                    // The cap bounds the writes per tracker to 11 vertices, 30 indices and 22
                    // texture floats.
                    if (vertCount > 10) vertCount = 10;

                    // Example: 6 vertices give a step of about 1.047 rad (60 degrees).
                    float angleStep = 6.2831855f / vertCount;
                    float baseAngle = 0.0f;
                    if (randomAngle) {
                        baseAngle = MathUtil.randomInRange(0.0f, 6.2831855f);
                    }

                    // index counts vertices in xs..ts, count counts entries in indices, and step
                    // counts floats in vertices at two per vertex. All three restart at 0 for each
                    // shape.
                    b.index = 0;

                    // Ring vertices at the far depth
                    int i;
                    float angle = baseAngle;
                    for (i = 0; i < vertCount; i++) {
                        b.xs[b.index] = FloatMath.cos(angle) * randW + segX;
                        b.ys[b.index] = FloatMath.sin(angle) * randH + worldY;
                        // The rim sits at the fixed far depth -200 with t 0 and the center at the
                        // emission depth with emitX, so depth and color run from rim to center.
                        b.us[b.index] = -200.0f;
                        b.vs[b.index] = colorR;
                        b.ws[b.index] = colorG;
                        b.zs[b.index] = colorB;
                        b.ts[b.index] = 0.0f;
                        b.index++;
                        angle += angleStep;
                    }

                    // Center vertex at the emission depth
                    b.xs[b.index] = segX;
                    // The center goes at index vertCount, the index every fan triangle references.
                    b.ys[b.index] = worldY;
                    b.us[b.index] = depth;
                    b.vs[b.index] = endColorR;
                    b.ws[b.index] = endColorG;
                    b.zs[b.index] = endColorB;
                    b.ts[b.index] = emitX;
                    b.index++;

                    // Build triangle indices (fan pattern: each ring vertex + center)
                    b.count = 0;
                    for (i = 0; i < vertCount - 1; i++) {
                        // Triangle i is (i+1, center, i). With 3 ring vertices the list is 1,3,0 /
                        // 2,3,1 / 0,3,2.
                        b.indices[b.count++] = (short) (i + 1);
                        b.indices[b.count++] = (short) vertCount;
                        b.indices[b.count++] = (short) i;
                    }
                    // The closing triangle links the last ring vertex back to vertex 0 in the same
                    // winding.
                    b.indices[b.count++] = 0;
                    b.indices[b.count++] = (short) vertCount;
                    b.indices[b.count++] = (short) (vertCount - 1);

                    // Texture coords for ring vertices: alternating pattern
                    b.step = 0;
                    int toggle = 1;
                    for (i = 0; i < vertCount; i++) {
                        if (toggle == 1) {
                            b.vertices[b.step++] = 0.0f;
                            b.vertices[b.step++] = 0.0f;
                        } else {
                            b.vertices[b.step++] = 0.0f;
                            b.vertices[b.step++] = 1.0f;
                        }
                        toggle *= -1;
                    }

                    // Fix last ring vertex for odd counts
                    if (vertCount % 2 == 1) {
                        // With an odd count the last vertex would repeat vertex 0's (0,0) right
                        // beside it, so it gets (1,0) instead. Example: 5 vertices end as
                        // (0,0),(0,1),(0,0),(0,1),(1,0).
                        b.vertices[b.step - 2] = 1.0f;
                        b.vertices[b.step - 1] = 0.0f;
                    }

                    // Center vertex UV
                    b.vertices[b.step++] = 1.0f;
                    b.vertices[b.step++] = 1.0f;

                    // Bounding box
                    b.minX = segX - randW;
                    b.maxX = segX + randW;
                    // Since worldY is viewRight + randH, minY always equals GameWorld.viewRight.
                    b.minY = worldY - randH;
                    b.maxY = worldY + randH;
                } else {
                    GameWorld.trackers.release(b);
                }
            } else if (shape == 1) {
                // --- SHAPE 1: Tube between two rings with a cap ---

                // Ensure even vertex count
                if (vertCount % 2 == 1) vertCount++;

                // After rounding up to even and capping, the count is 4, 6, 8 or 10, and 0 to 2
                // skip the shape. Example: 11 becomes 12 and then 10.
                if (vertCount >= 3) {
                    // This bounds the writes per tracker to 30 vertices, 84 indices and 60 texture
                    // floats.
                    if (vertCount > 10) vertCount = 10;

                    // Angle step for the ring (full circle = 2*PI)
                    float angleStep = 6.2831855f / vertCount;
                    float baseAngle;

                    b.index = 0;
                    if (randomAngle) {
                        baseAngle = MathUtil.randomInRange(0.0f, 6.2831855f);
                    } else {
                        // Without a random angle the ring starts half a step in. With 4 vertices
                        // that is pi/4, so the corners sit at 45, 135, 225 and 315 degrees and the
                        // sides are axis-aligned.
                        baseAngle = 3.1415927f / vertCount;
                    }

                    // Ring vertices at the far depth with the start color
                    int i;
                    float innerAngle = baseAngle;
                    for (i = 0; i < vertCount; i++) {
                        b.xs[b.index] = FloatMath.cos(innerAngle) * randW + segX;
                        b.ys[b.index] = FloatMath.sin(innerAngle) * randH + worldY;
                        b.us[b.index] = -200.0f;
                        b.vs[b.index] = colorR;
                        b.ws[b.index] = colorG;
                        b.zs[b.index] = colorB;
                        b.ts[b.index] = 0.0f;
                        b.index++;
                        innerAngle += angleStep;
                    }

                    // Ring vertices at the emission depth with the end color
                    float outerAngle = baseAngle;
                    // Vertices n..2n-1 reuse the first ring's angles, so each sits straight along
                    // depth from its far partner.
                    for (i = 0; i < vertCount; i++) {
                        b.xs[b.index] = FloatMath.cos(outerAngle) * randW + segX;
                        b.ys[b.index] = FloatMath.sin(outerAngle) * randH + worldY;
                        b.us[b.index] = depth;
                        b.vs[b.index] = endColorR;
                        b.ws[b.index] = endColorG;
                        b.zs[b.index] = endColorB;
                        b.ts[b.index] = emitX;
                        b.index++;
                        outerAngle += angleStep;
                    }

                    // Copy of the second ring, used for the cap
                    for (i = 0; i < vertCount; i++) {
                        // Vertices 2n..3n-1 repeat the near ring so the cap carries its own
                        // texture coordinates while the side keeps u = 1 there.
                        b.xs[b.index] = b.xs[vertCount + i];
                        b.ys[b.index] = b.ys[vertCount + i];
                        b.us[b.index] = b.us[vertCount + i];
                        b.vs[b.index] = b.vs[vertCount + i];
                        b.ws[b.index] = b.ws[vertCount + i];
                        b.zs[b.index] = b.zs[vertCount + i];
                        b.ts[b.index] = b.ts[vertCount + i];
                        b.index++;
                    }

                    // Build triangle indices
                    b.count = 0;

                    // Side quads between the two rings
                    for (i = 0; i < vertCount - 1; i++) {
                        // Quad i is (i, i+1, n+i) and (n+i, i+1, n+i+1). The float values are
                        // small whole numbers, so the casts to short are exact.
                        float fi1 = i;
                        float fi2 = 1.0f + fi1;
                        float fi3 = vertCount + fi1;
                        b.indices[b.count++] = (short) fi1;
                        b.indices[b.count++] = (short) fi2;
                        b.indices[b.count++] = (short) fi3;
                        b.indices[b.count++] = (short) fi3;
                        b.indices[b.count++] = (short) fi2;
                        b.indices[b.count++] = (short) (vertCount + fi2);
                    }

                    // Close the side
                    float fLast = vertCount * 2 - 1;
                    // This closes the seam between vertex n-1 and 0; for n = 4 it adds (3,0,7) and
                    // (7,0,4).
                    b.indices[b.count++] = (short) (vertCount - 1);
                    b.indices[b.count++] = 0;
                    b.indices[b.count++] = (short) fLast;
                    b.indices[b.count++] = (short) fLast;
                    b.indices[b.count++] = 0;
                    b.indices[b.count++] = (short) vertCount;

                    // Cap: fan over the copied ring
                    int startRing = vertCount * 2;
                    // The cap fan from the first copied vertex has n - 2 triangles, e.g. (8,9,10)
                    // and (8,10,11) for n = 4.
                    for (i = 1; i < vertCount - 1; i++) {
                        b.indices[b.count++] = (short) startRing;
                        b.indices[b.count++] = (short) (startRing + i);
                        b.indices[b.count++] = (short) (startRing + i + 1);
                    }

                    // Texture coords: first ring, then second ring (alternating pattern)
                    b.step = 0;
                    // The far ring uses u = 0 and the near ring u = 1, with v alternating. Because
                    // n is even here, the alternation meets itself at the seam without shape 0's
                    // odd-count fix.
                    int toggle = 1;
                    for (i = 0; i < vertCount; i++) {
                        if (toggle == 1) {
                            b.vertices[b.step++] = 0.0f;
                            b.vertices[b.step++] = 0.0f;
                        } else {
                            b.vertices[b.step++] = 0.0f;
                            b.vertices[b.step++] = 1.0f;
                        }
                        toggle *= -1;
                    }

                    // Second ring texture coords
                    toggle = 1;
                    for (i = 0; i < vertCount; i++) {
                        if (toggle == 1) {
                            b.vertices[b.step++] = 1.0f;
                            b.vertices[b.step++] = 0.0f;
                        } else {
                            b.vertices[b.step++] = 1.0f;
                            b.vertices[b.step++] = 1.0f;
                        }
                        toggle *= -1;
                    }

                    // Cap ring texture coords
                    if (vertCount == 4) {
                        // In ring order the four cap vertices get (0,0), (0,1), (1,0) and (1,1).
                        b.vertices[b.step++] = 0.0f;
                        b.vertices[b.step++] = 0.0f;
                        b.vertices[b.step++] = 0.0f;
                        b.vertices[b.step++] = 1.0f;
                        b.vertices[b.step++] = 1.0f;
                        b.vertices[b.step++] = 0.0f;
                        b.vertices[b.step++] = 1.0f;
                        b.vertices[b.step++] = 1.0f;
                    } else {
                        // For other counts the first copied vertex gets (0,0), then (0,1) and
                        // (1,0) alternate, giving two floats for each of the n vertices.
                        b.vertices[b.step++] = 0.0f;
                        b.vertices[b.step++] = 0.0f;
                        int uvToggle = 0;
                        for (i = 1; i < vertCount; i++) {
                            if (uvToggle == 0) {
                                b.vertices[b.step++] = 0.0f;
                                b.vertices[b.step++] = 1.0f;
                            } else if (uvToggle == 1) {
                                b.vertices[b.step++] = 1.0f;
                                b.vertices[b.step++] = 0.0f;
                            }
                            uvToggle++;
                            if (uvToggle > 1) {
                                uvToggle = 0;
                            }
                        }
                    }

                    // Bounding box
                    b.minX = segX - randW;
                    b.maxX = segX + randW;
                    b.minY = worldY - randH;
                    b.maxY = worldY + randH;
                } else {
                    GameWorld.trackers.release(b);
                }
            } else {
                // --- Other shapes: return the tracker to the pool ---
                GameWorld.trackers.release(b);
            }
        }
    }
}
