/*
 * Packs several unrelated roles into one class, picked by the constructor and recorded in mode: a
 * circular-reveal drawing helper (0), a video download result handler (1), a font request
 * description (3), a login dialog (4) and a recording upload step (5), while the no-argument
 * constructor sets mode 2. Every role keeps its state in the same five untyped Object slots. Each
 * method casts those slots to the types its matching constructor stored, so a method only works on
 * an instance built by that constructor. For example, drawReveal expects primary to hold a
 * RevealHost, while show expects a Dialog.
 */
package app.reveal;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Preconditions;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.phonetic.PhoneticFollow;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.BitmapListener;
import com.cysaren.app.utilitis.CustomVideoView;
import com.cysaren.app.utilitis.UploadTask;
import com.cysaren.app.utilitis.MiscUtils;
import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;
import com.cysaren.app.utilitis.DialogShower;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import adapter.CompletionDispatcher2;
import adapter.PreparedHandler;
import adapter.UnitAdapter;
import app.callbacks.OwnerCallback;
import app.data.DownloadTask;
import app.dialog.BackClickListener7;
import app.dialog.PayItems.AgreementSpan;
import app.dialog.PayItems.DialogCloseListener;
import app.dialog.PaymentMethodListener;
import app.dictation.TaskRunnable;
import app.game.ui.LinkGameCallback;
import syneNia.ModeSwitchListener;
import com.cysaren.app.utilitis.OnResultCallback;

