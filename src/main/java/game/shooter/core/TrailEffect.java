/*
 * Builds a procedural trail and two edge tracks out of LineSegment objects taken from the shared
 * GameWorld.segments pool, keeping all of its state in static fields. The main trail is a state
 * machine: setCenterAndWidth arms it, and each update adds at most one step. The first step is a
 * three-segment opening cap, later ones add one segment per side, and after startFadeOut a
 * three-segment closing cap ends it. Two edge tracks follow their own phase machine in emitTrack,
 * leaving from and returning to the screen edges. Colors are kept as target, current and previous
 * triples, with jitter methods deriving current from target. allocate must run before reset and
 * every other method, and inputs named pixel are scaled by 0.01 of the view width or height, so
 * they act as percentages of it.
 */
package game.shooter.core;

public final class TrailEffect {

    /**
     * Per-track phase for the two edge tracks: 0 idle, 1 waiting to start at the screen edge, 2
     * adding one segment per step, 3 closing back to the edge; beginTrack and fadeTrack set 1 and
     * 3, and emitTrack moves 1 to 2 and 3 to 0.
     */
    private static int[] phases;
    /**
     * Per-track x in world units around which stepTrack places each new point; spreadX is the
     * jitter argument and spreadRangeX twice it, matching the (-x, 2x) argument pattern passed to
     * MathUtil.randomInRange throughout this class.
     */
    private static float[] baseX;
    private static float[] spreadX;
    private static float[] spreadRangeX;
    /**
     * Per-track y advance per step and its jitter pair; setDrift sets the advance to 8% of view
     * height and the jitter to zero.
     */
    private static float[] drift;
    private static float[] driftJitter;
    private static float[] driftJitterRange;
    /**
     * Current and previous point of each track; every segment a track emits joins its previous
     * point to its current one.
     */
    private static float[] trackX;
    private static float[] prevTrackX;
    private static float[] trackY;
    private static float[] prevTrackY;
    /**
     * Colors come in triples: the Target array holds the value last set from an RGB int, the plain
     * array holds what is written to segments (target plus clamped jitter), and the prev array
     * holds the value used at the previous step, so a segment can blend from one to the other.
     */
    private static float[] mainColor;
    private static float[] prevMainColor;
    private static float[] mainColorTarget;
    private static float[] outerColor;
    private static float[] prevOuterColor;
    private static float[] outerColorTarget;
    private static float[] tipColor;
    private static float[] prevTipColor;
    private static float[] tipColorTarget;
    /**
     * Per-track RGB indexed [track][channel], with the same target, current and previous roles as
     * the single colors above.
     */
    private static float[][] trackColorA;
    private static float[][] trackColorB;
    private static float[][] trackColorATarget;
    private static float[][] trackColorBTarget;
    private static float[][] prevTrackColorA;
    private static float[][] prevTrackColorB;
    /**
     * Number of valid entries at the front of points, written by buildSegments and read by
     * findNearestIndex.
     */
    public static int pointCount;
    /**
     * Ring colors read only by spawnRing: edge for color slots 0 and 1, glow for slot 2.
     */
    private static float[] glowColor;
    private static float[] edgeColor;
    private static float[] glowColorTarget;
    private static float[] edgeColorTarget;
    /**
     * Sorted crossing x values from buildSegments; the 52 slots hold at most 50 crossings plus one
     * cap value at each screen edge.
     */
    public static float[] points;
    /**
     * Each flag is true unless buildSegments put a screen-edge value at that end of points.
     */
    public static boolean leftNotCapped;
    public static boolean rightNotCapped;
    /**
     * Scratch buffers for spawnRing: up to 12 angles, and 13 ring points so the last slot can
     * repeat the first and close the loop.
     */
    private static float[] angles;
    private static float[] ringX;
    private static float[] ringY;
    /**
     * Segments whose crossing was smallest and largest in the last buildSegments call; both null
     * when nothing crossed.
     */
    private static LineSegment startSegment;
    private static LineSegment endSegment;
    /**
     * Reference point shared by the segments of one step; computeAnchor rewrites it after each
     * advance.
     */
    private static Vec2 anchor;
    /**
     * Trail edge points: start is the right edge (centerX + halfWidth) and end the left edge
     * (centerX - halfWidth); the prev values hold the pair from one step earlier, so each step
     * spans prev to current.
     */
    private static float endY;
    private static float startY;
    private static float prevEndY;
    private static float prevStartY;
    private static float endX;
    private static float startX;
    private static float prevEndX;
    private static float prevStartX;
    /**
     * Main trail phase: 0 idle, 1 armed by setCenterAndWidth, 2 growing, 3 closing after
     * startFadeOut; update moves it from 1 to 2 and from 3 to 0.
     */
    private static int state;
    /**
     * Trail geometry in world units: halfWidth comes from setHalfWidth or setCenterAndWidth,
     * stepSize from computeJitter.
     */
    private static float halfWidth;
    private static float stepSize;
    /**
     * Jitter arguments for trail points; each Range field is twice its base and is set alongside
     * it by setHorizontalJitter or computeJitter.
     */
    private static float horizontalJitter;
    private static float verticalJitter;
    private static float horizontalJitterRange;
    private static float verticalJitterRange;
    private static float centerX;

    /**
     * Every array and the anchor are created only here, so this must run before reset or any other
     * method; the sizes fix the limits used elsewhere: 12 ring angles, 13 ring points, 52 crossing
     * slots and 2 tracks.
     */
    public static void allocate() {
        angles = new float[12];
        ringX = new float[13];
        ringY = new float[13];
        points = new float[52];
        anchor = new Vec2();
        phases = new int[2];
        baseX = new float[2];
        spreadX = new float[2];
        spreadRangeX = new float[2];
        drift = new float[2];
        driftJitter = new float[2];
        driftJitterRange = new float[2];
        trackX = new float[2];
        prevTrackX = new float[2];
        trackY = new float[2];
        prevTrackY = new float[2];
        trackColorA = new float[2][3];
        prevTrackColorA = new float[2][3];
        trackColorB = new float[2][3];
        prevTrackColorB = new float[2][3];
        mainColor = new float[3];
        prevMainColor = new float[3];
        outerColor = new float[3];
        prevOuterColor = new float[3];
        tipColor = new float[3];
        prevTipColor = new float[3];
        trackColorATarget = new float[2][3];
        trackColorBTarget = new float[2][3];
        mainColorTarget = new float[3];
        outerColorTarget = new float[3];
        tipColorTarget = new float[3];
        glowColor = new float[3];
        edgeColor = new float[3];
        glowColorTarget = new float[3];
        edgeColorTarget = new float[3];
    }

