package game.shooter.core;

import android.view.MotionEvent;

import org.robolectric.shadows.ShadowMediaPlayer;

/** Taps at a menu element's place on screen, found from its own layout, for the menu tests. */
final class MenuTaps {
    private MenuTaps() {
    }

    /**
     * Starts the game to the main menu, with two things a device gives: the music tracks play
     * (MediaPlayer.create needs media info under Robolectric), and the view gets the surface's size
     * from the window's layout pass (GameView.onTouch divides by the view's width and height).
     */
    static GameHost start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        GameHost host = GameHost.start();
        GameView.instance.layout(0, 0, GameHost.WIDTH, GameHost.HEIGHT);
        return host;
    }

    /** Screen point at the given fractions of a sprite's width and height (y up, as in the world). */
    static float[] at(Sprite sprite, float fx, float fy) {
        return GameHost.toScreen(sprite.position.x + sprite.width * fx, sprite.position.y + sprite.height * fy);
    }

    static void tap(GameHost host, Sprite sprite, float fx, float fy) {
        float[] p = at(sprite, fx, fy);
        host.tap(p[0], p[1]);
    }

    /** A press and release at the sprite's centre. */
    static void tap(GameHost host, Sprite sprite) {
        tap(host, sprite, 0.5f, 0.5f);
    }

    /** A finger going down at one point, moving to another and lifting there. */
    static void drag(GameHost host, float[] from, float[] to) {
        host.touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        host.touch(MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, (from[1] + to[1]) / 2);
        host.touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
        host.touch(MotionEvent.ACTION_UP, to[0], to[1]);
    }

    /** Element i of a menu (in the order the menu was built), as a sprite. */
    static Sprite element(Widget menu, int i) {
        return (Sprite) menu.elements.get(i);
    }

    /** Submenu i of a menu: 0 level select, 1 options, 2 credits. */
    static Widget submenu(Widget menu, int i) {
        return (Widget) menu.widgets.get(i);
    }

    /** Draws frames until no menu or submenu fades; false if one still does after max frames. */
    static boolean settle(GameHost host, int max) {
        return host.frameUntil(() -> !MenuManager.instance.mainMenu.isAnimating()
                && !MenuManager.instance.pauseMenu.isAnimating(), max);
    }
}
