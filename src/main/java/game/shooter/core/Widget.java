/*
 * A panel drawn with OpenGL ES GL10 calls that owns sprites, text labels and child panels. It
 * places them from an anchor point and fades its own alpha in and out. Calls go in order: layout
 * allocates the draw arrays and fade step, loadTextures creates the GL textures, and then update
 * and draw run each frame. open and close start a fade that update advances one step per call,
 * touch events pass down the tree, and isAnimating reports whether any fade in the tree is
 * running.
 */
package game.shooter.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws an optional background texture, then its sprites, labels and child widgets, each later one
 * on top. alpha holds the fade alpha.
 */
public final class Widget {

   public static Sprite clickedElement = null;
   private FloatBuffer texCoordBuffer;
   private FloatBuffer colorBuffer;
   /**
    * Set by layout from fadeSteps. It is 0 until layout runs, so a fade started before layout
    * never moves alpha.
    */
   private float fadeStep;
   public float width;
   public float height;
   public boolean visible;
   public boolean closing;
   public Sprite selected;
   public int backgroundTextureResource;
   public float alpha;
   public float labelHeight;
   public boolean centerLabels;
   private boolean opening;
   private float[] vertexData;
   private float[] texCoordData;
   private float[] colorData;
   private int backgroundTexture;
   private FloatBuffer vertexBuffer;
   private float baseSpeed = 0.4F;
   private float orientX = 1.0F;
   private int fadeSteps = 10;
   private float xScale = 1.0F;
   private float yScale = 1.0F;
   private Sprite owner;
   /**
    * Corner from which the background, sprites and labels are placed.
    */
   private Vec2 anchor;
   public ArrayList elements;
   public ArrayList widgets;
   public ArrayList<NamedPoint> labels;


   public Widget(Sprite owner) {
      this.owner = owner;
      this.anchor = new Vec2();
      this.elements = new ArrayList();
      this.widgets = new ArrayList();
      this.labels = new ArrayList<NamedPoint>();
   }

   /**
    * Binds the texture, sets its filters and environment, decodes the raw resource into a bitmap
    * and uploads it as level 0. The stream is closed in finally even if decoding throws, and a
    * failure to close is logged, not thrown. The bitmap is recycled right after the upload, since
    * GL keeps its own copy.
    */
   public static void loadTexture(GL10 gl, Context context, int textureId, int resourceId) {
      gl.glBindTexture(3553, textureId);
      gl.glTexParameterf(3553, 10241, 9729.0F);
      gl.glTexParameterf(3553, 10240, 9729.0F);
      gl.glTexEnvf(8960, 8704, 7681.0F);
      InputStream stream = context.getResources().openRawResource(resourceId);

      Bitmap bitmap;
      try {
         bitmap = BitmapFactory.decodeStream(stream);
      } finally {
         try {
            stream.close();
         } catch (Throwable e) {
            MathUtil.logException(e, true);
         }
      }

      GLUtils.texImage2D(3553, 0, bitmap, 0);
      bitmap.recycle();
   }

   /**
    * Refills each buffer from the start and rewinds it, because put advances the position and GL
    * reads from the current position. Six vertices are drawn with 2 position floats, 2 texture
    * floats and 4 colour floats each, so the buffers must hold at least 12, 12 and 24 floats.
    */
   public static void drawQuad(GL10 gl, FloatBuffer vertices, float[] vertexValues, FloatBuffer texCoords, float[] texCoordValues, FloatBuffer colors, float[] colorValues) {
      ((Buffer)vertices).clear();
      vertices.put(vertexValues, 0, 12);
      ((Buffer)vertices).position(0);
      ((Buffer)texCoords).clear();
      texCoords.put(texCoordValues, 0, 12);
      ((Buffer)texCoords).position(0);
      ((Buffer)colors).clear();
      colors.put(colorValues, 0, 24);
      ((Buffer)colors).position(0);
      gl.glVertexPointer(2, 5126, 0, vertices);
      gl.glTexCoordPointer(2, 5126, 0, texCoords);
      gl.glColorPointer(4, 5126, 0, colors);
      gl.glDrawArrays(4, 0, 6);
   }

   public final void layout() {
      // One quad per element plus one for the background. Two elements give 3 quads: 36 vertex and
      // 36 texture floats (144 bytes each) and 72 colour floats (288 bytes).
      int quads = this.elements.size() + 1;
      this.vertexData = new float[quads * 12];
      this.texCoordData = new float[quads * 12];
      this.colorData = new float[quads * 12 * 2];
      ByteBuffer vertexBytes = ByteBuffer.allocateDirect(quads * 12 * 4);
      // GL reads these through direct buffers, so native byte order is set before the float views
      // are made.
      vertexBytes.order(ByteOrder.nativeOrder());
      this.vertexBuffer = vertexBytes.asFloatBuffer();
      ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(quads * 12 * 4);
      texCoordBytes.order(ByteOrder.nativeOrder());
      this.texCoordBuffer = texCoordBytes.asFloatBuffer();
      ByteBuffer colorBytes = ByteBuffer.allocateDirect(quads * 12 * 8);
      colorBytes.order(ByteOrder.nativeOrder());
      this.colorBuffer = colorBytes.asFloatBuffer();
      // This is the alpha step per update call. fadeSteps 10 gives 0.1, so a full fade takes ten
      // calls.
      this.fadeStep = 1.0F / this.fadeSteps;

      // quads-1 equals elements.size(), so every element gets its own buffers.
      for(int i = 0; i < quads - 1; ++i) {
         ((Sprite)this.elements.get(i)).allocateBuffers();
      }

   }

