package game.shooter.core;

/**
 * Background thread that sets up the game's subsystems and restores the
 * saved records before the game loop starts.
 */
final class InitThread extends Thread {

    /** Owning application. */
    private Application app;

    InitThread(Application app) {
        super();
        this.app = app;
    }

    /**
     * Main initialization sequence, run on a background thread.
     */
    @Override
    public final void run() {
        // --- Audio defaults ---
        AudioSettings.sensitivity = 0.5f;
        AudioSettings.hintsEnabled = true;
        AudioSettings.soundEnabled = true;
        AudioSettings.musicEnabled = true;

        GameState.initTables();

        // --- Static subsystem initialization ---
        TrailEffect.allocate();
        Stage.initStatics();
        MathUtil.ensureInstance();
        PlayerController.createInstance();
        ParticleSolver.initialize();
        // This allocates the vector castBeam writes into, and it runs before Application.running
        // is set.
        BeamWeapon.initialize();
        PhysicsSolver.init();

        // --- Core game world ---
        GameWorld.ensureInstance();

        TextBuffers.init();
        SoundManager.init();

        PhysicsSolver.init();
        Physics.init();
        // Trail.create() resets the trail configuration on its first call and does nothing on
        // later ones.
        Trail.create();

        MenuManager.createInstance();

        DigitBatch.init();

        GameWorld.resetConfigs();

        FireScheduler.initBuffers();

        MenuManager.instance.initMenus();

        GameRenderer.enterLoadingState();

        // Mark initialization as finished
        Application.running = true;

        // Without readable saved records, reset them to -1, set the first two to 0 and save
        if (!SaveState.load(GameState.bestScores, GameState.bestAccuracies)) {
            // Indices 0–7 of both arrays are written, so each must hold at least 8 entries. After
            // save(true) the thread ends here.
            for (int i = 0; i < 8; i++) {
                GameState.bestScores[i] = -1;
                GameState.bestAccuracies[i] = -1;
            }
            GameState.bestScores[0] = 0;
            GameState.bestAccuracies[0] = 0;
            GameState.bestScores[1] = 0;
            GameState.bestAccuracies[1] = 0;
            SaveState.save(true);
            return;
        }
    }
}
