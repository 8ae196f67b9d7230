package game.shooter.core;

import android.view.MotionEvent;

/** Taps at a menu element's place on screen, found from its own layout, for the menu tests. */
final class MenuTaps {
    private MenuTaps() {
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
