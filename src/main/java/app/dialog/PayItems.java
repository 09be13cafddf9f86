/*
 * Builds the dialogs and click listeners used around login, payment records and sharing. An
 * agreement link starts a fetch through AgreementSpan, and AgreementResponseHandler turns the JSON
 * reply into an AgreementDialog. QrLoginDialog starts a WeChat QR-code authorisation in its
 * constructor, so show() only attaches and sizes the prepared view. SelectUserDialog parses rows
 * of a JSON array into PayConfig items and binds them to a list with a header. ShareAppListener
 * sends a webpage card to a WeChat chat. Both show() methods size their window from MainApp fields
 * and make the dialog non-cancellable.
 */
package app.dialog;

import com.cysaren.app.utilitis.MiscUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.app.utilitis.AgreementDialog;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.ErrorBookRequest;
import com.cysaren.app.utilitis.ResponseData;
import com.cysaren.app.utilitis.ResponseListener;
import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.AudioClickListener3;
import com.cysaren.cz.columns.pattern.MixedItemAdapter;
import com.cysaren.cz.columns.video.ColumnItemClickListener;
import com.cysaren.cz.login.ContactUs;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.reveal.LoginDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holder class with a private constructor; only its nested static classes are meant to be used.
 */
public final class PayItems {
    private PayItems() {}

    /** Link span that loads the licence (1) or privacy policy (2) text and shows it. */
    public static final class AgreementSpan extends ClickableSpan
    {
        /**
         * The LoginDialog's own holder field is cast to Context for resources, strings and toasts,
         * so it must be a Context.
         */
        public final LoginDialog holder;
        public final int linkType;
        public AgreementSpan(LoginDialog holder, int linkType) {
            this.holder = holder;
            this.linkType = linkType;
        }

        /**
         * The default link styling from super is applied first so that the colour and underline
         * set here take effect.
         */
        @Override public final void updateDrawState(TextPaint ds)
        {
            super.updateDrawState(ds);
            ds.setColor(((Context)holder.holder).getResources().getColor(R.color.colorLink));
            ds.setUnderlineText(true); // 设置下划线
        }

        /**
         * Link type 1 fetches file code 102 under the license_file name with handler type 0; type
         * 2 fetches code 101 under policy_file with handler type 1. Any other type does nothing.
         * These pairs must match the checks in AgreementResponseHandler.onResponse, or the reply
         * is dropped without a message.
         */
        @Override public void onClick(View view)
        {
            final LoginDialog holder = this.holder;
            switch (linkType) {
                default: return;
                case 1:
                    new ErrorBookRequest(new AgreementResponseHandler(this, 0))
                        .fetchHtmlFile(String.valueOf(102), ((Context)holder.holder).getString(R.string.license_file));
                    return;
                case 2: 
                    new ErrorBookRequest(new AgreementResponseHandler(this, 1))
                        .fetchHtmlFile(String.valueOf(101), ((Context)holder.holder).getString(R.string.policy_file));
            }
        }
    }

    /**
     * Reads the reply as a JSON array: index 0 is the error code, 1 the message, 2 the file code
     * and 4 an array whose first string is the document text.
     */
    public static final class AgreementResponseHandler implements ResponseListener {
        public final int type;
        public final AgreementSpan span;

