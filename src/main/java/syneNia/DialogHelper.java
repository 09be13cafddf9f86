/*
 * Packs several unrelated roles into one object: the type field picks the behaviour, and the three
 * untyped fields are read differently for each role. The two dialog constructors (tips with type
 * 8, finish with type 6) inflate a layout into extra, create a Dialog in payload and keep a
 * callback in owner. showDialog must then be called to display the dialog. The generic
 * constructors only store values for the callback roles: onBitmap sends a loaded bitmap to a unit
 * screen, onAnimationFinished rebinds a game cell, and toString describes a URL connection for
 * type 5.
 */
package syneNia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.games.gameLink;
import com.cysaren.cz.columns.listening.listeningUnit;
import com.cysaren.cz.columns.spoken.spokenList;
import com.cysaren.cz.columns.spoken.spokenUnit;
import com.cysaren.app.utilitis.BitmapCallback;
import com.cysaren.app.utilitis.GifView;
import com.cysaren.app.utilitis.MiscUtils;

import adapter.UnitAdapter;
import app.data.ApiResponse;
import app.data.ChapterRecord;
import app.game.ui.DialogCancelListener;
import app.game.ui.DialogViewHolder;
import app.game.ui.OnFinishedCallback;
import com.cysaren.app.utilitis.OrderListAdapter;
import app.game.ui.ResetDismissListener;
import app.game.ui.ResultDialogDismissListener;

import java.io.Serializable;
import java.util.Map;
import java.util.Random;

public final class DialogHelper implements BitmapCallback, OrderListAdapter {
    // Selects which of the roles below this instance plays.
    public final int type;
    /**
     * Holds a Dialog for the dialog roles, a ChapterRecord or ApiResponse for onBitmap, a
     * DialogViewHolder for onAnimationFinished, or a String URL for type 5.
     */
    public Object payload;
    /**
     * Holds the inflated content view for dialogs, a ListeningViewHolder for onBitmap, or a
     * LinearLayout cell for onAnimationFinished.
     */
    public Object extra;
    /**
     * Holds the dismiss or finish callback for dialogs, a UnitAdapter for onBitmap, a gameLink for
     * onAnimationFinished, or a header Map for type 5.
     */
    public Object owner;

