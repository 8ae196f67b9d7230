/*
 * Integrates every simulated body with semi-implicit Euler. Each body's accumulated force times
 * invScale becomes acceleration, the force is cleared, the acceleration is added to velocity,
 * contacts and limits adjust the velocity, and the result moves the position before damping. All
 * state is shared through static fields: GameWorld pools for vehicles, segments, shots, missiles
 * and pickups, GameState.frameStep, the PlayerController bodies and flags, and Stats. Missile
 * blasts add broken links to FireScheduler's queue and mark them visible. Shots and missiles both
 * skip visible links, so a queued link is not hit again.
 */
package game.shooter.core;

/**
 * Advances the whole simulation by one step, in this order: vehicles, shots, missiles, pickups,
 * then the player and anchor, then pickup collection. step is static and never uses instance.
 */
public final class PhysicsSolver {
  private static PhysicsSolver instance = null;

  private PhysicsSolver() {
  }

  /**
   * A second call keeps the existing instance.
   */
  public static void init() {
    if (instance == null) {
      instance = new PhysicsSolver();
    }
  }

  public static void step() {
    // The view rectangle acts as soft walls for vehicle bodies, applied further down in this
    // method.
    float xMin = GameWorld.viewTransform.minX;
    float xMax = GameWorld.viewTransform.maxX;
    float yMin = GameWorld.viewTransform.minY;
    float yMax = GameWorld.viewTransform.maxY;
    // Each vehicle runs its own pass: links first, then force integration for all bodies, then the
    // nearest-segment search, then resolution and movement. The link pass runs before the body
    // pass, which consumes and clears each body's force.
    int vehicleCount = GameWorld.vehicles.count;
    for (int vehicleIndex = 0; vehicleIndex < vehicleCount; vehicleIndex++) {
      World vehicle = (World) GameWorld.vehicles.items[vehicleIndex].value;
      int segmentCount = vehicle.links.count;
      for (int j = 0; j < segmentCount; j++) {
        ((Tether) vehicle.links.items[j].value).applySpring();
      }
      int bulletCount = vehicle.bodies.count;
      for (int j2 = 0; j2 < bulletCount; j2++) {
        Bullet b = (Bullet) vehicle.bodies.items[j2].value;
        if (!b.dead) {
          if (b.visible) {
            // Wind is scaled by the body's scale before the force becomes acceleration. For
            // example, wind.x 5 on a body with scale 2 adds 10 to force.x.
            b.force.x += vehicle.wind.x * b.scale;
            b.force.y += vehicle.wind.y * b.scale;
          }
          b.acceleration.x = b.force.x * b.invScale;
          b.acceleration.y = b.force.y * b.invScale;
          // Clearing the force here makes the next step start accumulating from zero.
          b.force.x = 0.0f;
          b.force.y = 0.0f;
          // For vehicle bodies, vehicle.timeStep is used here instead of GameState.frameStep.
          b.velocity.x += b.acceleration.x * vehicle.timeStep;
          b.velocity.y += b.acceleration.y * vehicle.timeStep;
          // Resets the nearest-segment search. pathDistance holds the best distance so far, with 1e13
          // meaning none yet, and behindPath records whether the body lies behind that segment.
          b.path = null;
          b.pathDistance = 1.0E13f;
          b.behindPath = false;
        }
      }
      int segCount = GameWorld.segments.count;
      for (int segIndex = 0; segIndex < segCount; segIndex++) {
        LineSegment segment = (LineSegment) GameWorld.segments.items[segIndex].value;
        // Bounding boxes of the vehicle and the segment must overlap, so distant segments skip the
        // per-body distance test. The comparisons are strict, so boxes that only touch still count
        // as overlapping.
        if (!(vehicle.bounds.maxX < segment.bounds.minX) && !(segment.bounds.maxX < vehicle.bounds.minX)
            && !(vehicle.bounds.maxY < segment.bounds.minY) && !(segment.bounds.maxY < vehicle.bounds.minY)) {
          for (int bulletIndex = 0; bulletIndex < bulletCount; bulletIndex++) {
            Bullet bullet = (Bullet) vehicle.bodies.items[bulletIndex].value;
            if (!bullet.dead) {
              // A negative signed distance marks the body as behind the segment. The magnitude is
              // what competes for the nearest segment.
              float distance = Physics.signedDistance(bullet, segment.start.x, segment.start.y, segment.normal, segment.delta, segment.length);
              boolean inside;
              if (distance < 0.0f) {
                distance = -distance;
                inside = true;
              } else {
                inside = false;
              }
              // Remember the closest segment
              if (distance < bullet.pathDistance) {
                bullet.path = segment;
                bullet.pathDistance = distance;
                bullet.behindPath = inside;
              }
            }
          }
        }
      }
      for (int j3 = 0; j3 < bulletCount; j3++) {
        Bullet b = (Bullet) vehicle.bodies.items[j3].value;
        if (!b.dead) {
          // Only penetration into the nearest segment is resolved. Negating pathDistance restores the
          // negative distance.
          if (b.path != null && b.behindPath) {
            Physics.resolvePenetration(b, -b.pathDistance, b.path, vehicle.friction, vehicle.gravity);
          }
          float x = b.position.x;
          float radius = b.radius;
          // Push back inside the view bounds
          float leftGap = x - radius - xMin;
          if (leftGap < 0.0f) {
            if (b.velocity.x < 0.0f) {
              b.velocity.x = 0.0f;
            }
            b.velocity.x = leftGap * -20.0f * b.invScale + b.velocity.x;
          }
          float rightGap = xMax - x - radius;
          if (rightGap < 0.0f) {
            if (b.velocity.x > 0.0f) {
              b.velocity.x = 0.0f;
            }
            b.velocity.x = rightGap * 20.0f * b.invScale + b.velocity.x;
          }
          // Top and bottom walls apply only to vehicles flagged boundedVertically. Horizontal
          // walls always apply.
          if (vehicle.boundedVertically) {
            float y = b.position.y;
            float topGap = yMax - y - radius;
            if (topGap < 0.0f) {
              if (b.velocity.y > 0.0f) {
                b.velocity.y = 0.0f;
              }
              b.velocity.y = topGap * 20.0f * b.invScale + b.velocity.y;
            }
            float bottomGap = y - radius - yMin;
            if (bottomGap < 0.0f) {
              if (b.velocity.y < 0.0f) {
                b.velocity.y = 0.0f;
              }
              b.velocity.y = bottomGap * -20.0f * b.invScale + b.velocity.y;
            }
          }
          // Each velocity axis is clamped to between -1000 and 1000 before it moves the body.
          if (b.velocity.x > 1000.0f) {
            b.velocity.x = 1000.0f;
          }
          if (b.velocity.x < -1000.0f) {
            b.velocity.x = -1000.0f;
          }
          if (b.velocity.y > 1000.0f) {
            b.velocity.y = 1000.0f;
          }
          if (b.velocity.y < -1000.0f) {
            b.velocity.y = -1000.0f;
          }
          // Position uses the velocity after contact, walls and clamping, and damping is applied
          // only after the move.
          b.position.x += b.velocity.x * vehicle.timeStep;
          b.position.y += b.velocity.y * vehicle.timeStep;
          // The fixed factor 0.88 applies only when the body's dampingMode is 0 and the vehicle
          // has no customDamping. Otherwise the vehicle's own damping is used.
          if (b.dampingMode == 0 && !vehicle.customDamping) {
            b.velocity.x *= 0.88f;
            b.velocity.y *= 0.88f;
          } else {
            b.velocity.x *= vehicle.damping;
            b.velocity.y *= vehicle.damping;
          }
        }
      }
    }
    // Shots integrate with the global GameState.frameStep. Only shots that are not frozen test
    // collisions, and bounce freezes a shot, so each shot reacts to at most one step of contacts.
    int civilianCount = GameWorld.shots.count;
    for (int i7 = 0; i7 < civilianCount; i7++) {
      ShotState shotState = (ShotState) GameWorld.shots.items[i7].value;
      shotState.acceleration.x = shotState.force.x * shotState.invScale;
      shotState.acceleration.y = shotState.force.y * shotState.invScale;
      shotState.force.x = 0.0f;
      shotState.force.y = 0.0f;
      shotState.velocity.x += shotState.acceleration.x * GameState.frameStep;
      shotState.velocity.y += shotState.acceleration.y * GameState.frameStep;
      if (!shotState.frozen) {
        float x = shotState.position.x;
        float y = shotState.position.y;
        float radius = shotState.radius;
        int segCount2 = GameWorld.segments.count;
        for (int i9 = 0; i9 < segCount2; i9++) {
          LineSegment seg = (LineSegment) GameWorld.segments.items[i9].value;
          // Three sides of the box test use the shot radius, but the upper side allows 100 units.
          // A shot up to 100 above a segment's top still reaches clipToEdge.
          if (!(x - seg.bounds.minX < -radius) && !(x - seg.bounds.maxX > radius) && !(y - seg.bounds.minY < -radius) && !(y - seg.bounds.maxY > 100.0f)
              && Physics.clipToEdge(shotState, seg.start.x, seg.start.y, seg.end.x, seg.end.y, seg.normal, seg.minX, seg.maxX)) {
            bounce(shotState, seg.start.x, seg.start.y, seg.normal, seg.delta, 100.0f);
            // State 2 marks a shot that hit a segment. Its lifetime is random in [0.6, 1.0), and
            // alpha starts equal to it.
            shotState.state = 2;
            shotState.lifetime = 0.6f + MathUtil.random.nextFloat() * 0.4f;
            shotState.initialLifetime = shotState.lifetime;
            shotState.alpha = shotState.lifetime;
          }
        }
        int worldCount = GameWorld.vehicles.count;
        for (int i10 = 0; i10 < worldCount; i10++) {
          World v = (World) GameWorld.vehicles.items[i10].value;
          // Vehicle boxes are tested the same way, with the same 100-unit upper allowance, before
          // any link is clipped.
          if (!(x - v.bounds.minX < -radius) && !(x - v.bounds.maxX > radius) && !(y - v.bounds.minY < -radius) && !(y - v.bounds.maxY > 100.0f)) {
            for (int i11 = 0; i11 < v.links.count; i11++) {
              Tether link = (Tether) v.links.items[i11].value;
              // Disabled links and visible links, which includes links already queued by a missile
              // blast, cannot be hit.
              if (!link.disabled && !link.visible && Physics.clipToEdge(shotState, link.startNode.position.x, link.startNode.position.y, link.endNode.position.x, link.endNode.position.y, null, link.minX, link.maxX)) {
                // A shielded vehicle still deflects the shot but its links take no damage.
                if (!v.shielded) {
                  // Only state-0 shots weaken a link, by 1 each. Once stiffness reaches 0 or
                  // below, the link is broken and a hit and a kill are counted.
                  if (shotState.state == 0) {
                    link.stiffness -= 1.0f;
                  }
                  if (link.stiffness <= 0.0f) {
                    v.breakLink(link, shotState.position.x, shotState.position.y);
                    Stats.hits++;
                    Stats.score++;
                  }
                }
                bounce(shotState, link.startNode.position.x, link.startNode.position.y, link.normal, link.delta, 100.0f);
                // State 3 marks a shot that hit a link, with lifetime in [0.7, 0.9) and full
                // alpha. The break stops scanning this vehicle's links, but later vehicles are
                // still checked.
                shotState.state = 3;
                shotState.lifetime = 0.7f + MathUtil.random.nextFloat() * 0.2f;
                shotState.initialLifetime = shotState.lifetime;
                shotState.alpha = 1.0f;
                break;
              }
            }
          }
        }
      }
      // Frozen shots still move, using the velocity that bounce gave them.
      shotState.position.x += shotState.velocity.x * GameState.frameStep;
      shotState.position.y = shotState.velocity.y * GameState.frameStep + shotState.position.y;
    }
    if (GameWorld.missiles.count > 0) {
      // The loop reads GameWorld.missiles.count on every pass instead of caching it.
      for (int i12 = 0; i12 < GameWorld.missiles.count; i12++) {
        ShotState shot = (ShotState) GameWorld.missiles.items[i12].value;
        shot.acceleration.x = shot.force.x * shot.invScale;
        shot.acceleration.y = shot.force.y * shot.invScale;
        shot.force.x = 0.0f;
        shot.force.y = 0.0f;
        shot.velocity.x += shot.acceleration.x * GameState.frameStep;
        shot.velocity.y += shot.acceleration.y * GameState.frameStep;
        if (!shot.frozen) {
          float posX = shot.position.x;
          float posY = shot.position.y;
          float rad = shot.radius;
          int worldCount2 = GameWorld.vehicles.count;
          for (int worldIndex = 0; worldIndex < worldCount2; worldIndex++) {
            World w = (World) GameWorld.vehicles.items[worldIndex].value;
            // Unlike shots, missiles use their radius on all four sides of the box test.
            if (!(posX - w.bounds.minX < -rad) && !(posX - w.bounds.maxX > rad) && !(posY - w.bounds.minY < -rad) && !(posY - w.bounds.maxY > rad)) {
              int linkCount2 = w.links.count;
              for (int linkIndex = 0; linkIndex < linkCount2; linkIndex++) {
                Tether link2 = (Tether) w.links.items[linkIndex].value;
                if (!link2.disabled && !link2.visible && Physics.isNearLine(shot, link2.startNode.position.x, link2.startNode.position.y, link2.normal, link2.delta, link2.restLength)) {
                  // Freezing the missile stops any further detonation once this step's link loop
                  // is left.
                  shot.active = true;
                  shot.fadeTimer = 0;
                  shot.frozen = true;
                  float blastX = shot.position.x;
                  float blastY = shot.position.y;
                  int targetCount = GameWorld.vehicles.count;
                  int queued = 0;
                  // Damage every link whose end lies within the blast square
                  blast:
                  for (int targetIndex = 0; targetIndex < targetCount; targetIndex++) {
                    World target = (World) GameWorld.vehicles.items[targetIndex].value;
                    // A vehicle is skipped only when it is both shielded and visible.
                    if (!target.shielded || !target.visible) {
                      int bodyCount = target.bodies.count;
                      for (int bodyIndex = 0; bodyIndex < bodyCount; bodyIndex++) {
                        Bullet body = (Bullet) target.bodies.items[bodyIndex].value;
                        if (!body.frozen) {
                          // The flag is recomputed for every non-frozen body on each blast. A
                          // frozen body keeps whatever flag it had before. The range is a 360-unit
                          // square centered on the missile: for example, dx 150 with dy -200 is
                          // outside.
                          body.inBlastRange = false;
                          float dx = body.position.x - blastX;
                          if (!(dx > 180.0f) && !(dx < -180.0f)) {
                            float dy = body.position.y - blastY;
                            if (!(dy > 180.0f) && !(dy < -180.0f)) {
                              body.inBlastRange = true;
                            }
                          }
                        }
                      }
                      int targetLinkCount = target.links.count;
                      for (int targetLinkIndex = 0; targetLinkIndex < targetLinkCount; targetLinkIndex++) {
                        Tether targetLink = (Tether) target.links.items[targetLinkIndex].value;
                        // A link is damaged if either of its end nodes lies in range.
                        if (!targetLink.disabled && !targetLink.visible && (targetLink.startNode.inBlastRange || targetLink.endNode.inBlastRange)) {
                          // Each blast removes 3 stiffness. A link at 5 survives the first blast
                          // at 2 and breaks on the second at -1.
                          targetLink.stiffness -= 3.0f;
                          if (!(targetLink.stiffness > 0.0f)) {
                            // Link and vehicle share the same queue index. Setting visible keeps
                            // the link from being queued again and hides it from shots and
                            // missiles.
                            FireScheduler.queuedLinks[FireScheduler.queuedCount] = targetLink;
                            FireScheduler.queuedVehicles[FireScheduler.queuedCount] = target;
                            FireScheduler.queuedCount++;
                            targetLink.visible = true;
                            // The blast stops when the break queue holds 120 entries, or after 5 links
                            // are queued by this blast.
                            if (FireScheduler.queuedCount == 120) {
                              break blast;
                            }
                            queued++;
                            if (queued == 5) {
                              break blast;
                            }
                          }
                        }
                      }
                    }
                  }
                  // Only this vehicle's link loop is left here. The loop over other vehicles
                  // continues.
                  break;
                }
              }
            }
          }
        }
        // The position from before this step's move is saved for missiles only.
        shot.prevX = shot.position.x;
        shot.prevY = shot.position.y;
        shot.position.x += shot.velocity.x * GameState.frameStep;
        shot.position.y = shot.velocity.y * GameState.frameStep + shot.position.y;
      }
    }
    if (GameWorld.pickups.count > 0) {
      // Pickups test every segment with no bounding-box prefilter and integrate with
      // GameState.frameStep and their own damping.
      int boatCount = GameWorld.pickups.count;
      for (int boatIndex = 0; boatIndex < boatCount; boatIndex++) {
        Bullet2 boat = (Bullet2) GameWorld.pickups.items[boatIndex].value;
        boat.acceleration.x = boat.force.x * boat.invScale;
        boat.acceleration.y = boat.force.y * boat.invScale;
        boat.force.x = 0.0f;
        boat.force.y = 0.0f;
        boat.velocity.x += boat.acceleration.x * GameState.frameStep;
        boat.velocity.y += boat.acceleration.y * GameState.frameStep;
        boat.path = null;
        boat.pathDistance = 1.0E13f;
        boat.behindPath = false;
        int segCount3 = GameWorld.segments.count;
        for (int segIndex = 0; segIndex < segCount3; segIndex++) {
          LineSegment segment = (LineSegment) GameWorld.segments.items[segIndex].value;
          float distance = Physics.signedDistance(boat, segment.start.x, segment.start.y, segment.normal, segment.delta, segment.length);
          boolean inside;
          if (distance < 0.0f) {
            distance = -distance;
            inside = true;
          } else {
            inside = false;
          }
          if (distance < boat.pathDistance) {
            boat.path = segment;
            boat.pathDistance = distance;
            boat.behindPath = inside;
          }
        }
        if (boat.path != null && boat.behindPath) {
          // Passes 0 for both values that vehicle bodies take from their vehicle's friction and
          // gravity.
          Physics.resolvePenetration(boat, -boat.pathDistance, boat.path, 0.0f, 0.0f);
        }
        // Constraints run after the contact response and before the move.
        Physics.applyConstraints(boat);
        boat.position.x += boat.velocity.x * GameState.frameStep;
        boat.position.y += boat.velocity.y * GameState.frameStep;
        boat.velocity.x *= boat.damping;
        boat.velocity.y = boat.damping * boat.velocity.y;
      }
    }
    // Player position and radius are read before integration. The box tests below use the position
    // from the start of the step.
    Bullet player = PlayerController.instance;
    // The anchor only integrates, moves and damps. It takes part in no collision tests.
    Bullet anchor = PlayerController.ghostBody;
    float playerX = player.position.x;
    float playerY = player.position.y;
    float playerRadius = player.radius;
    player.acceleration.x = player.force.x * player.invScale;
    player.acceleration.y = player.force.y * player.invScale;
    anchor.acceleration.x = anchor.force.x * anchor.invScale;
    anchor.acceleration.y = anchor.force.y * anchor.invScale;
    player.force.x = 0.0f;
    player.force.y = 0.0f;
    anchor.force.x = 0.0f;
    anchor.force.y = 0.0f;
    player.velocity.x += player.acceleration.x * GameState.frameStep;
    player.velocity.y += player.acceleration.y * GameState.frameStep;
    anchor.velocity.x += anchor.acceleration.x * GameState.frameStep;
    anchor.velocity.y += anchor.acceleration.y * GameState.frameStep;
    int segCount4 = GameWorld.segments.count;
    player.path = null;
    player.pathDistance = 1.0E13f;
    player.behindPath = false;
    for (int segIndex = 0; segIndex < segCount4; segIndex++) {
      LineSegment segment = (LineSegment) GameWorld.segments.items[segIndex].value;
      // Only segments whose bounding box, padded by the player radius, contains the player compete
      // for the nearest segment.
      if (!(playerX - segment.bounds.minX < -playerRadius) && !(playerX - segment.bounds.maxX > playerRadius)
          && !(playerY - segment.bounds.minY < -playerRadius) && !(playerY - segment.bounds.maxY > playerRadius)) {
        float distance = Physics.signedDistance(player, segment.start.x, segment.start.y, segment.normal, segment.delta, segment.length);
        boolean inside;
        if (distance < 0.0f) {
          distance = -distance;
          inside = true;
        } else {
          inside = false;
        }
        if (distance < player.pathDistance) {
          player.path = segment;
          player.pathDistance = distance;
          player.behindPath = inside;
        }
      }
    }
    if (player.path != null && player.behindPath) {
      Physics.resolvePenetration(player, -player.pathDistance, player.path, PlayerController.contactFriction, PlayerController.contactBounce);
    }
    // Damage is tested only while PlayerController.hit is false. Unlike shots, this check excludes
    // only disabled links, so visible links still count.
    if (!PlayerController.hit) {
      int worldCount3 = GameWorld.vehicles.count;
      for (int worldIndex = 0; worldIndex < worldCount3; worldIndex++) {
        World w = (World) GameWorld.vehicles.items[worldIndex].value;
        if (!(playerX - w.bounds.minX < -playerRadius) && !(playerX - w.bounds.maxX > playerRadius)
            && !(playerY - w.bounds.minY < -playerRadius) && !(playerY - w.bounds.maxY > playerRadius)) {
          int linkCount3 = w.links.count;
          for (int linkIndex = 0; linkIndex < linkCount3; linkIndex++) {
            Tether link = (Tether) w.links.items[linkIndex].value;
            if (!link.disabled && Physics.isNearLine(player, link.startNode.position.x, link.startNode.position.y, link.normal, link.delta, link.restLength)) {
              // The hitting vehicle's maxSpeed is passed as the damage value. The break ends this
              // vehicle's link scan, and the check after the loop stops the vehicle scan once hit
              // is true.
              PlayerController.takeDamage(w.maxSpeed);
              break;
            }
          }
          if (PlayerController.hit) {
            break;
          }
        }
      }
    }
    // The anchor is damped with PlayerController.damping, the same factor the player uses.
    player.position.x += player.velocity.x * GameState.frameStep;
    player.position.y += player.velocity.y * GameState.frameStep;
    anchor.position.x += anchor.velocity.x * GameState.frameStep;
    anchor.position.y += anchor.velocity.y * GameState.frameStep;
    player.velocity.x *= PlayerController.damping;
    player.velocity.y *= PlayerController.damping;
    anchor.velocity.x *= PlayerController.damping;
    anchor.velocity.y *= PlayerController.damping;
    // While PlayerController.idle is set, no pickup can be collected.
    if (!PlayerController.idle) {
      for (int boatIndex = 0; boatIndex < GameWorld.pickups.count; boatIndex++) {
        Bullet2 boat = (Bullet2) GameWorld.pickups.items[boatIndex].value;
        // State 2 marks a boat as collected, so each boat pays its bonus once.
        if (boat.state != 2 && Physics.overlaps(PlayerController.instance, boat)) {
          PlayerController.triggerEvent(boat.pickupType);
          boat.state = 2;
          boat.active = false;
        }
      }
    }
  }

  /**
   * speed flips to -100 when the point 100 units below the body lies behind the normal; callers
   * pass 100. The tangential part comes from MathUtil.randomInRange(-50, 100). The body ends up
   * removed, fading out over 28 frames.
   */
  private static void bounce(Bullet physicsBody, float originX, float originY, Vec2 normal, Vec2 tangent, float speed) {
    if ((physicsBody.position.x - originX) * normal.x + (physicsBody.position.y - 100.0f - originY) * normal.y < 0.0f) {
      speed = -100.0f;
    }
    float tangential = MathUtil.randomInRange(-50.0f, 100.0f);
    // The velocity is speed along the normal plus the random amount along the tangent, scaled by
    // invScale. For example, normal (0,1), tangent (1,0), speed 100, tangential 20 and invScale 1
    // give velocity (20, 100).
    physicsBody.velocity.x = (normal.x * speed + tangent.x * tangential) * physicsBody.invScale;
    physicsBody.velocity.y = (speed * normal.y + tangential * tangent.y) * physicsBody.invScale;
    physicsBody.active = true;
    physicsBody.fading = true;
    physicsBody.fadeTimer = 28;
    physicsBody.frozen = true;
  }
}
