package game.shooter.core;

/**
 * A scene of bodies and links held in two fixed pools of 300 each; this class takes new bodies and
 * links only from the pools.
 */
public final class World {

    // -------------------------------------------------------------------------
    // CLASS VARIABLES
    // -------------------------------------------------------------------------

    public int mode;
    public int phase;
    /**
     * The pool of bodies for this particle scene.
     */
    public ObjectPool bodies = new ObjectPool(300);
    /**
     * The pool of links for this particle scene.
     */
    public ObjectPool links;
    public int contactCount;
    public long elapsedTicks;
    public int frameCount;
    public int linksBroken;
    public int incomingMissiles;
    public float maxRange;
    public float maxSpeed;
    public float impulseX, impulseY, impulseSum;
    public int breakLimit;
    public int lives;
    public float spawnDelay;
    public float spawnTimer;
    public float offsetX, offsetY;
    public float anchorX, anchorY;
    public boolean dirty;
    public boolean active;
    public boolean visible;
    public boolean shielded;
    public boolean winning;
    public boolean customDamping, repels;
    public float friction;
    public float timeStep;
    public int hitIndex;
    public int selectedIndex;
    public Bullet selectedBody;
    public float zoom;
    public float dampening;
    private float jointScale;
    private float speedScale;
    private float massScale;
    public Bullet lastHit;
    private float timeScale;
    public boolean boundedVertically;
    public boolean locked;
    public float damping;
    public float gravity;
    public Vec2 wind;
    public Anchor bounds;
    public ParticleSolver state;

    // -------------------------------------------------------------------------
    // CONSTRUCTORS
    // -------------------------------------------------------------------------

    public World() {
        int i = 0, n;

        // Every slot is filled up front, so acquire hands back a pre-made object that keeps fields
        // from earlier use until reset.
        for (i = 0, n = 300; i < n; ++i) bodies.items[i].value = new Bullet();
        this.links = new ObjectPool(300);

        for (i = 0, n = 300; i < n; ++i) links.items[i].value = new Tether();
        this.wind = new Vec2();
        this.bounds = new Anchor();
        // reset writes wind and bounds, so it must run after both exist.
        this.reset();
    }

    // -------------------------------------------------------------------------
    // PUBLIC METHODS
    // -------------------------------------------------------------------------

    /**
     * Takes a body from the pool and places it at the given point with the
     * given radius and a scale of 1.
     *
     * @param x      the x-component of the point to spawn the body at
     * @param y      the y-component of the point to spawn the body at
     * @param radius the radius of the body
     * @return the new body, if there is room for one, else null
     */
    public final Bullet spawnBody(float x, float y, float radius) {
        Bullet body = null;
        // Only position, scale, radius and locked are set; other fields are whatever the pooled
        // object holds, which reset clears.
        body = (Bullet) (bodies.acquire());
        if (body == null) {
            body = null;
        } else {
            body.position.x = x;
            body.position.y = y;
            body.setScale(1);
            body.radius = radius;
            body.locked = false;
        }
        return body;
    }

    /**
     * Takes a body from the pool and copies the settings of another body into
     * it, placing it at the given point.
     *
     * @param x        the x-component of the point to spawn the body at
     * @param y        the y-component of the point to spawn the body at
     * @param template the body to copy
     * @return the new body, if there is room for one, else null
     */
    public final Bullet cloneBody(float x, float y, Bullet template) {
        Bullet body = null;
        // Velocity and locked are not copied and keep the pooled object's values.
        body = (Bullet) (bodies.acquire());
        if (body == null) {
            body = null;
        } else {
            body.active = template.active;
            body.kind = template.kind;
            body.radius = template.radius;
            body.scale = template.scale;
            body.invScale = template.invScale;
            body.visible = template.visible;
            body.mass = template.mass;
            body.frozen = template.frozen;
            body.kinematic = template.kinematic;
            body.posX = template.posX;
            body.posY = template.posY;
            body.posZ = template.posZ;
            body.lifeTicks = template.lifeTicks;
            body.mass = template.mass;
            body.position.x = x;
            body.position.y = y;
        }
        return body;
    }