    /**
     * Builds the tips dialog but does not show it. Every word argument must be non-null because
     * equals is called on it. An empty string hides that TextView with GONE so the layout closes
     * up; for example, a word3 of "" leaves two word rows.
     */
    public DialogHelper(Context context, String word1, String word2, String word3, String hWord1, String hWord2, String hWord3, Object dialogDismissCallback) {
        this.type = 8;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gametips, null);
        this.extra = view;
        Dialog dialog = new Dialog(context, R.style.DialogTools);
        this.payload = dialog;
        if (word1.equals("")) {
            view.findViewById(R.id.tvwWord1).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tvwWord1)).setText(word1);
        }
        if (word2.equals("")) {
            view.findViewById(R.id.tvwWord2).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tvwWord2)).setText(word2);
        }
        if (word3.equals("")) {
            view.findViewById(R.id.tvwWord3).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tvwWord3)).setText(word3);
        }
        if (hWord1.equals("")) {
            view.findViewById(R.id.tvhWord1).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tvhWord1)).setText(hWord1);
        }
        if (hWord2.equals("")) {
            view.findViewById(R.id.tvhWord2).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tvhWord2)).setText(hWord2);
        }
        if (hWord3.equals("")) {
            view.findViewById(R.id.tvhWord3).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tvhWord3)).setText(hWord3);
        }
        GifView gifView = (GifView) view.findViewById(R.id.ivTitle);
        // nextInt(14) yields 0 to 13, so ANIMATE_ICON_IDS needs at least 14 entries.
        int nextInt = new Random().nextInt(14);
        int[] iconIds = MiscUtils.ANIMATE_ICON_IDS;
        gifView.setMovieResource(iconIds[nextInt]);
        View backButton = (Button) view.findViewById(R.id.btBack);
        // The back listener receives this helper, not the callback, so it can only reach the
        // callback through owner.
        this.owner = dialogDismissCallback;
        backButton.setOnClickListener(new ResultDialogDismissListener(this));
    }

    /**
     * Builds the finish dialog without showing it; result chooses the animation and whether the
     * Next button stays.
     */
    public DialogHelper(Context context, String timeText, String rateText, int result, OnFinishedCallback finishCallback) {
        this.type = 6;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gamefinish, null);
        this.extra = view;
        Dialog dialog = new Dialog(context, R.style.DialogTools);
        this.payload = dialog;
        ((TextView) view.findViewById(R.id.tvTime)).setText(timeText);
        ((TextView) view.findViewById(R.id.tvRate)).setText(rateText);
        View backButton = (Button) view.findViewById(R.id.btBack);
        View nextButton = (Button) view.findViewById(R.id.btNext);
        this.owner = finishCallback;
        backButton.setOnClickListener(new ResetDismissListener(this));
        int[] iconIds = MiscUtils.ANIMATE_ICON_IDS;
        // Result 1 keeps Next and the spacer and wires Next to DialogCancelListener, returning
        // before the hiding step below.
        if (result == 1) {
            ((GifView) view.findViewById(R.id.ivTitle)).setMovieResource(iconIds[new Random().nextInt(14)]);
            nextButton.setOnClickListener(new DialogCancelListener(this));
            return;
        }
        // -1 picks one of 12 mood animations and any value other than 1 or -1 picks an icon. For
        // example, result 0 shows an icon and hides Next, leaving only Back.
        if (result == -1) {
            ((GifView) view.findViewById(R.id.ivTitle)).setMovieResource(MiscUtils.ANIMATE_MOOD_IDS[new Random().nextInt(12)]);
        } else {
            ((GifView) view.findViewById(R.id.ivTitle)).setMovieResource(iconIds[new Random().nextInt(14)]);
        }
        ((Space) view.findViewById(R.id.spMiddle)).setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    public DialogHelper(Object owner, Object payload, Object extra, int type) {
        this.type = type;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * With type 5, toString needs payload to be a String URL and owner a Map of headers, or the
     * casts throw.
     */
    public DialogHelper(String payload, Object owner, Serializable extra, int type) {
        this.type = type;
        this.payload = payload;
        this.extra = extra;
        this.owner = owner;
    }

    /**
     * Leaves payload, extra and owner null.
     */
    public DialogHelper(int type) {
        this.type = type;
    }

    /**
     * Dispatches by type: 0 goes to the listening unit, 3 goes to the spoken list with the
     * response status code, and any other type goes to the spoken unit. Each branch expects owner
     * to be a UnitAdapter whose owner is that screen, and extra to be a ListeningViewHolder.
     */
    @Override
    public void onBitmap(Bitmap bitmap) {
        int type = this.type;
        Object holder = this.extra;
        Object data = this.payload;
        Object adapter = this.owner;
        switch (type) {
            case 0:
                listeningUnit.applyUnitIcon((listeningUnit) ((UnitAdapter) adapter).owner, bitmap, ((ChapterRecord) data).order, ((ListeningViewHolder) holder).iconView, ((ListeningViewHolder) holder).container);
                break;
            case 3:
                spokenList.setItemLockState((spokenList) ((UnitAdapter) adapter).owner, bitmap, ((ApiResponse) data).statusCode, ((ListeningViewHolder) holder).iconView, ((ListeningViewHolder) holder).container);
                break;
            default:
                spokenUnit.updateItemView((spokenUnit) ((UnitAdapter) adapter).owner, bitmap, ((ChapterRecord) data).order, ((ListeningViewHolder) holder).iconView, ((ListeningViewHolder) holder).container);
                break;
        }
    }

    /**
     * Clears the holder's follower and sets its contentView to 5, then asks the gameLink in owner
     * to rebind the LinearLayout cell held in extra.
     */
    @Override
    public void onAnimationFinished() {
        DialogViewHolder holder = (DialogViewHolder) this.payload;
        holder.follower = null;
        holder.contentView = 5;
        ((gameLink) this.owner).bindCell((LinearLayout) this.extra);
    }

    /**
     * Does nothing when payload is null or has no window, so it only shows dialogs built by the
     * dialog constructors.
     */
    public void showDialog() {
        Dialog dialog = (Dialog) this.payload;
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setContentView((View) this.extra);
            // Width is 88% of MainApp.reserved, truncated to int, and -2 is WRAP_CONTENT so the
            // height follows the content. Being non-cancelable, the dialog ignores the Back key
            // and outside taps.
            dialog.getWindow().setLayout((int) (MainApp.reserved * 0.88d), -2);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Only type 5 prints the URL and headers; every other type falls back to Object.toString.
     */
    @Override
    public String toString() {
        switch (this.type) {
            case 5:
                return String.format("<UrlConnectionConfigure url=%s headers=%s>", (String) this.payload, (Map) this.owner);
            default:
                return super.toString();
        }
    }
}
