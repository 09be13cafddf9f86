/*
 * Backs several unrelated jobs with one class; the int kind chosen by the constructor decides what
 * the four untyped slots hold and which methods make sense. Kinds 5 and 8 build a modal dialog
 * that showDialog displays. The recording kinds turn a raw PCM take into a WAV file, post playback
 * to the UI thread and optionally upload it. Kind 11 wraps a SharedPreferences file with a lazily
 * created editor that flushPreferences commits. Kind 12 holds a graph map that visit walks, and
 * kind 7 wires a speech translation recognizer.
 */
package androidx.transition;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;
import app.permission.DeviceUtil;
import app.listeners.AppUtils;
import androidx.core.util.Pools;
import app.dorralin.audio.ActionHandler;
import app.dorralin.audio.DorralinAudioAdapter;
import app.dorralin.audio.SwitchRunnable;
import app.data.SettingsRecord;
import com.cysaren.cz.columns.readrecord.BackClickListener7;
import android.widget.ScrollView;
import app.dispatch2.DispatchTask;
import android.text.TextUtils;
import app.dictation.TaskRunnable;

import com.cysaren.cz.R;
import com.cysaren.cz.SplashActivity;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.ExerciseTimer;
import com.cysaren.app.utilitis.UploadTask;
import com.cysaren.cz.columns.pattern.PatternInfo;
import com.cysaren.cz.columns.pattern.PatternRecordClickListener;
import com.cysaren.cz.columns.pattern.patternFollow;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.song.RecordButtonClickListener;
import com.cysaren.cz.columns.song.SongItem;
import com.cysaren.cz.columns.song.songMain;
import com.cysaren.cz.columns.video.RecordClickListener;
import com.cysaren.cz.columns.video.VideoItem;
import com.cysaren.cz.columns.video.videoMain;
import com.cysaren.app.utilitis.CancelDialogListener;
import com.cysaren.app.utilitis.DialogDismissListener;
import com.cysaren.app.utilitis.DialogShower;
import com.cysaren.app.utilitis.DismissDialogClickListener;
import com.cysaren.app.utilitis.DismissDialogListener;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.PrivacyPolicyDialog;
import com.cysaren.app.utilitis.RateAppClickListener;
import com.cysaren.app.utilitis.RefreshTarget;
import com.cysaren.app.utilitis.SynthesisEventHandler;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.translation.SpeechTranslationConfig;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

// The meaning of the four object slots depends on kind, chosen by the constructor.
public final class DialogShowerTask implements DialogShower {
   /**
    * Fixed at construction. showDialog and onComplete branch on it, so a value they don't list
    * falls through to the rhyme recording path.
    */
   public final int kind;
   /**
    * Holds the preferences name for kind 11, the Dialog for kinds 5 and 8, the recognizer for kind
    * 7 and the recording base path without extension for the recording kinds.
    */
   public Object key;
   /**
    * Holds the pending SharedPreferences.Editor for kind 11, the OK button for kind 5, the
    * callback for kind 8 and the upload target string for the recording kinds.
    */
   public Object holder;
   /**
    * Holds the originating listener or adapter for the recording kinds, the Context for kind 11
    * and the activity for kind 8.
    */
   public Object owner;
   /**
    * Holds the loaded SharedPreferences for kind 11, the inflated dialog view for kinds 5 and 8,
    * the graph map for kind 12 and the item describing the recording for the recording kinds.
    */
   public Object host;

   /**
    * General constructor for the recording kinds. It sets no other state, so every slot must
    * already carry the type that the chosen kind's branch later casts it to.
    */
   public DialogShowerTask(Object owner, String key, Object host, String holder, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.key = key;
      this.host = host;
      this.holder = holder;
   }

   /**
    * Writes pending removals to disk with commit(), a synchronous write. The editor is kept
    * afterwards, so later removePreference calls add to the same editor.
    */
   public void flushPreferences() {
      System.currentTimeMillis();
      SharedPreferences.Editor editor = (SharedPreferences.Editor)this.holder;
      if (editor != null) {
         editor.commit();
      }

      // Reloading only happens when preferences were loaded before; a task built with a null
      // Context keeps host null and skips this.
      SharedPreferences preferences = (SharedPreferences)this.host;
      if (preferences != null) {
         Context context = (Context)this.owner;
         if (context != null) {
            // Mode 0 is Context.MODE_PRIVATE, the same mode the kind 11 constructor uses.
            this.host = context.getSharedPreferences((String)this.key, 0);
         }
      }

   }