    /**
     * Derives the current main color from its target: each channel gets its own offset from
     * MathUtil.randomInRange(-amount, 2 * amount) and is clamped to [0, 1], while the target
     * itself never changes. Example: a target of 0.9 plus an offset of 0.2 gives 1.1, which is
     * clamped to 1.0.
     */
    public static void jitterMainColor(float amount) {
        float maxValue = 2.0f * amount;


        mainColor[0] = mainColorTarget[0] + MathUtil.randomInRange(-amount, maxValue);
        if (mainColor[0] < 0.0f) {
            mainColor[0] = 0.0f;
        }

        if (mainColor[0] > 1.0f) {
            mainColor[0] = 1.0f;
        }

        mainColor[1] = mainColorTarget[1] + MathUtil.randomInRange(-amount, maxValue);
        if (mainColor[1] < 0.0f) {
            mainColor[1] = 0.0f;
        }

        if (mainColor[1] > 1.0f) {
            mainColor[1] = 1.0f;
        }

        mainColor[2] = mainColorTarget[2] + MathUtil.randomInRange(-amount, maxValue);
        if (mainColor[2] < 0.0f) {
            mainColor[2] = 0.0f;
        }

        if (mainColor[2] > 1.0f) {
            mainColor[2] = 1.0f;
        }
    }

    /**
     * Arms the main trail (state 1) so the next update that passes its gate lays the opening cap.
     * With view width 800 and originX 0, unitsPerPixel is 8, so pixelX 50 gives centerX 400 and
     * pixelWidth 10 gives halfWidth 80.
     */
    public static void setCenterAndWidth(float pixelX, float pixelWidth) {
        state = 1;
        float unitsPerPixel = 0.01f * GameWorld.viewTransform.width;
        centerX = GameWorld.viewTransform.originX + pixelX * unitsPerPixel;
        halfWidth = unitsPerPixel * pixelWidth;
    }

    /**
     * Splits a 0xRRGGBB int into channels scaled to [0, 1] and sets that color on both tracks as
     * target and current; for example 0xFF8000 gives 1.0, about 0.502 and 0.
     */
    public static void setTrackColorA(int rgb) {
        int r = (rgb & 16711680) >> 16;
        int g = (rgb & 65280) >> 8;
        int b = rgb & 255;
        setTrackColorA(0, (float) r / 255.0f, (float) g / 255.0f, (float) b / 255.0f);
        setTrackColorA(1, (float) r / 255.0f, (float) g / 255.0f, (float) b / 255.0f);
    }

    /**
     * Same clamped jitter as jitterMainColor, applied to one track's A color; trackIndex must be 0
     * or 1.
     */
    public static void jitterTrackColorA(int trackIndex, float amount) {
        float maxValue = 2.0f * amount;


        trackColorA[trackIndex][0] = trackColorATarget[trackIndex][0] + MathUtil.randomInRange(-amount, maxValue);
        if (trackColorA[trackIndex][0] < 0.0f) {
            trackColorA[trackIndex][0] = 0.0f;
        }

        if (trackColorA[trackIndex][0] > 1.0f) {
            trackColorA[trackIndex][0] = 1.0f;
        }

        trackColorA[trackIndex][1] = trackColorATarget[trackIndex][1] + MathUtil.randomInRange(-amount, maxValue);
        if (trackColorA[trackIndex][1] < 0.0f) {
            trackColorA[trackIndex][1] = 0.0f;
        }

        if (trackColorA[trackIndex][1] > 1.0f) {
            trackColorA[trackIndex][1] = 1.0f;
        }

        trackColorA[trackIndex][2] = trackColorATarget[trackIndex][2] + MathUtil.randomInRange(-amount, maxValue);
        if (trackColorA[trackIndex][2] < 0.0f) {
            trackColorA[trackIndex][2] = 0.0f;
        }

        if (trackColorA[trackIndex][2] > 1.0f) {
            trackColorA[trackIndex][2] = 1.0f;
        }
    }

    /**
     * Writes target and current together, so later jitter calls vary around this color.
     */
    private static void setTrackColorA(int trackIndex, float r, float g, float b) {
        trackColorATarget[trackIndex][0] = r;
        trackColorATarget[trackIndex][1] = g;
        trackColorATarget[trackIndex][2] = b;
        trackColorA[trackIndex][0] = r;
        trackColorA[trackIndex][1] = g;
        trackColorA[trackIndex][2] = b;
    }

    /**
     * Builds a closed, jittered ellipse of numPoints segments centred at pixelCenterX, given as a
     * percentage of view width, just above viewRight. Counts outside 4 to 12 do nothing, because
     * angles has 12 slots and the ring arrays 13.
     */
    public static void spawnRing(int numPoints, float pixelCenterX, float pixelHalfW,
                                 float pixelHalfH, float pixelJitter) {
        if (numPoints < 4 || numPoints > 12) {
            return;
        }
        float unitsPerPixel = 0.01f * GameWorld.viewTransform.width;
        float halfW = pixelHalfW * unitsPerPixel;
        float halfH = pixelHalfH * unitsPerPixel;
        float jitter = pixelJitter * unitsPerPixel;
        float jitterMax = 2.0f * jitter;

        // Randomly spaced angles around a full circle
        float startAngle = MathUtil.randomInRange(0.0f, 6.2831855f);
        // 6.2831855 is 2π as a float. Each next angle adds one step plus a random share of 0.3 of
        // a step, so the spacing is uneven; numPoints 6 gives a step of about 1.047 radians and an
        // angleJitter of about 0.314.
        float angleStep = 6.2831855f / numPoints;
        float angleJitter = 0.3f * angleStep;
        for (int i = 0; i < numPoints; i++) {
            angles[i] = startAngle;
            startAngle = startAngle + angleStep + MathUtil.randomInRange(-angleJitter, 2.0f * angleJitter);
        }

        float originX = GameWorld.viewTransform.originX + pixelCenterX * unitsPerPixel;
        // Lifts the centre by halfH plus jitter, so the ellipse's lowest point before jitter sits
        // one jitter above viewRight.
        float originY = GameWorld.viewRight + halfH + jitter;
        for (int i = 0; i < numPoints; i++) {
            // Each point is the ellipse point at its angle plus independent x and y jitter.
            ringX[i] = (float) (halfW * Math.cos(angles[i])) + originX + MathUtil.randomInRange(-jitter, jitterMax);
            ringY[i] = (float) (halfH * Math.sin(angles[i])) + originY + MathUtil.randomInRange(-jitter, jitterMax);
        }

        // Close the ring
        ringX[numPoints] = ringX[0];
        ringY[numPoints] = ringY[0];



        // Segment i runs from point i+1 back to point i and is anchored at the ring centre. If the
        // pool returns null the method stops, and the segments already made stay in the pool as an
        // open ring.
        for (int i = 0; i < numPoints; i++) {
            LineSegment seg = (LineSegment) GameWorld.segments.acquire();
            if (seg == null) {
                return;
            }
            seg.set(ringX[i + 1], ringY[i + 1], ringX[i], ringY[i]);
            seg.anchorX = originX;
            seg.anchorY = originY;
            seg.kind = 2;
            seg.setColor(0, edgeColor);
            seg.setColor(1, edgeColor);
            seg.setColor(2, glowColor);
        }
    }

