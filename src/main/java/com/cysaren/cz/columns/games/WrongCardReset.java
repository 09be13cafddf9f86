package com.cysaren.cz.columns.games;

import android.widget.LinearLayout;

import app.game.ui.DialogViewHolder;

/**
 * Posted 500 ms after a link-game card shows as wrong: the card goes back to its default state
 * and is drawn again, unless it has left the board in the meantime.
 */
public final class WrongCardReset implements Runnable {
    public final gameLink link;
    public final DialogViewHolder card;
    public final LinearLayout cell;

    public WrongCardReset(gameLink link, DialogViewHolder card, LinearLayout cell) {
        this.link = link;
        this.card = card;
        this.cell = cell;
    }

    @Override
    public void run() {
        card.callback = false;
        if (link.stopped || card.contentView != 4 || cell.getTag() != card) {
            return;
        }
        card.contentView = 0;
        link.bindCell(cell);
    }
}