   public String buildContentDisposition() {
      // Builds the name="...";filename=" prefix for a multipart header from key, then lets
      // AppUtils.appendTwo add the file name from host and the closing quote.
      return AppUtils.appendTwo(new StringBuilder("name=\"").append((String)this.key).append("\";filename=\""), (String)this.host, "\"");
   }

   /**
    * Kinds 5 and 8 show their dialog. The recording kinds are called when the recording has been
    * merged, and convert, upload and play it back.
    */
   @Override
   public void showDialog() {
      // The recording kinds reach onComplete through this same interface call, so one DialogShower
      // reference serves both uses.
      if (this.kind == 5 || this.kind == 8) {
         this.showCountdownDialog();
      } else {
         this.onComplete();
      }
   }

   /**
    * Each recording branch follows the same pipeline: mark playback state 2, post a UI update,
    * convert base + "_out.pcm" to base + ".wav", and on success post playback and upload. If the
    * WAV file is missing, the state goes back to 0 and the label and icon level are reset.
    */
   public void onComplete() {
      switch(this.kind) {
      case 2:
         patternFollow pattern = ((PatternRecordClickListener)this.owner).follow;
         // A screen that has been stopped ignores a late conversion, so no UI work is posted to
         // it.
         if (!pattern.stopped) {
            pattern.playState = 2;
            pattern.activity.runOnUiThread(new DispatchTask(14, this));
            StringBuilder builder = new StringBuilder();
            String basePath = (String)this.key;
            String pcmPath = AppUtils.appendTwo(builder, basePath, "_out.pcm");
            String wavPath = basePath + ".wav";
            MiscUtils.convertPcmToWav(pcmPath, wavPath);
            if (AppUtils.fileExists(wavPath)) {
               PatternInfo info = (PatternInfo)this.host;
               // The playback (which clears the old score) is posted before the upload, so the
               // new score cannot arrive ahead of it.
               pattern.activity.runOnUiThread(new TaskRunnable(this, wavPath, 8));
               // Only patterns with a positive index are scored, so index 0 plays back locally
               // without an upload.
               if (info.index > 0) {
                  String description = info.description;
                  int id = pattern.bookInfo._id;
                  String playingPath = pattern.recordResult;
                  // The callback captures the currently playing path at this moment, so the upload
                  // result can be matched to that recording.
                  app.sheet.state.DispatchTask callback = new app.sheet.state.DispatchTask(pattern, playingPath, 13);
                  String target = (String)this.holder;
                  new UploadTask(description, target, wavPath, id, callback);
               }
            } else {
               pattern.playState = 0;
               pattern.playRecordText.setText("无录音");
               pattern.playRecordIcon.setImageLevel(0);
            }
         }
         break;
      case 3:
         songMain song = ((RecordButtonClickListener)this.owner).main;
         if (!song.stopped) {
            song.playMode = 2;
            song.activity.runOnUiThread(new DispatchTask(17, this));
            StringBuilder builder = new StringBuilder();
            String basePath = (String)this.key;
            String pcmPath = AppUtils.appendTwo(builder, basePath, "_out.pcm");
            String wavPath = basePath + ".wav";
            MiscUtils.convertPcmToWav(pcmPath, wavPath);
            if (AppUtils.fileExists(wavPath)) {
               SongItem item = (SongItem)this.host;
               song.activity.runOnUiThread(new TaskRunnable(this, wavPath, 10));
               // A scoreType of 0 skips the upload; the take is still played back.
               if (item.scoreType > 0) {
                  String url = item.text;
                  int id = song.unitInfo._id;
                  String pendingKey = song.pendingKey;
                  app.sheet.state.DispatchTask callback = new app.sheet.state.DispatchTask(song, pendingKey, 14);
                  String target = (String)this.holder;
                  new UploadTask(url, target, wavPath, id, callback);
               }
            } else {
               song.playMode = 0;
               song.playRecordText.setText("无录音");
               song.playRecordIcon.setImageLevel(0);
            }
         }
         break;
      case 4:
         videoMain video = ((RecordClickListener)this.owner).main;
         // This branch has no stopped check, unlike the pattern, song and rhyme branches, so it
         // always updates the video screen.
         video.playState = 2;
         video.activity.runOnUiThread(new DispatchTask(23, this));
         StringBuilder videoBuilder = new StringBuilder();
         String videoBasePath = (String)this.key;
         String videoPcmPath = AppUtils.appendTwo(videoBuilder, videoBasePath, "_out.pcm");
         String videoWavPath = videoBasePath + ".wav";
         MiscUtils.convertPcmToWav(videoPcmPath, videoWavPath);
         if (AppUtils.fileExists(videoWavPath)) {
            VideoItem item = (VideoItem)this.host;
            video.activity.runOnUiThread(new TaskRunnable(this, videoWavPath, 12));
            if (item.index > 0) {
               String thumbnailUrl = item.thumbnailUrl;
               int id = video.unitInfo._id;
               String pendingRecordPath = video.pendingRecordPath;
               app.sheet.state.DispatchTask callback = new app.sheet.state.DispatchTask(video, pendingRecordPath, 15);
               String target = (String)this.holder;
               new UploadTask(thumbnailUrl, target, videoWavPath, id, callback);
            }
         } else {
            video.playState = 0;
            video.playRecordText.setText("无录音");
            video.playRecordIcon.setImageLevel(0);
         }
         break;
      // The adapter branch uploads with id 0 and no score gate. It then records the WAV path and
      // flags on the settings record before posting the UI switch, so the posted runnable sees the
      // new values.
      case 10:
         DorralinAudioAdapter adapter = (DorralinAudioAdapter)this.owner;
         if (!adapter.main.stopped) {
            StringBuilder builder = new StringBuilder();
            String basePath = (String)this.key;
            String pcmPath = AppUtils.appendTwo(builder, basePath, "_out.pcm");
            String wavPath = basePath + ".wav";
            MiscUtils.convertPcmToWav(pcmPath, wavPath);
            // This branch has no else: a failed conversion leaves the record and UI unchanged.
            if (AppUtils.fileExists(wavPath)) {
               SettingsRecord record = (SettingsRecord)this.host;
               String font = record.font;
               ActionHandler handler = new ActionHandler(0, this);
               String target = (String)this.holder;
               new UploadTask(font, target, wavPath, 0, handler);
               record.vibrate = false;
               record.darkMode = true;
               record.theme = wavPath;
               adapter.main.activity.runOnUiThread(new SwitchRunnable(0, this));
            }
         }
         break;
      // Any kind not listed above lands here and casts owner to the rhyme listener.
      default:
         rhymeMain rhyme = ((app.rhyme.ui.RecordClickListener)this.owner).activity;
         if (!rhyme.stopped) {
            rhyme.playMode = 2;
            rhyme.activity.runOnUiThread(new SwitchRunnable(9, this));
            StringBuilder builder = new StringBuilder();
            String basePath = (String)this.key;
            String pcmPath = AppUtils.appendTwo(builder, basePath, "_out.pcm");
            String wavPath = basePath + ".wav";
            MiscUtils.convertPcmToWav(pcmPath, wavPath);
            if (AppUtils.fileExists(wavPath)) {
               SongItem item = (SongItem)this.host;
               rhyme.activity.runOnUiThread(new TaskRunnable(this, wavPath, 20));
               if (item.scoreType > 0) {
                  String url = item.text;
                  // The upload id comes from the static DeviceUtil.retryCount rather than from a
                  // unit record.
                  int id = DeviceUtil.retryCount;
                  String currentPath = rhyme.currentPath;
                  app.sheet.state.DispatchTask callback = new app.sheet.state.DispatchTask(rhyme, currentPath, 25);
                  String target = (String)this.holder;
                  new UploadTask(url, target, wavPath, id, callback);
               }
            } else {
               rhyme.playMode = 0;
               rhyme.playRecordText.setText("无录音");
               rhyme.playRecordIcon.setImageLevel(0);
            }
         }
      }

   }

