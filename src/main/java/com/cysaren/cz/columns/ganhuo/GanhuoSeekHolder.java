package com.cysaren.cz.columns.ganhuo;

/**
 * Payload of the runnable (DispatchTask kind 11) that records a quiz card's size once it is laid
 * out.
 */
public final class GanhuoSeekHolder {
    public final GanhuoHolder holder;

    public GanhuoSeekHolder(GanhuoHolder holder) {
        this.holder = holder;
    }
}
