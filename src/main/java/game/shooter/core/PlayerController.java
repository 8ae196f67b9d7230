/*
 * Controls the single player body and keeps nearly all of its state in public static fields, so
 * other classes read and write it without a reference. createInstance builds the one instance, and
 * its constructor resets those statics. resetState, startGame, die and the first two cases of
 * triggerEvent dereference instance, so createInstance must run first. startGame places an idle
 * player at the middle of the nearest trail segment and clears idle. update runs per frame: it
 * ramps vertical speed, times the hit flag, kills the player below the view, counts down to the
 * round's end, emits smoke at low energy and fires queued missiles.
 */
package game.shooter.core;

public final class PlayerController extends Bullet {
    /**
     * Companion body that receives the same vertical speed additions as the player; each update
     * copies its velocity.y into altitude.
     */
    public static Bullet ghostBody;
    public static float contactFriction;
    public static float contactBounce;
    public static float damping;
    public static float energy;
    public static boolean hit;
    public static float maxRange;
    public static float altitude;
    public static float tilt;
    public static int comboCount;
    public static boolean idle;
    public static float wobbleLeft;
    public static float wobbleRight;
    public static float jitterX;
    public static float jitterY;
    public static float marginTop;
    public static float marginBottom;
    public static float marginSide;
    /**
     * Each update adds verticalAcceleration times direction and then clamps to 0..maxSpeed. With
     * acceleration 1, direction 1 and maxSpeed 3 it goes 1, 2, 3, 3, and after setDirection(false)
     * it falls 2, 1, 0, 0.
     */
    private static float verticalSpeed;
    private static float verticalAcceleration;
    private static float direction;
    private static int hitTimer;
    private static int resetTimer;
    private static int spawnTimer;
    private static float maxSpeed;
    /**
     * Only frameCounter is used through this object; the other FireScheduler values used here are
     * static.
     */
    private static FireScheduler tickCounter;
    public static float baseHeight;
    public static PlayerController instance = null;

    /**
     * Because the fields are static, constructing resets state seen by every reader; only
     * createInstance calls this, and only while instance is null.
     */
    private PlayerController() {
        ghostBody = new Bullet();
        tickCounter = new FireScheduler();
        setScale(1.0f);
        ghostBody.setScale(1.0f);
        contactFriction = 0.0f;
        contactBounce = 0.0f;
        damping = 0.0f;
        spawnTimer = 1;
        maxSpeed = 0.0f;
        verticalSpeed = 0.0f;
        verticalAcceleration = 1.0f;
        direction = -1.0f;
        hitTimer = 0;
        resetTimer = 0;
        energy = 0.0f;
        hit = false;
        altitude = 0.0f;
        tilt = 0.0f;
        comboCount = 0;
        idle = true;
        wobbleLeft = 0.0f;
        wobbleRight = 0.0f;
        jitterX = 0.0f;
        jitterY = 0.0f;
        // radius must be set before the values derived from it: 50 gives top 40, bottom 45, side 30,
        // maxRange 115 and baseHeight 50.
        radius = 50.0f;
        marginTop = radius * 0.8f;
        marginBottom = radius * 0.9f;
        marginSide = radius * 0.6f;
        maxRange = 2.3f * radius;
        baseHeight = radius;
    }