   /**
    * Requires key to hold a Dialog and host its content View, which only the kind 5 and kind 8
    * constructors set. Without a window nothing is shown.
    */
   public void showCountdownDialog() {
      Dialog dialog = (Dialog)this.key;
      if (dialog != null && dialog.getWindow() != null) {
         dialog.getWindow().setContentView((View)this.host);
         // Width is 88 percent of MainApp.reserved (for example 1080 * 0.88 = 950.4, truncated to
         // 950). -2 is WRAP_CONTENT for the height.
         dialog.getWindow().setLayout((int)(MainApp.reserved * 0.88), -2);
         // Back presses and outside touches are disabled, so the dialog closes only through its
         // buttons.
         dialog.setCancelable(false);
         dialog.setCanceledOnTouchOutside(false);
         dialog.show();
         // Only the kind 5 notice counts down before its OK button is enabled.
         if (this.kind == 5) {
            (new ExerciseTimer(this, 8000, 19)).start();
         }
      }

   }

   // Depth-first topological visit; the visiting set detects cycles.
   public void visit(Object node, ArrayList result, HashSet visiting) {
      // A node already in result is finished and skipped, so shared dependencies are emitted once.
      // For edges A→[B] and B→[C], visit(A) yields [C, B, A], with each node after everything it
      // points to.
      if (!result.contains(node)) {
         // Meeting a node that is still on the current path means a back edge. For A→B→A, the
         // second visit of A throws.
         if (visiting.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
         } else {
            visiting.add(node);
            // host must be the SimpleArrayMap set up for kind 12. A node with no entry is treated
            // as a leaf.
            ArrayList edges = (ArrayList)((SimpleArrayMap)this.host).getOrDefault(node, null);
            if (edges != null) {
               int size = edges.size();

               for(int i = 0; i < size; ++i) {
                  this.visit(edges.get(i), result, visiting);
               }
            }

            // The node leaves the path before it is appended, so a later branch that reaches it
            // returns early instead of reporting a false cycle.
            visiting.remove(node);
            result.add(node);
         }
      }
   }