        public AgreementResponseHandler(AgreementSpan span, int type) {
            this.type = type;
            this.span = span;
        }
        @Override
        public final void onReset() { }
        @Override
        public final void onResponse(ResponseData response) {
            final LoginDialog  holder = span.holder;
            // An empty body is reported with a toast before any parsing is tried.
            if (TextUtils.isEmpty(response.body)) {
                Toast.makeText((Context)holder.holder, "服务器数据为空。", Toast.LENGTH_LONG).show();
                return;
            }
            final JSONArray data;
            try { data = new JSONArray(response.body); }
            catch (final JSONException JE)
            {
                Toast.makeText((Context)holder.holder, "解析数据错误。", Toast.LENGTH_LONG).show();
                JE.printStackTrace();
                return;
            }
            // A missing or non-numeric code defaults to -1 and counts as an error; for example a
            // reply of [3,"busy"] shows "busy" and stops.
            final int    errCode = data.optInt(0, -1);
            final String Message = data.optString(1,"");
            if (errCode != 0) {
                Toast.makeText((Context)holder.holder, Message, Toast.LENGTH_LONG).show();
                return;
            }
            final int      Type   = data.optInt(2, 0);
            // Copies the server message into the response only when its own message is the empty
            // string.
            if (response.message.equals("")) response.message = Message;
            final JSONArray fileText = data.optJSONArray(4);
            // Handler type 0 accepts only file code 102, any other type only 101. For example a
            // type 0 handler receiving [0,"ok",101,...] returns without a dialog. A missing index
            // 4 also ends silently, and a missing first text becomes an empty string.
            switch (type) {
                case 0:
                    if (Type != 102 || fileText == null) return;
                    final String texts = fileText.optString(0,"");
                    final AgreementDialog dialog = new AgreementDialog(0, (Context)holder.holder, texts);
                    dialog.show();
                    return;
                default:
                    if (Type != 101 || fileText == null) return;
                    final String txt = fileText.optString(0,"");
                    final AgreementDialog dialo = new AgreementDialog(1, (Context)holder.holder, txt);
                    dialo.show();
            }
        }
    }

    /**
     * Dismisses the LoginDialog's primary dialog, which must be an android Dialog, if it is
     * showing, then calls MainApp.exitApp() only when exitApp is false.
     */
    public static final class DialogCloseListener implements View.OnClickListener {
        public final LoginDialog holder;
        public final boolean exitApp;
        public DialogCloseListener(LoginDialog holder, boolean exit) {
            this.holder = holder;
            this.exitApp = exit;
        }
        @Override
        public void onClick(View view)
        {
            final LoginDialog holder = this.holder;
            final Dialog dialog = (Dialog) holder.primary;
            if (dialog.isShowing()) dialog.dismiss();
            if (!exitApp) MainApp.exitApp();
        }
    }

    /**
     * View-holder fields for one list row; nothing in this class fills them.
     */
    public static final class WeChatListItemHolder {
        public TextView   tvDateText;
        public TextView   tvNameText;
        public TextView   tvAmountText;
        public TextView    tvTitleText;
        public RadioButton rbSelectOne;
    }

    /**
     * Only dismisses; any follow-up runs in the dismiss listener set by the QrLoginDialog
     * constructor.
     */
    public static final class QrCloseListener implements View.OnClickListener {
        public final QrLoginDialog holder;

        public QrCloseListener(QrLoginDialog holder) { this.holder = holder; }

        @Override
        public void onClick(View view)
        {
            final QrLoginDialog holder = this.holder;
            final Dialog dialog = holder.dialog;
            dialog.dismiss();
        }
    }

    /**
     * code and errCode are the only mutable fields: code starts as an empty string and errCode
     * stays null until assigned outside this class.
     */
    public static final class QrLoginDialog {
        public final Context          context;
        public final Dialog           dialog;
        public final   View           view;
        public final  TextView        titleText;
        public final IDiffDevOAuth    oauth;
        public final ImageView        qrImage;
        public final ProgressBar      progressBar;
        public       String           code;
        public       OAuthErrCode     errCode;
        public final   AuthCallback   callback;

