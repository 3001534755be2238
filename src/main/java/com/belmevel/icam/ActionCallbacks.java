package com.belmevel.icam;

/**
 * Receiver for an accept or a decline outcome.
 */
public interface ActionCallbacks {
    void onAccept();
    void onDecline();
}
