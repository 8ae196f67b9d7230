/*
 * A button sprite split into a grid of rowCount by columnCount cells, each with its own texture (1
 * by 2 as built). onTouchDown maps a touch inside the margin-widened bounds to a row and column
 * and marks this widget as clicked. draw binds the chosen cell's texture before the base draw.
 * loadTextures must run first, to create each cell's texture and fill it from textureSources.
 */
package game.shooter.core;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public final class TiledButton extends Sprite {

    public int[][] textureSources;
    public int column;
    public int row;
    /**
     * Extra height measured in row units: with one row and 0.5, a row is height/1.5 tall. A touch
     * above that row's top plus marginY, roughly the top third, matches no row and sets nothing.
     */
    private float gapRatio;
    private int columnCount;
    private int rowCount;
    private int[][] textureIds;

    public TiledButton(Widget widget) {
        super(widget);
        this.gapRatio = 0.5f;
        this.columnCount = 2;
        this.rowCount = 1;
        this.textureIds = new int[this.rowCount][this.columnCount];
        // Both grids are indexed [row][column]; textureSources must be filled before loadTextures
        // reads it.
        this.textureSources = new int[this.rowCount][this.columnCount];
    }

    @Override
    public final void onTouchDown(float x, float y) {
        float left = this.position.x;
        float bottom = this.position.y;
        if (left - this.marginX <= x && this.width + left + this.marginX >= x
                && bottom - this.marginY <= y && this.height + bottom + this.marginY >= y) {
            float rowHeight = this.height / ((float) this.rowCount + this.gapRatio);
            for (int i = 0; i < this.rowCount; ++i) {
                // i counts from the top: i=0 is the highest row and is stored as row rowCount-1,
                // so row 0 is the bottom.
                float rowTop = (float) (this.rowCount - i) * rowHeight + bottom;
                float rowBottom = (float) (this.rowCount - i - 1) * rowHeight + bottom;
                if (i == 0) {
                    rowTop += this.marginY;
                }
                if (i == this.rowCount - 1) {
                    rowBottom -= this.marginY;
                }
                // Edges are inclusive, so a touch on a shared edge matches both cells and the
                // later iteration wins.
                if (rowBottom <= y && rowTop >= y) {
                    this.row = this.rowCount - i - 1;
                    // Example: width 200 with 2 columns gives col 0 from left-marginX to left+100,
                    // and col 1 from left+100 to left+200+marginX.
                    float columnWidth = this.width / (float) this.columnCount;
                    for (int col = 0; col < this.columnCount; ++col) {
                        float cellLeft = (float) col * columnWidth + left;
                        float cellRight = (float) (col + 1) * columnWidth + left;
                        if (col == 0) {
                            cellLeft -= this.marginX;
                        }
                        if (col == this.columnCount - 1) {
                            cellRight += this.marginX;
                        }
                        if (cellLeft <= x && cellRight >= x) {
                            this.column = col;
                            Widget.clickedElement = this;
                        }
                    }
                }
            }
            return;
        }
    }

    @Override
    public final void draw(GL10 glGraphics) {
        // Negative indices fall back to cell [0][0].
        if (this.row >= 0 && this.column >= 0) {
            glGraphics.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[this.row][this.column]);
        } else {
            glGraphics.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0][0]);
        }
        super.draw(glGraphics);
    }

    @Override
    public final void loadTextures(GL10 glGraphics, Context context) {
        for (int i = 0; i < this.rowCount; ++i) {
            // Generates columnCount texture names into this row's array, then loads each cell's
            // source into its name.
            glGraphics.glGenTextures(this.columnCount, this.textureIds[i], 0);
            for (int col = 0; col < this.columnCount; ++col) {
                Widget.loadTexture(glGraphics, context, this.textureIds[i][col], this.textureSources[i][col]);
            }
        }
    }
}
