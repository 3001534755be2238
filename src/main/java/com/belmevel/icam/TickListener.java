/*
 * Receives the milliseconds left at each countdown tick.
 */
package com.belmevel.icam;

interface TickListener {
    void onTick(long millisLeft);
}