    /**
     * x is centerX plus fresh horizontal jitter; y is the mean of the four edge y values, which
     * lies midway through the last step. Example: previous ends at 100 and current ends at 108
     * give y 104.
     */
    private static void computeAnchor(Vec2 out) {
        out.x = MathUtil.randomInRange(-horizontalJitter, horizontalJitterRange) + centerX;
        out.y = (endY + prevEndY + startY + prevStartY) * 0.25f;
    }

    /**
     * Returns everything to idle without reallocating: positions, counters, track phases and the
     * trail state go to 0, every color, target and previous color to 1.0 in each channel, and both
     * capped flags to true. Needs allocate to have run first.
     */
    public static void reset() {
        for (int i = 0; i < 12; ++i) {
            angles[i] = 0.0f;
            ringX[i] = 0.0f;
            ringY[i] = 0.0f;
        }

        // The ring arrays have a 13th slot that the 12-step loop above does not reach.
        ringX[12] = 0.0f;
        ringY[12] = 0.0f;
        pointCount = 0;
        for (int i = 0; i < 52; ++i) {
            points[i] = 0.0f;
        }

        startSegment = null;
        endSegment = null;
        prevEndX = 0.0f;
        prevStartX = 0.0f;
        prevEndY = 0.0f;
        prevStartY = 0.0f;
        endY = 0.0f;
        startY = 0.0f;
        endX = 0.0f;
        startX = 0.0f;
        state = 0;
        halfWidth = 0.0f;
        stepSize = 0.0f;
        horizontalJitter = 0.0f;
        verticalJitter = 0.0f;
        horizontalJitterRange = 0.0f;
        verticalJitterRange = 0.0f;
        centerX = 0.0f;
        for (int i = 0; i < 2; ++i) {
            phases[i] = 0;
            baseX[i] = 0.0f;
            spreadX[i] = 0.0f;
            spreadRangeX[i] = 0.0f;
            drift[i] = 0.0f;
            driftJitter[i] = 0.0f;
            driftJitterRange[i] = 0.0f;
            trackX[i] = 0.0f;
            prevTrackX[i] = 0.0f;
            trackY[i] = 0.0f;
            prevTrackY[i] = 0.0f;
            for (int c = 0; c < 3; ++c) {
                trackColorA[i][c] = 1.0f;
                prevTrackColorA[i][c] = 1.0f;
                trackColorB[i][c] = 1.0f;
                prevTrackColorB[i][c] = 1.0f;
                trackColorATarget[i][c] = 1.0f;
                trackColorBTarget[i][c] = 1.0f;
            }

        }

        leftNotCapped = true;
        rightNotCapped = true;
        for (int i = 0; i < 3; ++i) {
            mainColor[i] = 1.0f;
            prevMainColor[i] = mainColor[i];
            outerColor[i] = 1.0f;
            prevOuterColor[i] = outerColor[i];
            tipColor[i] = 1.0f;
            prevTipColor[i] = tipColor[i];
            mainColorTarget[i] = 1.0f;
            outerColorTarget[i] = 1.0f;
            tipColorTarget[i] = 1.0f;
            glowColor[i] = 1.0f;
            glowColorTarget[i] = 1.0f;
            edgeColor[i] = 1.0f;
            edgeColorTarget[i] = 1.0f;
        }

    }

    /**
     * Clamped jitter of the outer color around outerColorTarget, in the same way as
     * jitterMainColor.
     */
    public static void jitterOuterColor(float amount) {
        float maxValue = 2.0f * amount;
        outerColor[0] = outerColorTarget[0] + MathUtil.randomInRange(-amount, maxValue);
        if (outerColor[0] < 0.0f) {
            outerColor[0] = 0.0f;
        }

        if (outerColor[0] > 1.0f) {
            outerColor[0] = 1.0f;
        }

        outerColor[1] = outerColorTarget[1] + MathUtil.randomInRange(-amount, maxValue);
        if (outerColor[1] < 0.0f) {
            outerColor[1] = 0.0f;
        }

        if (outerColor[1] > 1.0f) {
            outerColor[1] = 1.0f;
        }

        outerColor[2] = outerColorTarget[2] + MathUtil.randomInRange(-amount, maxValue);
        if (outerColor[2] < 0.0f) {
            outerColor[2] = 0.0f;
        }

        if (outerColor[2] > 1.0f) {
            outerColor[2] = 1.0f;
        }
    }

    /**
     * Splits 0xRRGGBB into [0, 1] channels and sets track color B, target and current, for both
     * tracks.
     */
    public static void setTrackColorB(int rgb) {
        int r = (rgb & 16711680) >> 16;
        int g = (rgb & 65280) >> 8;
        int b = rgb & 255;
        setTrackColorBValues(0, (float) r / 255.0f, (float) g / 255.0f, (float) b / 255.0f);
        setTrackColorBValues(1, (float) r / 255.0f, (float) g / 255.0f, (float) b / 255.0f);
    }

    /**
     * Clamped jitter of one track's B color around its target; trackIndex must be 0 or 1.
     */
    public static void jitterTrackColorB(int trackIndex, float amount) {
        float maxValue = 2.0f * amount;

        trackColorB[trackIndex][0] = trackColorBTarget[trackIndex][0] + MathUtil.randomInRange(-amount, maxValue);
        if (trackColorB[trackIndex][0] < 0.0f) {
            trackColorB[trackIndex][0] = 0.0f;
        }

        if (trackColorB[trackIndex][0] > 1.0f) {
            trackColorB[trackIndex][0] = 1.0f;
        }

        trackColorB[trackIndex][1] = trackColorBTarget[trackIndex][1] + MathUtil.randomInRange(-amount, maxValue);
        if (trackColorB[trackIndex][1] < 0.0f) {
            trackColorB[trackIndex][1] = 0.0f;
        }

        if (trackColorB[trackIndex][1] > 1.0f) {
            trackColorB[trackIndex][1] = 1.0f;
        }

        trackColorB[trackIndex][2] = trackColorBTarget[trackIndex][2] + MathUtil.randomInRange(-amount, maxValue);
        if (trackColorB[trackIndex][2] < 0.0f) {
            trackColorB[trackIndex][2] = 0.0f;
        }

        if (trackColorB[trackIndex][2] > 1.0f) {
            trackColorB[trackIndex][2] = 1.0f;
        }
    }

