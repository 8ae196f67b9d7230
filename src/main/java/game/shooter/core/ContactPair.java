/*
 * Holds two Bullet references, both null until a caller assigns them.
 */
package game.shooter.core;

public final class ContactPair {
  public Bullet first = null;
  public Bullet second = null;
}