    /**
     * Creates a link between the bodies at the given pool indices.
     *
     * @param start the index in the body pool of the starting body
     * @param end   the index in the body pool of the ending body
     * @return the created link, if there is room for one, else null
     */
    public final Tether linkBodies(int start, int end, float damping, boolean oscillate, float distance, float speed, float phase) {
        // Indices are pool slots and are not checked against the pool count.
        Bullet startBody = (Bullet) bodies.items[start].value;
        Bullet endBody = (Bullet) bodies.items[end].value;
        return this.createLink(startBody, endBody, damping, oscillate, distance, speed, phase);
    }

    /**
     * Creates a link between two bodies.
     *
     * @param start the starting body
     * @param end   the ending body
     * @return the created link, if there is room for one, else null
     */
    public final Tether createLink(Bullet start, Bullet end, float k, boolean oscillate, float distance, float speed, float offset) {
        Tether l = null;
        l = (Tether) (this.links.acquire());
        if (l == null) {
            l = null;
        } else {
            // New links take the current timeScale as stiffness, matching setTimeScale.
            // Stats.total counts every acquired link; callers that disable one right away
            // decrement it, as ChainPattern does.
            l.enabled = false;
            l.attach(start, end);
            l.damping = k;
            l.oscillating = oscillate;
            l.amplitude = distance;
            l.frequency = speed;
            l.randomizePhase(offset);
            l.stiffness = this.timeScale;
            Stats.total++;
        }
        return l;
    }

    /**
     * Creates a copy of another link between two bodies.
     *
     * @param start the starting body
     * @param end   the ending body
     * @param ln    the link to copy
     * @return the created link, if there is room for one, else null
     */
    public final Tether copyLink(Bullet start, Bullet end, Tether ln) {
        Tether l = null;
        l = (Tether) (this.links.acquire());
        if (l == null) {
            l = null;
        } else {
            l.enabled = false;
            l.attach(start, end);
            l.copyFrom(ln);
            l.stiffness = this.timeScale;
            Stats.total++;
        }
        return l;
    }

    /**
     * Restores all properties in the scene to their default settings and
     * releases all links and bodies.
     */
    public final void reset() {
        int i;

        this.elapsedTicks = 0;
        this.wind.x = 0;
        this.wind.y = 0;
        this.damping = 0.95f;
        this.friction = 0;
        this.gravity = 0;
        this.bounds.set(0, 0, 0, 0);
        this.bounds.update();
        this.linksBroken = 0;
        this.boundedVertically = false;
        this.state = null;
        this.dirty = false;
        this.active = false;
        this.timeScale = 1;
        this.hitIndex = 0;
        this.lastHit = null;
        this.locked = false;
        this.shielded = true;
        this.visible = true;
        this.lives = 0;
        this.timeStep = GameState.frameStep;
        this.selectedIndex = -1;
        this.selectedBody = null;
        this.zoom = 1;
        this.winning = false;
        this.customDamping = true;
        this.repels = true;
        this.spawnDelay = -1;
        this.spawnTimer = 0;
        this.dampening = 0;
        this.jointScale = 1;
        this.speedScale = 1;
        this.massScale = 1;
        // Each link and body is reset before its slot is released, so a later acquire gets a
        // cleared object.
        for (i = 0; i < this.links.count; i = this.links.removeAt(i) + 1) ((Tether) this.links.items[i].value).reset();

        for (i = 0; i < this.bodies.count; i = this.bodies.removeAt(i) + 1)
            ((Bullet) this.bodies.items[i].value).reset();

        this.offsetX = 0;
        this.anchorX = 0;
        this.anchorY = 0;
        this.offsetY = 0;
        this.impulseX = 0;
        this.impulseY = 0;
        this.impulseSum = 0;
        this.mode = 0;
        this.phase = 0;
        this.contactCount = 0;
        this.frameCount = 0;
        this.incomingMissiles = 0;
        this.breakLimit = 899999999;
        // The same value Physics returns for an out-of-reach body.
        this.maxRange = 10000000000000f;
        this.maxSpeed = 5.5f;
    }

