/*
 * Holds a MediaStore row id and a square thumbnail size, set once when built.
 */
package com.belmevel.icam;

/**
 * One photo of the album: its MediaStore id and the thumbnail size in pixels.
 */
public class AlbumItem {
    long id;
    int size;

    AlbumItem(long id, int size) {
        this.id = id;
        this.size = size;
    }
}
