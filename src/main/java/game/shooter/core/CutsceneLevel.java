/*
 * Runs the intro as a frame-driven script: reset sets up the trail, the player speed and a distant
 * route whose boss ticks are chained one apart. onUpdate then either moves the static frame
 * counter through fixed cues or, while the counter is 0, spawns random units. The counter is
 * static and reset leaves it untouched. Once it passes 1, it climbs by one per update, so each
 * equality cue fires once, and hasPendingActor turns true after 630.
 */
package game.shooter.core;

/** Level 0: the intro sequence. A frame counter drives a scripted timeline
 * of speed changes, HUD toggling, on-screen messages and boat spawns; while
 * the counter is idle, random units are spawned periodically. */
public final class CutsceneLevel extends Stage {
    public static int frame;
    private static int spawned;

    @Override public final void reset() {
        this.stage = 0;
        super.reset();
        // The three boss ticks follow introEnd one apart, at 18144001, 18144002 and 18144003.
        this.introEnd = 18144000;
        this.bossWarnTick = this.introEnd + 1;
        this.bossSpawnTick = this.bossWarnTick + 1;
        this.bossReleaseTick = this.bossSpawnTick + 1;
        this.scheduleRoute(899999999, 0, null, 0);
        GameRenderer.showHud = false;
        PlayerController.resetState();
        PlayerController.setMaxSpeed(350.0F);
        Trail.setScale(0.3F, 0.0F);
        Trail.setCount(1);
        Trail.setSize(250.0F, 100.0F, 250.0F, 100.0F);
        Trail.setEmitInterval();
        Trail.resetShape();
        Trail.enableRandomAngle();
        Trail.setSegments(3);
        Trail.setEndColor(1.0F, 0.0F, 0.0F);
        this.scheduleEvent(0, 0, 1);
        // Cleared so that the boat wave between frames 300 and 390 can again spawn its full five.
        spawned = 0;
    }

    @Override public final void onUpdate() {
        // Scripted timeline keyed on the frame counter.
        if (frame == 30) {
            PlayerController.setMaxSpeed(50.0F);
            GameWorld.resetUnits(false);
        } else if (frame == 60) {
            PlayerController.setMaxSpeed(180.0F);
            GameRenderer.showHud = true;
            PlayerController.startGame();
        } else if (frame == 90) {
            final float x = GameWorld.viewTransform.posX;
            final float y = 859.18F + GameWorld.viewTransform.posY;
            GameRenderer.addEffect(GameRenderer.msgTiltTexture, x, y, 555.8F, 505.4F, 600, false);
        } else if (frame == 240) {
            final float x = GameWorld.viewTransform.posX;
            final float y = 142.5F + GameWorld.viewTransform.top;
            GameRenderer.addEffect(GameRenderer.msgPickTexture, x, y, 424.0F, 285.0F, 600, false);
        } else if (frame > 300 && frame < 390) {
            // The multiples of 10 inside the window are 310 to 380, which gives eight chances, but
            // the cap of five means boats appear only at 310, 320, 330, 340 and 350.
            if (frame % 10 == 0 && spawned < 5) {
                final float span = GameWorld.viewTransform.scale * 0.35F;
                final float x = GameWorld.viewTransform.posX;
                // x adds randomInRange(-span, 2*span) to posX, with span equal to 0.35 of the view
                // scale; y is posY plus three quarters of the view height.
                GameWorld.createBoat(2, MathUtil.randomInRange(-span, span * 2.0F) + x, GameWorld.viewTransform.posY + GameWorld.viewTransform.height * 0.75F);
                ++spawned;
            }
        } else if (frame == 390) {
            final float x = GameWorld.viewTransform.posX;
            final float y = 111.0F + GameWorld.viewTransform.top;
            GameRenderer.addEffect(GameRenderer.msgTapTexture, x, y, 423.0F, 222.0F, 600, false);
        } else if (frame == 540) {
            final float x = GameWorld.viewTransform.posX;
            final float y = 109.2F + GameWorld.viewTransform.top;
            GameRenderer.addEffect(GameRenderer.msgByeTexture, x, y, 513.8F, 218.4F, 600, false);
        }
        // This check runs after the cue chain, so a jump to 60 fires the frame-60 cue only on the
        // next update. With no vehicles, frames 2 to 59 and the frame-30 cue are skipped.
        if (frame == 1) {
            spawner.clearSlot(0);
            spawner.clearSlot(1);
            if (GameWorld.vehicles.count == 0) { frame = 60; } else { ++frame; }
        } else if (frame > 1) {
            // Below frame 300 only the pickups and the stats are updated.
            ++frame;
            if (frame < 300) {
                final int n = GameWorld.pickups.count;
                // n is read once, so pickups added during the loop are not visited.
                for (int i = 0; i < n; i = GameWorld.pickups.removeAt(i) + 1) {
                    ((Bullet2)GameWorld.pickups.items[i].value).reset();
                }
                Stats.update();
                return;
            }
        } else {
            // While the counter is idle, tick 0 seeds two random units. Every 180 ticks, tick 0
            // included, spawner slot 0 is reconfigured with one of three unit kinds and slot 1 is
            // cleared.
            if (this.tick == 0L) {
                for (int c = 0; c < 2; c++) {
                    final int t = MathUtil.randomIntInRange(0, 2);
                    World item;
                    if (t == 0) { item = GameWorld.spawnVehicle(GameWorld.flashEffects, -1); }
                    else if (t == 1) { item = GameWorld.spawnVehicle(GameWorld.ammo, 2); }
                    else if (t == 2) { item = GameWorld.spawnVehicle(GameWorld.cloudLayer, -1); }
                    else { item = null; }
                    // A null item gets no offset.
                    if (item != null) item.moveBodies(MathUtil.randomInRange(-200.0F, 400.0F), MathUtil.randomInRange(-200.0F, 400.0F));
                }
            }
            if (this.tick % 180L == 0L) {
                final int t = MathUtil.randomIntInRange(0, 2);
                if (t == 0) spawner.configureFirst(150.0F, 1, GameWorld.flashEffects, -1, 1, true);
                else if (t == 1) spawner.configureFirst(150.0F, 1, GameWorld.ammo, 2, 1, true);
                else if (t == 2) spawner.configureFirst(150.0F, 1, GameWorld.cloudLayer, 0, 1, true);
                spawner.clearSlot(1);
            }
        }
    }
    /**
     * This turns true 90 updates after the final message cue at frame 540.
     */
    @Override protected final boolean hasPendingActor() { return frame > 630; }
}
