/*
 * Bundles an effect's display name, image resource and prog value, fixed at construction.
 */
package com.belmevel.icam;

public class EffectItem {
    String name;
    int imageRes;
    int prog;

    EffectItem(String name, int imageRes, int prog) {
        this.name = name;
        this.imageRes = imageRes;
        this.prog = prog;
    }
}
