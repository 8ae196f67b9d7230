/*
 * Schedules the player's side shots and special charges using static fields only, so every caller
 * shares one state. reset sets stage 0 with only the left launcher enabled, advanceStage enables
 * more launchers up to maxStage, and updateTimers staggers their timers. fireSideShots is then
 * called repeatedly; it counts each timer down and takes a shot from GameWorld.shots when the
 * timer reaches its offset. triggerSpecial moves the player's combo count into pendingCount. The
 * constructor also writes these statics and zeroes spread, so initBuffers must run after it for
 * shots to get their offset.
 */
package game.shooter.core;

public final class FireScheduler {

    public static long frameCounter = 0;

    static public int maxStage;

    public static Tether[] queuedLinks;

    public static World[] queuedVehicles;
    public static int interval;
    public static int pendingCount;
    public static int counter;

    private static final float INITIAL_VELOCITY_Y = +2000.0f; // Upwards

    private static int fireInterval;

    public static int cooldown;

    private static float spread; // Distance from center

    public static int stage;

    public static int resetTicks;

    private static int leftOffset;
    private static int centerOffset;
    private static int rightOffset;
    private static int leftTimer;
    private static int centerTimer;
    private static int rightTimer;
    private static boolean leftEnabled;
    private static boolean centerEnabled;
    private static boolean rightEnabled;

    public static int queuedCount;

    public static void initBuffers() {

        // spread is 0.55 of the player radius, so PlayerController.instance must already exist.
        spread = 0.55f * PlayerController.instance.radius;

        // Each queue holds 120 slots, and every slot starts null.
        queuedLinks = new Tether[120];

        for (int i = 0; i < queuedLinks.length; i++) {
            queuedLinks[i] = null;
        }

        queuedVehicles = new World[120];

        for (int i = 0; i < queuedVehicles.length; i++) {
            queuedVehicles[i] = null;
        }
    }

    public FireScheduler() {
        stage = 0;
        spread = 0.0f;
        fireInterval = 3;

        leftOffset = 0;
        centerOffset = 0;
        rightOffset = 0;
        leftTimer = 0;
        centerTimer = 0;
        rightTimer = 0;
        leftEnabled = false;
        centerEnabled = false;
        rightEnabled = false;

        // Frames between special shots
        interval = 5;
        pendingCount = 0;
        counter = 0;

        maxStage = 2;

        // Empty link break queue
        queuedCount = 0;

        // reset then overrides the stage and launcher flags set above, leaving only the left
        // launcher on.
        reset();
    }

    public static void triggerSpecial() {
        // A special that is already pending blocks a new trigger, and an empty combo does nothing.
        // In both cases comboCount is left untouched.
        if (pendingCount > 0) {
            return;
        }

        if (PlayerController.comboCount == 0) {
            return;
        }

        // Update counter for shots to fire
        pendingCount = PlayerController.comboCount;
        counter = 0;

        // Clearing comboCount after copying it stops the same combo from being counted twice.
        PlayerController.comboCount = 0;

        SoundManager.playSound(15);
    }