    private static void setTrackColorBValues(int trackIndex, float r, float g, float b) {
        trackColorBTarget[trackIndex][0] = r;
        trackColorBTarget[trackIndex][1] = g;
        trackColorBTarget[trackIndex][2] = b;
        trackColorB[trackIndex][0] = r;
        trackColorB[trackIndex][1] = g;
        trackColorB[trackIndex][2] = b;
    }

    /**
     * Adds at most one step to each effect: first the main trail state machine behind the gate
     * below, then each edge track through emitTrack, which has its own gate. Free pool capacity is
     * checked with hasFree before each trail step; when the check fails the state stays the same
     * and the step is tried again on a later call.
     */
    public static void update() {
        // The body runs unless both previous edge points are already above viewRight. As a result
        // the trail grows at most one step per call while it is behind the scroll position.
        if (!(prevEndY > GameWorld.viewRight) || !(prevStartY > GameWorld.viewRight)) {
            if (state == 1) {
                // Opening cap: three segments, then the trail continues from its ends
                if (GameWorld.segments.hasFree(3)) {
                    // The opening cap is a three-segment bend across the trail. The outer points
                    // sit at centerX ± halfWidth, half a step beyond viewRight, and the inner ones
                    // at centerX ± halfWidth/2 on viewRight, each with its own jitter. With
                    // centerX 400, halfWidth 80 and stepSize 48, the outer points are at x 480 and
                    // 320, y viewRight + 24, and the inner ones at x 440 and 360.
                    float baseY = GameWorld.viewRight;
                    float halfHalfW = halfWidth * 0.5f;
                    float halfStep = stepSize * 0.5f;
                    float hj = horizontalJitter;
                    float hjr = 2.0f * hj;
                    float jx0 = MathUtil.randomInRange(-horizontalJitter, horizontalJitterRange);
                    float jy0 = MathUtil.randomInRange(0.0f, verticalJitter);
                    float jx1 = MathUtil.randomInRange(-horizontalJitter, horizontalJitterRange);
                    float jy1 = MathUtil.randomInRange(0.0f, verticalJitter);
                    float jx2 = MathUtil.randomInRange(-hj, hjr);
                    // The inner points take their vertical jitter with the horizontal jitter value
                    // as argument.
                    float jy2 = MathUtil.randomInRange(0.0f, hj);
                    float jx3 = MathUtil.randomInRange(-hj, hjr);
                    float jy3 = MathUtil.randomInRange(0.0f, hj);

                    startX = jx0 + (centerX + halfWidth);
                    startY = baseY + halfStep + jy0;
                    float cx2 = centerX + halfHalfW + jx2;
                    float cy2 = baseY + jy2;
                    float cx3 = jx3 + (centerX - halfHalfW);
                    float cy3 = jy3 + baseY;
                    endX = centerX - halfWidth + jx1;
                    endY = baseY + halfStep + jy1;

                    LineSegment seg;
                    seg = (LineSegment) GameWorld.segments.acquire();
                    seg.set(startX, startY, cx2, cy2);
                    seg.kind = 2;
                    seg.setColor(0, outerColor);
                    seg.setColor(1, outerColor);
                    seg.setColor(2, tipColor);
                    LineSegment seg2 = (LineSegment) GameWorld.segments.acquire();
                    seg2.set(cx2, cy2, cx3, cy3);
                    seg2.kind = 2;
                    seg2.setColor(0, outerColor);
                    seg2.setColor(1, mainColor);
                    seg2.setColor(2, tipColor);
                    LineSegment seg3 = (LineSegment) GameWorld.segments.acquire();
                    seg3.set(cx3, cy3, endX, endY);
                    seg3.kind = 2;
                    seg3.setColor(0, mainColor);
                    seg3.setColor(1, mainColor);
                    seg3.setColor(2, tipColor);
                    // advance moves the cap's outer ends into prevStart and prevEnd and places the
                    // next pair one step further, so the first state-2 step joins onto the cap;
                    // the anchor is computed after it, so it lies midway through that first step.
                    advance();
                    computeAnchor(anchor);
                    seg.anchorX = anchor.x;
                    seg.anchorY = anchor.y;
                    seg2.anchorX = anchor.x;
                    seg2.anchorY = anchor.y;
                    seg3.anchorX = anchor.x;
                    seg3.anchorY = anchor.y;
                    state = 2;
                    // Snapshot of the cap's colors, so the first step's segments blend from
                    // exactly what the cap used.
                    prevMainColor[0] = mainColor[0];
                    prevMainColor[1] = mainColor[1];
                    prevMainColor[2] = mainColor[2];
                    prevOuterColor[0] = outerColor[0];
                    prevOuterColor[1] = outerColor[1];
                    prevOuterColor[2] = outerColor[2];
                    prevTipColor[0] = tipColor[0];
                    prevTipColor[1] = tipColor[1];
                    prevTipColor[2] = tipColor[2];
                }
            } else if (state == 2) {
                // One segment per side for each step
                if (GameWorld.segments.hasFree(2)) {
                    // segA is the left side, from prevEnd to end, and segB the right side, drawn
                    // from start back to prevStart. Their anchor is the one computed at the end of
                    // the previous call, midway through the span they cover; their end anchor is
                    // the new one computed after advance, which the next step's segments then use
                    // as their start anchor.
                    LineSegment segA = (LineSegment) GameWorld.segments.acquire();
                    segA.set(prevEndX, prevEndY, endX, endY);
                    segA.kind = 3;
                    segA.anchorX = anchor.x;
                    segA.anchorY = anchor.y;
                    // Slots 0 and 1 blend the main color from previous to current and slots 2 and
                    // 3 the tip color; segB lists its outer colors the other way round to match
                    // its reversed direction.
                    segA.setColor(0, prevMainColor);
                    segA.setColor(1, mainColor);
                    segA.setColor(2, prevTipColor);
                    segA.setColor(3, tipColor);
                    LineSegment segB = (LineSegment) GameWorld.segments.acquire();
                    segB.set(startX, startY, prevStartX, prevStartY);
                    segB.kind = 3;
                    segB.anchorX = anchor.x;
                    segB.anchorY = anchor.y;
                    segB.setColor(0, outerColor);
                    segB.setColor(1, prevOuterColor);
                    segB.setColor(2, prevTipColor);
                    segB.setColor(3, tipColor);
                    advance();
                    computeAnchor(anchor);
                    segA.endAnchorX = anchor.x;
                    segA.endAnchorY = anchor.y;
                    segB.endAnchorX = anchor.x;
                    segB.endAnchorY = anchor.y;
                    // Copy current into previous so the next step blends onward from here.
                    prevMainColor[0] = mainColor[0];
                    prevMainColor[1] = mainColor[1];
                    prevMainColor[2] = mainColor[2];
                    prevOuterColor[0] = outerColor[0];
                    prevOuterColor[1] = outerColor[1];
                    prevOuterColor[2] = outerColor[2];
                    prevTipColor[0] = tipColor[0];
                    prevTipColor[1] = tipColor[1];
                    prevTipColor[2] = tipColor[2];
                }
            } else if (state == 3 && GameWorld.segments.hasFree(3)) {
                // Closing cap
                float hj = horizontalJitter;
                float hjr = 2.0f * hj;
                float jx0 = MathUtil.randomInRange(0.0f, hj);
                float jy0 = MathUtil.randomInRange(-hj, hjr);
                float jx1 = MathUtil.randomInRange(0.0f, hj);
                float jy1 = MathUtil.randomInRange(-hj, hjr);
                // The closing cap joins the open ends prevStart and prevEnd through two points
                // pulled 0.4 halfWidth inward from startX and endX and placed half a step past
                // anchor.y. With no vertical jitter, open ends at y 100 and stepSize 8 give
                // anchor.y 104 and cap points at about 108, one step past the ends.
                float ix = halfWidth * 0.4f;
                float anchorOffY = anchor.y + stepSize * 0.5f;
                float nX = jx0 + (startX - ix);
                float nY = jy0 + anchorOffY;
                float mX = ix + endX + jx1;
                float mY = anchor.y + stepSize * 0.5f + jy1;
                LineSegment seg;
                seg = (LineSegment) GameWorld.segments.acquire();
                seg.set(nX, nY, prevStartX, prevStartY);
                seg.kind = 2;
                seg.anchorX = anchor.x;
                seg.anchorY = anchor.y;
                seg.setColor(0, prevOuterColor);
                seg.setColor(1, prevOuterColor);
                seg.setColor(2, prevTipColor);
                LineSegment seg2 = (LineSegment) GameWorld.segments.acquire();
                seg2.set(mX, mY, nX, nY);
                seg2.kind = 2;
                seg2.anchorX = anchor.x;
                seg2.anchorY = anchor.y;
                seg2.setColor(0, prevMainColor);
                seg2.setColor(1, prevOuterColor);
                seg2.setColor(2, prevTipColor);
                LineSegment seg3 = (LineSegment) GameWorld.segments.acquire();
                seg3.set(prevEndX, prevEndY, mX, mY);
                seg3.kind = 2;
                seg3.anchorX = anchor.x;
                seg3.anchorY = anchor.y;
                seg3.setColor(0, prevMainColor);
                seg3.setColor(1, prevMainColor);
                seg3.setColor(2, prevTipColor);
                // Back to idle, so isActive now returns false; edge values and the anchor stay
                // until the next reset or opening cap.
                state = 0;
            }

        }

        // Tracks run on every call, even when the trail gate above was closed or the trail is
        // idle; emitTrack does nothing for a phase-0 track.
        for (int i = 0; i < 2; i++) {
            emitTrack(i);
        }
    }

