/*
 * Abstract subtype of ParticleSolver that adds no members of its own.
 */
package game.shooter.core;

public abstract class EffectSprite extends ParticleSolver {}
