/*
 * Builds a regular polygon of bodies and ties every pair of corners together. Corners are spawned
 * on a circle of the given radius, then each pair is measured. Pairs farther apart than the radius
 * get the long-link settings, and closer pairs get the short-link settings only when linkShort is
 * set. Fewer than 3 sides builds nothing.
 */
package game.shooter.core;

import android.util.FloatMath;

public abstract class PolygonBuilder extends ParticleSolver {

   protected static void buildPolygon(World world, int sides, float radius, float stiffness, float springOffset, float springFactor, boolean linkShort, boolean shortElastic, float shortAngleStep, boolean longElastic, float longAngleStep) {
      if(sides >= 3) {
         // A full turn in radians split into equal steps: 4 sides give about 1.5708 per step.
         float angleStep = 6.2831855F / (float)sides;
         float angle = 0.0F;

         for(int i = 0; i < sides; ++i) {
            Bullet body = world.spawnBody((float)(radius * Math.cos(angle)), (float)(radius * Math.sin(angle)), 11.0F);
            if(body == null) {
               return;
            }

            angle += angleStep;
         }

         float baseAngle = MathUtil.randomInRange(0.0F, 360.0F);
         int longLinks = 0;
         int shortLinks = 0;

         // Connect every pair of corners; pairs farther apart than the radius use the long-link settings
         for(int from = 0; from < sides; ++from) {
            for(int to = from + 1; to < sides; ++to) {
               // Corners are read as bodies 0 to sides-1, so the world's body list is expected to
               // start with them.
               Bullet fromBody = (Bullet)world.bodies.items[from].value;
               Bullet toBody = (Bullet)world.bodies.items[to].value;
               Vec2 fromPosition = fromBody.position;
               Vec2 toPosition = toBody.position;
               float dx = fromPosition.x - toPosition.x;
               float dy = fromPosition.y - toPosition.y;
               // With 3 to 5 sides every pair is farther apart than the radius, and from 7 sides
               // adjacent corners are closer and count as short. Each counter advances before use,
               // so the first link of each kind gets baseAngle plus one step.
               if(FloatMath.sqrt(dy * dy + dx * dx) > radius) {
                  ++longLinks;
                  Tether link = world.createLink(fromBody, toBody, stiffness, longElastic, springOffset, springFactor, baseAngle + (float)longLinks * longAngleStep);
                  if(link == null) {
                     return;
                  }
               } else if(linkShort) {
                  ++shortLinks;
                  Tether link = world.createLink(fromBody, toBody, stiffness, shortElastic, springOffset, springFactor, baseAngle + (float)shortLinks * shortAngleStep);
                  if(link == null) {
                     return;
                  }
               }
            }
         }

      }
   }
}
