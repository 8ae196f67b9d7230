/*
 * Holds a named circle as a centre, a radius and an active flag; the constructor takes
 * coordinates, then name, then radius, and always starts the point active.
 */
package game.shooter.core;

public final class NamedPoint {

  // -------------------------------------------------------------------------
  // CLASS VARIABLES
  // -------------------------------------------------------------------------

  public String name;

  public float x;

  public float y;

  public float radius;

  public boolean active;

  // -------------------------------------------------------------------------
  // CONSTRUCTORS
  // -------------------------------------------------------------------------

  public NamedPoint(float x, float y, String n, float r) {
    name = n;
    this.x = x;
    this.y = y;
    radius = r;
    active = true;
  }
}
