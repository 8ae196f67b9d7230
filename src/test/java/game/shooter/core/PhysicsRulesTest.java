/*
 * Checks the solver rules for enemy bodies and links on a fresh World each test: a new link takes
 * its rest length from the current spacing, groups follow links, lone groups are pulled together,
 * and a beam clones its source toward the player. Static setup runs before the World is built, and
 * each test spawns bodies, links them, then calls the solver.
 */
package game.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the enemies' bodies and links: new links, groups, the pull between groups and the
 * beams that grow toward the player.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicsRulesTest {
    private World world;

    @Before
    public void setUp() {
        MathUtil.ensureInstance();
        ParticleSolver.initialize();
        PlayerController.createInstance();
        world = new World();
    }

    /**
     * Spawns a body and then overwrites its mass. The pairing rule tested below treats bodies of
     * mass above 2 differently.
     */
    private Bullet body(float x, float y, int mass) {
        Bullet body = world.spawnBody(x, y, 11);
        body.mass = mass;
        return body;
    }

    @Test
    public void aNewLinkStartsAtRest() {
        Bullet start = body(0, 0, 1);
        Bullet end = body(50, 0, 1);
        // The bodies are 50 apart but 80 is passed, so the asserts below show the rest length
        // comes from the current distance. At that length the link pushes neither end.
        Tether link = world.createLink(start, end, 80, false, 0, 0, 0);
        assertEquals(50, link.baseLength, 0.001f);
        assertEquals(0, start.force.x, 0.001f);
        assertEquals(0, end.force.x, 0.001f);
    }

    @Test
    public void groupsFollowEveryLinkOfCachedBodies() {
        Bullet a = body(0, 0, 1);
        Bullet gone = body(10, 0, 1);
        gone.frozen = true;
        Bullet b = body(20, 0, 1);
        Bullet c = body(100, 0, 1);
        Bullet d = body(120, 0, 1);
        // A link to a frozen body (not in the group cache) comes first.
        world.createLink(a, gone, 80, false, 0, 0, 0);
        world.createLink(a, b, 80, false, 0, 0, 0);
        world.createLink(c, d, 80, false, 0, 0, 0);
        ParticleSolver.buildGroups(world);
        // The link to the frozen body comes first, yet a and b still share a group. So grouping
        // keeps going past a link whose other end is not cached.
        assertEquals(ParticleSolver.getGroupId(a), ParticleSolver.getGroupId(b));
        assertEquals(ParticleSolver.getGroupId(c), ParticleSolver.getGroupId(d));
        assertNotEquals(ParticleSolver.getGroupId(a), ParticleSolver.getGroupId(c));
    }

    @Test
    public void everyPairOfGroupsIsPulledTogether() {
        // Group 0 has only bodies of mass above 2, which take no part in a pair.
        world.createLink(body(0, -500, 3), body(0, -520, 3), 80, false, 0, 0, 0);
        Bullet left = body(-300, -500, 1);
        Bullet right = body(-200, -500, 1);
        ParticleSolver.buildGroups(world);
        // The two lone bodies are 100 apart on x at the same y. The assert expects each to be
        // pushed toward the other.
        ParticleSolver.resolveClosestPair(world, 100);
        assertTrue("the two single bodies are pulled together", left.force.x > 0 && right.force.x < 0);
    }

    @Test
    public void aBeamGrowsTowardThePlayer() {
        BeamWeapon.initialize();
        PlayerController.instance.position.y = 300;
        PlayerController.instance.velocity.x = 300;
        Bullet source = body(0, 0, 1);
        Tether link = world.createLink(body(-50, 0, 1), source, 80, false, 0, 0, 0);
        new Chaser().castBeam(world, source, link, 50, false);
        // Slot 2 is read as the clone because the test's two spawned bodies fill slots 0 and 1.
        Bullet clone = (Bullet) world.bodies.items[2].value;
        // With the player at y 300, the clone appears one unit above the source, only 0.01 off on
        // x.
        assertEquals(0.01f, clone.position.x, 0.001f);
        assertEquals(1, clone.position.y, 0.001f);
    }
}