    /**
     * Fire side missiles
     */
    public static void fireSideShots() {
        // World positions from where we fire
        float spawnX = PlayerController.instance.position.x;
        float spawnY = PlayerController.instance.position.y;

        // Modify y to be above player
        spawnY += PlayerController.baseHeight;

        // While cooldown is positive, a call only counts it down. The launcher timers do not move,
        // so firing resumes in the same phase.
        if (cooldown > 0) {
            cooldown--;
            return;
        }

        if (leftEnabled) {
            // Timers drop by one per call, fire when they reach their offset, then restart at
            // offset + fireInterval. With fireInterval 3 at stage 2, leftOffset is 1, so left
            // fires on calls 2, 5 and 8 while center and right (offset 0) fire on calls 3, 6 and
            // 9.
            if ((--leftTimer) == leftOffset) {
                leftTimer = leftOffset + fireInterval;

                ShotState bullet = (ShotState) GameWorld.shots.acquire();
                // An empty pool ends the whole call, so launchers checked later fire nothing this
                // call, though this timer has already restarted.
                if (bullet == null) {
                    return;
                }

                bullet.state = 0;

                // Shape
                bullet.position.x = spawnX;
                // This launcher fires from the player's x, spread above the raised spawn height.
                // The centerEnabled launcher sits spread to the left and the rightEnabled one
                // spread to the right, both at the same height.
                bullet.position.y = spread + spawnY;

                // Velocity
                bullet.velocity.y = PlayerController.instance.velocity.y + INITIAL_VELOCITY_Y;

                // Ready to go
                bullet.active = true;
                // Every shot from any launcher gets 60 fade ticks and radius 16.
                bullet.fadeTimer = 60;
                bullet.radius = 16.0f;
            }
        }

        if (centerEnabled) {
            if ((--centerTimer) == centerOffset) {
                centerTimer = centerOffset + fireInterval;

                ShotState bullet = (ShotState) GameWorld.shots.acquire();
                if (bullet == null) {
                    return;
                }

                bullet.state = 0;

                // Shape
                bullet.position.x = spawnX - 1.0f * spread;
                bullet.position.y = 1.0f * spread + spawnY;

                // Velocity
                bullet.velocity.y = PlayerController.instance.velocity.y + INITIAL_VELOCITY_Y;

                // Ready to go
                bullet.active = true;
                bullet.fadeTimer = 60;
                bullet.radius = 16.0f;
            }
        }

        if (rightEnabled) {
            if ((--rightTimer) == rightOffset) {
                rightTimer = rightOffset + fireInterval;
                ShotState bulletRight = (ShotState) GameWorld.shots.acquire();
                if (bulletRight == null) {
                    return;
                }

                bulletRight.state = 0;

                // Shape
                bulletRight.position.x = spawnX + 1.0f * spread;
                bulletRight.position.y = spawnY + 1.0f * spread;

                // Velocity
                bulletRight.velocity.y = PlayerController.instance.velocity.y + INITIAL_VELOCITY_Y;

                // Ready to go
                bulletRight.active = true;
                bulletRight.fadeTimer = 60;
                bulletRight.radius = 16.0f;
            }
        }
    }

    public static void advanceStage() {
        stage++;

        // Are we at max stage?
        if (stage > maxStage) {
            // Past maxStage the stage is pinned, and the launchers and timers are left as they
            // are.
            stage = maxStage;
        } else {
            // Upgrade stages
            switch (stage) {
                case 0:
                    break;

                case 1:
                    leftEnabled = false;
                    centerEnabled = true;
                    rightEnabled = true;
                    break;

                case 2:
                    leftEnabled = true;
                    centerEnabled = true;
                    rightEnabled = true;
                    break;
            }

            // Timers restart after every real upgrade, so all enabled launchers begin a fresh
            // cycle together.
            updateTimers();
        }
    }

    public static void reset() {
        stage = 0;
        leftEnabled = true;
        centerEnabled = false;
        rightEnabled = false;
        updateTimers();

        resetTicks = 0;

        // Cooldown for firing
        cooldown = 0;

        // Reset special charges
        pendingCount = 0;
        counter = 0;
    }

    private static void updateTimers() {
        // Determine order in which each launcher fires
        if (rightEnabled) {
            // When rightEnabled is set (stages 1 and 2), left is delayed by (int) (0.5 * 3) = 1 so
            // it does not fire on the same call as the other two.
            leftOffset = (int) (0.5f * fireInterval);
            centerOffset = 0;
            rightOffset = 0;
        } else {
            leftOffset = 0;
            centerOffset = 0;
            rightOffset = 0;
        }

        // Set timers once
        leftTimer = fireInterval;
        centerTimer = fireInterval;
        rightTimer = fireInterval;
    }
}
