/*
 * Carries one int tab value, fixed at construction and read through getTab.
 */
package com.telneno.thaitvlive.event;

public class TriggerTabEvent {

    private int tab;

    public TriggerTabEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