   public void removePreference(String name) {
      // Null, empty and the reserved name "t" are ignored.
      if (!TextUtils.isEmpty(name) && !name.equals("t")) {
         // The editor is created on first use and reused until flushPreferences. Removals stay in
         // memory until then.
         if ((SharedPreferences.Editor)this.holder == null) {
            SharedPreferences preferences = (SharedPreferences)this.host;
            if (preferences != null) {
               this.holder = preferences.edit();
            }
         }

         SharedPreferences.Editor editor = (SharedPreferences.Editor)this.holder;
         if (editor != null) {
            editor.remove(name);
         }
      }

   }

   public String getStringPref(String name) {
      SharedPreferences preferences = (SharedPreferences)this.host;
      if (preferences != null) {
         // A missing key and a stored empty value both come back as "", so callers can't tell them
         // apart.
         String value = preferences.getString(name, "");
         if (!TextUtils.isEmpty(value)) {
            return value;
         }
      }

      return "";
   }

   /**
    * Kind 11 constructor. With a null Context both host and holder stay null, so every preference
    * method becomes a no-op.
    */
   public DialogShowerTask(Context context, String name) {
      this.kind = 11;
      this.host = null;
      this.holder = null;
      this.key = name;
      this.owner = context;
      if (context != null) {
         this.host = context.getSharedPreferences(name, 0);
      }

   }

   /**
    * Only kind 12 allocates anything: a pool of capacity 10, the adjacency map used by visit, and
    * a list and set that visit can be handed as its result and visiting path. Kind 6 and any other
    * value leave all slots null.
    */
   public DialogShowerTask(int kind) {
      this.kind = kind;
      switch(kind) {
      case 6:
         break;
      case 12:
         this.key = new Pools.SimplePool(10);
         this.host = new SimpleArrayMap();
         this.holder = new ArrayList();
         this.owner = new HashSet();
         break;
      }

   }

