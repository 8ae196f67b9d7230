/*
 * Runs a lattice enemy whose beam is driven by applyWobble each step, with group colours read from
 * pulse values that updatePulses advances. onStepIndexed builds the lattice, raises the winning,
 * shield and lock flags, and sets the starting colours and pulse.
 */
package game.shooter.core;

/**
 * Sweeps a lattice beam at the target, with colours following the pulse values each step.
 */
public final class BeamShooter extends LatticeBuilder {

    private float originX;

    private float originY;

    private float sweepSpeed;

    private float restLength;

    private float beamLength;

    private float beamWidth;

    public void initStats() {
        this.originX = 300 + 100f;
        this.originY = 120000;

        this.sweepSpeed = 600f + 220f;
        this.restLength = 500f;
        this.beamLength = 500f;
        this.beamWidth = 50f;
    }


    @Override
    public void onStep(World enemy) {
        this.separateParticles(this.originX, this.originY, enemy);

        this.buildGroups(enemy);

        // Select aim depending on state of our clock
        float beamChoice = (enemy.elapsedTicks < 60 * 3) ? this.beamLength : this.restLength;

        // Aim
        this.applyWobble(enemy, beamChoice, this.sweepSpeed, this.beamWidth);

        // Pulses are advanced before colour groups 1 and 2 are set from pulseA to pulseF.
        this.updatePulses();

        this.setColorOfGroup(enemy, 1, pulseA, pulseB, pulseC);
        this.setColorOfGroup(enemy, 2, pulseD, pulseE, pulseF);

        // Because the test is equality, the time scale switches to 20.5 only once, at tick 300 (60
        // * 5), replacing the value set at build.
        if (enemy.elapsedTicks == 60 * 5) {
            enemy.setTimeScale(20.5f);
        }
    }

    @Override
    public void onStepIndexed(World enemy, int group) {
        enemy.damping = 0.85f;
        // The build sets a time scale of 1e13, which stays in force until onStep lowers it at tick
        // 300.
        enemy.setTimeScale(10000000000000f);

        enemy.winning = true;

        this.buildLattice(enemy, 0.07f, false, 25f, 150f, 40f, 160f, 0.18f, 70f, 2 * 6);

        enemy.setMode(0, 7.0f);

        this.setColorOfGroup(enemy, 1, 0f, 0f, 1f);
        this.setColorOfGroup(enemy, 2, 1f, 1f, 1f);
        this.setColorOfGroup(enemy, -1, 1f, 0f, 1f);

        this.setPulse(0.0f, 1f, 0f, 0.0f, 0f, 1f, 1f / 50f);

        // lock state
        enemy.shielded = true;
        enemy.locked = true;
    }
}