    /**
     * Clamped jitter of the tip color around tipColorTarget, in the same way as jitterMainColor.
     */
    public static void jitterTipColor(float amount) {
        float maxValue = 2.0f * amount;
        tipColor[0] = tipColorTarget[0] + MathUtil.randomInRange(-amount, maxValue);
        if (tipColor[0] < 0.0f) {
            tipColor[0] = 0.0f;
        }

        if (tipColor[0] > 1.0f) {
            tipColor[0] = 1.0f;
        }

        tipColor[1] = tipColorTarget[1] + MathUtil.randomInRange(-amount, maxValue);
        if (tipColor[1] < 0.0f) {
            tipColor[1] = 0.0f;
        }

        if (tipColor[1] > 1.0f) {
            tipColor[1] = 1.0f;
        }

        tipColor[2] = tipColorTarget[2] + MathUtil.randomInRange(-amount, maxValue);
        if (tipColor[2] < 0.0f) {
            tipColor[2] = 0.0f;
        }

        if (tipColor[2] > 1.0f) {
            tipColor[2] = 1.0f;
        }
    }

    /**
     * Sets the main color, target and current, from 0xRRGGBB; it is blended along the left side of
     * the trail and used in both caps.
     */
    public static void setBaseColor(int rgb) {
        float r = (float) ((rgb & 16711680) >> 16) / 255.0f;
        float g = (float) ((rgb & 65280) >> 8) / 255.0f;
        float b = (float) (rgb & 255) / 255.0f;
        mainColorTarget[0] = r;
        mainColorTarget[1] = g;
        mainColorTarget[2] = b;
        mainColor[0] = r;
        mainColor[1] = g;
        mainColor[2] = b;
    }

    /**
     * Starts a track in phase 1 at baseX, given as a percentage of view width. Copying the current
     * colors into prev makes the first segment a single color, unless a jitter call runs before
     * that segment is emitted.
     */
    public static void beginTrack(int trackIndex, float pixelX) {
        phases[trackIndex] = 1;
        float unitsPerPixel =
                0.01f * GameWorld.viewTransform.width;
        baseX[trackIndex] =
                unitsPerPixel * pixelX + GameWorld.viewTransform.originX;

        prevTrackColorA[trackIndex][0] = trackColorA[trackIndex][0];
        prevTrackColorA[trackIndex][1] = trackColorA[trackIndex][1];
        prevTrackColorA[trackIndex][2] = trackColorA[trackIndex][2];
        prevTrackColorB[trackIndex][0] = trackColorB[trackIndex][0];
        prevTrackColorB[trackIndex][1] = trackColorB[trackIndex][1];
        prevTrackColorB[trackIndex][2] = trackColorB[trackIndex][2];
    }

    /**
     * Sets the trail step to 8% of view height and its vertical jitter to zero; a height of 600
     * gives stepSize 48. advance and both caps read these values, so this should run before the
     * trail starts.
     */
    public static void computeJitter() {
        float unitsPerPixel = 0.01f * GameWorld.viewTransform.height;
        stepSize = unitsPerPixel * 8.0f;
        verticalJitter = unitsPerPixel * 0.0f;
        verticalJitterRange = 2.0f * verticalJitter;
    }

    /**
     * Clamped jitter of the ring glow color around glowColorTarget, in the same way as
     * jitterMainColor.
     */
    public static void jitterGlowColor(float amount) {
        float maxValue = 2.0f * amount;
        glowColor[0] = glowColorTarget[0] + MathUtil.randomInRange(-amount, maxValue);
        if (glowColor[0] < 0.0f) {
            glowColor[0] = 0.0f;
        }

        if (glowColor[0] > 1.0f) {
            glowColor[0] = 1.0f;
        }

        glowColor[1] = glowColorTarget[1] + MathUtil.randomInRange(-amount, maxValue);
        if (glowColor[1] < 0.0f) {
            glowColor[1] = 0.0f;
        }

        if (glowColor[1] > 1.0f) {
            glowColor[1] = 1.0f;
        }

        glowColor[2] = glowColorTarget[2] + MathUtil.randomInRange(-amount, maxValue);
        if (glowColor[2] < 0.0f) {
            glowColor[2] = 0.0f;
        }

        if (glowColor[2] > 1.0f) {
            glowColor[2] = 1.0f;
        }
    }

