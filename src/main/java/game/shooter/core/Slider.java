/*
 * A horizontal slider widget drawn as a track quad and a thumb quad, each with its own texture.
 * value lies in minValue..maxValue (0..100 by default). setValue takes a 0..1 fraction, touches
 * map an x position to that fraction, and update derives thumbPos from value. allocateBuffers and
 * loadTextures must run before draw, because draw writes into the arrays and binds the two texture
 * names.
 */
package game.shooter.core;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public final class Slider extends Sprite {
	/**
	 * Not set in the constructor, so it starts at 0, which is minValue by default.
	 */
	public float value;
	public float minValue;
	public float maxValue;
	public float thumbWidth;
	public float thumbHeight;
	public float yOffset;
	/**
	 * Bottom-left corner of the thumb quad, kept in the same coordinates as position.
	 */
	private Vec2 thumbPos;
	public int barTexture;
	private int trackTextureId;
	public int arrowTexture;
	private int thumbTextureId;
	
	public Slider(Widget parent) {
		super(parent);
		
		this.minValue=0.0f;
		this.maxValue=100.0f;
		this.thumbWidth=25.0f;
		this.thumbHeight=25.0f;
		this.yOffset=0.0f;
		this.thumbPos=new Vec2();
		// Copies position as it is at construction; update must run to follow later moves.
		this.thumbPos.x=this.position.x;
		this.thumbPos.y=this.position.y+this.yOffset;
	}

	/**
	 * Example: range 0..100, value 50, width 200, thumbWidth 25 gives x = position.x + 0.5 * 175 =
	 * 87.5. The thumb travels width - thumbWidth so it never overhangs the track.
	 */
	public void update() {
		float v=(this.value-this.minValue)/(this.maxValue-this.minValue);
		this.thumbPos.y=this.position.y+this.yOffset;
		this.thumbPos.x=this.position.x+v*(this.width-this.thumbWidth);
	}
	/**
	 * Fractions outside 0..1 are ignored rather than clamped, so value keeps its previous setting.
	 * 0.25 with the default range gives 25.
	 */
	public void setValue(float value) {
		if (value<0.0f) return;
		if (value>1.0f) return;
		this.value=this.minValue+(this.maxValue-this.minValue)*value;
	}
	/**
	 * Hit test covers the track's x span and its y span widened by marginY on both sides. The
	 * thumb is centred under the touch, clamped to the track, and value is derived from where it
	 * lands. A touch at position.x + 5 puts the thumb at position.x, giving fraction 0.
	 */
	public void onTouchDown(float x,float y) {
		float ex=this.position.x;
		float ey=this.position.y;
		if (ex<=x && ex+this.width>=x) {
			if (ey-this.marginY<=y && ey+this.height+this.marginY>=y) {
				this.thumbPos.x=x-this.thumbWidth/2.0f;
				if (this.thumbPos.x<this.position.x) {
					this.thumbPos.x=this.position.x;
				}
				if (this.thumbPos.x>this.position.x+this.width-this.thumbWidth) {
					this.thumbPos.x=this.position.x+this.width-this.thumbWidth;
				}
				this.setValue((this.thumbPos.x-this.position.x)/(this.width-this.thumbWidth));
				// Marks this slider as the element the touch landed on; a miss leaves it
				// unchanged.
				Widget.clickedElement=this;
			}
		}
	}
	/**
	 * A release is handled like a press, so the release point sets the final value.
	 */
	public void onTouchUp(float x,float y) {
		this.onTouchDown(x,y);
	}
	/**
	 * Each quad is two triangles, (x,y) (x+w,y) (x,y+h) and (x+w,y) (x,y+h) (x+w,y+h): 6 vertices,
	 * 12 coordinates and 24 colour values. Texture v is 1 at the bottom edge and 0 at the top, and
	 * the tint is white with the owner's alpha.
	 */
	public void draw(GL10 gl) {
		this.vertices[0]=this.position.x;
		this.vertices[1]=this.position.y;
		this.vertices[2]=this.position.x+this.width;
		this.vertices[3]=this.position.y;
		this.vertices[4]=this.position.x;
		this.vertices[5]=this.position.y+this.height;
		this.texCoords[0]=0.0f;
		this.texCoords[1]=1.0f;
		this.texCoords[2]=1.0f;
		this.texCoords[3]=1.0f;
		this.texCoords[4]=0.0f;
		this.texCoords[5]=0.0f;
		this.colors[0]=1.0f;
		this.colors[1]=1.0f;
		this.colors[2]=1.0f;
		this.colors[3]=this.owner.alpha;
		this.colors[4]=1.0f;
		this.colors[5]=1.0f;
		this.colors[6]=1.0f;
		this.colors[7]=this.owner.alpha;
		this.colors[8]=1.0f;
		this.colors[9]=1.0f;
		this.colors[10]=1.0f;
		this.colors[11]=this.owner.alpha;
		this.vertices[6]=this.position.x+this.width;
		this.vertices[7]=this.position.y;
		this.vertices[8]=this.position.x;
		this.vertices[9]=this.position.y+this.height;
		this.vertices[10]=this.position.x+this.width;
		this.vertices[11]=this.position.y+this.height;
		this.texCoords[6]=1.0f;
		this.texCoords[7]=1.0f;
		this.texCoords[8]=0.0f;
		this.texCoords[9]=0.0f;
		this.texCoords[10]=1.0f;
		this.texCoords[11]=0.0f;
		this.colors[12]=1.0f;
		this.colors[13]=1.0f;
		this.colors[14]=1.0f;
		this.colors[15]=this.owner.alpha;
		this.colors[16]=1.0f;
		this.colors[17]=1.0f;
		this.colors[18]=1.0f;
		this.colors[19]=this.owner.alpha;
		this.colors[20]=1.0f;
		this.colors[21]=1.0f;
		this.colors[22]=1.0f;
		this.colors[23]=this.owner.alpha;
		gl.glBindTexture(GL10.GL_TEXTURE_2D,this.trackTextureId);
		Widget.drawQuad(gl,this.vertexBuffer,this.vertices,this.texCoordBuffer,this.texCoords,this.colorBuffer,this.colors);
		// The same arrays are refilled for the thumb only after the track has been drawn, so the
		// order of these two blocks matters.
		this.vertices[0]=this.thumbPos.x;
		this.vertices[1]=this.thumbPos.y;
		this.vertices[2]=this.thumbPos.x+this.thumbWidth;
		this.vertices[3]=this.thumbPos.y;
		this.vertices[4]=this.thumbPos.x;
		this.vertices[5]=this.thumbPos.y+this.thumbHeight;
		this.texCoords[0]=0.0f;
		this.texCoords[1]=1.0f;
		this.texCoords[2]=1.0f;
		this.texCoords[3]=1.0f;
		this.texCoords[4]=0.0f;
		this.texCoords[5]=0.0f;
		this.colors[0]=1.0f;
		this.colors[1]=1.0f;
		this.colors[2]=1.0f;
		this.colors[3]=this.owner.alpha;
		this.colors[4]=1.0f;
		this.colors[5]=1.0f;
		this.colors[6]=1.0f;
		this.colors[7]=this.owner.alpha;
		this.colors[8]=1.0f;
		this.colors[9]=1.0f;
		this.colors[10]=1.0f;
		this.colors[11]=this.owner.alpha;
		this.vertices[6]=this.thumbPos.x+this.thumbWidth;
		this.vertices[7]=this.thumbPos.y;
		this.vertices[8]=this.thumbPos.x;
		this.vertices[9]=this.thumbPos.y+this.thumbHeight;
		this.vertices[10]=this.thumbPos.x+this.thumbWidth;
		this.vertices[11]=this.thumbPos.y+this.thumbHeight;
		this.texCoords[6]=1.0f;
		this.texCoords[7]=1.0f;
		this.texCoords[8]=0.0f;
		this.texCoords[9]=0.0f;
		this.texCoords[10]=1.0f;
		this.texCoords[11]=0.0f;
		this.colors[12]=1.0f;
		this.colors[13]=1.0f;
		this.colors[14]=1.0f;
		this.colors[15]=this.owner.alpha;
		this.colors[16]=1.0f;
		this.colors[17]=1.0f;
		this.colors[18]=1.0f;
		this.colors[19]=this.owner.alpha;
		this.colors[20]=1.0f;
		this.colors[21]=1.0f;
		this.colors[22]=1.0f;
		this.colors[23]=this.owner.alpha;
		gl.glBindTexture(GL10.GL_TEXTURE_2D,this.thumbTextureId);
		Widget.drawQuad(gl,this.vertexBuffer,this.vertices,this.texCoordBuffer,this.texCoords,this.colorBuffer,this.colors);
	}

	/**
	 * Generates two texture names: the first gets the barTexture resource for the track, the
	 * second the arrowTexture resource for the thumb. Both resource ids must be set before this
	 * call.
	 */
	public void loadTextures(GL10 gl,Context context) {
		int[] textureNames=new int[2];
		gl.glGenTextures(2,textureNames,0);
		this.trackTextureId=textureNames[0];
		Widget.loadTexture(gl,context,this.trackTextureId,this.barTexture);
		this.thumbTextureId=textureNames[1];
		Widget.loadTexture(gl,context,this.thumbTextureId,this.arrowTexture);
	}

	/**
	 * Sizes are in 4-byte floats: 24 floats take 96 bytes and 48 take 192. Direct buffers in
	 * native byte order are the form GL reads vertex data from.
	 */
	public void allocateBuffers() {
		this.vertices=new float[24];
		this.texCoords=new float[24];
		this.colors=new float[48];
		ByteBuffer vertexByteBuffer=ByteBuffer.allocateDirect(96);
		vertexByteBuffer.order(ByteOrder.nativeOrder());
		this.vertexBuffer=vertexByteBuffer.asFloatBuffer();
		ByteBuffer texCoordByteBuffer=ByteBuffer.allocateDirect(96);
		texCoordByteBuffer.order(ByteOrder.nativeOrder());
		this.texCoordBuffer=texCoordByteBuffer.asFloatBuffer();
		ByteBuffer colorByteBuffer=ByteBuffer.allocateDirect(192);
		colorByteBuffer.order(ByteOrder.nativeOrder());
		this.colorBuffer=colorByteBuffer.asFloatBuffer();
	}
}