public final class LoginDialog implements BitmapListener, DialogShower {
    public final int mode;  // Selects which implementation to use
    /**
     * Untyped slots whose meaning depends on the constructor used; apart from toString, methods
     * cast them without checking mode.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object extra;
    public Object holder;

    public LoginDialog() {
        // Leaves primary null, so show returns at once for this instance; holder gets an
        // OwnerCallback bound to this.
        this.mode = 2;
        this.primary = null;
        this.secondary = null;
        this.tertiary = null;
        this.extra = new Object();
        this.holder = new OwnerCallback(this);
    }

    // Circular reveal helper for a RevealHost view
    public LoginDialog(RevealHost host) {
        this.mode = 0;
        // primary and secondary both reference the host, so the cast throws ClassCastException
        // unless the host is a ViewGroup; drawReveal later casts primary to RevealHost.
        this.primary = (ViewGroup) host;
        this.secondary = (View) host;

        ((View)this.secondary).setWillNotDraw(false);
        new Path();
        new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // The scrim paint starts with color 0, whose alpha is zero, so drawReveal skips the scrim
        // rectangle until setScrimColor supplies a visible color.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.tertiary = paint;
        paint.setColor(0);
    }

    // Font request description
    public LoginDialog(String providerAuthority, String providerPackage, String query, List certificates) {
        this.mode = 3;
        this.primary = providerAuthority;
        this.secondary = providerPackage;
        this.tertiary = query;
        // checkNotNull throws NullPointerException for a null list; toString later reads it as a
        // list of lists of byte arrays.
        this.extra = Preconditions.checkNotNull(certificates);
        // holder joins the three strings with hyphens, e.g. authority "a", package "b" and query
        // "c" give "a-b-c".
        this.holder = providerAuthority + "-" + providerPackage + "-" + query;
    }

    // Video download result handler
    public LoginDialog(TextView textView, String url, Context context,
                       CustomVideoView videoView, ImageView imageView) {
        // These slots feed onStepDone: the text view is shown, url is the expected path compared
        // with the reported one, context shows the error toast and videoView plays the file;
        // onStepDone does not read holder.
        this.mode = 1;
        this.primary = textView;
        this.secondary = url;
        this.tertiary = context;
        this.extra = videoView;
        this.holder = imageView;
    }

    // Recording upload for a unit
    public LoginDialog(UnitAdapter adapter, String id, DownloadTask task,
                       String title, ImageView imageView) {
        // These slots feed showDialog: holder's owner must be a PhoneticFollow fragment, primary
        // is the recording path prefix, secondary the task whose url is updated and tertiary the
        // title passed to UploadTask.
        this.mode = 5;
        this.holder = adapter;
        this.primary = id;
        this.secondary = task;
        this.tertiary = title;
        this.extra = imageView;
    }

    // Login dialog
    public LoginDialog(Context context, String info,
                       boolean hideContainer) {
        this.mode = 4;
        this.holder = context;

        // Initialize dialog
        Dialog dialog = new Dialog(context, R.style.DialogTools);
        // The dialog is only created here; show must be called afterwards to attach the inflated
        // layout and display it.
        primary = dialog;

        // Create dialog layout view
        secondary = LayoutInflater.from(context).inflate(R.layout.dialog_login, null);
        View layout = (View) secondary;

        // Initialize radio group
        tertiary = (RadioGroup) layout.findViewById(R.id.rgLogintype);
        RadioGroup rgLoginType = (RadioGroup) tertiary;

        // Initialize agreement checkbox
        CheckBox cbAgree = (CheckBox) layout.findViewById(R.id.cbAgree);

        // Setup welcome text
        ((TextView) layout.findViewById(R.id.tvWelcome)).setText("欢迎使用" + context.getString(R.string.app_name) + "。");

        // Setup policy text
        TextView tvPolicy = (TextView) layout.findViewById(R.id.tvPolicy);
        tvPolicy.getPaint().setAntiAlias(true);
        String policyText = "您可以阅读完整版用户协议和隐私政策。";
        SpannableString ss = new SpannableString(policyText);
        // Offsets 8–12 and 13–17 select the two four-character phrases 用户协议 and 隐私政策; each gets a
        // bold span plus an AgreementSpan tagged 1 or 2, so changing the sentence requires moving
        // these offsets.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AgreementSpan(this, 1), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AgreementSpan(this, 2), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPolicy.setText(ss);
        // LinkMovementMethod is required for the clickable spans to receive taps; the transparent
        // highlight stops the tapped phrase from being shaded.
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPolicy.setHighlightColor(context.getResources().getColor(android.R.color.transparent));

        // Hide kids tip
        ((TextView) layout.findViewById(R.id.tvKids)).setVisibility(View.GONE);

        // Setup login button
        Button btLogin = (Button) layout.findViewById(R.id.btLogin);
        // The login, cancel and code-login listeners all receive hideContainer, and login and
        // code-login also receive the agreement checkbox.
        btLogin.setOnClickListener(new BackClickListener7(this, hideContainer, cbAgree, context));

        // Setup cancel button
        Button btCancel = (Button) layout.findViewById(R.id.btCancel);
        btCancel.setText("取消");
        btCancel.setOnClickListener(new DialogCloseListener(this, hideContainer));

        // Setup info text
        ((TextView) layout.findViewById(R.id.tvInfo)).setText(info);

        // Setup code login button
        extra = (TextView) layout.findViewById(R.id.tvCodeLogin);
        ((View) extra).setVisibility(View.INVISIBLE);
        ((View) extra).setOnClickListener(new PaymentMethodListener(this, hideContainer, cbAgree, context));

        // Setup radio group listener
        rgLoginType.setOnCheckedChangeListener(new ModeSwitchListener(1, this));

        // Show/hide checkbox based on hideContainer
        if (hideContainer) {
            // When hideContainer is true, the agreement checkbox is removed from the layout
            // entirely.
            cbAgree.setVisibility(View.GONE);
        } else {
            cbAgree.setVisibility(View.VISIBLE);
        }
    }

    // Circular reveal drawing
    public void drawReveal(Canvas canvas) {
        RevealInfo revealInfo = (RevealInfo) extra;
        // A null reveal info and a radius of Float.MAX_VALUE, which setRevealInfo stores once the
        // circle covers the view, both count as fully revealed.
        boolean isFullyRevealed = (revealInfo == null || revealInfo.radius == Float.MAX_VALUE);

        Paint scrimPaint = (Paint) tertiary;
        RevealHost revealHost = (RevealHost) primary;
        View host = (View) secondary;

        // In either case the host paints its content, then the scrim covers the whole view only if
        // its color has nonzero alpha.
        if (isFullyRevealed) {
            revealHost.drawReveal(canvas);
            if (Color.alpha(scrimPaint.getColor()) != 0) {
                canvas.drawRect(0, 0, host.getWidth(), host.getHeight(), scrimPaint);
            }
        } else {
            revealHost.drawReveal(canvas);
            if (Color.alpha(scrimPaint.getColor()) != 0) {
                canvas.drawRect(0, 0, host.getWidth(), host.getHeight(), scrimPaint);
            }
        }

        Drawable overlay = (Drawable) holder;
        if (overlay != null && extra != null) {
            Rect r = overlay.getBounds();
            // Centres the overlay on the reveal centre: centre (100, 50) with 40x20 bounds
            // translates by (80, 40); the reverse translation restores the canvas for later
            // drawing.
            float deltaX = ((RevealInfo) extra).centerX - r.width() / 2f;
            float deltaY = ((RevealInfo) extra).centerY - r.height() / 2f;
            canvas.translate(deltaX, deltaY);
            overlay.draw(canvas);
            canvas.translate(-deltaX, -deltaY);
        }
    }

    public boolean isRevealFinished() {
        RevealHost revealHost = (RevealHost) primary;
        // True only while the host reports an animation in progress and the reveal is full,
        // meaning there is no info or the radius is Float.MAX_VALUE.
        return revealHost.isRevealAnimating() &&
                ((RevealInfo) extra == null ||
                        ((RevealInfo) extra).radius == Float.MAX_VALUE);
    }

    /**
     * Invalidating the host schedules a redraw, so drawReveal picks up the new scrim color.
     */
    public void setScrimColor(int color) {
        ((Paint) tertiary).setColor(color);
        ((View) secondary).invalidate();
    }

