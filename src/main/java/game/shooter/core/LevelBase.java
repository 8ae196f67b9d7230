/*
 * Abstract subclass of ParticleSolver that adds no members of its own.
 */
package game.shooter.core;

public abstract class LevelBase extends ParticleSolver {
}