    /**
     * Sets the outer color, target and current, from 0xRRGGBB; it is blended along the right side
     * of the trail and used in both caps.
     */
    public static void setOuterColor(int rgb) {
        float r = (float) ((rgb & 16711680) >> 16) / 255.0f;
        float g = (float) ((rgb & 65280) >> 8) / 255.0f;
        float b = (float) (rgb & 255) / 255.0f;
        outerColorTarget[0] = r;
        outerColorTarget[1] = g;
        outerColorTarget[2] = b;
        outerColor[0] = r;
        outerColor[1] = g;
        outerColor[2] = b;
    }

    /**
     * Moves a track's centre without changing its phase; the next stepTrack places its point
     * around the new value.
     */
    public static void setBaseX(int trackIndex, float pixelX) {
        float unitsPerPixel = 0.01f
                * GameWorld.viewTransform.width;
        baseX[trackIndex] = unitsPerPixel * pixelX + GameWorld.viewTransform.originX;
    }

    /**
     * Requests the closing cap by replacing whatever state is set; the next update that passes its
     * gate and finds three free segments draws it and returns state to 0.
     */
    public static void startFadeOut() {
        state = 3;
    }

    /**
     * Clamped jitter of the ring edge color around edgeColorTarget, in the same way as
     * jitterMainColor.
     */
    public static void jitterEdgeColor(float amount) {
        float maxValue = 2.0f * amount;
        edgeColor[0] = edgeColorTarget[0] + MathUtil.randomInRange(-amount, maxValue);
        if (edgeColor[0] < 0.0f) {
            edgeColor[0] = 0.0f;
        }

        if (edgeColor[0] > 1.0f) {
            edgeColor[0] = 1.0f;
        }

        edgeColor[1] = edgeColorTarget[1] + MathUtil.randomInRange(-amount, maxValue);
        if (edgeColor[1] < 0.0f) {
            edgeColor[1] = 0.0f;
        }

        if (edgeColor[1] > 1.0f) {
            edgeColor[1] = 1.0f;
        }

        edgeColor[2] = edgeColorTarget[2] + MathUtil.randomInRange(-amount, maxValue);
        if (edgeColor[2] < 0.0f) {
            edgeColor[2] = 0.0f;
        }

        if (edgeColor[2] > 1.0f) {
            edgeColor[2] = 1.0f;
        }
    }

    /**
     * Sets the tip color, target and current, from 0xRRGGBB; it fills slot 2 on cap segments and
     * slots 2 and 3 on the trail sides.
     */
    public static void setTipColor(int rgb) {
        float r = (float) ((rgb & 16711680) >> 16) / 255.0f;
        float g = (float) ((rgb & 65280) >> 8) / 255.0f;
        float b = (float) (rgb & 255) / 255.0f;
        tipColorTarget[0] = r;
        tipColorTarget[1] = g;
        tipColorTarget[2] = b;
        tipColor[0] = r;
        tipColor[1] = g;
        tipColor[2] = b;
    }

    /**
     * Sets a track's horizontal spread as a percentage of view width, read by each stepTrack.
     */
    public static void setSpreadX(int trackIndex, float pixelSpread) {
        float unitsPerPixel = 0.01f * GameWorld.viewTransform.width;
        spreadX[trackIndex] = unitsPerPixel * pixelSpread;
        spreadRangeX[trackIndex] = 2.0f * spreadX[trackIndex];
    }

    /**
     * Moves only the trail centre; it takes effect at the next advance or opening cap, where the x
     * values are derived again from centerX.
     */
    public static void setCenterX(float pixelX) {
        centerX = 0.01f * GameWorld.viewTransform.width * pixelX
                + GameWorld.viewTransform.originX;
    }

    /**
     * Sets the ring glow color, current and target, used in slot 2 of spawnRing segments.
     */
    public static void setGlowColor(int rgb) {
        float r = (float) ((rgb & 16711680) >> 16) / 255.0f;
        float g = (float) ((rgb & 65280) >> 8) / 255.0f;
        float b = (float) (rgb & 255) / 255.0f;
        glowColor[0] = r;
        glowColor[1] = g;
        glowColor[2] = b;
        glowColorTarget[0] = r;
        glowColorTarget[1] = g;
        glowColorTarget[2] = b;
    }

    /**
     * True from setCenterAndWidth or startFadeOut until the closing cap has been drawn.
     */
    public static boolean isActive() {
        return state != 0;
    }

    /**
     * Subtracts 20000 world units from each stored y of the trail, its anchor and both tracks, so
     * later steps and gate checks use the shifted positions; x values, colors, states and segments
     * already in the pool are left as they are.
     */
    public static void moveOffscreen() {
        anchor.y = anchor.y + -2.0E4f;
        endY = endY + -2.0E4f;
        startY = startY + -2.0E4f;
        prevEndY = prevEndY + -2.0E4f;
        prevStartY = prevStartY + -2.0E4f;
        trackY[0] = trackY[0] + -2.0E4f;
        prevTrackY[0] = prevTrackY[0] + -2.0E4f;
        trackY[1] = trackY[1] + -2.0E4f;
        prevTrackY[1] = prevTrackY[1] + -2.0E4f;
    }

    /**
     * Sets the trail half width as a percentage of view width; it is read at each advance and by
     * both caps.
     */
    public static void setHalfWidth(float pixelHalfW) {
        float unitsPerPixel = 0.01f
                * GameWorld.viewTransform.width;
        halfWidth = unitsPerPixel * pixelHalfW;
    }

    /**
     * Sets the ring edge color, current and target, used in slots 0 and 1 of spawnRing segments.
     */
    public static void setEdgeColor(int rgb) {
        float r = (float) ((rgb & 16711680) >> 16) / 255.0f;
        float g = (float) ((rgb & 65280) >> 8) / 255.0f;
        float b = (float) (rgb & 255) / 255.0f;
        edgeColor[0] = r;
        edgeColor[1] = g;
        edgeColor[2] = b;
        edgeColorTarget[0] = r;
        edgeColorTarget[1] = g;
        edgeColorTarget[2] = b;
    }

