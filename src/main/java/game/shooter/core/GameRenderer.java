/*
 * Drives the game's GLSurfaceView rendering. Each frame, onDrawFrame uses gameState to choose
 * between drawing the splash, one-time setup, running the simulation, a paused or menu view, and a
 * countdown that closes the game-over menu and restarts the world. In the running states,
 * runGameFrame spends accumulated frame time in fixed 1/30 s steps of physics and world updates.
 * drawWorld then draws meshes and walls with depth testing, followed by flat overlays, the HUD and
 * menus in a fixed stacking order. Each pass fills shared static scratch arrays, copies them into
 * direct native-order buffers and draws before the next pass refills them. onSurfaceChanged sets
 * up the Viewport projection and the splash texture that every later frame relies on.
 */
package game.shooter.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameRenderer implements GLSurfaceView.Renderer {
   /**
    * Selects what onDrawFrame does each frame. 1 draws the splash, 2 runs one-time setup and moves
    * to 3, and 3 steps the simulation and draws. 4 draws and updates open menus without stepping,
    * 5 is paused, and 6 steps like 3 while counting stateTimer toward a restart. Any other value
    * draws nothing but the stopped-loop overlay check.
    */
   public static int gameState = 1;
   private Viewport viewport = new Viewport();
   /**
    * True until the first onSurfaceChanged finishes. Only that first call sets the GL viewport,
    * the Viewport projection values and the splash texture.
    */
   private boolean needsSetup;
   /**
    * Reused holder for the score and level strings handed to DigitBatch.drawText on each HUD
    * frame.
    */
   private String hudText;
   /**
    * Scratch vector for drawMissiles, overwritten for every missile, so one object serves the
    * whole pass without per-frame allocation.
    */
   private Vec2 steering;
   /**
    * previousFrameTime and frameStartTime are nanosecond stamps of the last two runGameFrame
    * starts. Their difference is the frame delta fed into pendingUpdateTime.
    */
   private static long previousFrameTime;
   private static long frameStartTime;
   private static long currentTimeNanos;
   /**
    * updateCount and frameCount count simulation steps and rendered game frames since the last
    * per-second profiler report, and both return to zero after each report.
    */
   private static long updateCount;
   private static long frameCount;
   /**
    * Steps taken so far in the current runGameFrame call. The overrun check only acts when this is
    * 1, so only a slow first step can drop the backlog.
    */
   private static long stepsThisFrame;
   private static double frameDeltaSeconds;
   /**
    * Seconds since the last per-second report. Once it passes 1 the counters are turned into rates
    * and everything restarts from zero.
    */
   private static double fpsAccumulator;
   /**
    * Seconds of simulation time owed. Each frame's delta is added and each step subtracts 1/30 s.
    * Steps run while it is positive, so it can end slightly negative and borrow time from the next
    * frame.
    */
   private static double pendingUpdateTime;
   /**
    * Wall time in seconds from the current frame's start to the end of the latest step, used to
    * detect a step that overran its 1/30 s budget.
    */
   private static double lastFrameSeconds;
   /**
    * Position scratch shared by every draw pass. Each pass resets vertexCount, fills this array,
    * copies it into vertexBuffer and draws before the next pass reuses it. Passes store 2 or 3
    * floats per vertex, so its 10000 floats hold 5000 or 3333 vertices.
    */
   private static float[] vertexArray;
   private static FloatBuffer vertexBuffer;
   /**
    * Colour scratch of RGBA floats, four per vertex. Its 20000 floats match 5000 vertices, the
    * most vertexArray can hold at two floats each.
    */
   private static float[] colorArray;
   private static FloatBuffer colorBuffer;
   /**
    * Fixed texture coordinates for six-vertex quads, in the same corner order that
    * drawTexturedQuad, drawHud and drawPickups write. The constructor fills it once and nothing
    * rewrites it.
    */
   private static float[] texCoordsFull;
   private static FloatBuffer texCoordsFullBuffer;
   /**
    * Fixed coordinates (0,0), (1,0), (0,1) repeated for each three-vertex triangle, used by the
    * lit wall-face pass.
    */
   private static float[] texCoordsHalf;
   private static FloatBuffer texCoordsHalfBuffer;
   /**
    * Fixed texture coordinates for apex-first triangles: (0.5,0) at the apex and (0,1), (1,1) at
    * the base. Tracer, burst, beam, missile, flame and flash triangles all write the apex first to
    * line up with it.
    */
   private static float[] tintArray;
   private static FloatBuffer tintBuffer;
   /**
    * Per-vertex texture coordinates gathered from the tracker meshes for the indexed draw in
    * drawWorld.
    */
   private static float[] uvArray;
   private static FloatBuffer uvBuffer;
   /**
    * Triangle indices for the merged tracker meshes, each shifted by the count of vertices written
    * before its mesh. GL reads the buffer as unsigned 16-bit indices.
    */
   private static short[] indexArray;
   private static ShortBuffer indexBuffer;
   /**
    * Fill positions in the scratch arrays, shared by all passes. Each pass resets the ones it uses
    * before filling, so a count left over from an earlier pass never leaks into a draw.
    */
   private static int vertexCount;
   private static int colorCount;
   private static int uvCount;
   private static int indexCount;
   /**
    * Either 1 or -1. drawHud flips it on every HUD frame in state 3 while comboCount is 5, so the
    * two full-stock textures alternate from frame to frame.
    */
   private static int stockBlink;
   /**
    * Texture names from glGenTextures, with -1 meaning not yet generated. loadTextures reassigns
    * these after setup and after any surface change outside the splash state.
    */
   private static int gunPowerupTexture;
   private static int healthPowerupTexture;
   private static int missilePowerupTexture;
   private static int bulletTexture;
   private static int missileTexture;
   private static int particleTexture;
   private static int wallTexture;
   private static int wallBackgroundTexture;
   private static int avatarTexture;
   private static int hudTopTexture;
   private static int hudBottomTexture;
   private static int spareTexture;
   private static int reserveTextureA;
   private static int shieldRedTexture;
   private static int shieldYellowTexture;
   private static int shieldGreenTexture;
   private static int missiles1Texture;
   private static int missiles2Texture;
   private static int missiles3Texture;
   private static int missiles4Texture;
   private static int missiles5Texture;
   private static int missilesFullTexture;
   private static int bulletEffectTexture;
   private static int springTriangle1Texture;
   private static int springTriangle2Texture;
   private static int springQuad1Texture;
   private static int springQuad2Texture;
   private static int springQuad3Texture;
   private static int avatarBlazeTexture;
   private static int pausedTexture;
   private static int splashTexture;
   private static int msgNlTexture;
   /**
    * Frames drawn while GameLoopController reports stopped. Past 1800 the application is finished.
    */
   private static int shutdownTimer;
   /**
    * HUD band and gauge sizes in world units. Setup state 2 computes them from the view scale, and
    * drawHud and the score and level text read them.
    */
   private static float topBandHeight;
   private static float bottomBandHeight;
   private static float barWidthScale;
   private static float barHeight;
   private static float barOffsetX;
   private static float barOffsetY;
   private static float ammoWidth;
   private static float ammoHeight;
   private static float ammoOffsetX;
   private static float ammoOffsetY;
   /**
    * Parallel arrays for ten effect slots. A slot is live while its effectLife is above zero, and
    * addEffect reuses any slot whose life has run out.
    */
   private static float[] effectX;
   private static int[] effectTexture;
   private static float[] effectWidth;
   private static float[] effectHeight;
   private static boolean[] effectPulses;
   public static int msgGunTexture;
   public static int msgHealthTexture;
   public static int msgLevel1Texture;
   public static int msgLevel2Texture;
   public static int msgLevel3Texture;
   public static int msgLevel4Texture;
   public static int msgLevel5Texture;
   public static int msgLevel6Texture;
   public static int msgLevel7Texture;
   public static int msgLevel8Texture;
   public static int msgPickTexture;
   public static int msgTapTexture;
   public static int msgByeTexture;
   public static int msgTiltTexture;
   /**
    * Frames left in the flash. drawWorld draws the flash and decrements the timer while it is
    * positive, and drawFlash treats 30 as the start of the fade.
    */
   public static float flashTimer;
   /**
    * Centre of the flash triangle; flashY drifts upward while the game is in state 3.
    */
   public static float flashX;
   public static float flashY;
   /**
    * Raised by addEffect and recounted by drawWorld, which skips the effect loop entirely while
    * this is zero.
    */
   public static int effectCount;
   public static float[] effectY;
   public static int[] effectLife;
   /**
    * When set, drawWorld draws the HUD bands, gauges, score and level.
    */
   public static boolean showHud;
   /**
    * Frames counted in state 6. It is compared for equality with 900, so the restart there fires
    * once per count from zero.
    */
   public static int stateTimer;
   /**
    * Set by enterPauseState. When false, state 5 draws the paused image over the world instead of
    * updating menus.
    */
   public static boolean menuFlag;

   /**
    * Allocates every scratch array and its direct buffer, fills the three fixed texture-coordinate
    * buffers and resets all static state. Creating a renderer therefore also restarts timing,
    * effects and gameState.
    */
   public GameRenderer() {
      indexArray = new short[10000];
      // GL reads client arrays from native memory, so each buffer is direct and in native byte
      // order. Here 20000 bytes hold 10000 shorts, and the 40000-byte buffers below hold 10000
      // floats.
      ByteBuffer bytes = ByteBuffer.allocateDirect(20000);
      bytes.order(ByteOrder.nativeOrder());
      indexBuffer = bytes.asShortBuffer();
      uvArray = new float[10000];
      bytes = ByteBuffer.allocateDirect(40000);
      bytes.order(ByteOrder.nativeOrder());
      uvBuffer = bytes.asFloatBuffer();
      vertexArray = new float[10000];
      bytes = ByteBuffer.allocateDirect(40000);
      bytes.order(ByteOrder.nativeOrder());
      vertexBuffer = bytes.asFloatBuffer();
      texCoordsFull = new float[10000];
      bytes = ByteBuffer.allocateDirect(40000);
      bytes.order(ByteOrder.nativeOrder());
      texCoordsFullBuffer = bytes.asFloatBuffer();
      texCoordsHalf = new float[10000];
      bytes = ByteBuffer.allocateDirect(40000);
      bytes.order(ByteOrder.nativeOrder());
      texCoordsHalfBuffer = bytes.asFloatBuffer();
      tintArray = new float[10000];
      bytes = ByteBuffer.allocateDirect(40000);
      bytes.order(ByteOrder.nativeOrder());
      tintBuffer = bytes.asFloatBuffer();
      uvCount = 0;

      // 833 quads of 12 floats fill 9996 of the 10000 floats, leaving the last four at zero. The
      // order matches quad corners left-top, left-bottom, right-top, right-top, left-bottom,
      // right-bottom, so the image's top row lands on the quad's top edge.
      for(int quad = 0; quad < 833; ++quad) {
         texCoordsFull[uvCount++] = 0.0F;
         texCoordsFull[uvCount++] = 0.0F;
         texCoordsFull[uvCount++] = 0.0F;
         texCoordsFull[uvCount++] = 1.0F;
         texCoordsFull[uvCount++] = 1.0F;
         texCoordsFull[uvCount++] = 0.0F;
         texCoordsFull[uvCount++] = 1.0F;
         texCoordsFull[uvCount++] = 0.0F;
         texCoordsFull[uvCount++] = 0.0F;
         texCoordsFull[uvCount++] = 1.0F;
         texCoordsFull[uvCount++] = 1.0F;
         texCoordsFull[uvCount++] = 1.0F;
      }

      // put advances the buffer position and GL reads from the current position, so every fill in
      // this class is followed by position(0).
      texCoordsFullBuffer.put(texCoordsFull, 0, 10000);
      texCoordsFullBuffer.position(0);
      uvCount = 0;

      // 1666 triangles of 6 floats fill 9996 floats, the same coverage as the quad table.
      for(int triangle = 0; triangle < 1666; ++triangle) {
         texCoordsHalf[uvCount++] = 0.0F;
         texCoordsHalf[uvCount++] = 0.0F;
         texCoordsHalf[uvCount++] = 1.0F;
         texCoordsHalf[uvCount++] = 0.0F;
         texCoordsHalf[uvCount++] = 0.0F;
         texCoordsHalf[uvCount++] = 1.0F;
      }

      texCoordsHalfBuffer.put(texCoordsHalf, 0, 10000);
      texCoordsHalfBuffer.position(0);
      uvCount = 0;

      // Per triangle: the apex gets u 0.5 at the top of the image and the two base corners get the
      // bottom-left and bottom-right.
      for(int triangle = 0; triangle < 1666; ++triangle) {
         tintArray[uvCount++] = 0.5F;
         tintArray[uvCount++] = 0.0F;
         tintArray[uvCount++] = 0.0F;
         tintArray[uvCount++] = 1.0F;
         tintArray[uvCount++] = 1.0F;
         tintArray[uvCount++] = 1.0F;
      }

      tintBuffer.put(tintArray, 0, 10000);
      tintBuffer.position(0);
      // Twice the size of the other arrays, because colours take four floats per vertex instead of
      // two or three.
      colorArray = new float[20000];
      bytes = ByteBuffer.allocateDirect(80000);
      bytes.order(ByteOrder.nativeOrder());
      colorBuffer = bytes.asFloatBuffer();
      previousFrameTime = 0L;
      frameStartTime = 0L;
      currentTimeNanos = 0L;
      updateCount = 0L;
      frameCount = 0L;
      stepsThisFrame = 0L;
      frameDeltaSeconds = 0.0D;
      fpsAccumulator = 0.0D;
      pendingUpdateTime = 0.0D;
      lastFrameSeconds = 0.0D;
      // Makes the first onSurfaceChanged do the one-time viewport and splash setup.
      this.needsSetup = true;
      // -1 marks a name not yet generated. loadTextures assigns real names once setup state 2 or a
      // later surface change runs it.
      gunPowerupTexture = -1;
      healthPowerupTexture = -1;
      missilePowerupTexture = -1;
      msgGunTexture = -1;
      msgHealthTexture = -1;
      msgLevel1Texture = -1;
      bulletTexture = -1;
      missileTexture = -1;
      particleTexture = -1;
      wallTexture = -1;
      wallBackgroundTexture = -1;
      avatarTexture = -1;
      hudTopTexture = -1;
      hudBottomTexture = -1;
      spareTexture = -1;
      reserveTextureA = -1;
      shieldRedTexture = -1;
      shieldYellowTexture = -1;
      shieldGreenTexture = -1;
      bulletEffectTexture = -1;
      springTriangle1Texture = -1;
      springTriangle2Texture = -1;
      springQuad1Texture = -1;
      springQuad2Texture = -1;
      missiles1Texture = -1;
      missiles2Texture = -1;
      missiles3Texture = -1;
      missiles4Texture = -1;
      missiles5Texture = -1;
      missilesFullTexture = -1;
      avatarBlazeTexture = -1;
      pausedTexture = -1;
      msgPickTexture = -1;
      msgTapTexture = -1;
      msgByeTexture = -1;
      splashTexture = -1;
      msgTiltTexture = -1;
      flashX = 0.0F;
      flashY = 0.0F;
      vertexCount = 0;
      colorCount = 0;
      uvCount = 0;
      indexCount = 0;
      // A new renderer always starts on the splash.
      gameState = 1;
      this.hudText = "";
      stockBlink = 1;
      stateTimer = 0;
      topBandHeight = 0.0F;
      bottomBandHeight = 0.0F;
      barWidthScale = 0.0F;
      barHeight = 0.0F;
      barOffsetX = 0.0F;
      barOffsetY = 0.0F;
      ammoWidth = 0.0F;
      ammoHeight = 0.0F;
      ammoOffsetX = 0.0F;
      ammoOffsetY = 0.0F;
      effectCount = 0;
      // Ten slots, all free: life 0 and texture -1.
      effectX = new float[10];
      effectY = new float[10];
      effectLife = new int[10];
      effectTexture = new int[10];
      effectWidth = new float[10];
      effectHeight = new float[10];
      effectPulses = new boolean[10];

      for(int slot = 0; slot < 10; ++slot) {
         effectX[slot] = 0.0F;
         effectY[slot] = 0.0F;
         effectLife[slot] = 0;
         effectTexture[slot] = -1;
         effectWidth[slot] = 0.0F;
         effectHeight[slot] = 0.0F;
         effectPulses[slot] = false;
      }

      // Allocated once here so drawMissiles can reuse it every frame.
      this.steering = new Vec2();
      showHud = false;
      shutdownTimer = 0;
   }

   /**
    * Clears the counters and the simulation backlog, and stamps frameStartTime with the current
    * time. The next runGameFrame then measures its delta from now. Without that stamp, the first
    * delta would come from an old or zero time and queue a long run of catch-up steps.
    */
   public static void resetTimers() {
      previousFrameTime = 0L;
      currentTimeNanos = 0L;
      updateCount = 0L;
      frameCount = 0L;
      stepsThisFrame = 0L;
      frameDeltaSeconds = 0.0D;
      fpsAccumulator = 0.0D;
      pendingUpdateTime = 0.0D;
      lastFrameSeconds = 0.0D;
      frameStartTime = MathUtil.currentNanos();
   }

   /**
    * Queues a timed textured quad, storing the y position in effectY; drawWorld adds to that
    * value for pulsing effects. When all ten slots are live the effect is dropped without notice.
    * effectCount only signals that something may be live, and drawWorld recounts it every frame.
    */
   public static void addEffect(int texture, float x, float y, float width, float height, int life, boolean pulses) {
      int slot = 0;

      // first free effect slot, or -1 when all ten are in use
      while(true) {
         if(slot >= 10) {
            slot = -1;
            break;
         }

         if(effectLife[slot] <= 0) {
            break;
         }

         ++slot;
      }

      if(slot != -1) {
         // life is counted in drawWorld calls, which also happen in states 4 and 5, so effects
         // keep timing out while paused. A life of zero or less leaves the slot free, although
         // effectCount still rises until the next recount.
         effectLife[slot] = life;
         effectTexture[slot] = texture;
         effectX[slot] = x;
         effectY[slot] = y;
         effectWidth[slot] = width;
         effectHeight[slot] = height;
         effectPulses[slot] = pulses;
         ++effectCount;
      }

   }

   /**
    * Runs the fixed-step simulation for one rendered frame, then updates open menus, refreshes the
    * per-second rates and draws the world. Steps spend time owed by earlier frames, and this
    * frame's delta is added only after the loop, so the simulation trails rendering by one frame.
    */
   private void runGameFrame(GL10 gl) {
      previousFrameTime = frameStartTime;
      frameStartTime = MathUtil.currentNanos();
      stepsThisFrame = 0L;

      // fixed 30 Hz simulation steps
      while(pendingUpdateTime > 0.0D) {
         // Each step runs physics, movement, the world update and the voice cooldown, in that
         // order, and all of it finishes before anything is drawn.
         PhysicsSolver.step();
         GameView.updateMovement();
         GameWorld.instance.update();
         SoundManager.tickVoiceCooldown();
         // A whole step is subtracted even when less is owed. For example, 0.05 s owed runs two
         // steps (0.05, then 0.0167) and leaves -0.0167 s, which the next frame's delta pays back.
         pendingUpdateTime -= 0.033333335F;
         ++updateCount;
         ++stepsThisFrame;
         currentTimeNanos = MathUtil.currentNanos();
         lastFrameSeconds = (double)(currentTimeNanos - frameStartTime) / 1.0E9D;
         // If the first step alone took more than one step's worth of wall time, the rest of the
         // backlog is dropped instead of run. A slow device then falls behind in game time rather
         // than spending ever longer frames catching up.
         if(lastFrameSeconds > 0.033333335F && stepsThisFrame == 1L) {
            pendingUpdateTime = 0.0D;
            break;
         }
      }

      // Menus update once per rendered frame, not once per simulation step.
      if(MenuManager.instance.isAnyMenuOpen()) {
         MenuManager.instance.update();
      }

      ++frameCount;
      // The delta spans the last two frame starts, so it includes the previous frame's drawing
      // time as well as its steps.
      frameDeltaSeconds = (double)(frameStartTime - previousFrameTime) / 1.0E9D;
      pendingUpdateTime += frameDeltaSeconds;
      fpsAccumulator += frameDeltaSeconds;
      // About once a second the counters become per-second rates. FrameProfiler.stepsPerSecond gets
      // simulation steps per second and FrameProfiler.framesPerSecond gets rendered frames per second.
      // For example, 62 frames and 31 steps over 1.03 s give 60 and 30.
      if(fpsAccumulator > 1.0D) {
         FrameProfiler.stepsPerSecond = (int)((double)updateCount / fpsAccumulator);
         FrameProfiler.framesPerSecond = (int)((double)frameCount / fpsAccumulator);
         fpsAccumulator = 0.0D;
         updateCount = 0L;
         frameCount = 0L;
      }

      // Profiler slot 1 times the drawing alone, while slot 0 in onDrawFrame times the whole
      // frame.
      FrameProfiler.markStart(1);
      this.drawWorld(gl);
      FrameProfiler.markEnd(1);
   }

   /**
    * Draws one textured rectangle centred on the given point, with half extents halfWidth and
    * halfHeight and a white tint at the given alpha. It overwrites the start of vertexArray and
    * colorArray and sets its own pointers, so it can run between passes. For example, centre (0,0)
    * with halves 389 and 228 covers x -389 to 389 and y -228 to 228.
    */
   private static void drawTexturedQuad(GL10 gl, int texture, float centerX, float centerY, float halfWidth, float halfHeight, float alpha) {
      float left = centerX - halfWidth;
      float right = centerX + halfWidth;
      float top = centerY + halfHeight;
      float bottom = centerY - halfHeight;
      vertexArray[0] = left;
      vertexArray[1] = top;
      vertexArray[2] = left;
      vertexArray[3] = bottom;
      vertexArray[4] = right;
      vertexArray[5] = top;
      vertexArray[6] = right;
      vertexArray[7] = top;
      vertexArray[8] = left;
      vertexArray[9] = bottom;
      vertexArray[10] = right;
      vertexArray[11] = bottom;

      // Six vertices at four floats each fill the first 24 colour floats.
      for(int index = 0; index < 24; index += 4) {
         colorArray[index] = 1.0F;
         colorArray[index + 1] = 1.0F;
         colorArray[index + 2] = 1.0F;
         colorArray[index + 3] = alpha;
      }

      vertexBuffer.put(vertexArray, 0, 12);
      vertexBuffer.position(0);
      colorBuffer.put(colorArray, 0, 24);
      colorBuffer.position(0);
      gl.glBindTexture(3553, texture);
      gl.glColorPointer(4, 5126, 0, colorBuffer);
      // Two floats per vertex, so the rectangle lies in the z = 0 plane.
      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, texCoordsFullBuffer);
      // Six vertices as two triangles, in the corner order that texCoordsFull expects.
      gl.glDrawArrays(4, 0, 6);
   }

   /**
    * Switches to paused state 5 and pauses the music. showMenu is forced true when a menu is open
    * outside stage 0, so that menu keeps being updated instead of being covered by the paused
    * image.
    */
   public static void enterPauseState(boolean showMenu) {
      if(MenuManager.instance.isAnyMenuOpen() && Stage.stage != 0) {
         showMenu = true;
      }

      gameState = 5;
      SoundManager.pauseMusic();
      menuFlag = showMenu;
   }

   /**
    * Uploads one drawable resource into the given texture name with linear filtering. It returns
    * false without uploading when there is no application context or no stream, and true after an
    * upload. The name must be bound before its parameters are set, which is why the bind comes
    * first.
    */
   public static boolean loadTexture(GL10 gl, int texture, int resourceId) {
      Context context = Application.instance.getApplication().getApplicationContext();
      if(context == null) {
         return false;
      } else {
         gl.glBindTexture(3553, texture);
         gl.glTexParameterf(3553, 10241, 9729.0F);
         gl.glTexParameterf(3553, 10240, 9729.0F);
         // This sets the texture environment to replace, which stays in force until drawWorld or
         // drawSplash sets modulate again at the start of their next call.
         gl.glTexEnvf(8960, 8704, 7681.0F);
         InputStream stream = context.getResources().openRawResource(resourceId);
         if(stream == null) {
            return false;
         } else {
            Bitmap bitmap;
            try {
               bitmap = BitmapFactory.decodeStream(stream);
            } finally {
               // A failure to close the stream is logged and does not stop the upload below.
               try {
                  stream.close();
               } catch (Throwable e) {
                  MathUtil.logException(e, true);
               }

            }

            // GLUtils copies the pixels into GL, so the bitmap is recycled straight after to free
            // its memory.
            GLUtils.texImage2D(3553, 0, bitmap, 0);
            bitmap.recycle();
            return true;
         }
      }
   }

   /**
    * The next onDrawFrame runs the setup branch, which ends by switching to running state 3.
    */
   public static void enterLoadingState() {
      gameState = 2;
   }

   /**
    * Draws one complete frame of the world. Tracker meshes and walls come first with depth and
    * culling, then flat overlays in a fixed order, then the HUD and menus. All passes share the
    * scratch arrays and buffers. Effects and the flash timer also count down here, once per call,
    * in every state that calls it.
    */
   private void drawWorld(GL10 gl) {
      // Clears colour and depth together, since the wall passes depth-test against this frame
      // only.
      gl.glClear(16640);
      // The camera follows ghostBody, not the position the player is drawn at.
      float cameraX = PlayerController.ghostBody.position.x;
      float cameraY = PlayerController.ghostBody.position.y;
      gl.glMatrixMode(5889);
      gl.glLoadIdentity();
      // A perspective frustum from 0.1 to 500 with the eye cameraZ above the camera point, looking
      // down the z axis with y up. Walls at z -200 therefore sit further away and lit faces at z
      // 20 sit nearer the eye.
      gl.glFrustumf(-Viewport.frustumHalfWidth, Viewport.frustumHalfWidth, -Viewport.frustumHalfHeight, Viewport.frustumHalfHeight, 0.1F, 500.0F);
      GLU.gluLookAt(gl, cameraX, cameraY, Viewport.cameraZ, cameraX, cameraY, 0.0F, 0.0F, 1.0F, 0.0F);
      gl.glMatrixMode(5888);
      gl.glLoadIdentity();
      // Colour and texture-coordinate arrays are re-enabled every frame, because this method turns
      // colour off before the missiles and HUD; the vertex array stays on from onSurfaceCreated.
      // Modulate multiplies each texel by its vertex colour.
      gl.glEnableClientState(32886);
      gl.glEnableClientState(32888);
      gl.glEnable(3553);
      gl.glTexEnvf(8960, 8704, 8448.0F);
      // Depth test and back-face culling hold only for the mesh and hanging-wall passes, and both
      // go off before the overlays.
      gl.glEnable(2929);
      gl.glEnable(2884);
      // When AudioSettings.hintsEnabled is set, every tracker mesh is merged into one indexed draw
      // with wallTexture.
      if(AudioSettings.hintsEnabled) {
         vertexCount = 0;
         colorCount = 0;
         indexCount = 0;
         uvCount = 0;
         int meshCount = GameWorld.trackers.count;
         int baseVertex = 0;

         // Each mesh's indices are shifted by baseVertex, the number of vertices written before
         // it. For example, after a 4-vertex mesh, index 0 of the next mesh becomes 4.
         for(int meshIndex = 0; meshIndex < meshCount; ++meshIndex) {
            BoundsTracker mesh = (BoundsTracker)GameWorld.trackers.items[meshIndex].value;
            int meshIndexCount = mesh.count;
            short[] meshIndices = mesh.indices;

            for(int index = 0; index < meshIndexCount; ++index) {
               indexArray[indexCount++] = (short)(meshIndices[index] + baseVertex);
            }

            // mesh.step counts the floats copied from mesh.vertices into uvArray, read by GL as
            // two per vertex.
            int uvValueCount = mesh.step;
            float[] meshUvs = mesh.vertices;

            for(int index = 0; index < uvValueCount; ++index) {
               uvArray[uvCount++] = meshUvs[index];
            }

            // Each vertex takes xs, ys and us as x, y and z, and vs, ws, zs and ts as red, green,
            // blue and alpha. At three position floats per vertex, vertexArray holds 3333 vertices
            // in total.
            int meshVertexCount = mesh.index;

            for(int index = 0; index < meshVertexCount; ++index) {
               vertexArray[vertexCount++] = mesh.xs[index];
               vertexArray[vertexCount++] = mesh.ys[index];
               vertexArray[vertexCount++] = mesh.us[index];
               colorArray[colorCount++] = mesh.vs[index];
               colorArray[colorCount++] = mesh.ws[index];
               colorArray[colorCount++] = mesh.zs[index];
               colorArray[colorCount++] = mesh.ts[index];
            }

            baseVertex += meshVertexCount;
         }

         gl.glBindTexture(3553, wallTexture);
         indexBuffer.put(indexArray, 0, indexCount);
         indexBuffer.position(0);
         uvBuffer.put(uvArray, 0, uvCount);
         uvBuffer.position(0);
         vertexBuffer.put(vertexArray, 0, vertexCount);
         vertexBuffer.position(0);
         colorBuffer.put(colorArray, 0, colorCount);
         colorBuffer.position(0);
         gl.glVertexPointer(3, 5126, 0, vertexBuffer);
         gl.glColorPointer(4, 5126, 0, colorBuffer);
         gl.glTexCoordPointer(2, 5126, 0, uvBuffer);
         // The indices are read as unsigned shorts, so the merged meshes must stay within 65536
         // vertices for the shifted indices to fit.
         gl.glDrawElements(4, indexCount, 5123, indexBuffer);
      }

      // First segment pass. Each segment gets a vertical quad from z 0 down to z -200, with its
      // top edge in the segment's colours and its bottom edge black at alpha 0.1, so the wall
      // fades into the depth.
      vertexCount = 0;
      colorCount = 0;
      int segmentCount = GameWorld.segments.count;

      for(int segmentIndex = 0; segmentIndex < segmentCount; ++segmentIndex) {
         LineSegment segment = (LineSegment)GameWorld.segments.items[segmentIndex].value;
         float startX = segment.start.x;
         float startY = segment.start.y;
         float endX = segment.end.x;
         float endY = segment.end.y;
         int side = segment.capType;
         float startRed = segment.red[0];
         float startGreen = segment.green[0];
         float startBlue = segment.blue[0];
         float endRed = segment.red[1];
         float endGreen = segment.green[1];
         float endBlue = segment.blue[1];
         // Each wall is 18 position floats and 24 colour floats. With a second wall from capType,
         // a segment needs 36 position floats, so 10000 floats fit 277 such segments.
         vertexArray[vertexCount++] = endX;
         vertexArray[vertexCount++] = endY;
         vertexArray[vertexCount++] = 0.0F;
         vertexArray[vertexCount++] = endX;
         vertexArray[vertexCount++] = endY;
         vertexArray[vertexCount++] = -200.0F;
         vertexArray[vertexCount++] = startX;
         vertexArray[vertexCount++] = startY;
         vertexArray[vertexCount++] = 0.0F;
         vertexArray[vertexCount++] = startX;
         vertexArray[vertexCount++] = startY;
         vertexArray[vertexCount++] = 0.0F;
         vertexArray[vertexCount++] = endX;
         vertexArray[vertexCount++] = endY;
         vertexArray[vertexCount++] = -200.0F;
         vertexArray[vertexCount++] = startX;
         vertexArray[vertexCount++] = startY;
         vertexArray[vertexCount++] = -200.0F;
         colorArray[colorCount++] = endRed;
         colorArray[colorCount++] = endGreen;
         colorArray[colorCount++] = endBlue;
         colorArray[colorCount++] = 1.0F;
         colorArray[colorCount++] = 0.0F;
         colorArray[colorCount++] = 0.0F;
         colorArray[colorCount++] = 0.0F;
         colorArray[colorCount++] = 0.1F;
         colorArray[colorCount++] = startRed;
         colorArray[colorCount++] = startGreen;
         colorArray[colorCount++] = startBlue;
         colorArray[colorCount++] = 1.0F;
         colorArray[colorCount++] = startRed;
         colorArray[colorCount++] = startGreen;
         colorArray[colorCount++] = startBlue;
         colorArray[colorCount++] = 1.0F;
         colorArray[colorCount++] = 0.0F;
         colorArray[colorCount++] = 0.0F;
         colorArray[colorCount++] = 0.0F;
         colorArray[colorCount++] = 0.1F;
         colorArray[colorCount++] = 0.0F;
         colorArray[colorCount++] = 0.0F;
         colorArray[colorCount++] = 0.0F;
         colorArray[colorCount++] = 0.1F;
         // capType 0 to 3 add a second hanging wall reaching 470 units left (0, 1) or right (2,
         // 3). It starts from the end point (0, 3) or the start point (1, 2) and uses that point's
         // colour; any other value adds nothing. Culling is still on, so each case's vertex order
         // decides which face the camera sees, and it must be kept when editing.
         switch(side) {
         case 0: {
            float farX = endX - 470.0F;
            vertexArray[vertexCount++] = farX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = farX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = -200.0F;
            vertexArray[vertexCount++] = endX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = endX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = farX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = -200.0F;
            vertexArray[vertexCount++] = endX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = -200.0F;
            colorArray[colorCount++] = endRed;
            colorArray[colorCount++] = endGreen;
            colorArray[colorCount++] = endBlue;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.1F;
            colorArray[colorCount++] = endRed;
            colorArray[colorCount++] = endGreen;
            colorArray[colorCount++] = endBlue;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = endRed;
            colorArray[colorCount++] = endGreen;
            colorArray[colorCount++] = endBlue;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.1F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.1F;
            break;
         }
         case 1: {
            float farX = startX - 470.0F;
            vertexArray[vertexCount++] = startX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = startX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = -200.0F;
            vertexArray[vertexCount++] = farX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = farX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = startX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = -200.0F;
            vertexArray[vertexCount++] = farX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = -200.0F;
            colorArray[colorCount++] = startRed;
            colorArray[colorCount++] = startGreen;
            colorArray[colorCount++] = startBlue;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.1F;
            colorArray[colorCount++] = startRed;
            colorArray[colorCount++] = startGreen;
            colorArray[colorCount++] = startBlue;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = startRed;
            colorArray[colorCount++] = startGreen;
            colorArray[colorCount++] = startBlue;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.1F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.1F;
            break;
         }
         case 2: {
            float farX = 470.0F + startX;
            vertexArray[vertexCount++] = startX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = startX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = -200.0F;
            vertexArray[vertexCount++] = farX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = farX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = startX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = -200.0F;
            vertexArray[vertexCount++] = farX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = -200.0F;
            colorArray[colorCount++] = startRed;
            colorArray[colorCount++] = startGreen;
            colorArray[colorCount++] = startBlue;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.1F;
            colorArray[colorCount++] = startRed;
            colorArray[colorCount++] = startGreen;
            colorArray[colorCount++] = startBlue;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = startRed;
            colorArray[colorCount++] = startGreen;
            colorArray[colorCount++] = startBlue;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.1F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.1F;
            break;
         }
         case 3: {
            float farX = 470.0F + endX;
            vertexArray[vertexCount++] = farX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = farX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = -200.0F;
            vertexArray[vertexCount++] = endX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = endX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = farX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = -200.0F;
            vertexArray[vertexCount++] = endX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = -200.0F;
            colorArray[colorCount++] = endRed;
            colorArray[colorCount++] = endGreen;
            colorArray[colorCount++] = endBlue;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.1F;
            colorArray[colorCount++] = endRed;
            colorArray[colorCount++] = endGreen;
            colorArray[colorCount++] = endBlue;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = endRed;
            colorArray[colorCount++] = endGreen;
            colorArray[colorCount++] = endBlue;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.1F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.0F;
            colorArray[colorCount++] = 0.1F;
            break;
         }
         default:
            break;
         }
      }

      // The whole hanging-wall pass is a single draw, and texCoordsFull gives each six-vertex quad
      // the full texture.
      gl.glBindTexture(3553, wallBackgroundTexture);
      vertexBuffer.put(vertexArray, 0, vertexCount);
      vertexBuffer.position(0);
      colorBuffer.put(colorArray, 0, colorCount);
      colorBuffer.position(0);
      gl.glVertexPointer(3, 5126, 0, vertexBuffer);
      gl.glColorPointer(4, 5126, 0, colorBuffer);
      gl.glTexCoordPointer(2, 5126, 0, texCoordsFullBuffer);
      // Three floats per vertex here, so the vertex count is vertexCount / 3.
      gl.glDrawArrays(4, 0, vertexCount / 3);
      // From here on, triangles draw in submission order whatever their depth or facing, so later
      // draws cover earlier ones.
      gl.glDisable(2929);
      gl.glDisable(2884);
      // effectCount is rebuilt while iterating, so once a frame finds no live slot, the loop is
      // skipped until addEffect raises the count again.
      if(effectCount > 0) {
         effectCount = 0;

         for(int slot = 0; slot < 10; ++slot) {
            int life = effectLife[slot];
            if(life > 0) {
               ++effectCount;
               // Slots with life 50 or more draw opaque. Below that, the alpha comes from
               // GameState.stepFractions at index life, which ranges from 1 to 49 here.
               float alpha = life >= 50 ? 1.0F : GameState.stepFractions[life];
               drawTexturedQuad(gl, effectTexture[slot], effectX[slot], effectY[slot], effectWidth[slot], effectHeight[slot], alpha);
               // Pulsing effects rise by frameStep × 0.03 per frame, but only in state 3, so they
               // hold still while the game is paused.
               if(effectPulses[slot] && gameState == 3) {
                  effectY[slot] = (float)(effectY[slot] + GameState.frameStep * 0.03);
               }

               // Life drops after drawing, so a life of 1 still draws one last frame.
               --effectLife[slot];
            }
         }
      }

      // Active shots in state 0 draw a beam from the shot down towards the bottom of the
      // player's circle. It is at most 250 units long, mostly opaque at the shot and clear at the
      // base. For example, a shot at y 400 with groundY 100 gives a length of 300, capped to 250,
      // so the base sits at y 150, spanning 30 units either side of x. A shot below groundY gives
      // a negative length, which puts the base above the shot.
      int shotCount = GameWorld.shots.count;
      float groundY = PlayerController.instance.position.y - PlayerController.instance.radius;
      vertexCount = 0;
      colorCount = 0;

      for(int shotIndex = 0; shotIndex < shotCount; ++shotIndex) {
         ShotState shot = (ShotState)GameWorld.shots.items[shotIndex].value;
         // Only state 0 shots draw a beam here; drawBursts handles states 2 to 8.
         if(shot.active) {
            float shotX = shot.position.x;
            float shotY = shot.position.y;
            switch(shot.state) {
            case 0: {
               float length = shotY - groundY;
               if(length > 250.0F) {
                  length = 250.0F;
               }

               float tailY = shotY - length;
               vertexArray[vertexCount++] = shotX;
               vertexArray[vertexCount++] = shotY;
               vertexArray[vertexCount++] = shotX - 30.0F;
               vertexArray[vertexCount++] = tailY;
               vertexArray[vertexCount++] = shotX + 30.0F;
               vertexArray[vertexCount++] = tailY;
               // Colour (0.85, 0.85, 1) with alpha 0.65 at the shot vertex and 0 at the two base
               // corners, so the beam fades out toward its base.
               colorArray[colorCount++] = 0.85F;
               colorArray[colorCount++] = 0.85F;
               colorArray[colorCount++] = 1.0F;
               colorArray[colorCount++] = 0.65F;
               colorArray[colorCount++] = 0.85F;
               colorArray[colorCount++] = 0.85F;
               colorArray[colorCount++] = 1.0F;
               colorArray[colorCount++] = 0.0F;
               colorArray[colorCount++] = 0.85F;
               colorArray[colorCount++] = 0.85F;
               colorArray[colorCount++] = 1.0F;
               colorArray[colorCount++] = 0.0F;
               break;
            }
            default:
               break;
            }
         }
      }

      // Drawn with bulletTexture and the apex-first coordinates of tintBuffer. At two floats per
      // vertex, vertexCount / 2 vertices are drawn.
      gl.glBindTexture(3553, bulletTexture);
      vertexBuffer.put(vertexArray, 0, vertexCount);
      vertexBuffer.position(0);
      colorBuffer.put(colorArray, 0, colorCount);
      colorBuffer.position(0);
      gl.glColorPointer(4, 5126, 0, colorBuffer);
      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, tintBuffer);
      gl.glDrawArrays(4, 0, vertexCount / 2);
      // The lit-face pass below stores three floats per vertex again, so the counts restart.
      vertexCount = 0;
      colorCount = 0;
      // This second pass over the same segments draws their lit faces by kind. Kind 2 is one
      // triangle from the segment up to (anchorX, anchorY) at z = 20. Kind 3 is two triangles reaching
      // (anchorX, anchorY) and (endAnchorX, endAnchorY). Kinds 0 and 1 are strips out to the left or right edge of
      // the view transform, and other kinds draw nothing. Kinds 0, 1 and 3 read colour indices 0
      // to 3, and kind 2 reads 0 to 2.
      int wallCount = GameWorld.segments.count;

      for(int wallIndex = 0; wallIndex < wallCount; ++wallIndex) {
         LineSegment wall = (LineSegment)GameWorld.segments.items[wallIndex].value;
         float startX = wall.start.x;
         float startY = wall.start.y;
         float endX = wall.end.x;
         float endY = wall.end.y;
         if(wall.kind == 2) {
            vertexArray[vertexCount++] = endX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = startX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = wall.anchorX;
            vertexArray[vertexCount++] = wall.anchorY;
            vertexArray[vertexCount++] = 20.0F;
            colorArray[colorCount++] = wall.red[1];
            colorArray[colorCount++] = wall.green[1];
            colorArray[colorCount++] = wall.blue[1];
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = wall.red[0];
            colorArray[colorCount++] = wall.green[0];
            colorArray[colorCount++] = wall.blue[0];
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = wall.red[2];
            colorArray[colorCount++] = wall.green[2];
            colorArray[colorCount++] = wall.blue[2];
            colorArray[colorCount++] = 1.0F;
         } else if(wall.kind == 3) {
            vertexArray[vertexCount++] = startX;
            vertexArray[vertexCount++] = startY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = endX;
            vertexArray[vertexCount++] = endY;
            vertexArray[vertexCount++] = 0.0F;
            vertexArray[vertexCount++] = wall.anchorX;
            vertexArray[vertexCount++] = wall.anchorY;
            vertexArray[vertexCount++] = 20.0F;
            colorArray[colorCount++] = wall.red[0];
            colorArray[colorCount++] = wall.green[0];
            colorArray[colorCount++] = wall.blue[0];
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = wall.red[1];
            colorArray[colorCount++] = wall.green[1];
            colorArray[colorCount++] = wall.blue[1];
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = wall.red[2];
            colorArray[colorCount++] = wall.green[2];
            colorArray[colorCount++] = wall.blue[2];
            colorArray[colorCount++] = 1.0F;
            // The second triangle starts at the higher endpoint, the end when startY < endY and
            // otherwise the start, and reaches both anchors. Its colours follow the chosen
            // endpoint.
            if(startY < endY) {
               vertexArray[vertexCount++] = endX;
               vertexArray[vertexCount++] = endY;
               vertexArray[vertexCount++] = 0.0F;
               colorArray[colorCount++] = wall.red[1];
               colorArray[colorCount++] = wall.green[1];
               colorArray[colorCount++] = wall.blue[1];
               colorArray[colorCount++] = 1.0F;
            } else {
               vertexArray[vertexCount++] = startX;
               vertexArray[vertexCount++] = startY;
               vertexArray[vertexCount++] = 0.0F;
               colorArray[colorCount++] = wall.red[0];
               colorArray[colorCount++] = wall.green[0];
               colorArray[colorCount++] = wall.blue[0];
               colorArray[colorCount++] = 1.0F;
            }

            // Both anchors sit at z 20, nearer the camera than the segment at z 0.
            vertexArray[vertexCount++] = wall.anchorX;
            vertexArray[vertexCount++] = wall.anchorY;
            vertexArray[vertexCount++] = 20.0F;
            vertexArray[vertexCount++] = wall.endAnchorX;
            vertexArray[vertexCount++] = wall.endAnchorY;
            vertexArray[vertexCount++] = 20.0F;
            colorArray[colorCount++] = wall.red[2];
            colorArray[colorCount++] = wall.green[2];
            colorArray[colorCount++] = wall.blue[2];
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = wall.red[3];
            colorArray[colorCount++] = wall.green[3];
            colorArray[colorCount++] = wall.blue[3];
            colorArray[colorCount++] = 1.0F;
         } else {
            float edgeStartX;
            float edgeEndX;
            // Kind 0 uses the view's left edge and kind 1 its right. Both x values are the same
            // edge, and any other kind is skipped by the continue.
            if(wall.kind == 0) {
               edgeStartX = GameWorld.viewTransform.left;
               edgeEndX = GameWorld.viewTransform.left;
            } else {
               if(wall.kind != 1) {
                  continue;
               }

               edgeStartX = GameWorld.viewTransform.right;
               edgeEndX = GameWorld.viewTransform.right;
            }

            // Both orders give the same colour layout: start 0, end 1, edge at startY 2, edge at
            // endY 3. The order only changes which texCoordsHalf corner each vertex takes, since
            // culling is already off.
            if(startY > endY) {
               vertexArray[vertexCount++] = startX;
               vertexArray[vertexCount++] = startY;
               vertexArray[vertexCount++] = 0.0F;
               vertexArray[vertexCount++] = endX;
               vertexArray[vertexCount++] = endY;
               vertexArray[vertexCount++] = 0.0F;
               vertexArray[vertexCount++] = edgeStartX;
               vertexArray[vertexCount++] = startY;
               vertexArray[vertexCount++] = 20.0F;
               vertexArray[vertexCount++] = edgeStartX;
               vertexArray[vertexCount++] = startY;
               vertexArray[vertexCount++] = 20.0F;
               vertexArray[vertexCount++] = endX;
               vertexArray[vertexCount++] = endY;
               vertexArray[vertexCount++] = 0.0F;
               vertexArray[vertexCount++] = edgeEndX;
               vertexArray[vertexCount++] = endY;
               vertexArray[vertexCount++] = 20.0F;
               colorArray[colorCount++] = wall.red[0];
               colorArray[colorCount++] = wall.green[0];
               colorArray[colorCount++] = wall.blue[0];
               colorArray[colorCount++] = 1.0F;
               colorArray[colorCount++] = wall.red[1];
               colorArray[colorCount++] = wall.green[1];
               colorArray[colorCount++] = wall.blue[1];
               colorArray[colorCount++] = 1.0F;
               colorArray[colorCount++] = wall.red[2];
               colorArray[colorCount++] = wall.green[2];
               colorArray[colorCount++] = wall.blue[2];
               colorArray[colorCount++] = 1.0F;
               colorArray[colorCount++] = wall.red[2];
               colorArray[colorCount++] = wall.green[2];
               colorArray[colorCount++] = wall.blue[2];
               colorArray[colorCount++] = 1.0F;
               colorArray[colorCount++] = wall.red[1];
               colorArray[colorCount++] = wall.green[1];
               colorArray[colorCount++] = wall.blue[1];
               colorArray[colorCount++] = 1.0F;
               colorArray[colorCount++] = wall.red[3];
               colorArray[colorCount++] = wall.green[3];
               colorArray[colorCount++] = wall.blue[3];
               colorArray[colorCount++] = 1.0F;
            } else {
               vertexArray[vertexCount++] = endX;
               vertexArray[vertexCount++] = endY;
               vertexArray[vertexCount++] = 0.0F;
               vertexArray[vertexCount++] = startX;
               vertexArray[vertexCount++] = startY;
               vertexArray[vertexCount++] = 0.0F;
               vertexArray[vertexCount++] = edgeEndX;
               vertexArray[vertexCount++] = endY;
               vertexArray[vertexCount++] = 20.0F;
               vertexArray[vertexCount++] = edgeEndX;
               vertexArray[vertexCount++] = endY;
               vertexArray[vertexCount++] = 20.0F;
               vertexArray[vertexCount++] = startX;
               vertexArray[vertexCount++] = startY;
               vertexArray[vertexCount++] = 0.0F;
               vertexArray[vertexCount++] = edgeStartX;
               vertexArray[vertexCount++] = startY;
               vertexArray[vertexCount++] = 20.0F;
               colorArray[colorCount++] = wall.red[1];
               colorArray[colorCount++] = wall.green[1];
               colorArray[colorCount++] = wall.blue[1];
               colorArray[colorCount++] = 1.0F;
               colorArray[colorCount++] = wall.red[0];
               colorArray[colorCount++] = wall.green[0];
               colorArray[colorCount++] = wall.blue[0];
               colorArray[colorCount++] = 1.0F;
               colorArray[colorCount++] = wall.red[3];
               colorArray[colorCount++] = wall.green[3];
               colorArray[colorCount++] = wall.blue[3];
               colorArray[colorCount++] = 1.0F;
               colorArray[colorCount++] = wall.red[3];
               colorArray[colorCount++] = wall.green[3];
               colorArray[colorCount++] = wall.blue[3];
               colorArray[colorCount++] = 1.0F;
               colorArray[colorCount++] = wall.red[0];
               colorArray[colorCount++] = wall.green[0];
               colorArray[colorCount++] = wall.blue[0];
               colorArray[colorCount++] = 1.0F;
               colorArray[colorCount++] = wall.red[2];
               colorArray[colorCount++] = wall.green[2];
               colorArray[colorCount++] = wall.blue[2];
               colorArray[colorCount++] = 1.0F;
            }
         }
      }

      // The lit faces reuse wallTexture, this time with texCoordsHalf, one (0,0), (1,0), (0,1) set
      // per triangle.
      gl.glBindTexture(3553, wallTexture);
      vertexBuffer.put(vertexArray, 0, vertexCount);
      vertexBuffer.position(0);
      colorBuffer.put(colorArray, 0, colorCount);
      colorBuffer.position(0);
      gl.glVertexPointer(3, 5126, 0, vertexBuffer);
      gl.glColorPointer(4, 5126, 0, colorBuffer);
      gl.glTexCoordPointer(2, 5126, 0, texCoordsHalfBuffer);
      gl.glDrawArrays(4, 0, vertexCount / 3);
      // The call order sets the stacking: bursts, tracers, beams, pickups, player, flash,
      // missiles, HUD, then menus, each drawn over the ones before.
      drawBursts(gl);
      drawTracers(gl);
      drawBeams(gl);
      drawPickups(gl);
      // The player and its flames are skipped while PlayerController.idle is set.
      if(!PlayerController.idle) {
         drawPlayer(gl);
      }

      // flashTimer drops by one per drawWorld call, so the flash also runs out in states 4, 5 and
      // 6.
      if(flashTimer > 0.0F) {
         drawFlash(gl);
         --flashTimer;
      }

      // With the colour array off, drawMissiles and drawHud supply no colours and draw with the
      // current GL colour. The menu branch turns the array back on.
      gl.glDisableClientState(32886);
      this.drawMissiles(gl);
      // The digits are batched after the HUD bands so they land on top of them.
      if(showHud) {
         drawHud(gl);
         DigitBatch.begin(gl, 0.0F);
         float centerX = GameWorld.viewTransform.x;
         // These add the HUD bands back on, because state 2 narrowed the world viewport by
         // topBandHeight at the top and bottomBandHeight at the bottom.
         float topEdge = GameWorld.viewTransform.top + topBandHeight;
         float bottomEdge = GameWorld.viewTransform.bottom - bottomBandHeight;
         // scale is one hundredth of the view scale, so the text offsets are in hundredths of the
         // view. With a view scale of 640, the score sits 118.4 units left of centre and the level
         // 288 right.
         float scale = GameWorld.viewTransform.scale * 0.01F;
         // The score sits 73% of the way up the bottom band. The level text sits 9% of a band
         // height above topEdge.
         float scoreY = bottomEdge + bottomBandHeight * 73.0F * 0.01F;
         this.hudText = Integer.toString(Stats.score);
         DigitBatch.drawText(this.hudText, centerX + -18.5F * scale, scoreY, 45.0F, false, 1.0F, 1.0F);
         float levelY = topEdge + topBandHeight * 9.0F * 0.01F;
         int level = Stage.stage;
         // Stage 0 is shown as level 1.
         this.hudText = Integer.toString(level == 0 ? 1 : level);
         DigitBatch.drawText(this.hudText, centerX + 45.0F * scale, levelY, 45.0F, true, 1.0F, 1.0F);
         DigitBatch.flush(gl);
      }

      // Menus draw last with the colour array back on, so they cover everything else.
      if(MenuManager.instance.isAnyMenuOpen()) {
         gl.glEnableClientState(32886);
         MenuManager.instance.draw(gl);
      }

   }

   /**
    * Enters running state 3. Timers are reset first so time spent outside state 3 is not run as
    * catch-up steps. The HUD is laid out and GameView.velocity zeroed before play and the music
    * resume.
    */
   public static void startGame() {
      resetTimers();
      GameView.layoutHud();
      GameView.velocity.x = 0.0F;
      GameView.velocity.y = 0.0F;
      gameState = 3;
      SoundManager.resumeMusic();
   }

   /**
    * Draws the splash texture over the whole view with the camera at the origin, using the same
    * projection as drawWorld. Because the texture environment is set to modulate and no colour
    * array data is supplied beyond drawTexturedQuad's white, the image shows unchanged.
    */
   private static void drawSplash(GL10 gl) {
      gl.glClear(16640);
      gl.glMatrixMode(5889);
      gl.glLoadIdentity();
      gl.glFrustumf(-Viewport.frustumHalfWidth, Viewport.frustumHalfWidth, -Viewport.frustumHalfHeight, Viewport.frustumHalfHeight, 0.1F, 500.0F);
      GLU.gluLookAt(gl, 0.0F, 0.0F, Viewport.cameraZ, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
      gl.glMatrixMode(5888);
      gl.glLoadIdentity();
      gl.glEnableClientState(32886);
      gl.glEnableClientState(32888);
      gl.glEnable(3553);
      gl.glTexEnvf(8960, 8704, 8448.0F);
      // logicalWidth and logicalHeight, used as half extents, match the area visible at z = 0. For
      // example, a 1280 × 720 surface gives halves 640 and 360.
      drawTexturedQuad(gl, splashTexture, 0.0F, 0.0F, Viewport.logicalWidth, Viewport.logicalHeight, 1.0F);
   }

   /**
    * Draws the top and bottom HUD band images, the energy bar and, while comboCount is above zero,
    * the stock panel. It writes only vertices and no colours, so it depends on drawWorld having
    * turned the colour array off.
    */
   private static void drawHud(GL10 gl) {
      float centerX = GameWorld.viewTransform.x;
      float left = GameWorld.viewTransform.left;
      float right = GameWorld.viewTransform.right;
      float bottom = GameWorld.viewTransform.bottom - bottomBandHeight;
      // top and bottom are the outer edges of the bands, which lie topBandHeight above
      // viewTransform.top and bottomBandHeight below viewTransform.bottom.
      float top = GameWorld.viewTransform.top + topBandHeight;
      // So the top band spans from viewTransform.top up to top.
      float topBarBottom = top - topBandHeight;
      vertexArray[0] = left;
      vertexArray[1] = top;
      vertexArray[2] = left;
      vertexArray[3] = topBarBottom;
      vertexArray[4] = right;
      vertexArray[5] = top;
      vertexArray[6] = right;
      vertexArray[7] = top;
      vertexArray[8] = left;
      vertexArray[9] = topBarBottom;
      vertexArray[10] = right;
      vertexArray[11] = topBarBottom;
      vertexBuffer.put(vertexArray, 0, 12);
      vertexBuffer.position(0);
      gl.glBindTexture(3553, hudTopTexture);
      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, texCoordsFullBuffer);
      gl.glDrawArrays(4, 0, 6);
      // Likewise, the bottom band spans from bottom up to viewTransform.bottom.
      float bottomBarTop = bottomBandHeight + bottom;
      vertexArray[0] = left;
      vertexArray[1] = bottomBarTop;
      vertexArray[2] = left;
      vertexArray[3] = bottom;
      vertexArray[4] = right;
      vertexArray[5] = bottomBarTop;
      vertexArray[6] = right;
      vertexArray[7] = bottomBarTop;
      vertexArray[8] = left;
      vertexArray[9] = bottom;
      vertexArray[10] = right;
      vertexArray[11] = bottom;
      vertexBuffer.put(vertexArray, 0, 12);
      vertexBuffer.position(0);
      gl.glBindTexture(3553, hudBottomTexture);
      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, texCoordsFullBuffer);
      gl.glDrawArrays(4, 0, 6);
      // The bar grows right from barLeft by energy × invScale × barWidthScale, and its texture
      // changes at quarterScale and halfScale. For example, with a barWidthScale of 428, a product
      // of 0.5 gives a bar 214 units long.
      float fill = PlayerController.energy * GameState.invScale;
      // With the setup values for a scale of 640, the bar starts 209.3 units left of centre and
      // can reach 428 units, 13.4 below the outer top edge and 13.3 tall.
      float barLeft = centerX - barOffsetX;
      float barRight = fill * barWidthScale + barLeft;
      float barTop = top - barOffsetY;
      float barBottom = barTop - barHeight;
      vertexArray[0] = barLeft;
      vertexArray[1] = barTop;
      vertexArray[2] = barLeft;
      vertexArray[3] = barBottom;
      vertexArray[4] = barRight;
      vertexArray[5] = barTop;
      vertexArray[6] = barRight;
      vertexArray[7] = barTop;
      vertexArray[8] = barLeft;
      vertexArray[9] = barBottom;
      vertexArray[10] = barRight;
      vertexArray[11] = barBottom;
      vertexBuffer.put(vertexArray, 0, 12);
      vertexBuffer.position(0);
      // Energy below quarterScale shows the red bar, below halfScale the yellow bar, and otherwise
      // the green. The thresholds are compared with energy before it is multiplied by invScale.
      if(PlayerController.energy < GameState.quarterScale) {
         gl.glBindTexture(3553, shieldRedTexture);
      } else if(PlayerController.energy < GameState.halfScale) {
         gl.glBindTexture(3553, shieldYellowTexture);
      } else {
         gl.glBindTexture(3553, shieldGreenTexture);
      }

      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, texCoordsFullBuffer);
      gl.glDrawArrays(4, 0, 6);
      // The stock panel shows only while comboCount is above zero.
      if(PlayerController.comboCount > 0) {
         // The panel's top edge is ammoOffsetY above the outer bottom edge. Setup makes that equal
         // bottomBandHeight, so the top meets viewTransform.bottom. ammoHeight works out to
         // 0.0770833 × scale, the same as bottomBandHeight, so the panel fills the band's height.
         float ammoLeft = centerX + ammoOffsetX;
         float ammoRight = ammoWidth + ammoLeft;
         float ammoTop = ammoOffsetY + bottom;
         float ammoBottom = ammoTop - ammoHeight;
         vertexArray[0] = ammoLeft;
         vertexArray[1] = ammoTop;
         vertexArray[2] = ammoLeft;
         vertexArray[3] = ammoBottom;
         vertexArray[4] = ammoRight;
         vertexArray[5] = ammoTop;
         vertexArray[6] = ammoRight;
         vertexArray[7] = ammoTop;
         vertexArray[8] = ammoLeft;
         vertexArray[9] = ammoBottom;
         vertexArray[10] = ammoRight;
         vertexArray[11] = ammoBottom;
         vertexBuffer.put(vertexArray, 0, 12);
         vertexBuffer.position(0);
         // Counts 1 to 4 each pick their own texture.
         switch(PlayerController.comboCount) {
         case 1:
            gl.glBindTexture(3553, missiles1Texture);
            break;
         case 2:
            gl.glBindTexture(3553, missiles2Texture);
            break;
         case 3:
            gl.glBindTexture(3553, missiles3Texture);
            break;
         case 4:
            gl.glBindTexture(3553, missiles4Texture);
            break;
         case 5:
            // full stock blinks between two textures while the game runs
            if(stockBlink == 1) {
               gl.glBindTexture(3553, missiles5Texture);
            } else {
               gl.glBindTexture(3553, missilesFullTexture);
            }

            if(gameState == 3) {
               stockBlink *= -1;
            }
            break;
         default:
            break;
         }

         gl.glVertexPointer(2, 5126, 0, vertexBuffer);
         gl.glTexCoordPointer(2, 5126, 0, texCoordsFullBuffer);
         gl.glDrawArrays(4, 0, 6);
      }
   }

   /**
    * Draws an upward equilateral triangle for each unfrozen Bullet in every vehicle World. Mass 0
    * bodies draw at size 33 only in active worlds. Mass 1 bodies draw only while their world's
    * spawnDelay is positive, using spawnDelay as the size. Any other mass is skipped. posX, posY,
    * posZ and alpha give the colour.
    */
   private static void drawTracers(GL10 gl) {
      vertexCount = 0;
      colorCount = 0;
      int worldCount = GameWorld.vehicles.count;

      for(int worldIndex = 0; worldIndex < worldCount; ++worldIndex) {
         World world = (World)GameWorld.vehicles.items[worldIndex].value;
         int bodyCount = world.bodies.count;

         for(int bodyIndex = 0; bodyIndex < bodyCount; ++bodyIndex) {
            Bullet body = (Bullet)world.bodies.items[bodyIndex].value;
            // Frozen bodies are never drawn, whatever their mass.
            if(!body.frozen) {
               int level = body.mass;
               float red;
               float green;
               float blue;
               float alpha;
               float size;
               if(level == 0) {
                  if(!world.active) {
                     continue;
                  }

                  red = body.posX;
                  green = body.posY;
                  blue = body.posZ;
                  alpha = body.alpha;
                  size = 33.0F;
               } else {
                  // Skips every mass other than 1, and mass 1 bodies in a world whose spawnDelay
                  // is zero or less.
                  if(level != 1 || !(world.spawnDelay > 0.0F)) {
                     continue;
                  }

                  red = body.posX;
                  green = body.posY;
                  blue = body.posZ;
                  alpha = body.alpha;
                  size = world.spawnDelay;
               }

               // 0.866 and 0.5 are cos 30° and sin 30°, which put all three corners at distance
               // size from the body. For size 33, the apex is 33 above, the base 16.5 below and
               // 28.6 either side, so each side is about 57.2.
               float halfWidth = 0.866F * size;
               float halfHeight = 0.5F * size;
               float x = body.position.x;
               float y = body.position.y;
               float baseY = y - halfHeight;
               vertexArray[vertexCount++] = x;
               vertexArray[vertexCount++] = y + size;
               vertexArray[vertexCount++] = x - halfWidth;
               vertexArray[vertexCount++] = baseY;
               vertexArray[vertexCount++] = halfWidth + x;
               vertexArray[vertexCount++] = baseY;
               colorArray[colorCount++] = red;
               colorArray[colorCount++] = green;
               colorArray[colorCount++] = blue;
               colorArray[colorCount++] = alpha;
               colorArray[colorCount++] = red;
               colorArray[colorCount++] = green;
               colorArray[colorCount++] = blue;
               colorArray[colorCount++] = alpha;
               colorArray[colorCount++] = red;
               colorArray[colorCount++] = green;
               colorArray[colorCount++] = blue;
               colorArray[colorCount++] = alpha;
            }
         }
      }

      // All tracers go out in one draw with particleTexture and the apex-first coordinates.
      gl.glBindTexture(3553, particleTexture);
      vertexBuffer.put(vertexArray, 0, vertexCount);
      vertexBuffer.position(0);
      colorBuffer.put(colorArray, 0, colorCount);
      colorBuffer.position(0);
      gl.glColorPointer(4, 5126, 0, colorBuffer);
      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, tintBuffer);
      gl.glDrawArrays(4, 0, vertexCount / 2);
   }

   /**
    * Draws tether links in four passes, each a single draw: links touching a mass 1 node; links
    * whose nodes both have mass 2 or more, as triangles in mode 1 worlds and as tapered quads in
    * mode 0 worlds; and disabled links. In every pass the offset is the perpendicular (-delta.y,
    * delta.x) times a width, so its length also scales with delta's length.
    */
   private static void drawBeams(GL10 gl) {
      float[] vertices = vertexArray;
      float[] colors = colorArray;
      vertexCount = 0;
      colorCount = 0;
      int worldCount = GameWorld.vehicles.count;

      // First pass: enabled, active links with at least one mass 1 node.
      for(int worldIndex = 0; worldIndex < worldCount; ++worldIndex) {
         World world = (World)GameWorld.vehicles.items[worldIndex].value;
         int linkCount = world.links.count;

         for(int linkIndex = 0; linkIndex < linkCount; ++linkIndex) {
            Tether tether = (Tether)world.links.items[linkIndex].value;
            if(!tether.disabled && tether.active) {
               int startLevel = tether.startNode.mass;
               int targetLevel = tether.endNode.mass;
               boolean bothCharged;
               Bullet target;
               Bullet source;
               // source is the level-1 node, target the other one
               if(startLevel == 1) {
                  bothCharged = targetLevel == 1;
                  source = tether.startNode;
                  target = tether.endNode;
               } else {
                  // Links with no mass 1 node are left to the later passes.
                  if(targetLevel != 1) {
                     continue;
                  }

                  // On this branch startLevel is not 1, so bothCharged is always false here.
                  // targetLevel is replaced by the start node's mass because the start node
                  // becomes the target.
                  bothCharged = startLevel == 1;
                  source = tether.endNode;
                  target = tether.startNode;
                  targetLevel = startLevel;
               }

               // Two mass 1 nodes make two triangles that meet at a crosspiece through the
               // midpoint, offset by ±zoom along the normal. Each tip takes its own node's colour,
               // and the crosspiece takes the average of both.
               if(bothCharged) {
                  Bullet start = tether.startNode;
                  Bullet end = tether.endNode;
                  float normalX = -tether.delta.y;
                  float normalY = tether.delta.x;
                  float zoom = world.zoom;
                  float offsetX = normalX * zoom;
                  float offsetY = normalY * zoom;
                  float midX = (start.position.x + end.position.x) * 0.5F;
                  float midY = (start.position.y + end.position.y) * 0.5F;
                  float leftX = midX - offsetX;
                  float leftY = midY - offsetY;
                  float rightX = offsetX + midX;
                  float rightY = offsetY + midY;
                  float startRed = start.posX;
                  float startGreen = start.posY;
                  float startBlue = start.posZ;
                  float startAlpha = start.alpha;
                  float endRed = end.posX;
                  float endGreen = end.posY;
                  float endBlue = end.posZ;
                  float endAlpha = end.alpha;
                  float midRed = (startRed + endRed) * 0.5F;
                  float midGreen = (startGreen + endGreen) * 0.5F;
                  float midBlue = (startBlue + endBlue) * 0.5F;
                  float midAlpha = (startAlpha + endAlpha) * 0.5F;
                  vertices[vertexCount++] = start.position.x;
                  vertices[vertexCount++] = start.position.y;
                  vertices[vertexCount++] = leftX;
                  vertices[vertexCount++] = leftY;
                  vertices[vertexCount++] = rightX;
                  vertices[vertexCount++] = rightY;
                  colors[colorCount++] = startRed;
                  colors[colorCount++] = startGreen;
                  colors[colorCount++] = startBlue;
                  colors[colorCount++] = startAlpha;
                  colors[colorCount++] = midRed;
                  colors[colorCount++] = midGreen;
                  colors[colorCount++] = midBlue;
                  colors[colorCount++] = midAlpha;
                  colors[colorCount++] = midRed;
                  colors[colorCount++] = midGreen;
                  colors[colorCount++] = midBlue;
                  colors[colorCount++] = midAlpha;
                  vertices[vertexCount++] = end.position.x;
                  vertices[vertexCount++] = end.position.y;
                  vertices[vertexCount++] = leftX;
                  vertices[vertexCount++] = leftY;
                  vertices[vertexCount++] = rightX;
                  vertices[vertexCount++] = rightY;
                  colors[colorCount++] = endRed;
                  colors[colorCount++] = endGreen;
                  colors[colorCount++] = endBlue;
                  colors[colorCount++] = endAlpha;
                  colors[colorCount++] = midRed;
                  colors[colorCount++] = midGreen;
                  colors[colorCount++] = midBlue;
                  colors[colorCount++] = midAlpha;
                  colors[colorCount++] = midRed;
                  colors[colorCount++] = midGreen;
                  colors[colorCount++] = midBlue;
                  colors[colorCount++] = midAlpha;
               } else {
                  float normalX = -tether.delta.y;
                  float normalY = tether.delta.x;
                  // The fan opens toward the target with a width of targetLevel × zoom, capped at
                  // maxRange. A target of mass 0 gives zero width and a flat triangle. For
                  // example, mass 3 with zoom 2 gives 6.
                  float width = targetLevel * world.zoom;
                  if(width > world.maxRange) {
                     width = world.maxRange;
                  }

                  float offsetX = normalX * width;
                  float offsetY = normalY * width;
                  float targetX = target.position.x;
                  float targetY = target.position.y;
                  vertices[vertexCount++] = source.position.x;
                  vertices[vertexCount++] = source.position.y;
                  vertices[vertexCount++] = targetX - offsetX;
                  vertices[vertexCount++] = targetY - offsetY;
                  vertices[vertexCount++] = targetX + offsetX;
                  vertices[vertexCount++] = offsetY + targetY;
                  float targetRed = target.posX;
                  float targetGreen = target.posY;
                  float targetBlue = target.posZ;
                  float targetAlpha = target.alpha;
                  colors[colorCount++] = source.posX;
                  colors[colorCount++] = source.posY;
                  colors[colorCount++] = source.posZ;
                  colors[colorCount++] = source.alpha;
                  colors[colorCount++] = targetRed;
                  colors[colorCount++] = targetGreen;
                  colors[colorCount++] = targetBlue;
                  colors[colorCount++] = targetAlpha;
                  colors[colorCount++] = targetRed;
                  colors[colorCount++] = targetGreen;
                  colors[colorCount++] = targetBlue;
                  colors[colorCount++] = targetAlpha;
               }
            }
         }
      }

      // The mass 1 links draw together with springTriangle1Texture.
      gl.glBindTexture(3553, springTriangle1Texture);
      vertexBuffer.put(vertexArray, 0, vertexCount);
      vertexBuffer.position(0);
      colorBuffer.put(colorArray, 0, colorCount);
      colorBuffer.position(0);
      gl.glColorPointer(4, 5126, 0, colorBuffer);
      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, tintBuffer);
      gl.glDrawArrays(4, 0, vertexCount / 2);
      // The counts restart for the mode 1 pass, which overwrites the scratch arrays just
      // submitted.
      vertexCount = 0;
      colorCount = 0;

      for(int worldIndex = 0; worldIndex < worldCount; ++worldIndex) {
         World world = (World)GameWorld.vehicles.items[worldIndex].value;
         // Second pass: mode 1 worlds only, for links whose nodes both have mass 2 or more.
         if(world.mode == 1) {
            int linkCount = world.links.count;

            for(int linkIndex = 0; linkIndex < linkCount; ++linkIndex) {
               Tether tether = (Tether)world.links.items[linkIndex].value;
               if(!tether.disabled && tether.active) {
                  Bullet start = tether.startNode;
                  int startLevel = start.mass;
                  if(startLevel >= 2) {
                     Bullet end = tether.endNode;
                     int endLevel = end.mass;
                     if(endLevel >= 2) {
                        float normalX = -tether.delta.y;
                        float normalY = tether.delta.x;
                        // Width is (startLevel + endLevel) × 2 × zoom, capped at maxRange; levels
                        // 2 and 3 with zoom 1.5 give 15. The triangle's tip is at the end node and
                        // it widens at the start.
                        float width = (startLevel + endLevel) * (2.0F * world.zoom);
                        if(width > world.maxRange) {
                           width = world.maxRange;
                        }

                        float offsetX = width * normalX;
                        float offsetY = normalY * width;
                        float startAlpha = start.alpha;
                        float endAlpha = end.alpha;
                        float startRed = start.posX;
                        float startGreen = start.posY;
                        float startBlue = start.posZ;
                        float endRed = end.posX;
                        float endGreen = end.posY;
                        float endBlue = end.posZ;
                        float endX = end.position.x;
                        float endY = end.position.y;
                        float leftX = start.position.x - offsetX;
                        float leftY = start.position.y - offsetY;
                        float rightX = offsetX + start.position.x;
                        float rightY = offsetY + start.position.y;
                        vertices[vertexCount++] = endX;
                        vertices[vertexCount++] = endY;
                        vertices[vertexCount++] = leftX;
                        vertices[vertexCount++] = leftY;
                        vertices[vertexCount++] = rightX;
                        vertices[vertexCount++] = rightY;
                        colors[colorCount++] = endRed;
                        colors[colorCount++] = endGreen;
                        colors[colorCount++] = endBlue;
                        colors[colorCount++] = endAlpha;
                        colors[colorCount++] = startRed;
                        colors[colorCount++] = startGreen;
                        colors[colorCount++] = startBlue;
                        colors[colorCount++] = startAlpha;
                        colors[colorCount++] = startRed;
                        colors[colorCount++] = startGreen;
                        colors[colorCount++] = startBlue;
                        colors[colorCount++] = startAlpha;
                     }
                  }
               }
            }
         }
      }

      gl.glBindTexture(3553, springTriangle2Texture);
      vertexBuffer.put(vertexArray, 0, vertexCount);
      vertexBuffer.position(0);
      colorBuffer.put(colorArray, 0, colorCount);
      colorBuffer.position(0);
      gl.glColorPointer(4, 5126, 0, colorBuffer);
      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, tintBuffer);
      gl.glDrawArrays(4, 0, vertexCount / 2);
      vertexCount = 0;
      colorCount = 0;
      int quadWorldCount = GameWorld.vehicles.count;

      for(int worldIndex = 0; worldIndex < quadWorldCount; ++worldIndex) {
         World world = (World)GameWorld.vehicles.items[worldIndex].value;
         // Third pass: mode 0 worlds with the same mass rule, drawn as a quad whose half width at
         // each end is that node's mass × zoom, with no maxRange cap.
         if(world.mode == 0) {
            int linkCount = world.links.count;

            for(int linkIndex = 0; linkIndex < linkCount; ++linkIndex) {
               Tether tether = (Tether)world.links.items[linkIndex].value;
               if(!tether.disabled && tether.active) {
                  Bullet start = tether.startNode;
                  int startLevel = start.mass;
                  if(startLevel >= 2) {
                     Bullet end = tether.endNode;
                     int endLevel = end.mass;
                     if(endLevel >= 2) {
                        float normalX = -tether.delta.y;
                        float normalY = tether.delta.x;
                        // For example, masses 2 and 4 with zoom 3 give half widths of 6 at the
                        // start and 12 at the end.
                        float startWidth = startLevel * world.zoom;
                        float endWidth = endLevel * world.zoom;
                        float startOffsetX = startWidth * normalX;
                        float startOffsetY = startWidth * normalY;
                        float endOffsetX = normalX * endWidth;
                        float endOffsetY = normalY * endWidth;
                        float startX = start.position.x;
                        float startY = start.position.y;
                        float endX = end.position.x;
                        float endY = end.position.y;
                        float endLeftX = endX - endOffsetX;
                        float endLeftY = endY - endOffsetY;
                        float startRightX = startX + startOffsetX;
                        float startRightY = startOffsetY + startY;
                        // Two triangles in the texCoordsFull corner order: start-left, end-left,
                        // start-right, then start-right, end-left, end-right.
                        vertices[vertexCount++] = startX - startOffsetX;
                        vertices[vertexCount++] = startY - startOffsetY;
                        vertices[vertexCount++] = endLeftX;
                        vertices[vertexCount++] = endLeftY;
                        vertices[vertexCount++] = startRightX;
                        vertices[vertexCount++] = startRightY;
                        vertices[vertexCount++] = startRightX;
                        vertices[vertexCount++] = startRightY;
                        vertices[vertexCount++] = endLeftX;
                        vertices[vertexCount++] = endLeftY;
                        vertices[vertexCount++] = endOffsetX + endX;
                        vertices[vertexCount++] = endOffsetY + endY;
                        float startRed = start.posX;
                        float startGreen = start.posY;
                        float startBlue = start.posZ;
                        float startAlpha = start.alpha;
                        float endRed = end.posX;
                        float endGreen = end.posY;
                        float endBlue = end.posZ;
                        float endAlpha = end.alpha;
                        colors[colorCount++] = startRed;
                        colors[colorCount++] = startGreen;
                        colors[colorCount++] = startBlue;
                        colors[colorCount++] = startAlpha;
                        colors[colorCount++] = endRed;
                        colors[colorCount++] = endGreen;
                        colors[colorCount++] = endBlue;
                        colors[colorCount++] = endAlpha;
                        colors[colorCount++] = startRed;
                        colors[colorCount++] = startGreen;
                        colors[colorCount++] = startBlue;
                        colors[colorCount++] = startAlpha;
                        colors[colorCount++] = startRed;
                        colors[colorCount++] = startGreen;
                        colors[colorCount++] = startBlue;
                        colors[colorCount++] = startAlpha;
                        colors[colorCount++] = endRed;
                        colors[colorCount++] = endGreen;
                        colors[colorCount++] = endBlue;
                        colors[colorCount++] = endAlpha;
                        colors[colorCount++] = endRed;
                        colors[colorCount++] = endGreen;
                        colors[colorCount++] = endBlue;
                        colors[colorCount++] = endAlpha;
                     }
                  }
               }
            }
         }
      }

      // Quads use springQuad1Texture with texCoordsFull, so each quad shows the whole image.
      gl.glBindTexture(3553, springQuad1Texture);
      vertexBuffer.put(vertexArray, 0, vertexCount);
      vertexBuffer.position(0);
      colorBuffer.put(colorArray, 0, colorCount);
      colorBuffer.position(0);
      gl.glColorPointer(4, 5126, 0, colorBuffer);
      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, texCoordsFullBuffer);
      gl.glDrawArrays(4, 0, vertexCount / 2);
      vertexCount = 0;
      colorCount = 0;

      for(int worldIndex = 0; worldIndex < quadWorldCount; ++worldIndex) {
         World world = (World)GameWorld.vehicles.items[worldIndex].value;
         int linkCount = world.links.count;

         for(int linkIndex = 0; linkIndex < linkCount; ++linkIndex) {
            Tether tether = (Tether)world.links.items[linkIndex].value;
            // Fourth pass: links that are disabled but still active, in every world, drawn as
            // triangles of width 8 × zoom capped at maxRange. For example, zoom 2 gives 16.
            if(tether.disabled && tether.active) {
               Bullet start = tether.startNode;
               Bullet end = tether.endNode;
               float normalX = -tether.delta.y;
               float normalY = tether.delta.x;
               float width = 2.0F * world.zoom * 4.0F;
               if(width > world.maxRange) {
                  width = world.maxRange;
               }

               float offsetX = normalX * width;
               float offsetY = normalY * width;
               float startAlpha = start.alpha;
               float endAlpha = end.alpha;
               float startRed = start.posX;
               float startGreen = start.posY;
               float startBlue = start.posZ;
               float endRed = end.posX;
               float endGreen = end.posY;
               float endBlue = end.posZ;
               float endX = end.position.x;
               float endY = end.position.y;
               float leftX = start.position.x - offsetX;
               float leftY = start.position.y - offsetY;
               float rightX = offsetX + start.position.x;
               float rightY = offsetY + start.position.y;
               vertices[vertexCount++] = endX;
               vertices[vertexCount++] = endY;
               vertices[vertexCount++] = leftX;
               vertices[vertexCount++] = leftY;
               vertices[vertexCount++] = rightX;
               vertices[vertexCount++] = rightY;
               colors[colorCount++] = endRed;
               colors[colorCount++] = endGreen;
               colors[colorCount++] = endBlue;
               colors[colorCount++] = endAlpha;
               colors[colorCount++] = startRed;
               colors[colorCount++] = startGreen;
               colors[colorCount++] = startBlue;
               colors[colorCount++] = startAlpha;
               colors[colorCount++] = startRed;
               colors[colorCount++] = startGreen;
               colors[colorCount++] = startBlue;
               colors[colorCount++] = startAlpha;
            }
         }
      }

      // Disabled links share springTriangle2Texture with the mode 1 pass.
      gl.glBindTexture(3553, springTriangle2Texture);
      vertexBuffer.put(vertexArray, 0, vertexCount);
      vertexBuffer.position(0);
      colorBuffer.put(colorArray, 0, colorCount);
      colorBuffer.position(0);
      gl.glColorPointer(4, 5126, 0, colorBuffer);
      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, tintBuffer);
      gl.glDrawArrays(4, 0, vertexCount / 2);
   }

   /**
    * Draws an expanding triangle for each active shot in states 2 to 8, skipping other states. The
    * alpha is half the shot's alpha (0.6 for state 5), and the size grows as that alpha falls:
    * size = base × (1 − alpha). For example, state 3 at shot alpha 1 gives alpha 0.5 and size 60,
    * and at shot alpha 0.2 gives 0.1 and 108.
    */
   private static void drawBursts(GL10 gl) {
      vertexCount = 0;
      colorCount = 0;
      int shotCount = GameWorld.shots.count;

      for(int shotIndex = 0; shotIndex < shotCount; ++shotIndex) {
         ShotState shot = (ShotState)GameWorld.shots.items[shotIndex].value;
         if(shot.active) {
            float y;
            float alpha;
            float x;
            float green;
            float blue;
            float size;
            float red;
            // States 2 to 5 take their colour from posX, posY and posZ; states 6 to 8 use fixed
            // colours.
            switch(shot.state) {
            case 2:
               alpha = 0.5F * shot.alpha;
               red = shot.posX;
               green = shot.posY;
               blue = shot.posZ;
               x = shot.position.x;
               y = shot.position.y;
               size = 105.0F * (1.0F - alpha);
               break;
            case 3:
               alpha = 0.5F * shot.alpha;
               red = shot.posX;
               green = shot.posY;
               blue = shot.posZ;
               x = shot.position.x;
               y = shot.position.y;
               size = 120.0F * (1.0F - alpha);
               break;
            case 4:
               alpha = 0.5F * shot.alpha;
               red = shot.posX;
               green = shot.posY;
               blue = shot.posZ;
               x = shot.position.x;
               y = shot.position.y;
               size = 105.0F * (1.0F - alpha);
               break;
            case 5:
               // State 5 draws only once its alpha drops below 1, and its size reaches 157.5 at
               // alpha 0.
               if(shot.alpha < 1.0F) {
                  alpha = 0.6F * shot.alpha;
                  size = 157.5F * (1.0F - alpha);
                  red = shot.posX;
                  green = shot.posY;
                  blue = shot.posZ;
                  x = shot.position.x;
                  y = shot.position.y;
                  break;
               }

               continue;
            case 6:
               alpha = 0.5F * shot.alpha;
               x = shot.position.x;
               y = shot.position.y;
               green = 1.0F;
               blue = 1.0F;
               size = 120.0F * (1.0F - alpha);
               red = 1.0F;
               break;
            case 7:
               alpha = 0.5F * shot.alpha;
               x = shot.position.x;
               y = shot.position.y;
               green = 0.6F;
               blue = 0.6F;
               size = 300.0F * (1.0F - alpha);
               red = 1.0F;
               break;
            case 8:
               alpha = 0.5F * shot.alpha;
               x = shot.position.x;
               y = shot.position.y;
               green = 0.0F;
               blue = 0.0F;
               size = 600.0F * (1.0F - alpha);
               red = 1.0F;
               break;
            default:
               continue;
            }

            // The same triangle shape as drawTracers: apex size above the centre, base half of
            // size below.
            float halfWidth = 0.866F * size;
            float baseY = y - 0.5F * size;
            vertexArray[vertexCount++] = x;
            vertexArray[vertexCount++] = y + size;
            vertexArray[vertexCount++] = x - halfWidth;
            vertexArray[vertexCount++] = baseY;
            vertexArray[vertexCount++] = x + halfWidth;
            vertexArray[vertexCount++] = baseY;
            colorArray[colorCount++] = red;
            colorArray[colorCount++] = green;
            colorArray[colorCount++] = blue;
            colorArray[colorCount++] = alpha;
            colorArray[colorCount++] = red;
            colorArray[colorCount++] = green;
            colorArray[colorCount++] = blue;
            colorArray[colorCount++] = alpha;
            colorArray[colorCount++] = red;
            colorArray[colorCount++] = green;
            colorArray[colorCount++] = blue;
            colorArray[colorCount++] = alpha;
         }
      }

      // All bursts go out in one draw with bulletEffectTexture, the same texture drawFlash uses.
      gl.glBindTexture(3553, bulletEffectTexture);
      vertexBuffer.put(vertexArray, 0, vertexCount);
      vertexBuffer.position(0);
      colorBuffer.put(colorArray, 0, colorCount);
      colorBuffer.position(0);
      gl.glColorPointer(4, 5126, 0, colorBuffer);
      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, tintBuffer);
      gl.glDrawArrays(4, 0, vertexCount / 2);
   }

   /**
    * Draws one triangle per entry of GameWorld.missiles. The tip is at the missile position and the
    * base sits 80 units back along the direction from (speedX, speedY) to the position, 60 units
    * wide. The base centre is written back into offsetX and offsetY on every drawn frame. The
    * colour array is off, so every triangle takes GL's current colour.
    */
   private void drawMissiles(GL10 gl) {
      int missileCount = GameWorld.missiles.count;
      if(missileCount != 0) {
         vertexCount = 0;
         colorCount = 0;

         for(int missileIndex = 0; missileIndex < missileCount; ++missileIndex) {
            ShotState missile = (ShotState)GameWorld.missiles.items[missileIndex].value;
            float x = missile.position.x;
            float y = missile.position.y;
            // The direction is the step from prevX, prevY to the current position, normalised in
            // place.
            this.steering.x = x - missile.prevX;
            this.steering.y = y - missile.prevY;
            this.steering.normalize();
            // For a missile moving up, steering is (0,1), the tail is 80 below, and the base
            // corners sit at x + 30 and x − 30.
            float tailX = x - this.steering.x * 80.0F;
            float tailY = y - this.steering.y * 80.0F;
            missile.offsetX = tailX;
            missile.offsetY = tailY;
            float normalX = -this.steering.y;
            float normalY = this.steering.x;
            vertexArray[vertexCount++] = x;
            vertexArray[vertexCount++] = y;
            vertexArray[vertexCount++] = tailX - 30.0F * normalX;
            vertexArray[vertexCount++] = tailY - 30.0F * normalY;
            vertexArray[vertexCount++] = normalX * 30.0F + tailX;
            vertexArray[vertexCount++] = 30.0F * normalY + tailY;
         }

         gl.glBindTexture(3553, missileTexture);
         vertexBuffer.put(vertexArray, 0, vertexCount);
         vertexBuffer.position(0);
         gl.glVertexPointer(2, 5126, 0, vertexBuffer);
         // No colour pointer is set, because the colour array is off for this pass.
         gl.glTexCoordPointer(2, 5126, 0, tintBuffer);
         gl.glDrawArrays(4, 0, vertexCount / 2);
      }
   }

   /**
    * Draws one quad per pickup, each with its own draw call, in white tinted by the pickup's
    * alpha. Types 0 and 1 use fixed extents laid out for radius 50 and scaled by radius / 50. Type
    * 2 is a square of half size radius, and other types are skipped.
    */
   private static void drawPickups(GL10 gl) {
      int pickupCount = GameWorld.pickups.count;

      for(int pickupIndex = 0; pickupIndex < pickupCount; ++pickupIndex) {
         Bullet2 pickup = (Bullet2)GameWorld.pickups.items[pickupIndex].value;
         float size = pickup.radius;
         int texture;
         int scaled;
         float bottomExtent;
         float topExtent;
         float halfWidth;
         switch(pickup.pickupType) {
         case 0:
            texture = gunPowerupTexture;
            topExtent = 50.116005F;
            scaled = 1;
            halfWidth = 96.9F;
            bottomExtent = 99.484F;
            break;
         case 1:
            texture = healthPowerupTexture;
            topExtent = 50.116005F;
            scaled = 1;
            halfWidth = 85.0F;
            bottomExtent = 99.484F;
            break;
         case 2:
            texture = missilePowerupTexture;
            topExtent = size;
            halfWidth = size;
            scaled = 0;
            bottomExtent = size;
            break;
         default:
            continue;
         }

         // For example, a type 0 pickup of radius 25 scales by 0.5 to a half width of 48.45,
         // reaching 25.06 above centre and 49.74 below.
         if(scaled != 0) {
            float scale = size / 50.0F;
            bottomExtent = scale * bottomExtent;
            topExtent *= scale;
            halfWidth *= scale;
         }

         float x = pickup.position.x;
         float y = pickup.position.y;
         float left = x - halfWidth;
         float right = halfWidth + x;
         float top = topExtent + y;
         float bottom = y - bottomExtent;
         vertexArray[0] = left;
         vertexArray[1] = top;
         vertexArray[2] = left;
         vertexArray[3] = bottom;
         vertexArray[4] = right;
         vertexArray[5] = top;
         vertexArray[6] = right;
         vertexArray[7] = top;
         vertexArray[8] = left;
         vertexArray[9] = bottom;
         vertexArray[10] = right;
         vertexArray[11] = bottom;
         // The colour pointer is not set again here; it relies on the previous pass having left it
         // naming colorBuffer, which this refills for each pickup.
         colorCount = 0;

         for(int corner = 0; corner < 6; ++corner) {
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = 1.0F;
            colorArray[colorCount++] = pickup.alpha;
         }

         vertexBuffer.put(vertexArray, 0, 12);
         vertexBuffer.position(0);
         colorBuffer.put(colorArray, 0, colorCount);
         colorBuffer.position(0);
         gl.glBindTexture(3553, texture);
         gl.glVertexPointer(2, 5126, 0, vertexBuffer);
         gl.glTexCoordPointer(2, 5126, 0, texCoordsFullBuffer);
         gl.glDrawArrays(4, 0, 6);
      }

   }

   /**
    * Draws two flame triangles under the player, then the avatar quad. The flames sit 20 units
    * either side of centre and 18 below it, each 22 units wide, with tips hanging down by
    * wobbleLeft and wobbleRight.
    */
   private static void drawPlayer(GL10 gl) {
      float playerX = PlayerController.instance.position.x;
      float baseY = PlayerController.instance.position.y - 18.0F;
      vertexCount = 0;
      colorCount = 0;
      float leftX = playerX - 20.0F;
      // jitterX sets the left flame's red level and jitterY the right's; green and blue stay at
      // zero.
      float leftRed = PlayerController.jitterX;
      vertexArray[vertexCount++] = leftX;
      vertexArray[vertexCount++] = baseY - PlayerController.wobbleLeft;
      vertexArray[vertexCount++] = leftX - 11.0F;
      vertexArray[vertexCount++] = baseY;
      vertexArray[vertexCount++] = leftX + 11.0F;
      vertexArray[vertexCount++] = baseY;
      // In each flame the tip and the right base corner are opaque, and the left base corner is
      // clear.
      colorArray[colorCount++] = leftRed;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = 1.0F;
      colorArray[colorCount++] = leftRed;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = leftRed;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = 1.0F;
      float rightX = playerX + 20.0F;
      float rightRed = PlayerController.jitterY;
      vertexArray[vertexCount++] = rightX;
      vertexArray[vertexCount++] = baseY - PlayerController.wobbleRight;
      vertexArray[vertexCount++] = rightX - 11.0F;
      vertexArray[vertexCount++] = baseY;
      vertexArray[vertexCount++] = rightX + 11.0F;
      vertexArray[vertexCount++] = baseY;
      colorArray[colorCount++] = rightRed;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = 1.0F;
      colorArray[colorCount++] = rightRed;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = rightRed;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = 0.0F;
      colorArray[colorCount++] = 1.0F;
      vertexBuffer.put(vertexArray, 0, 12);
      vertexBuffer.position(0);
      colorBuffer.put(colorArray, 0, 24);
      colorBuffer.position(0);
      gl.glBindTexture(3553, avatarBlazeTexture);
      gl.glColorPointer(4, 5126, 0, colorBuffer);
      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, tintBuffer);
      gl.glDrawArrays(4, 0, 6);
      // The avatar quad spans the player's full radius on each side before the tilt is applied.
      float x = PlayerController.instance.position.x;
      float y = PlayerController.instance.position.y;
      float radius = PlayerController.instance.radius;
      float left = x - radius;
      float right = x + radius;
      float top = y + radius;
      float bottom = y - radius;
      // The avatar is skewed by GameView.deltaX, with its left edge 2 × tilt taller than the diameter and
      // its right edge 2 × tilt shorter. For example, deltaX 10 gives a tilt of -6, which makes the
      // left edge 12 units shorter and the right edge 12 longer. The tilt is also published in
      // PlayerController.tilt.
      float tilt = -GameView.deltaX * 0.6F;
      float bottomLeft = bottom - tilt;
      float topRight = top - tilt;
      float bottomRight = bottom + tilt;
      PlayerController.tilt = tilt;
      vertexArray[0] = left;
      vertexArray[1] = top + tilt;
      vertexArray[2] = left;
      vertexArray[3] = bottomLeft;
      vertexArray[4] = right;
      vertexArray[5] = topRight;
      vertexArray[6] = right;
      vertexArray[7] = topRight;
      vertexArray[8] = left;
      vertexArray[9] = bottomLeft;
      vertexArray[10] = right;
      vertexArray[11] = bottomRight;
      // A hit tints the avatar pure red; otherwise it draws white, showing the texture unchanged.
      if(PlayerController.hit) {
         for(int index = 0; index < 24; index += 4) {
            colorArray[index] = 1.0F;
            colorArray[index + 1] = 0.0F;
            colorArray[index + 2] = 0.0F;
            colorArray[index + 3] = 1.0F;
         }
      } else {
         for(int index = 0; index < 24; index += 4) {
            colorArray[index] = 1.0F;
            colorArray[index + 1] = 1.0F;
            colorArray[index + 2] = 1.0F;
            colorArray[index + 3] = 1.0F;
         }
      }

      vertexBuffer.put(vertexArray, 0, 12);
      vertexBuffer.position(0);
      colorBuffer.put(colorArray, 0, 24);
      colorBuffer.position(0);
      gl.glBindTexture(3553, avatarTexture);
      gl.glColorPointer(4, 5126, 0, colorBuffer);
      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, texCoordsFullBuffer);
      gl.glDrawArrays(4, 0, 6);
   }

   /**
    * Draws one red triangle that grows as flashTimer counts down and fades with it. For example, a
    * timer of 15 gives alpha 0.5 and size 1250, with a half width of 1082.5. A timer above 30
    * makes the size negative and flips the triangle.
    */
   private static void drawFlash(GL10 gl) {
      float fade = flashTimer / 30.0F;
      float size = 2500.0F * (1.0F - fade);
      float halfWidth = 0.866F * size;
      float halfHeight = 0.5F * size;
      // The flash drifts upward only in state 3, so it holds still while paused.
      if(gameState == 3) {
         flashY += 0.05F * GameState.frameStep;
      }

      vertexArray[0] = flashX;
      vertexArray[1] = size + flashY;
      vertexArray[2] = flashX - halfWidth;
      vertexArray[3] = flashY - halfHeight;
      vertexArray[4] = halfWidth + flashX;
      vertexArray[5] = flashY - halfHeight;
      colorArray[0] = 1.0F;
      colorArray[1] = 0.0F;
      colorArray[2] = 0.0F;
      colorArray[3] = fade;
      colorArray[4] = 1.0F;
      colorArray[5] = 0.0F;
      colorArray[6] = 0.0F;
      colorArray[7] = fade;
      colorArray[8] = 1.0F;
      colorArray[9] = 0.0F;
      colorArray[10] = 0.0F;
      colorArray[11] = fade;
      gl.glBindTexture(3553, bulletEffectTexture);
      vertexBuffer.put(vertexArray, 0, 6);
      vertexBuffer.position(0);
      colorBuffer.put(colorArray, 0, 12);
      colorBuffer.position(0);
      gl.glColorPointer(4, 5126, 0, colorBuffer);
      gl.glVertexPointer(2, 5126, 0, vertexBuffer);
      gl.glTexCoordPointer(2, 5126, 0, tintBuffer);
      gl.glDrawArrays(4, 0, 3);
   }

   /**
    * Generates names for every gameplay texture and uploads them. It must run on the GL thread
    * with a current context, and it runs again after the context is recreated, because texture
    * names do not survive that. TextBuffers.textureId receives the name for the letters image.
    */
   private static void loadTextures(GL10 gl) {
      // 45 names are generated in one call, and indices 0 to 43 are assigned below.
      int[] ids = new int[45];
      gl.glGenTextures(45, ids, 0);
      TextBuffers.textureId = ids[0];
      gunPowerupTexture = ids[1];
      healthPowerupTexture = ids[2];
      missilePowerupTexture = ids[3];
      msgGunTexture = ids[4];
      msgHealthTexture = ids[5];
      msgLevel1Texture = ids[6];
      msgLevel2Texture = ids[7];
      msgLevel3Texture = ids[8];
      msgLevel4Texture = ids[9];
      msgLevel5Texture = ids[10];
      msgLevel6Texture = ids[11];
      msgLevel7Texture = ids[12];
      msgLevel8Texture = ids[13];
      bulletTexture = ids[14];
      particleTexture = ids[15];
      wallTexture = ids[16];
      wallBackgroundTexture = ids[17];
      avatarTexture = ids[18];
      hudTopTexture = ids[19];
      hudBottomTexture = ids[20];
      shieldRedTexture = ids[21];
      shieldYellowTexture = ids[22];
      shieldGreenTexture = ids[23];
      bulletEffectTexture = ids[24];
      springTriangle1Texture = ids[25];
      springTriangle2Texture = ids[26];
      springQuad1Texture = ids[27];
      springQuad2Texture = ids[28];
      springQuad3Texture = ids[29];
      missileTexture = ids[30];
      missiles1Texture = ids[31];
      missiles2Texture = ids[32];
      missiles3Texture = ids[33];
      missiles4Texture = ids[34];
      missiles5Texture = ids[35];
      missilesFullTexture = ids[36];
      avatarBlazeTexture = ids[37];
      pausedTexture = ids[38];
      msgPickTexture = ids[39];
      msgTapTexture = ids[40];
      msgByeTexture = ids[41];
      msgTiltTexture = ids[42];
      msgNlTexture = ids[43];
      // Uploads follow the order the names were handed out, starting with the letters image whose
      // name went to TextBuffers.textureId.
      loadTexture(gl, TextBuffers.textureId, game.shooter.core.R.drawable.letters);
      loadTexture(gl, gunPowerupTexture, game.shooter.core.R.drawable.powerup_gun);
      loadTexture(gl, healthPowerupTexture, game.shooter.core.R.drawable.powerup_health);
      loadTexture(gl, missilePowerupTexture, game.shooter.core.R.drawable.powerup_missle);
      loadTexture(gl, msgGunTexture, game.shooter.core.R.drawable.msg_gun);
      loadTexture(gl, msgHealthTexture, game.shooter.core.R.drawable.msg_health);
      loadTexture(gl, msgLevel1Texture, game.shooter.core.R.drawable.msg_lvl1);
      loadTexture(gl, msgLevel2Texture, game.shooter.core.R.drawable.msg_lvl2);
      loadTexture(gl, msgLevel3Texture, game.shooter.core.R.drawable.msg_lvl3);
      loadTexture(gl, msgLevel4Texture, game.shooter.core.R.drawable.msg_lvl4);
      loadTexture(gl, msgLevel5Texture, game.shooter.core.R.drawable.msg_lvl5);
      loadTexture(gl, msgLevel6Texture, game.shooter.core.R.drawable.msg_lvl6);
      loadTexture(gl, msgLevel7Texture, game.shooter.core.R.drawable.msg_lvl7);
      loadTexture(gl, msgLevel8Texture, game.shooter.core.R.drawable.msg_lvl8);
      loadTexture(gl, bulletTexture, game.shooter.core.R.drawable.bullet0);
      loadTexture(gl, particleTexture, game.shooter.core.R.drawable.particle);
      loadTexture(gl, wallTexture, game.shooter.core.R.drawable.wall);
      loadTexture(gl, wallBackgroundTexture, game.shooter.core.R.drawable.wall_background);
      loadTexture(gl, avatarTexture, game.shooter.core.R.drawable.avatar);
      loadTexture(gl, hudTopTexture, game.shooter.core.R.drawable.hud_top);
      loadTexture(gl, hudBottomTexture, game.shooter.core.R.drawable.hud_bottom);
      loadTexture(gl, shieldRedTexture, game.shooter.core.R.drawable.hud_shield_red);
      loadTexture(gl, shieldYellowTexture, game.shooter.core.R.drawable.hud_shield_yellow);
      loadTexture(gl, shieldGreenTexture, game.shooter.core.R.drawable.hud_shield_green);
      loadTexture(gl, bulletEffectTexture, game.shooter.core.R.drawable.bullet_effect);
      loadTexture(gl, springTriangle1Texture, game.shooter.core.R.drawable.spring_triangle_1);
      loadTexture(gl, springTriangle2Texture, game.shooter.core.R.drawable.spring_triangle_2);
      loadTexture(gl, springQuad1Texture, game.shooter.core.R.drawable.spring_quad_1);
      loadTexture(gl, springQuad2Texture, game.shooter.core.R.drawable.spring_quad_2);
      loadTexture(gl, springQuad3Texture, game.shooter.core.R.drawable.spring_quad_3);
      loadTexture(gl, missileTexture, game.shooter.core.R.drawable.missle);
      loadTexture(gl, missiles1Texture, game.shooter.core.R.drawable.hud_missles1);
      loadTexture(gl, missiles2Texture, game.shooter.core.R.drawable.hud_missles2);
      loadTexture(gl, missiles3Texture, game.shooter.core.R.drawable.hud_missles3);
      loadTexture(gl, missiles4Texture, game.shooter.core.R.drawable.hud_missles4);
      loadTexture(gl, missiles5Texture, game.shooter.core.R.drawable.hud_missles5);
      loadTexture(gl, missilesFullTexture, game.shooter.core.R.drawable.hud_missles_full);
      loadTexture(gl, avatarBlazeTexture, game.shooter.core.R.drawable.avatar_blaze);
      loadTexture(gl, pausedTexture, game.shooter.core.R.drawable.splash_game_paused);
      loadTexture(gl, msgPickTexture, game.shooter.core.R.drawable.msg_pick);
      loadTexture(gl, msgTapTexture, game.shooter.core.R.drawable.msg_tap);
      loadTexture(gl, msgByeTexture, game.shooter.core.R.drawable.msg_bye);
      loadTexture(gl, msgTiltTexture, game.shooter.core.R.drawable.msg_tilt);
      loadTexture(gl, msgNlTexture, game.shooter.core.R.drawable.msg_nl);
      // DigitBatch and the menus load their own textures after the gameplay set.
      DigitBatch.loadTexture(gl);
      MenuManager.instance.loadTextures(gl, Application.instance.getApplication().getApplicationContext());
   }

   /**
    * Runs one frame for the current gameState, draws the stopped-loop message if needed and
    * records profiler averages. Any Throwable is logged and swallowed, so a failing frame keeps
    * whatever state it reached and the next frame tries again.
    */
   @Override
   public final void onDrawFrame(GL10 gl) {
      // Profiler slot 0 spans the whole frame, including the state handling and overlays.
      try {
         FrameProfiler.markStart(0);
         switch(gameState) {
         case 1:
            drawSplash(gl);
            break;
         case 2: {
            // Setup first gives the world the full logical area, so PlayerController.restart and
            // GameView.layoutHud see an unshrunk view and a view scale to size the HUD from.
            GameWorld.instance.setViewport(-Viewport.logicalWidth, -Viewport.logicalHeight, Viewport.logicalWidth, Viewport.logicalHeight);
            PlayerController.restart();
            GameView.layoutHud();
            float scale = GameWorld.viewTransform.scale;
            // For example, with a view scale of 640: topBandHeight is 40, bottomBandHeight 49.3,
            // barWidthScale 428, barHeight 13.3, barOffsetX 209.3, barOffsetY 13.4, ammoWidth 229.3,
            // ammoHeight 49.3 (always 0.215 of the width), ammoOffsetX 96 and ammoOffsetY 49.3.
            topBandHeight = GameWorld.viewTransform.scale * 0.0625F;
            bottomBandHeight = GameWorld.viewTransform.scale * 0.07708333F;
            barWidthScale = 0.66875F * GameWorld.viewTransform.scale;
            barHeight = 0.33333334F * topBandHeight;
            barOffsetX = 32.7F * GameWorld.viewTransform.scale * 0.01F;
            barOffsetY = 33.5F * topBandHeight * 0.01F;
            ammoWidth = 0.35833332F * scale;
            ammoHeight = 0.21511628F * ammoWidth;
            ammoOffsetX = scale * 15.0F * 0.01F;
            ammoOffsetY = 100.0F * bottomBandHeight * 0.01F;
            // The world view is then narrowed by the bands. With logicalHeight 360 and a scale of
            // 640, its top is 320 and its bottom −310.7.
            float top = Viewport.logicalHeight - topBandHeight;
            float bottom = -Viewport.logicalHeight + bottomBandHeight;
            GameWorld.instance.setViewport(-Viewport.logicalWidth, bottom, Viewport.logicalWidth, top);
            // The engine is stopped before the world restarts, and the setup frame then leaves
            // state 2 for good by switching to 3.
            Application.instance.stopEngine();
            GameWorld.instance.restart(true);
            // Timers reset after the world restart, so the restart's time is not run as catch-up
            // steps on the first running frame.
            resetTimers();
            loadTextures(gl);
            gameState = 3;
            break;
         }
         case 3:
            this.runGameFrame(gl);
            break;
         case 4:
            // State 4 draws the world without stepping and updates any open menu.
            this.drawWorld(gl);
            if(MenuManager.instance.isAnyMenuOpen()) {
               MenuManager.instance.update();
            }
            break;
         case 5:
            this.drawWorld(gl);
            // Without menuFlag, the paused image covers the world and menus are not updated.
            if(!menuFlag) {
               drawTexturedQuad(gl, pausedTexture, GameWorld.viewTransform.x, GameWorld.viewTransform.y, 389.0F, 228.0F, 1.0F);
               break;
            }

            if(MenuManager.instance.isAnyMenuOpen()) {
               MenuManager.instance.update();
            }
            break;
         case 6:
            this.runGameFrame(gl);
            // Counting rendered frames, 900 is about 15 s at 60 frames a second. If the game-over
            // menu is still visible it is closed before the world restarts.
            if(++stateTimer == 900) {
               if(MenuManager.instance.gameOverMenu.visible) {
                  MenuManager.instance.gameOverMenu.close();
               }

               GameWorld.instance.restart(false);
            }
            break;
         default:
            break;
         }

         if(GameLoopController.isStopped()) {
            // Drawn over whatever the current state drew this frame.
            drawTexturedQuad(gl, msgNlTexture, GameWorld.viewTransform.x, GameWorld.viewTransform.y, 646.56F, 557.48F, 1.0F);
            // 1800 frames is about 30 s at 60 frames a second.
            if(++shutdownTimer > 1800) {
               Application.instance.finish();
            }
         }

         FrameProfiler.markEnd(0);
         // The averages of slot 0, the whole frame, and slot 1, the drawing, are published for
         // display elsewhere.
         FrameProfiler.lastStamp = FrameProfiler.averageDuration(0);
         FrameProfiler.lastDelta = FrameProfiler.averageDuration(1);
      } catch (Throwable e) {
         MathUtil.logException(e, true);
      }
   }

   /**
    * On the first call, sets the GL viewport and the Viewport projection, then loads and draws the
    * splash. The frustum half width of 0.3777 at the 0.1 near plane, seen from cameraZ 169.5,
    * spans 0.3777 × 169.5 / 0.1, about 640 units at z = 0. That matches logicalWidth, and the
    * height follows from the aspect ratio.
    */
   @Override
   public final void onSurfaceChanged(GL10 gl, int width, int height) {
      try {
         if(this.needsSetup) {
            gl.glViewport(0, 0, width, height);
            Viewport.aspect = (float)width / height;
            Viewport.frustumHalfWidth = 0.3777F;
            Viewport.frustumHalfHeight = 0.3777F / Viewport.aspect;
            Viewport.cameraZ = 169.5F;
            // For a 1280 × 720 surface the aspect is 1.78 and logicalHeight is 360.
            float logicalHeight = 640.0F / Viewport.aspect;
            Viewport.current = new Anchor();
            Viewport.current.x = 0.0F;
            Viewport.current.y = 0.0F;
            Viewport.current.width = width;
            Viewport.current.height = height;
            // Viewport.current describes the whole surface in pixels.
            Viewport.current.apply();
            Viewport.logicalWidth = 640.0F;
            Viewport.logicalHeight = logicalHeight;
            int[] ids = new int[1];
            gl.glGenTextures(1, ids, 0);
            splashTexture = ids[0];
            loadTexture(gl, splashTexture, game.shooter.core.R.drawable.splash_screen);
            drawSplash(gl);
            this.needsSetup = false;
         }

         // Any call outside the splash state reloads every gameplay texture, since a surface
         // change can follow a new GL context. It also resets the timers so the time away is not
         // run as catch-up steps.
         if(gameState != 1) {
            resetTimers();
            loadTextures(gl);
         }
      } catch (Throwable e) {
         MathUtil.logException(e, true);
      }
   }

   /**
    * Sets GL state that stays fixed for the context: a black clear colour, no lighting, dithering
    * and smooth shading. It also sets back-face culling for when culling is enabled, the nicest
    * perspective hint, depth writes with a less-or-equal test and clear depth 1, source-alpha
    * blending, and the vertex and colour client arrays. drawWorld turns depth test and culling on
    * and off each frame.
    */
   @Override
   public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
      gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      gl.glDisable(2896);
      gl.glEnable(3024);
      gl.glShadeModel(7425);
      gl.glCullFace(1029);
      gl.glHint(3152, 4354);
      gl.glEnable(256);
      gl.glDepthMask(true);
      gl.glDepthFunc(515);
      gl.glClearDepthf(1.0F);
      gl.glEnable(3042);
      gl.glBlendFunc(770, 771);
      gl.glEnableClientState(32884);
      gl.glEnableClientState(32886);
   }
}