        /**
         * The authorisation request starts here, before show(). It passes MainApp.pendingMessage
         * as the first auth argument, the snsapi_userinfo scope and the caller's nonce, timestamp
         * and signature, with a WeChatQrAuthListener bound to this dialog.
         */
        public QrLoginDialog(final Context context, String Nonce, String TimeStamp,
                             String Signature, AuthCallback callback)
        {
            this.context  = context;
            this.callback = callback;
            dialog = new Dialog(context, R.style.DialogTools);
            view = LayoutInflater.from(context).inflate(R.layout.dialog_code, null);

            progressBar =  view.findViewById(R.id.pbCode);
            titleText   =  view.findViewById(R.id.tvTitle);
            qrImage =   (ImageView) view.findViewById(R.id.ivQRCode);

            code  = "";
            oauth = DiffDevOAuthFactory.getDiffDevOAuth();
            oauth.auth(MainApp.pendingMessage, "snsapi_userinfo", Nonce, TimeStamp, Signature, new WeChatQrAuthListener(this));

            ((Button) view.findViewById(R.id.btClose)).setOnClickListener(new QrCloseListener(this));
            // The dialog opens in a loading state, with the progress bar visible and a "generating
            // QR code" title.
            progressBar.setVisibility(View.VISIBLE);
            titleText.setText("正在生成二维码...");
            dialog.setOnDismissListener(new AudioClickListener3(8, this));
        }

        /**
         * Returns silently when the dialog has no window. The width is 90% of MainApp.reserved
         * (1080 gives 972), and the height wraps its content. Because the dialog is not
         * cancellable, back and outside touches are ignored and only the close button closes it.
         */
        public final void show()
        {
            final Dialog  dialog=this.dialog;
            if (dialog == null || dialog.getWindow() == null) return;
            dialog.getWindow().setContentView(view);
            dialog.getWindow().setLayout((int)(MainApp.reserved * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            dialog.getWindow().setDimAmount(0.7f);
            dialog.show();
        }
    }

    /**
     * Lists the user's paid records so one can be picked for logging in. Confirm and cancel go to
     * their own listeners, and the choice is kept in selectedItem, which starts as null.
     */
    public static final class SelectUserDialog {

        public final MainActivity  activity;
        public final Dialog dialog;
        public final  View  view;
        public final LayoutInflater  inflater;        
        public final         boolean  hasItems;
        public final     ArrayList<PayConfig>  items;
        public  MixedItemAdapter  adapter;
        public         PayConfig    selectedItem;

        public SelectUserDialog(final MainActivity activity,
                                final JSONArray Data)
        {
            this.activity = activity;
            dialog = new Dialog(activity, R.style.DialogTools);
            inflater = LayoutInflater.from(this.activity);
            view = inflater.inflate(R.layout.dialog_selectuser, null);
            
            this.selectedItem = null;

            final TextView   tt = view.findViewById(R.id.tvTitle);
            ((Button)view.findViewById(R.id.btLogin)).setOnClickListener(new ConfirmLoginListener(this));
            ((Button)view.findViewById(R.id.btCancel)).setOnClickListener(new DismissDialogListener(this));
            items = new ArrayList<>();
            // Each row is an array of up to nine values; a missing value defaults to 0 or "". Rows
            // whose userID or Type is zero or negative are skipped, so only positive IDs with a
            // positive type are listed.
            if (Data != null) for (int index = 0; index < Data.length(); index++) {
                final JSONArray user = Data.optJSONArray(index);
                final int    userID = user.optInt(0, 0);
                final int     Type  = user.optInt(1, 0);
                final int    Count  = user.optInt(2, 0);
                final String  Title = user.optString(3, "");
                final String  token = user.optString(4, "");
                final String  Time  = user.optString(5, "");
                final String  Note  = user.optString(6, "");
                final int     Score = user.optInt(7, 0);
                final String  ugups = user.optString(8, "");
                if (userID <= 0 || Type <= 0) continue;
                String time = "";
                // A full "yyyy-MM-dd HH:mm:ss" timestamp is cut to its date part. An unparseable
                // value is logged, and the raw string is kept as authResult instead.
                DateFormat import_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    final Date date = import_format.parse(Time);
                    if (date != null) time = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
                } catch (ParseException PE) {
                    Log.e("SelectUserDialog", "DateFormatError", PE);
                }
                // Every field is first set to a default and then overwritten. progressValue takes
                // Score, while token and bindDevice change only when Note or ugups is non-empty.
                final PayConfig userOrder = new PayConfig();
                userOrder.enabled = false;
                userOrder.authResult = "";
                userOrder.token = "";
                userOrder.progressValue = 0;
                userOrder.bindDevice = "";
                userOrder.type = Type;
                userOrder.count= Count;
                userOrder.title = Title;
                // openId holds the token from index 4, not the numeric userID.
                userOrder.openId = token;
                if (TextUtils.isEmpty(time)) userOrder.authResult = Time;
                else userOrder.authResult = time;
                userOrder.progressValue = Score;
                if (!TextUtils.isEmpty(Note)) userOrder.token = Note;
                if (!TextUtils.isEmpty(ugups))userOrder.bindDevice = ugups;
                items.add(userOrder);
            }
            // With no valid rows the title shows a no-payment message, the list gets no adapter,
            // and adapter stays null.
            if (items.size() <= 0) {
                tt.setText("您没有付费记录，无需重新登录。");
                hasItems = false;
            } else hasItems = true;
            if (hasItems) {
                final ListView lst = view.findViewById(R.id.lvPayBook);
                final View Head = LayoutInflater.from(activity).inflate(R.layout.item_paydata_head, null);
                // The header is not selectable, and the positions given to the item click listener
                // count it, so the first record is at position 1.
                lst.addHeaderView(Head, null, false);
                // Adapter mode 4 is used with this dialog and the parsed items.
                adapter = new MixedItemAdapter(this, items, 4);
                lst.setAdapter(adapter);
                lst.setOnItemClickListener(new ColumnItemClickListener(19, this));
            }
        }

        public final void show()
        {
            final Dialog  dialog=this.dialog;
            if (dialog == null || dialog.getWindow() == null) return;
            dialog.getWindow().setContentView(view);
            // The height is 60% of MainApp.sessionCount (2000 gives 1200), and the width follows
            // the same 90% rule as the QR dialog.
            dialog.getWindow().setLayout((int)(MainApp.reserved * 0.9), (int)(MainApp.sessionCount * 0.6));
            dialog.setCancelable(false);
            dialog.getWindow().setDimAmount(0.7f);
            dialog.show();
        }
    }