    /**
     * Treats points as consecutive pairs (0,1), (2,3) and so on, and returns the even index of the
     * pair whose midpoint is closest in x to PlayerController.ghostBody, or -1 when pointCount is
     * 0. With an odd count the last point has no partner and is skipped. Example: points 0, 10,
     * 20, 40 and x 25 give midpoints 5 and 30 at distances 20 and 5, so the result is 2.
     */
    public static int findNearestIndex() {
        if (pointCount != 0) {
            float cameraX = PlayerController.ghostBody.position.x;
            float bestDistance = 1.0E13f;
            int bestIndex = -1;
            for (int i = 0; i < pointCount - 1; i += 2) {
                float mid = (points[i + 1] + points[i]) * 0.5f;
                float distance = mid - cameraX;
                if (distance < 0.0f) {
                    distance = -distance;
                }

                // The strict comparison keeps the earlier pair on a tie.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestIndex = i;
                }
            }

            return bestIndex;
        } else {
            return -1;
        }
    }

    /**
     * Sets the trail's horizontal jitter as a percentage of view width; width 800 with pixelJitter
     * 1 gives 8 units.
     */
    public static void setHorizontalJitter(float pixelJitter) {
        float unitsPerPixel = 0.01f
                * GameWorld.viewTransform.width;
        horizontalJitter = unitsPerPixel * pixelJitter;
        horizontalJitterRange = 2.0f * horizontalJitter;
    }

    /**
     * Sets a track's y advance per step to 8% of view height with no jitter; a height of 600 gives
     * 48.
     */
    public static void setDrift(int trackIndex) {
        float unitsPerPixel =
                0.01f * GameWorld.viewTransform.height;
        drift[trackIndex] = unitsPerPixel * 8.0f;
        driftJitter[trackIndex] = unitsPerPixel * 0.0f;
        driftJitterRange[trackIndex] = 2.0f
                * driftJitter[trackIndex];
    }

    /**
     * Shifts the current edge pair into prev and places a new pair. x is derived again from
     * centerX ± halfWidth with fresh jitter each time, while y adds stepSize to the old value, so
     * the trail follows changes to centerX but keeps moving in +y.
     */
    private static void advance() {
        float jx0 = MathUtil.randomInRange(-horizontalJitter,
                horizontalJitterRange);
        float jy0 = MathUtil.randomInRange(-verticalJitter,
                verticalJitterRange);
        float jx1 = MathUtil.randomInRange(-horizontalJitter,
                horizontalJitterRange);
        float jy1 = MathUtil.randomInRange(-verticalJitter,
                verticalJitterRange);
        prevEndX = endX;
        prevEndY = endY;
        prevStartX = startX;
        prevStartY = startY;
        startX = jx0 + (centerX + halfWidth);
        startY = startY + (jy0 + stepSize);
        endX = centerX - halfWidth + jx1;
        endY = endY + (stepSize + jy1);
    }

    // Collects the sorted x positions where segments cross height y, adding the screen edges as caps.
    public static void buildSegments(float y) {
        // Clears the previous result first, so each call rebuilds points from scratch.
        pointCount = 0;
        startSegment = null;
        endSegment = null;
        leftNotCapped = true;
        rightNotCapped = true;
        int count = GameWorld.segments.count;
        float maxX = -1.0E13f;
        float minX = 1.0E13f;
        // Checks every segment in the pool. A segment counts when y lies within its y range, ends
        // included, so a y exactly on an endpoint shared by two segments yields a crossing from
        // each.
        for (int i = 0; i < count; ++i) {
            LineSegment seg = (LineSegment) GameWorld.segments.items[i].value;

            float lo = seg.start.y;
            if (lo > seg.end.y) {
                lo = seg.end.y;
            }

            float hi = seg.start.y;
            if (hi < seg.end.y) {
                hi = seg.end.y;
            }

            if (!(y > hi) && !(y < lo)) {
                float heightDiff = seg.end.y - seg.start.y;
                // Skips segments whose height difference is smaller than 0.001 in size, which
                // would divide by near zero; for the rest x is interpolated, so a segment from
                // (0,0) to (10,20) at y 5 gives t 0.25 and crossX 2.5.
                if (!(heightDiff > -0.001f) || !(heightDiff < 0.001f)) {
                    float t = (y - seg.start.y) / heightDiff;
                    float crossX = seg.start.x + t * (seg.end.x - seg.start.x);
                    if (crossX < minX) {
                        startSegment = seg;
                        minX = crossX;
                    }

                    if (crossX > maxX) {
                        endSegment = seg;
                        maxX = crossX;
                    }

                    points[pointCount] = crossX;
                    ++pointCount;
                    // Stopping at 50 crossings leaves room for the two edge caps added below in
                    // the 52-slot array.
                    if (pointCount == 50) {
                        break;
                    }
                }
            }
        }

        // The screen edges from the view transform serve as the cap values.
        float screenMinX = GameWorld.viewTransform.minX;
        float screenMaxX = GameWorld.viewTransform.maxX;
        // With no crossing at all, the whole screen width becomes one pair and both ends count as
        // capped.
        if (pointCount == 0) {
            points[0] = screenMinX;
            points[1] = screenMaxX;
            pointCount = 2;
            leftNotCapped = false;
            rightNotCapped = false;
        } else {
            // An exchange sort puts the points in ascending order; with at most 50 values the
            // quadratic cost stays bounded.
            for (int i = 0; i < pointCount; ++i) {
                for (int j = i + 1; j < pointCount; ++j) {
                    if (points[j] < points[i]) {
                        float tmp = points[j];
                        points[j] = points[i];
                        points[i] = tmp;
                    }
                }
            }

            if (startSegment != null && endSegment != null) {
                // When sideOf on the segment with the smallest crossing is positive for the left
                // screen edge, that edge is prepended and every point moves up one slot; the right
                // edge is checked the same way against the segment with the largest crossing and
                // appended.
                if (startSegment.sideOf(screenMinX, y) > 0) {
                    for (int i = pointCount - 1; i >= 0; --i) {
                        points[i + 1] = points[i];
                    }

                    points[0] = screenMinX;
                    ++pointCount;
                    // leftNotCapped becomes false only here or when there were no crossings;
                    // rightNotCapped only with the right cap or when there were no crossings.
                    leftNotCapped = false;
                }

                if (endSegment.sideOf(screenMaxX, y) > 0) {
                    points[pointCount] = screenMaxX;
                    ++pointCount;
                    rightNotCapped = false;
                }
            }

        }
    }

    /**
     * Marks a track for closing; emitTrack draws its last segment back to the screen edge and then
     * sets the phase to 0.
     */
    public static void fadeTrack(int trackIndex) {
        phases[trackIndex] = 3;
    }

    /**
     * Non-zero from beginTrack until the closing segment has been emitted.
     */
    public static boolean isTrackActive(int track) {
        return phases[track] != 0;
    }

    /**
     * Moves one track a step: x is derived again from baseX plus spread jitter each time, and y
     * adds drift plus drift jitter. The previous values are saved first, so the emitted segment
     * spans prev to current.
     */
    private static void stepTrack(int trackIndex) {
        float jx = MathUtil.randomInRange(-spreadX[trackIndex],
                spreadRangeX[trackIndex]);
        float jy = MathUtil.randomInRange(-driftJitter[trackIndex],
                driftJitterRange[trackIndex]);
        
        prevTrackX[trackIndex] = trackX[trackIndex];
        prevTrackY[trackIndex] = trackY[trackIndex];
        trackX[trackIndex] = jx + baseX[trackIndex];
        trackY[trackIndex] = trackY[trackIndex] + (jy + drift[trackIndex]);
    }

    private static void emitTrack(int trackIndex) {
        // A track steps only while its y is at or below viewRight. Because drift adds to y, each
        // track advances at most once per update.
        if (trackY[trackIndex] > GameWorld.viewRight) {
            return;
        }

        // Track 0 belongs to the left screen edge and track 1 to the right; side also becomes the
        // segment kind for phase 1 and 2 segments.
        int side;
        float edgeX;
        if (trackIndex == 0) {
            side = 0;
            edgeX = GameWorld.viewTransform.minX;
        } else {
            side = 1;
            edgeX = GameWorld.viewTransform.maxX;
        }

        // Phase 1 starts the track at the screen edge at viewRight, then steps it inward. If acquire
        // returns null the phase stays 1, and the next call restarts from the edge.
        if (phases[trackIndex] == 1) {

             trackX[trackIndex] = edgeX;
             trackY[trackIndex] = GameWorld.viewRight;
             stepTrack(trackIndex);
             LineSegment seg = (LineSegment) GameWorld.segments.acquire();
             if (seg != null) {
                 // Track 0's segment runs from the new inner point to the edge and track 1's from
                 // the edge to the inner point, with color slots listed to match each direction;
                 // capType is 0 or 2 here and 1 or 3 on the closing segment.
                 if (trackIndex == 0) {
                     seg.set(trackX[trackIndex], trackY[trackIndex], prevTrackX[trackIndex],
                             prevTrackY[trackIndex]);
                     seg.setColor(0, trackColorA[trackIndex]);
                     seg.setColor(1, prevTrackColorA[trackIndex]);
                     seg.setColor(2, trackColorB[trackIndex]);
                     seg.setColor(3, prevTrackColorB[trackIndex]);
                     seg.capType = 0;
                 } else {
                     seg.set(prevTrackX[trackIndex], prevTrackY[trackIndex], trackX[trackIndex],
                             trackY[trackIndex]);
                     seg.setColor(0, prevTrackColorA[trackIndex]);
                     seg.setColor(1, trackColorA[trackIndex]);
                     seg.setColor(2, prevTrackColorB[trackIndex]);
                     seg.setColor(3, trackColorB[trackIndex]);
                     seg.capType = 2;
                 }

                 seg.kind = side;
                 phases[trackIndex] = 2;
                 // Saved colors make the next segment blend from these.
                 prevTrackColorA[trackIndex][0] = trackColorA[trackIndex][0];
                 prevTrackColorA[trackIndex][1] = trackColorA[trackIndex][1];
                 prevTrackColorA[trackIndex][2] = trackColorA[trackIndex][2];
                 prevTrackColorB[trackIndex][0] = trackColorB[trackIndex][0];
                 prevTrackColorB[trackIndex][1] = trackColorB[trackIndex][1];
                 prevTrackColorB[trackIndex][2] = trackColorB[trackIndex][2];
             }


        } else if (phases[trackIndex] == 2) {
            // stepTrack runs before acquire, so the track position advances whether or not a
            // segment is obtained.
            stepTrack(trackIndex);
            LineSegment seg = (LineSegment) GameWorld.segments.acquire();
            if (seg != null) {
                if (trackIndex == 0) {
                    seg.set(trackX[trackIndex], trackY[trackIndex], prevTrackX[trackIndex],
                            prevTrackY[trackIndex]);
                    seg.setColor(0, trackColorA[trackIndex]);
                    seg.setColor(1, prevTrackColorA[trackIndex]);
                    seg.setColor(2, trackColorB[trackIndex]);
                    seg.setColor(3, prevTrackColorB[trackIndex]);
                } else {
                    seg.set(prevTrackX[trackIndex], prevTrackY[trackIndex], trackX[trackIndex],
                            trackY[trackIndex]);
                    seg.setColor(0, prevTrackColorA[trackIndex]);
                    seg.setColor(1, trackColorA[trackIndex]);
                    seg.setColor(2, prevTrackColorB[trackIndex]);
                    seg.setColor(3, trackColorB[trackIndex]);
                }

                seg.kind = side;
                prevTrackColorA[trackIndex][0] = trackColorA[trackIndex][0];
                prevTrackColorA[trackIndex][1] = trackColorA[trackIndex][1];
                prevTrackColorA[trackIndex][2] = trackColorA[trackIndex][2];
                prevTrackColorB[trackIndex][0] = trackColorB[trackIndex][0];
                prevTrackColorB[trackIndex][1] = trackColorB[trackIndex][1];
                prevTrackColorB[trackIndex][2] = trackColorB[trackIndex][2];
            }

        } else if (phases[trackIndex] == 3) {
            // The closing segment joins the last point to the screen edge at the new y, with kind
            // 2, anchored on the edge at the last point's y. On a null acquire the phase stays 3,
            // and the next call steps again and retries.
            stepTrack(trackIndex);
            float edgeY = trackY[trackIndex];
            LineSegment seg = (LineSegment) GameWorld.segments.acquire();
            if (seg != null) {
                if (trackIndex == 0) {
                    seg.set(edgeX, edgeY, prevTrackX[trackIndex], prevTrackY[trackIndex]);
                    seg.setColor(0, trackColorA[trackIndex]);
                    seg.setColor(1, prevTrackColorA[trackIndex]);
                    seg.setColor(2, prevTrackColorB[trackIndex]);
                    seg.setColor(3, prevTrackColorB[trackIndex]);
                    seg.capType = 1;
                } else {
                    seg.set(prevTrackX[trackIndex], prevTrackY[trackIndex], edgeX, edgeY);
                    seg.setColor(0, prevTrackColorA[trackIndex]);
                    seg.setColor(1, trackColorA[trackIndex]);
                    seg.setColor(2, prevTrackColorB[trackIndex]);
                    seg.setColor(3, prevTrackColorB[trackIndex]);
                    seg.capType = 3;
                }

                seg.kind = 2;
                seg.anchorX = edgeX;
                seg.anchorY = prevTrackY[trackIndex];
                phases[trackIndex] = 0;
            }

        }
    }
}
