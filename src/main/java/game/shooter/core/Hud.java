package game.shooter.core;

/** HUD counters. shotCount holds the number of shots in the last spread. */
public final class Hud {
    public static int shotCount;
}