    /**
     * Sets the stiffness of every link in the pool and of links created later.
     */
    public final void setTimeScale(float scale) {
        // Only links in use are changed; the stored timeScale covers links created later.
        int count = this.links.count;
        for (int i = 0; i < count; i++) {
            ((Tether) this.links.items[i].value).stiffness = scale;
        }
        this.timeScale = scale;
    }

    /**
     * Sets the anchor point and clears the offsets and impulses.
     *
     * @param x anchor x
     * @param y anchor y
     */
    public final void setTarget(float x, float y) {
        this.offsetX = 0;
        this.anchorX = x;
        this.anchorY = y;
        this.offsetY = 0;
        this.impulseX = 0;
        this.impulseY = 0;
    }

    /**
     * Sets the mode and the zoom.
     *
     * @param mode the mode
     * @param zoom the zoom
     */
    public final void setMode(int mode, float zoom) {
        this.mode = mode;
        this.zoom = zoom;
    }

    /**
     * Breaks a link loose: its ends are replaced by new free bodies thrown
     * upward, and pickups may be spawned at the given point.
     */
    public final void breakLink(Tether link, float x, float y) {
        Bullet start = link.startNode;
        Bullet end = link.endNode;
        Bullet node;
        float kickX = 0.0f * link.delta.x;
        float kickY = 0.0f * link.delta.y;
        // mass comes from clearCounts; 1 means this end hangs only on this link, so that end
        // itself is thrown and a new body replaces the other end, leaving the shared body on its
        // remaining links.
        if (start.mass == 1) {
            node = (Bullet) (this.bodies.acquire());
            if (node == null) {
                return;
            }

            node.scale = node.invScale = 1;
            node.active = true;
            node.kind = 50;
            node.frozen = true;
            node.position.x = end.position.x;
            node.position.y = end.position.y;
            node.velocity.x = end.velocity.x - kickX;
            node.velocity.y = end.velocity.y - kickY + 600.0f;
            start.frozen = true;
            start.active = true;
            start.kind = 50;
            start.velocity.x = kickX + start.velocity.x;
            start.velocity.y = start.velocity.y + kickY + 600.0f;
            link.endNode = node;
        } else if (end.mass == 1) {
            node = (Bullet) (this.bodies.acquire());
            if (node == null) {
                return;
            }

            node.scale = node.invScale = 1;
            node.active = true;
            node.kind = 50;
            node.frozen = true;
            node.position.x = start.position.x;
            node.position.y = start.position.y;
            node.velocity.x = start.velocity.x + kickX;
            node.velocity.y = start.velocity.y + kickY + 600.0f;
            end.frozen = true;
            end.active = true;
            end.kind = 50;
            end.velocity.x = end.velocity.x - kickX;
            end.velocity.y = end.velocity.y - kickY + 600.0f;
            link.startNode = node;
        } else {
            // Both ends are shared: two free slots are checked before acquiring, so the split
            // never happens half-way.
            if (this.bodies.capacity - this.bodies.count < 2) {
                return;
            }

            node = (Bullet) (this.bodies.acquire());
            node.scale = node.invScale = 1;
            node.active = (true);
            node.kind = (50);
            node.frozen = (true);
            node.position.x = (start.position.x);
            node.position.y = (start.position.y);
            node.velocity.x = (start.velocity.x + kickX);
            node.velocity.y = (start.velocity.y + kickY + 600.0f);
            Bullet other = (Bullet) (this.bodies.acquire());
            other.scale = other.invScale = 1;
            other.frozen = (true);
            other.active = (true);
            other.kind = (50);
            other.position.x = (end.position.x);
            other.position.y = (end.position.y);
            other.velocity.x = (end.velocity.x - kickX);
            other.velocity.y = (end.velocity.y - kickY + 600.0f);
            link.startNode = node;
            link.endNode = other;
        }

        // Both free ends get posX, posY and posZ of 1, whichever branch ran.
        link.startNode.posX = (1);
        link.startNode.posY = (1);
        link.startNode.posZ = (1);
        link.endNode.posX = (1);
        link.endNode.posY = (1);
        link.endNode.posZ = (1);

        // The link stays in the pool but disabled, so clearCounts no longer counts it; its damping
        // drops to 2 percent.
        link.disabled = true;
        link.damping *= 0.02f;
        link.baseLength *= 1.0f;
        link.length *= 1.0f;
        SoundManager.playRandomBreakSound();

        // A type-2 pickup only while comboCount plus existing type-2 boats stays under 5; a type-1
        // pickup only when none exists and energy is below GameState.scaleBase.
        if (PlayerController.comboCount < 5 && MathUtil.random.nextFloat() < GameWorld.comboDropChance) {
            if (GameWorld.countBoatsOfType(2) + PlayerController.comboCount < 5) {
                GameWorld.createBoat(2, x, y);
            }
        }

        if (PlayerController.energy < GameState.scaleBase && MathUtil.random.nextFloat() < GameWorld.energyDropChance) {
            if (GameWorld.countBoatsOfType(1) == 0) {
                GameWorld.createBoat(1, x, y);
            }
        }

        // Counts links broken here; early returns for a full pool do not count.
        this.linksBroken++;
    }