    /**
     * Each click creates and registers a fresh WXAPI with MainApp.pendingMessage, then sends a
     * webpage card to a chat session.
     */
    public static final class ShareAppListener implements View.OnClickListener {
        public final ContactUs holder;

        public ShareAppListener(ContactUs holder) { this.holder = holder; }

        @Override
        public void onClick(View v) {
            final ContactUs  holder=this.holder;
            final IWXAPI     wxApi = WXAPIFactory.createWXAPI(holder.context, MainApp.pendingMessage, true);
            wxApi.registerApp(MainApp.pendingMessage);
            WXWebpageObject Object = new WXWebpageObject();
            Object.webpageUrl =
                    "https://share.example/app";

            WXMediaMessage Message = new WXMediaMessage(Object);
            Message.title = "App推荐";
            Message.description = "推荐使用" + holder.getString(R.string.app_name);
            final Bitmap source = BitmapFactory.decodeResource(holder.getResources(), R.drawable.ic_launcher_playstore);
            // The launcher icon is scaled to 96x96 so the PNG thumbnail stays small, because the
            // WeChat SDK limits thumbData size.
            final Bitmap compressed = Bitmap.createScaledBitmap(source, 96, 96, true);
            Message.thumbData = MiscUtils.bitmapToPngBytes(compressed);

            // Before sending, MainApp.settings.email is overwritten with "Share" followed by eight
            // random characters.
            MainApp.settings.email = "Share" + MiscUtils.generateRandomString(8);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The millisecond timestamp makes each transaction string distinct, so a later
            // response can be matched to its request.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = Message;
            wxApi.sendReq(req);
        }
    }
}
