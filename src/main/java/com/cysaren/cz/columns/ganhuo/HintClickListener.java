/*
 * On a tap, replaces the holder's placeholder hint text with the current page's hint and restarts
 * the holder's countdown. Taps act only while the placeholder text is shown.
 */
package com.cysaren.cz.columns.ganhuo;

import android.text.TextUtils;
import android.view.View;

public final class HintClickListener implements View.OnClickListener {
  public final GanhuoHolder owner;

  public HintClickListener(GanhuoHolder owner) {
    this.owner = owner;
  }

  @Override public void onClick(View v) {
    if (owner.hintText.getText().equals("点击提示")) {
      CharSequence text = null;
      PageItem page = owner.page;
      switch (page.type) {
        case 3:
          text = page.content;
          break;
        case 1:
        case 2:
          // The hint is the part after '^'.
          String t = page.content;
          if (!TextUtils.isEmpty(t)) {
            int i = t.indexOf("^");
            // i > 0 also skips content that starts with '^'. For example, "cat^animal" shows
            // "animal".
            if (i > 0) {
              text = t.substring(i + 1);
            }
          }
          break;
        case 4:
          text = page.detail;
          break;
      }
      // If the page type is not 1 to 4 or the hint is empty, the placeholder stays, but the
      // countdown still restarts.
      if (!TextUtils.isEmpty(text)) {
        owner.hintText.setText(text);
      }
      owner.countdown.cancel();
      owner.countdown.start();
    }
  }
}