    /**
     * Recounts, for every body, how many enabled links are attached to it.
     */
    public final void clearCounts() {
        int i = 0, n = 0;
        Bullet p = null;

        // mass is recomputed only here, so it is stale after links are disabled until this runs.
        for (i = 0, n = this.bodies.count; i < n; ++i) {
            p = (Bullet) (this.bodies.items[i].value);
            p.mass = (0);
        }
        Tether l;
        for (i = 0, n = this.links.count; i < n; ++i) {
            l = (Tether) (this.links.items[i].value);
            if (!l.disabled) {
                l.startNode.mass++;
                l.endNode.mass++;
            }
        }
    }

    /**
     * Scales the position of every body in the scene.
     *
     * @param factor the scale factor
     */
    public final void scaleBodies(float factor) {
        // Bounds are not recomputed here, unlike moveBodies.
        Bullet body = null;

        for (int i = 0; i < this.bodies.count; i++) {
            body = (Bullet) (this.bodies.items[i].value);
            body.position.x *= factor;
            body.position.y *= factor;
        }
    }

    /**
     * Moves every body in the scene by an amount and recomputes the bounds.
     *
     * @param dx the x-axis movement
     * @param dy the y-axis movement
     */
    public final void moveBodies(float dx, float dy) {
        Bullet body = null;

        for (int i = 0; i < this.bodies.count; i++) {
            body = (Bullet) (this.bodies.items[i].value);
            body.position.add(dx, dy);
        }
        this.updateBounds();
    }

    /**
     * Zeroes the velocity of every body in the scene.
     */
    public final void clearVelocity() {
        Bullet body = null;

        for (int i = 0; i < this.bodies.count; i++) {
            body = (Bullet) (this.bodies.items[i].value);
            body.velocity.x = 0;
            body.velocity.y = 0;
        }
    }

    /**
     * Recomputes the bounds of the scene from the body positions, with a
     * margin of 16 on each side.
     */
    public final void updateBounds() {
        Vec2 position = null;
        Bullet body = null;

        // With no bodies the bounds stay inverted, minX near 10000000000000 and maxX near its
        // negative. One body at (0, 0) gives -16 to 16 on both axes.
        this.bounds.minX = 10000000000000f;
        this.bounds.minY = 10000000000000f;
        this.bounds.maxX = -10000000000000f;
        this.bounds.maxY = -10000000000000f;
        for (int i = 0, n = this.bodies.count; i < n; ++i) {
            body = (Bullet) (this.bodies.items[i].value);
            position = body.position;
            if (position.x < this.bounds.minX) this.bounds.minX = position.x;
            if (position.x > this.bounds.maxX) this.bounds.maxX = position.x;
            if (position.y < this.bounds.minY) this.bounds.minY = position.y;
            if (position.y > this.bounds.maxY) this.bounds.maxY = position.y;
        }

        this.bounds.minX -= 16.0;
        this.bounds.maxX += 16.0;
        this.bounds.minY -= 16.0;
        this.bounds.maxY += 16.0;
        this.bounds.update();
    }
}