    @Override
    public void showDialog() {
        // The owner fragment must be a PhoneticFollow; once it has stopped, nothing is converted
        // or uploaded.
        BaseMainFragment host = (PhoneticFollow) ((UnitAdapter) holder).owner;
        if (!host.stopped) {
            String path = (String) primary;
            String suffix = "_out.pcm";
            // The source PCM name is built by AppUtils.appendTwo from the path and "_out.pcm"; the
            // output is path + ".wav", e.g. "rec1.wav" for path "rec1".
            String wav = AppUtils.appendTwo(new StringBuilder(), path, suffix);
            String file = path + ".wav";
            MiscUtils.convertPcmToWav(wav, file);

            // The upload starts only if conversion produced the WAV file; the task's url is then
            // pointed at the local WAV, and a TaskRunnable tagged 24 runs on the fragment's UI
            // thread.
            if (AppUtils.fileExists(file)) {
                DownloadTask task = (DownloadTask) secondary;
                String url = task.fileName;
                new UploadTask(url,
                        (String) tertiary, file, 0, new LinkGameCallback(this));
                task.url = file;

                TaskRunnable finishTask = new TaskRunnable(this, file, 24);
                host.activity.runOnUiThread(finishTask);
            }
        }
    }

    public void setOverlayDrawable(Drawable drawable) {
        // Stores the drawable that drawReveal centres on the reveal point; null disables the
        // overlay.
        this.holder = drawable;
        ((View) secondary).invalidate();
    }

    @Override
    public String toString() {
        // Only the font-request mode has a custom description; other modes fall back to
        // Object.toString.
        if (mode != 3) return super.toString();

        StringBuilder sb = new StringBuilder();
        sb.append("FontRequest {mProviderAuthority: ").append((String) primary)
                .append(", mProviderPackage: ").append((String) secondary)
                .append(", mQuery: ").append((String) tertiary)
                .append(", mCertificates:");

        // Each certificate set prints as a bracketed list of quoted Base64 strings; flag 0 is
        // Base64.DEFAULT, which wraps long output and ends each encoding with a newline inside the
        // quotes.
        for (int i = 0; i < ((List) extra).size(); i++) {
            sb.append(" [");
            List set = (List) ((List) extra).get(i);

            for (int j = 0; j < set.size(); j++) {
                sb.append(" \"");
                byte[] array = (byte[]) set.get(j);
                String encoding = Base64.encodeToString(array, 0);
                sb.append(encoding);
                sb.append("\"");
            }
            sb.append(" ]");
        }
        sb.append("}");
        // The trailing mCertificatesArray entry is always written as 0.
        sb.append("mCertificatesArray: ").append(0);

        return sb.toString();
    }

