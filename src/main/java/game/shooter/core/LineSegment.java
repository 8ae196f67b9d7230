/*
 * Stores a 2D segment with its unit direction, normal (-dy, dx), length, x-range and a bounding
 * box, plus four colour slots. set derives every geometric field from the two end points and then
 * calls updateBounds. reset returns the segment to zero geometry, and sideOf classifies points
 * against the normal that set computes.
 */
package game.shooter.core;

public final class LineSegment {
	
	public Vec2 start;
	public Vec2 end;
	public Vec2 delta;
	public Vec2 normal;
	
	public float length;
	
	// Simple collision bounds for this segment
	public Anchor bounds;
	
	public float anchorX;
	public float anchorY;
	public float endAnchorX;
	public float endAnchorY;
	
	public int kind;
	
	// Min and max x-axis
	public float minX;
	public float maxX;
	
	public int capType;
	
	// Colors for up to 4 slots
	public float[] red;
	public float[] green;
	public float[] blue;
	
	public LineSegment() {
		this.start = new Vec2();
		this.end = new Vec2();
		this.delta = new Vec2();
		this.normal = new Vec2();
		this.bounds = new Anchor();
		this.red = new float[4];
		this.green = new float[4];
		this.blue = new float[4];
		
		this.reset();
	}
	
	/**
	 * @return -1 if the point lies behind the segment's normal, else 1
	 */
	public int sideOf(float x, float y){
        float dx1 = x - this.start.x;
        float dy1 = y - this.start.y;
        // Projects the point, taken relative to start, onto the normal. A point exactly on the
        // line gives 0 and counts as the front side (1).
        float dot = dx1 * this.normal.x + dy1 * this.normal.y;
        if (dot < 0)
                return -1;
        else
                return 1;
	}
	
	/**
	 * Defaults are kind 2, capType 5, all four colour slots white, and zero geometry.
	 */
	public void reset() {
		this.length = 0f;
		
		this.start.x = 0f;
		this.start.y = 0f;
		
		this.end.x = 0f;
		this.end.y = 0f;
		
		this.normal.x = 0f;
		this.normal.y = 0f;
		
		this.delta.x = 0f;
		this.delta.y = 0f;
		
		// bounds is zeroed and refreshed so that it agrees with the zero geometry.
		this.bounds.set(0f, 0f, 0f, 0f);
		this.bounds.update();
		
		this.anchorX = 0f;
		this.anchorY = 0f;
		this.endAnchorX = 0f;
		this.endAnchorY = 0f;
		this.kind = 2;
		
		this.minX = 0f;
		this.maxX = 0f;
		
		this.red[0] = 1f;
		this.green[0] = 1f;
		this.blue[0] = 1f;
		
		this.red[1] = 1f;
		this.green[1] = 1f;
		this.blue[1] = 1f;
		
		this.red[2] = 1f;
		this.green[2] = 1f;
		this.blue[2] = 1f;
		
		this.red[3] = 1f;
		this.green[3] = 1f;
		this.blue[3] = 1f;
		
		this.capType = 5;
	}
	
	public void set(float xa, float ya, float xb, float yb){
		this.start.x = xa;
		this.start.y = ya;
		this.end.x = xb;
		this.end.y = yb;
		
		this.delta.x = xb - xa;
		this.delta.y = yb - ya;
		// normalize turns delta into a unit vector and returns the original length. For (0,0) to
		// (10,0), delta becomes (1,0), length 10 and the normal (0,1). Ends closer than 0.001
		// leave delta and the normal at zero, so sideOf then returns 1 for every point.
		this.length = this.delta.normalize();
		this.normal.x = -this.delta.y;
		this.normal.y = this.delta.x;
		
		// minX and maxX hold the smaller and larger end x, whichever end is passed first.
		this.minX = xa;
		if ( xa > xb)
			this.minX = xb;
		
		this.maxX = xa;
		if ( xa < xb)
			this.maxX = xb;
		
		this.updateBounds();
	}
	
	public final void setColor( int n, float[] rgb) {
		// n must be 0 to 3, and rgb must hold at least three values.
		this.red[n] = rgb[0];
		this.green[n] = rgb[1];
		this.blue[n] = rgb[2];
	}
	
	/**
	 * Fits the bounds around both end points and a point 50 units behind the midpoint.
	 */
	public final void updateBounds(){
		float height = 50.0f;
		// Example: for (0,0) to (10,0) the normal is (0,1) and the extra point is (5,-50), so the
		// box spans x 0 to 10 and y -50 to 0.
		float xa = (this.start.x + this.end.x) * 0.5f - this.normal.x * height;
		float ya = (this.start.y + this.end.y) * 0.5f - this.normal.y * height;
		this.bounds.minX = this.start.x;
		if ( this.end.x < this.bounds.minX)
			this.bounds.minX = this.end.x;
		if ( xa < this.bounds.minX)
			this.bounds.minX = xa;
		this.bounds.maxX = this.start.x;
		if ( this.end.x > this.bounds.maxX)
			this.bounds.maxX = this.end.x;
		if ( xa > this.bounds.maxX)
			this.bounds.maxX = xa;
		this.bounds.minY = this.start.y;
		if ( this.end.y < this.bounds.minY)
			this.bounds.minY = this.end.y;
		if ( ya < this.bounds.minY)
			this.bounds.minY = ya;
		this.bounds.maxY = this.start.y;
		if ( this.end.y > this.bounds.maxY)
			this.bounds.maxY = this.end.y;
		if ( ya > this.bounds.maxY)
			this.bounds.maxY = ya;
		
		this.bounds.update();
	}
}
