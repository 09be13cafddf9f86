/*
 * Turns player events into changes on the owning trackFragment, reached through owner.host, with
 * the constructor's mode choosing the reaction. onAllPlayed marks the page done for modes 0 and 1
 * and does nothing otherwise. onPlayFinished resets the play mode to 0 for modes 0 and 1, and to
 * 10 for any other mode.
 */
package com.cysaren.cz.columns.diandu;

public final class TrackStateCallbackImpl implements PlayerListener {

    public final int mode;

    /**
     * owner.host is cast to trackFragment without a check, so any other host type throws
     * ClassCastException when an event arrives.
     */
    public final PageGestureListener owner;

    public TrackStateCallbackImpl(PageGestureListener ownerRef, int mode) {
        this.mode = mode;
        this.owner = ownerRef;
    }

    @Override
    public final void onAllPlayed() {
        switch (this.mode) {
            case 0:
                trackFragment.markPageDone((trackFragment) this.owner.host);
                return;
            case 1:
                trackFragment.markPageDone((trackFragment) this.owner.host);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPlayFinished() {
        final int mainMode = this.mode;
        switch (mainMode) {
            default:
                trackFragment.setPlayMode(((trackFragment) this.owner.host), 10);
                break;
            case 0:
                trackFragment.setPlayMode(((trackFragment) this.owner.host), 0);
                break;
            case 1:
                trackFragment.setPlayMode(((trackFragment) this.owner.host), 0);
                break;
        }
    }

    private final void placeholder() {
    }
}
