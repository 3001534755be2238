/*
 * Pairs a numeric index with a display name for PresetData's entries.
 */
package com.belmevel.icam;

public class CityEntry {
    int index;
    String name;

    CityEntry(int idx, String name, int sam) {
        this.index = idx;
        this.name = name;
    }
}