   /**
    * Kind 5 notice. The OK button starts disabled with a label showing 8 seconds, matching the
    * 8000 ms timer that showCountdownDialog starts.
    */
   public DialogShowerTask(Context context, String message, boolean hideCancel, RefreshTarget target) {
      this.kind = 5;
      this.owner = target;
      this.key = new Dialog(context, R.style.DialogTools);
      View view = LayoutInflater.from(context).inflate(R.layout.dialog_countdown, null);
      this.host = view;
      TextView title = (TextView)view.findViewById(R.id.tvTitle);
      TextView detail = (TextView)view.findViewById(R.id.tvDetail);
      title.setText("重要提示");
      detail.setText(Html.fromHtml(message));
      Button okButton = (Button)view.findViewById(R.id.btOK);
      this.holder = okButton;
      okButton.setEnabled(false);
      okButton.setBackgroundResource(R.drawable.selector_button_disabled);
      okButton.setText(String.format(Locale.getDefault(), "确定(%d)秒", Integer.valueOf(8)));
      okButton.setOnClickListener(new CancelDialogListener(this));
      Button cancelButton = (Button)view.findViewById(R.id.btCancel);
      if (hideCancel) {
         // 4 is View.INVISIBLE: a notice that cannot be declined shows no cancel button.
         cancelButton.setVisibility(View.INVISIBLE);
      } else {
         cancelButton.setText("取消");
         cancelButton.setOnClickListener(new DialogDismissListener(this));
      }
   }

   /**
    * Kind 7 recognizer over a WAV file. Direction 0 recognizes Mandarin, translates to English
    * and, when speechPath is given, listens for synthesized English audio. Any other direction
    * goes English to Mandarin without a voice, leaving host and owner null.
    */
   public DialogShowerTask(String subscriptionKey, String region, int direction, String wavPath, String speechPath, PrivacyPolicyDialog listener) {
      this.kind = 7;
      SpeechTranslationConfig config = SpeechTranslationConfig.fromSubscription(subscriptionKey, region);
      TranslationRecognizer recognizer;
      if (direction == 0) {
         config.setSpeechRecognitionLanguage("zh-CN");
         config.addTargetLanguage("en-US");
         config.setVoiceName("en-US-GuyRUS");
         recognizer = new TranslationRecognizer(config, AudioConfig.fromWavFileInput(wavPath));
         this.key = recognizer;
         this.host = speechPath;
         if (speechPath != null) {
            SynthesisEventHandler handler = new SynthesisEventHandler(this);
            this.owner = handler;
            recognizer.synthesizing.addEventListener(handler);
         }
      } else {
         config.setSpeechRecognitionLanguage("en-US");
         config.addTargetLanguage("zh-CN");
         recognizer = new TranslationRecognizer(config, AudioConfig.fromWavFileInput(wavPath));
         this.key = recognizer;
      }

      this.holder = listener;
   }

   /**
    * Kind 8 update dialog on the splash screen; the callback passed in is kept in holder.
    */
   public DialogShowerTask(SplashActivity activity, String message, int mode, app.sheet.state.DispatchTask callback) {
      this.kind = 8;
      this.holder = callback;
      this.owner = activity;
      View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
      this.host = view;
      this.key = new Dialog(activity, R.style.DialogTools);
      TextView detail = (TextView)view.findViewById(R.id.tvDetail);
      detail.setText(Html.fromHtml(message));
      // The detail text's parent must be a ScrollView or this cast fails. The layout listener
      // receives that ScrollView.
      detail.getViewTreeObserver().addOnGlobalLayoutListener(new BackClickListener7((ScrollView)detail.getParent(), 1));
      Button okButton = (Button)view.findViewById(R.id.btOK);
      Button cancelButton = (Button)view.findViewById(R.id.btCancel);
      Button marketButton = (Button)view.findViewById(R.id.btMarket);
      // Mode 2 hides the cancel button with GONE, which also removes its space, so the update
      // can't be declined. The listener is still attached below.
      if (mode == 2) {
         cancelButton.setVisibility(View.GONE);
      }

      cancelButton.setText("取消");
      // OK dismisses through DismissDialogListener, and the market button goes through
      // RateAppClickListener; both receive this task so they can reach the dialog and callback.
      okButton.setVisibility(View.VISIBLE);
      okButton.setOnClickListener(new DismissDialogListener(this));
      marketButton.setOnClickListener(new RateAppClickListener(this));
      cancelButton.setOnClickListener(new DismissDialogClickListener(this));
      ((TextView)view.findViewById(R.id.tvCompany)).setText("Example Company");
      ((TextView)view.findViewById(R.id.tvCopyright)).setText("CopyRight\u00a9 2023-2025 ICP 00000000");
   }
}
