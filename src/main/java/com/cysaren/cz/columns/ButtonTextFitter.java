package com.cysaren.cz.columns;

import android.widget.Button;

import com.cysaren.app.utilitis.MiscUtils;

/**
 * Posted to goBuy's pay buttons once they are laid out: shrinks the label of button 0 (WeChat),
 * 1 (Alipay) or 2 (QR code / rating) until it fits the button's width.
 */
public final class ButtonTextFitter implements Runnable {
    public final goBuy owner;
    public final int index;

    public ButtonTextFitter(goBuy owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        Button button;
        switch (index) {
            case 0:
                button = owner.wxPayButton;
                break;
            case 1:
                button = owner.aliPayButton;
                break;
            default:
                button = owner.codePayButton;
                break;
        }
        if (button != null && button.getWidth() > 0) {
            MiscUtils.autoSizeButtonText(button);
        }
    }
}