    public void show() {
        // Returns without showing when primary is null, as after the no-argument constructor.
        if (primary == null) return;

        Dialog dialog = (Dialog) primary;
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            View layout = (View) secondary;
            // The inflated layout is attached here rather than in the constructor, so the dialog
            // has no content until show runs.
            window.setContentView(layout);

            // Width is 90% of MainApp.reserved, e.g. 1080 gives 972 pixels; height wraps the
            // content, the dialog cannot be cancelled by back or outside taps, and the background
            // dims to 70%.
            int width = (int) (MainApp.reserved * 0.9);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            dialog.getWindow().setDimAmount(0.7f);
            dialog.show();
        }
    }

    public RevealInfo getRevealInfo() {
        RevealInfo result = (RevealInfo) extra;

        if (result == null) return null;

        // Returns a copy so callers cannot mutate the stored info; the Float.MAX_VALUE marker is
        // replaced by what maxCornerDistance computes from the centre and the current host size.
        result = new RevealInfo(result);
        if (result.radius == Float.MAX_VALUE) {
            View host = (View) secondary;
            result.radius = app.permission.AddWordClickListener2.maxCornerDistance(result.centerX, result.centerY,
                    host.getWidth(), host.getHeight());
        }
        return result;
    }

    @Override
    public void onStepDone(String url) {
        // Runs when a download step reports its url; a url other than the expected path shows a
        // long error toast and leaves the video untouched.
        TextView tvPath = (TextView) primary;
        tvPath.setVisibility(View.VISIBLE);
        String path = (String) secondary;

        if (!url.equals(path)) {
            Toast.makeText((Context) tertiary, "Download error: " + url,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Playback is set up only when the file exists locally; completion and prepared events go
        // to handlers tagged 14 and 13 that are given this instance.
        if (AppUtils.fileExists(path)) {
            CustomVideoView videoView = (CustomVideoView) extra;
            videoView.setVideoPath(path);
            tvPath.setVisibility(View.VISIBLE);

            CompletionDispatcher2 listener = new CompletionDispatcher2(
                    14, this);
            videoView.setOnCompletionListener(listener);
            videoView.setOnPreparedListener(new PreparedHandler(13, this));
        }
    }

    public void setRevealInfo(RevealInfo revealInfo) {
        View host = (View) secondary;
        // Null clears the reveal, which drawReveal and isRevealFinished treat as fully revealed.
        if (revealInfo == null) {
            this.extra = null;
        } else {
            RevealInfo current = (RevealInfo) extra;
            // The incoming info is copied rather than kept by reference, so callers may reuse
            // their object.
            if (current == null) {
                this.extra = new RevealInfo(revealInfo);
            } else {
                current.centerX = revealInfo.centerX;
                current.centerY = revealInfo.centerY;
                current.radius = revealInfo.radius;
            }
            // A radius within 1e-4 of the maxCornerDistance result is stored as Float.MAX_VALUE,
            // the fully-revealed marker; if that distance is 500, radius 500 becomes MAX_VALUE
            // while 499 stays.
            if ((revealInfo.radius + 1e-4f) >= app.permission.AddWordClickListener2.maxCornerDistance(revealInfo.centerX,
                    revealInfo.centerY, host.getWidth(), host.getHeight())) {
                ((RevealInfo) extra).radius = Float.MAX_VALUE;
            }
        }
        host.invalidate();
    }

    /**
     * Progress callbacks are ignored.
     */
    public void onProgress(Integer... values) {
    }

    /**
     * Both defaults are cached in the fields, so only the first call with empty values queries the
     * package manager and hashes the certificate.
     */
    public String getOpenId(Context context) throws RemoteException {
        // An empty package name defaults to this app's own package.
        if (TextUtils.isEmpty((String) secondary)) {
            secondary = context.getPackageName();
        }
        if (TextUtils.isEmpty((String) tertiary)) {
            Signature[] signs;
            try {
                signs = context.getPackageManager()
                        .getPackageInfo((String) secondary,
                                PackageManager.GET_SIGNATURES).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                signs = null;
            }

            // The signature becomes the lowercase SHA1 hex of the first signing certificate, or
            // stays null if the package or the algorithm is missing.
            String sign = null;
            if (signs != null && signs.length > 0) {
                byte[] cert = signs[0].toByteArray();
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    if (md != null) {
                        byte[] publicKey = md.digest(cert);
                        StringBuilder hexString = new StringBuilder();
                        for (byte aPublicKey : publicKey) {
                            // OR-ing 0x100 forces a three-digit hex string, so substring keeps
                            // exactly two digits with a leading zero: byte 0x0A gives 0x10A,
                            // "10a", then "0a".
                            String appendString = Integer
                                    .toHexString(0xFF & aPublicKey | 0x100)
                                    .substring(1, 3);
                            hexString.append(appendString);
                        }
                        sign = hexString.toString();
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            tertiary = sign;
        }

        OnResultCallback service = (OnResultCallback) primary;
        String packageName = (String) secondary;
        String signature = (String) tertiary;
        // primary must implement IInterface; its binder receives the raw request built below.
        android.os.IBinder remote = ((android.os.IInterface) primary).asBinder();
        // Direct binder call to the OpenID service
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String id;
        try {
            // The write order must match what the remote service reads: interface token, package
            // name, signature, then the literal "OUID", sent as transaction code 1.
            data.writeInterfaceToken("com.heytap.openid.IOpenID");
            data.writeString(packageName);
            data.writeString(signature);
            data.writeString("OUID");
            remote.transact(1, data, reply, 0);
            // readException rethrows any exception the remote side reported before the string is
            // read, and the finally block recycles both parcels even then.
            reply.readException();
            id = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        // A null or empty reply is normalised to an empty string, so callers never receive null.
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        return id;
    }
}