   public final void loadTextures(GL10 gl, Context context) {
      // backgroundTextureResource is a raw resource id, or -1 for none; backgroundTexture holds the GL
      // texture name or -1.
      if(this.backgroundTextureResource != -1) {
         int[] textures = new int[1];
         gl.glGenTextures(1, textures, 0);
         this.backgroundTexture = textures[0];
         loadTexture(gl, context, this.backgroundTexture, this.backgroundTextureResource);
      } else {
         this.backgroundTexture = -1;
      }

      for(int i = 0; i < this.elements.size(); ++i) {
         ((Sprite)this.elements.get(i)).loadTextures(gl, context);
      }

      // Child panels load their textures recursively, so one call on the root covers the whole
      // tree.
      for(int i = 0; i < this.widgets.size(); ++i) {
         ((Widget)this.widgets.get(i)).loadTextures(gl, context);
      }

   }

   public final void draw(GL10 gl) {
      if(this.visible) {
         // The background is two triangles sharing the anchor+width and anchor+height corners. The
         // row at anchor.y takes texture v 1 and the row at anchor.y+height takes v 0, and every
         // vertex is white with this.alpha, which carries the fade.
         if(this.backgroundTexture != -1) {
            Vec2 anchor = this.anchor;
            float width = this.width;
            float height = this.height;
            this.vertexData[0] = anchor.x;
            this.vertexData[1] = anchor.y;
            this.vertexData[2] = anchor.x + width;
            this.vertexData[3] = anchor.y;
            this.vertexData[4] = anchor.x;
            this.vertexData[5] = anchor.y + height;
            this.texCoordData[0] = 0.0F;
            this.texCoordData[1] = 1.0F;
            this.texCoordData[2] = 1.0F;
            this.texCoordData[3] = 1.0F;
            this.texCoordData[4] = 0.0F;
            this.texCoordData[5] = 0.0F;
            this.colorData[0] = 1.0F;
            this.colorData[1] = 1.0F;
            this.colorData[2] = 1.0F;
            this.colorData[3] = this.alpha;
            this.colorData[4] = 1.0F;
            this.colorData[5] = 1.0F;
            this.colorData[6] = 1.0F;
            this.colorData[7] = this.alpha;
            this.colorData[8] = 1.0F;
            this.colorData[9] = 1.0F;
            this.colorData[10] = 1.0F;
            this.colorData[11] = this.alpha;
            this.vertexData[6] = anchor.x + width;
            this.vertexData[7] = anchor.y;
            this.vertexData[8] = anchor.x;
            this.vertexData[9] = anchor.y + height;
            this.vertexData[10] = width + anchor.x;
            this.vertexData[11] = anchor.y + height;
            this.texCoordData[6] = 1.0F;
            this.texCoordData[7] = 1.0F;
            this.texCoordData[8] = 0.0F;
            this.texCoordData[9] = 0.0F;
            this.texCoordData[10] = 1.0F;
            this.texCoordData[11] = 0.0F;
            this.colorData[12] = 1.0F;
            this.colorData[13] = 1.0F;
            this.colorData[14] = 1.0F;
            this.colorData[15] = this.alpha;
            this.colorData[16] = 1.0F;
            this.colorData[17] = 1.0F;
            this.colorData[18] = 1.0F;
            this.colorData[19] = this.alpha;
            this.colorData[20] = 1.0F;
            this.colorData[21] = 1.0F;
            this.colorData[22] = 1.0F;
            this.colorData[23] = this.alpha;
            gl.glBindTexture(3553, this.backgroundTexture);
            drawQuad(gl, this.vertexBuffer, this.vertexData, this.texCoordBuffer, this.texCoordData, this.colorBuffer, this.colorData);
         }

         int elementCount = this.elements.size();
         for(int i = 0; i < elementCount; ++i) {
            ((Sprite)this.elements.get(i)).draw(gl);
         }

         float alpha = this.alpha;
         float left = this.anchor.x;
         // Labels are placed with x to the right of anchor.x and y downward from anchor.y+height.
         // With anchor (50, 20), height 100 and a label at (10, 30), the text goes to (60, 90).
         float top = this.anchor.y + this.height;
         int labelCount = this.labels.size();
         // TextBuffers.begin and end enclose every label call and run even when there are no
         // labels.
         TextBuffers.begin(gl, 1.0F);

         for(int i = 0; i < labelCount; ++i) {
            NamedPoint label = this.labels.get(i);
            if(label.active) {
               TextBuffers.draw(label.name, label.x + left, top - label.y, this.labelHeight, this.centerLabels, label.radius, alpha);
            }
         }

         TextBuffers.end(gl);
         int widgetCount = this.widgets.size();
         for(int i = 0; i < widgetCount; ++i) {
            ((Widget)this.widgets.get(i)).draw(gl);
         }
      }
   }

