/*
 * Describes a grid by its cell shape and cell counts; Capture builds one for each save, 1 by 1 for
 * a single still.
 */
package com.belmevel.icam;

/**
 * A grid layout: the width-to-height ratio of each cell, and the number of columns and rows.
 */
public class AspectRatio {
    public final float ratio;
    public final int columns;
    public final int rows;

    public AspectRatio(float ratio, int columns, int rows) {
        this.ratio = ratio;
        this.columns = columns;
        this.rows = rows;
    }
}
