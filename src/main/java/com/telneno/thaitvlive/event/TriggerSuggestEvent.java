/*
 * Carries a single boolean flag, fixed in the constructor and read back through isTrigger.
 */
package com.telneno.thaitvlive.event;

public class TriggerSuggestEvent {

    private boolean isTrigger;

    public TriggerSuggestEvent(boolean isTrigger) {
        this.isTrigger = isTrigger;
    }

    public boolean isTrigger() {
        return isTrigger;
    }
}