   /**
    * Only the anchor and fade depend on visible. Sprites are repositioned and updated on every
    * call, and children update only while they are visible.
    */
   public final void update(Anchor target) {
      if(this.visible) {
         // Vertical position follows the target on every call, while x is set only by open.
         this.anchor.y = target.y - this.height / 2.0F;
         // Fade in after open(), fade out after close()
         if(this.opening) {
            // Fade-in takes precedence over closing. If close runs mid fade-in, alpha jumps
            // to 1, the fade-in ends on the next call, and fading out starts after that.
            this.alpha += this.fadeStep;
            if(this.alpha >= 1.0F) {
               this.alpha = 1.0F;
               this.opening = false;
            }
         } else if(this.closing) {
            this.alpha -= this.fadeStep;
            if(this.alpha <= 0.0F) {
               this.alpha = 0.0F;
               this.closing = false;
               this.visible = false;
            }
         }
      }

      for(int i = 0; i < this.elements.size(); ++i) {
         Sprite sprite = (Sprite)this.elements.get(i);
         Vec2 position = sprite.position;
         // A layoutOffset.x of -1 centres the sprite horizontally. Any other value is an offset from
         // anchor.x.
         if(sprite.layoutOffset.x != -1.0F) {
            position.x = this.anchor.x + sprite.layoutOffset.x;
         } else {
            // Centring example: width 300 and sprite width 100 place the sprite at anchor.x + 100.
            position.x = this.anchor.x + (this.width - sprite.width) / 2.0F;
         }

         position.y = this.anchor.y + sprite.layoutOffset.y;
         sprite.update();
      }

      for(int i = 0; i < this.widgets.size(); ++i) {
         Widget child = (Widget)this.widgets.get(i);
         if(child.visible) {
            child.update(target);
         }
      }

   }

   // Touch input goes to the first visible child widget, otherwise to this widget's elements. GameView
   // routes a press to touchDown, a move to touchMove and a release to touchUp (via MenuManager).
   public final void touchDown(float x, float y) {
      for(int i = 0; i < this.widgets.size(); ++i) {
         if(((Widget)this.widgets.get(i)).visible) {
            ((Widget)this.widgets.get(i)).touchDown(x, y);
            return;
         }
      }

      // Every element receives the press, and no element stops it from reaching the others.
      for(int i = 0; i < this.elements.size(); ++i) {
         ((Sprite)this.elements.get(i)).onTouchDown(x, y);
      }

   }

   public final void touchUp(float x, float y) {
      for(int i = 0; i < this.widgets.size(); ++i) {
         if(((Widget)this.widgets.get(i)).visible) {
            ((Widget)this.widgets.get(i)).touchUp(x, y);
            return;
         }
      }

      for(int i = 0; i < this.elements.size(); ++i) {
         ((Sprite)this.elements.get(i)).onTouchUp(x, y);
      }

   }

   public final void touchMove(float x, float y) {
      for(int i = 0; i < this.widgets.size(); ++i) {
         if(((Widget)this.widgets.get(i)).visible) {
            ((Widget)this.widgets.get(i)).touchMove(x, y);
            return;
         }
      }

      for(int i = 0; i < this.elements.size(); ++i) {
         ((Sprite)this.elements.get(i)).onTouchMove(x, y);
      }

   }

   /**
    * True while this panel is fading either way, or while any child at any depth is, whether or
    * not that child is visible.
    */
   public final boolean isAnimating() {
      if(!this.closing && !this.opening) {
         for(int i = 0; i < this.widgets.size(); ++i) {
            if(((Widget)this.widgets.get(i)).isAnimating()) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public final void open(Anchor target) {
      // Centres the panel on target.x: target.x 400 and width 200 give anchor.x 300.
      this.anchor.x = target.x - this.width / 2.0F;
      // update replaces this start y at once by centring on target.y.
      this.anchor.y = target.y + this.height;
      this.visible = true;
      this.opening = true;
      this.closing = false;
      // Alpha starts at 0 and rises by fadeStep on each update call.
      this.alpha = 0.0F;
      // This update applies the first fade step, so alpha is already fadeStep (0.1 with 10 steps)
      // when open returns.
      this.update(target);
   }

   /**
    * opening is left unchanged, and visible stays true until update brings alpha to 0.
    */
   public final void close() {
      this.closing = true;
      this.alpha = 1.0F;
   }

}