    public static void triggerEvent(int eventType) {
        switch (eventType) {
            case 0:
                FireScheduler.advanceStage();
                // Drawn at the player's x and at its y minus 100.
                GameRenderer.addEffect(GameRenderer.msgGunTexture, instance.position.x, -100.0f + instance.position.y, 150.0f, 34.0f, 90, true);
                SoundManager.playSound(6);
                return;
            case 1:
                // Health pickup: e.g. if fifthScale were 20 and scaleBase 100, energy 90 would
                // become 110 and then be capped to 100.
                energy += GameState.fifthScale;
                if (energy > GameState.scaleBase) {
                    energy = GameState.scaleBase;
                }
                GameRenderer.addEffect(GameRenderer.msgHealthTexture, instance.position.x, -100.0f + instance.position.y, 150.0f, 34.0f, 90, true);
                SoundManager.playSound(7);
                return;
            case 2:
                // Combo sounds only play while the combo is still growing
                if (comboCount < 5) {
                    // Trace: comboCount 0 becomes 1 and plays sound 16, and 4 becomes 5 and plays
                    // 20; at 5 the outer check fails, so there is no sound and no further growth.
                    if (++comboCount == 1) {
                        SoundManager.playSound(16);
                        return;
                    } else if (comboCount == 2) {
                        SoundManager.playSound(17);
                        return;
                    } else if (comboCount == 3) {
                        SoundManager.playSound(18);
                        return;
                    } else if (comboCount == 4) {
                        SoundManager.playSound(19);
                        return;
                    } else if (comboCount == 5) {
                        SoundManager.playSound(20);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Stops early when the shots pool returns null, so fewer than count particles may appear.
     */
    private static void spawnParticles(int count, float originX, float originY, float baseSpeed, float yOffset, int maxLifetime, byte particleState) {
        for (int i = 0; i < count; i++) {
            ShotState particle = (ShotState) GameWorld.shots.acquire();
            if (particle == null) return;
            // Direction comes from two components drawn with randomInRange(-1, 2) and normalized.
            // It is then scaled by a factor from -baseSpeed to 2 times baseSpeed, so a negative
            // factor reverses it, and yOffset is added after scaling.
            particle.velocity.x = MathUtil.randomInRange(-1.0f, 2.0f);
            particle.velocity.y = MathUtil.randomInRange(-1.0f, 2.0f);
            particle.velocity.normalize();
            float speedScale = MathUtil.randomInRange(-baseSpeed, 2.0f * baseSpeed);
            particle.velocity.x *= speedScale;
            particle.velocity.y *= speedScale;
            particle.velocity.y += yOffset;

            particle.position.x = originX;
            particle.position.y = originY;
            particle.active = true;
            // Both bounds are half of maxLifetime, e.g. 28 gives 14 and 56 gives 28.
            int halfLifetime = (int) (0.5f * maxLifetime);
            particle.fadeTimer = MathUtil.randomIntInRange(halfLifetime, halfLifetime);
            particle.fading = true;
            particle.state = particleState;
            // startScale and endScale copy scale, so both share the one random size.
            particle.scale = 0.3f + (MathUtil.random.nextFloat() * 0.7f);
            particle.startScale = particle.scale;
            particle.endScale = particle.scale;
        }
    }

    /**
     * true makes update ramp vertical speed up; false ramps it down toward 0.
     */
    public static void setDirection(boolean flag) {
        if (flag) {
            direction = 1.0f;
        } else {
            direction = -1.0f;
        }
    }

    public static void createInstance() {
        if (instance == null) {
            instance = new PlayerController();
        }
    }

    public static void setMaxSpeed(float f) {
        maxSpeed = f;
    }

    public static void restart() {
        resetState();
    }

    /**
     * hit starts a flash that update clears after ten frames. Energy at or below zero calls die,
     * which zeroes it; otherwise damage sound 14 plays.
     */
    public static void takeDamage(float amount) {
        hit = true;
        energy -= amount;
        if (energy <= 0.0f) {
            die();
        } else {
            SoundManager.playSound(14);
        }
    }

    /**
     * Parks the player at x = 0 and y = -3 times the view height and marks it idle.
     */
    public static void resetState() {
        idle = true;
        instance.position.x = 0.0f;
        instance.position.y = -3.0f * GameWorld.viewTransform.height;
    }

    /**
     * Does nothing unless idle. Sensor samples and stats are reset before energy is refilled to
     * scaleBase.
     */
    public static void startGame() {
        if (!idle) {
            return;
        }
        GameView.resetSensorSamples();
        Stats.reset();
        if (idle) {
            energy = GameState.scaleBase;
            hit = false;
            hitTimer = 0;
            tilt = 0.0f;
            resetTimer = 0;
            wobbleLeft = 0.0f;
            wobbleRight = 0.0f;
            jitterX = 0.0f;
            jitterY = 0.0f;
            comboCount = 0;
            FireScheduler.reset();
            FireScheduler.resetTicks = 60;
            int result;
            // Spawn height is the view bottom plus 30% of the zoom.
            float spawnY = GameWorld.viewTransform.bottom + (0.3f * GameWorld.viewTransform.zoom);
            TrailEffect.buildSegments(spawnY);
            int nearestSegment = TrailEffect.findNearestIndex();
            // With no nearest index (-1), points[0] and points[1] are used; e.g. values 100 and
            // 300 place the player at x = 200. points needs at least result + 2 entries.
            if (nearestSegment == -1) {
                result = 0;
            } else {
                result = nearestSegment;
            }
            float segStart = TrailEffect.points[result];
            float segEnd = TrailEffect.points[result + 1];

            // Spawn in the middle of the nearest trail segment
            float spawnX = (segStart + segEnd) * 0.5f;
            instance.position.x = spawnX;
            instance.position.y = spawnY;
            idle = false;
        }
    }

    /**
     * Every call zeroes energy, but the effects run only when not idle. update calls this on every
     * frame below the view, so the guard keeps the 90-frame countdown from restarting.
     */
    private static void die() {
        energy = 0.0f;
        if (!idle) {
            idle = true;
            resetTimer = 90;
            comboCount = 0;
            GameWorld.resetUnits(true);
            // 300 particles at speed 100, shifted in y by 90% of altitude, with lifetime 56 and
            // state 5.
            spawnParticles(300, instance.position.x, instance.position.y, 100.0f, 0.9f * altitude, 56, (byte) 5);
            SoundManager.playSound(13);
        }
    }

    @Override
    public final void update() {
        tickCounter.frameCounter++;
        // Both velocities get the speed from before this frame's ramp step.
        ghostBody.velocity.y += verticalSpeed;
        velocity.y += verticalSpeed;
        verticalSpeed += verticalAcceleration * direction;
        if (verticalSpeed > maxSpeed) {
            verticalSpeed = maxSpeed;
        }
        if (verticalSpeed < 0.0f) {
            verticalSpeed = 0.0f;
        }
        altitude = ghostBody.velocity.y;
        if (hit) {
            hitTimer++;
            // hitTimer > 9 clears hit on the tenth update after takeDamage set it.
            if (hitTimer > 9) {
                hit = false;
                hitTimer = 0;
            }
        }

        // Falling below the view bottom ends the life.
        if (position.y - GameWorld.viewTransform.bottom < 0.0f) {
            die();
        }

        // The countdown skips smoke while it runs; endRound is called once, when it reaches 0,
        // which is 90 updates after die.
        if (resetTimer > 0) {
            resetTimer--;
            if (resetTimer == 0) {
                GameWorld.endRound();
            }
        } else if (!idle) {
            // Both checks share spawnTimer. With only the second true, smoke is emitted every
            // third frame; when both are true the counter advances twice per frame.
            if (energy < GameState.quarterScale) {
                spawnTimer++;
                if (spawnTimer > 1) {
                    spawnParticles(1, position.x, position.y, 130.0f, 0.0f, 28, (byte) 4);
                    spawnTimer = 0;
                }
            }
            if (energy < GameState.halfScale) {
                spawnTimer++;
                if (spawnTimer > 2) {
                    spawnParticles(1, position.x, position.y, 80.0f, 0.0f, 28, (byte) 4);
                    spawnTimer = 0;
                }
            }
        }

        // e.g. tilt 10 gives an offset of 37.2, wobbleLeft 16.8 and wobbleRight 91.2; tilt 0
        // leaves both at 54.
        float tiltOffset = 3.72f * tilt;
        wobbleLeft = 54.0f - tiltOffset;
        wobbleRight = tiltOffset + 54.0f;
        jitterX = MathUtil.randomInRange(0.4f, 0.6f);
        jitterY = MathUtil.randomInRange(0.4f, 0.6f);

        // One queued missile fires each time counter reaches interval. The counter reset and the
        // pendingCount decrement also happen when the missile pool returns null, so that shot is
        // dropped.
        if (FireScheduler.pendingCount > 0) {
            FireScheduler.counter++;
            if (FireScheduler.counter == FireScheduler.interval) {
                float spawnX = instance.position.x;
                float spawnY = instance.position.y;
                ShotState spawnedShot = (ShotState) GameWorld.missiles.acquire();
                if (spawnedShot != null) {
                    spawnedShot.position.x = spawnX;
                    spawnedShot.position.y = spawnY;

                    // Horizontal speed is 150 to 550 in a random direction; prevX sits one unit
                    // to the side opposite travel.
                    if (MathUtil.randomBoolean()) {
                        spawnedShot.velocity.x = -150.0f - (MathUtil.random.nextFloat() * 400.0f);
                        spawnedShot.prevX = spawnX + 1.0f;
                    } else {
                        spawnedShot.velocity.x = 150.0f + (MathUtil.random.nextFloat() * 400.0f);
                        spawnedShot.prevX = spawnX - 1.0f;
                    }

                    spawnedShot.velocity.y = 0.0f;
                    spawnedShot.prevY = spawnY;
                    spawnedShot.active = true;
                    spawnedShot.fadeTimer = 600;
                    spawnedShot.radius = 16.0f;
                    spawnedShot.state = 1;

                    SoundManager.playSound(12);
                }

                FireScheduler.counter = 0;
                FireScheduler.pendingCount--;
            }
        }
    }

    /**
     * Moves the player and its companion by the same -20000, which keeps the y gap between them.
     */
    public final void shiftWorld() {
        position.y += -20000.0f;
        ghostBody.position.y += -20000.0f;
    }
}
