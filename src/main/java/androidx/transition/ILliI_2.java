package androidx.transition;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import accessibility.ActionEntry;
import actionmode.ActionModeSession;
import actionmode.BaseActionMode;
import background.BackgroundTask;
import background.SignalingRunnable;
import com.cysaren.app.utilitis.ResultCallback;
import containers.ArrayStore;
import containers.IndexedStore;
import containers.MenuMap;
import app.permission.DeviceUtil;
import app.listeners.AppUtils;
import menuitem.MenuItemSupport;
import notice.DelayedRequest;
import notice.MessageCallback;
import notice.RequestDispatcher;
import notice.RequestToken;
import pool.ObjectPool;
import app.dorralin.audio.ActionHandler;
import app.dorralin.audio.DorralinAudioAdapter;
import app.dorralin.audio.SwitchRunnable;
import app.data.SettingsRecord;
import com.cysaren.cz.columns.readrecord.BackClickListener7;
import android.widget.ScrollView;
import app.dispatch2.DispatchTask;
import text.TextUtil;
import app.dictation.TaskRunnable;
import viewsupport.AccessibilityHelper;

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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

// The meaning of the four object slots depends on kind, chosen by the constructor.
public final class ILliI_2 implements DialogShower {
   public static ILliI_2 instance;
   public final int kind;
   public Object key;
   public Object holder;
   public Object owner;
   public Object host;

   /**
    * For the recording kinds, key is the base recording path, host the item, holder the upload
    * target and owner the listener or adapter.
    */
   public ILliI_2(Object owner, String key, Object host, String holder, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.key = key;
      this.host = host;
      this.holder = holder;
   }

   public static ILliI_2 getInstance() {
      if (instance == null) {
         // The shared instance is kind 9: a lock object and a main-looper handler for timed
         // requests.
         instance = new ILliI_2(9);
      }

      return instance;
   }

   // Runs the task on the background thread and blocks until it signals a result or the timeout elapses.
   public Object waitForResult(BackgroundTask task, int timeoutMillis) throws InterruptedException {
      ReentrantLock lock = new ReentrantLock();
      Condition condition = lock.newCondition();
      AtomicReference result = new AtomicReference();
      AtomicBoolean running = new AtomicBoolean(true);
      // The task is posted before the lock is taken, so it may finish first; that is why running
      // is read under the lock before any wait.
      this.postToBackground(new SignalingRunnable(result, task, lock, running, condition));
      lock.lock();

      try {
         // When the task has already cleared running, its signal has already been sent, so waiting
         // would only run out the timeout.
         if (running.get()) {
            // For example, timeoutMillis 500 gives 500,000,000 ns; awaitNanos returns what is
            // left, so each extra wakeup only waits out the rest.
            long remaining = TimeUnit.MILLISECONDS.toNanos((long)timeoutMillis);

            while(true) {
               // An interrupt does not end the wait; the loop checks running and the remaining
               // time again.
               try {
                  remaining = condition.awaitNanos(remaining);
               } catch (InterruptedException e) {
               }

               if (running.get()) {
                  // Expiry is reported as an InterruptedException with the message "timeout", not
                  // as a null result.
                  if (remaining <= 0L) {
                     throw new InterruptedException("timeout");
                  }
                  continue;
               }

               return result.get();
            }
         } else {
            return result.get();
         }
      } finally {
         lock.unlock();
      }
   }

   public void scheduleRequest(DelayedRequest request) {
      // request.kind is the timeout in ms. -2 means never schedule, -1 means 1500, and 0 or any
      // other negative means 2750; positive values are used as they are.
      int duration = request.kind;
      if (duration != -2) {
         if (duration <= 0) {
            if (duration == -1) {
               duration = 1500;
            } else {
               duration = 2750;
            }
         }

         Handler handler = (Handler)this.host;
         // The request itself is the message token, so this drops an older pending timeout for the
         // same request and leaves at most one queued.
         handler.removeCallbacksAndMessages(request);
         handler.sendMessageDelayed(Message.obtain(handler, 0, request), (long)duration);
      }
   }

   public void dispatchNextRequest() {
      // owner holds the next queued request and holder holds the current one; this promotes next
      // to current.
      DelayedRequest next = (DelayedRequest)this.owner;
      if (next != null) {
         this.holder = next;
         this.owner = null;
         RequestToken token = (RequestToken)next.target.get();
         if (token != null) {
            Handler handler = RequestDispatcher.handler;
            handler.sendMessage(handler.obtainMessage(0, token.target));
         } else {
            // When the token can no longer be reached through target, no request becomes current.
            this.holder = null;
         }
      }

   }

   public void resumeRequest(RequestToken token) {
      // key is the lock shared by pause, resume and the request fields.
      synchronized(this.key) {
         if (this.isCurrentToken(token)) {
            DelayedRequest current = (DelayedRequest)this.holder;
            // The key flag on a request marks it paused. Resuming reschedules the full duration,
            // not the time that was left.
            if (current.key) {
               current.key = false;
               this.scheduleRequest(current);
            }
         }

      }
   }

   public void flushPreferences() {
      System.currentTimeMillis();
      SharedPreferences.Editor editor = (SharedPreferences.Editor)this.holder;
      if (editor != null) {
         // commit writes synchronously. The editor stays in holder, so later removals keep going
         // into the same editor.
         editor.commit();
      }

      SharedPreferences preferences = (SharedPreferences)this.host;
      // Preferences are reloaded only if they were loaded before and the context is known.
      if (preferences != null) {
         Context context = (Context)this.owner;
         if (context != null) {
            this.host = context.getSharedPreferences((String)this.key, 0);
         }
      }

   }

   public boolean createActionMode(BaseActionMode mode, androidx.appcompat.view.menu.u4e45u77acu4eabu6b00u776au9aabu6a11u6ce9u5bf6u9198_2 menuBuilder) {
      ActionModeSession session = this.findOrCreateSession(mode);
      MenuMap menus = (MenuMap)this.owner;
      // The wrapped menu is cached per menu builder, so repeated calls pass the same Menu to the
      // callback.
      Menu menu = (Menu)menus.getOrDefault(menuBuilder, null);
      if (menu == null) {
         menu = new androidx.appcompat.view.menu.xhkgih14bfkumf4_2((Context)this.host, menuBuilder);
         menus.put(menuBuilder, menu);
      }

      return ((ActionMode.Callback)this.key).onCreateActionMode(session, menu);
   }

   public boolean handleActionItem(BaseActionMode mode, MenuItem item) {
      ActionModeSession session = this.findOrCreateSession(mode);
      // Menu items are wrapped anew on every click and are not cached.
      androidx.appcompat.view.menu.u4e28lILIu4e28_2 wrappedItem = new androidx.appcompat.view.menu.u4e28lILIu4e28_2((Context)this.host, (MenuItemSupport)item);
      return ((ActionMode.Callback)this.key).onActionItemClicked(session, wrappedItem);
   }

   public ActionModeSession findOrCreateSession(BaseActionMode mode) {
      // Sessions are matched by identity of mode, one per mode. Nothing here removes them, so the
      // list only grows.
      ArrayList sessions = (ArrayList)this.holder;
      int size = sessions.size();

      for(int i = 0; i < size; ++i) {
         ActionModeSession session = (ActionModeSession)sessions.get(i);
         if (session != null && session.kind == mode) {
            return session;
         }
      }

      ActionModeSession created = new ActionModeSession((Context)this.host, mode);
      sessions.add(created);
      return created;
   }

   public String buildContentDisposition() {
      // For example, key "file" and host "a.wav" give name="file";filename="a.wav".
      return AppUtils.appendTwo(new StringBuilder("name=\"").append((String)this.key).append("\";filename=\""), (String)this.host, "\"");
   }

   /**
    * Kinds 5 and 8 show their dialog. The recording kinds are called when the recording has been
    * merged, and convert, upload and play it back.
    */
   @Override
   public void showDialog() {
      if (this.kind == 5 || this.kind == 8) {
         this.showCountdownDialog();
      } else {
         this.onComplete();
      }
   }

   public void onComplete() {
      // In each recording kind, key is the base path. For example, "/x/rec" reads "/x/rec_out.pcm"
      // and writes "/x/rec.wav".
      switch(this.kind) {
      case 2:
         patternFollow pattern = ((PatternRecordClickListener)this.owner).follow;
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
               // Upload only happens for index above 0; local playback of the wav runs either way.
               if (info.index > 0) {
                  String description = info.description;
                  int id = pattern.bookInfo._id;
                  String playingPath = pattern.recordResult;
                  app.sheet.state.DispatchTask callback = new app.sheet.state.DispatchTask(pattern, playingPath, 13);
                  String target = (String)this.holder;
                  new UploadTask(description, target, wavPath, id, callback);
               }

               pattern.activity.runOnUiThread(new TaskRunnable(this, wavPath, 8));
            } else {
               // When conversion produced no wav, the play state returns to 0 and the label shows
               // the no-recording text.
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
               if (item.scoreType > 0) {
                  String url = item.text;
                  int id = song.unitInfo._id;
                  String pendingKey = song.pendingKey;
                  app.sheet.state.DispatchTask callback = new app.sheet.state.DispatchTask(song, pendingKey, 14);
                  String target = (String)this.holder;
                  new UploadTask(url, target, wavPath, id, callback);
               }

               song.activity.runOnUiThread(new TaskRunnable(this, wavPath, 10));
            } else {
               song.playMode = 0;
               song.playRecordText.setText("无录音");
               song.playRecordIcon.setImageLevel(0);
            }
         }
         break;
      case 4:
         videoMain video = ((RecordClickListener)this.owner).main;
         // Unlike kinds 2 and 3, no stopped check comes before this.
         video.playState = 2;
         video.activity.runOnUiThread(new DispatchTask(23, this));
         StringBuilder videoBuilder = new StringBuilder();
         String videoBasePath = (String)this.key;
         String videoPcmPath = AppUtils.appendTwo(videoBuilder, videoBasePath, "_out.pcm");
         String videoWavPath = videoBasePath + ".wav";
         MiscUtils.convertPcmToWav(videoPcmPath, videoWavPath);
         if (AppUtils.fileExists(videoWavPath)) {
            VideoItem item = (VideoItem)this.host;
            if (item.index > 0) {
               String thumbnailUrl = item.thumbnailUrl;
               int id = video.unitInfo._id;
               String pendingRecordPath = video.pendingRecordPath;
               app.sheet.state.DispatchTask callback = new app.sheet.state.DispatchTask(video, pendingRecordPath, 15);
               String target = (String)this.holder;
               new UploadTask(thumbnailUrl, target, videoWavPath, id, callback);
            }

            video.activity.runOnUiThread(new TaskRunnable(this, videoWavPath, 12));
         } else {
            video.playState = 0;
            video.playRecordText.setText("无录音");
            video.playRecordIcon.setImageLevel(0);
         }
         break;
      case 10:
         DorralinAudioAdapter adapter = (DorralinAudioAdapter)this.owner;
         if (!adapter.main.stopped) {
            StringBuilder builder = new StringBuilder();
            String basePath = (String)this.key;
            String pcmPath = AppUtils.appendTwo(builder, basePath, "_out.pcm");
            String wavPath = basePath + ".wav";
            MiscUtils.convertPcmToWav(pcmPath, wavPath);
            if (AppUtils.fileExists(wavPath)) {
               SettingsRecord record = (SettingsRecord)this.host;
               String font = record.font;
               ActionHandler handler = new ActionHandler(0, this);
               String target = (String)this.holder;
               // This kind uploads with id 0 and updates the record afterwards. A missing wav
               // leaves the record and UI untouched.
               new UploadTask(font, target, wavPath, 0, handler);
               record.vibrate = false;
               record.darkMode = true;
               record.theme = wavPath;
               adapter.main.activity.runOnUiThread(new SwitchRunnable(0, this));
            }
         }
         break;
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
               if (item.scoreType > 0) {
                  String url = item.text;
                  // The id here comes from DeviceUtil.retryCount, not from a unit or book.
                  int id = DeviceUtil.retryCount;
                  String currentPath = rhyme.currentPath;
                  app.sheet.state.DispatchTask callback = new app.sheet.state.DispatchTask(rhyme, currentPath, 25);
                  String target = (String)this.holder;
                  new UploadTask(url, target, wavPath, id, callback);
               }

               rhyme.activity.runOnUiThread(new TaskRunnable(this, wavPath, 20));
            } else {
               rhyme.playMode = 0;
               rhyme.playRecordText.setText("无录音");
               rhyme.playRecordIcon.setImageLevel(0);
            }
         }
      }

   }

   public void showCountdownDialog() {
      Dialog dialog = (Dialog)this.key;
      if (dialog != null && dialog.getWindow() != null) {
         dialog.getWindow().setContentView((View)this.host);
         // The width is 88% of MainApp.reserved; -2 is WRAP_CONTENT for the height.
         dialog.getWindow().setLayout((int)(MainApp.reserved * 0.88), -2);
         // Back and outside touches are ignored, so the dialog closes only through its buttons.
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
      // This is a post-order walk, so each node lands after everything it points to. For example,
      // A->B->C yields [C, B, A].
      if (!result.contains(node)) {
         if (visiting.contains(node)) {
            // On a cycle, visiting and result are left partly filled.
            throw new RuntimeException("This graph contains cyclic dependencies");
         } else {
            visiting.add(node);
            // A node with no entry in the map is treated as a leaf.
            ArrayList edges = (ArrayList)((MenuMap)this.host).getOrDefault(node, null);
            if (edges != null) {
               int size = edges.size();

               for(int i = 0; i < size; ++i) {
                  this.visit(edges.get(i), result, visiting);
               }
            }

            visiting.remove(node);
            result.add(node);
         }
      }
   }

   public void updateAccessibilityActions() {
      ViewPager2 pager = (ViewPager2)this.owner;
      // All four page actions are removed first, and only those that apply are added back.
      AccessibilityHelper.removeAction(pager, android.R.id.accessibilityActionPageLeft);
      AccessibilityHelper.notifyStateChanged(pager, 0);
      AccessibilityHelper.removeAction(pager, android.R.id.accessibilityActionPageRight);
      AccessibilityHelper.notifyStateChanged(pager, 0);
      AccessibilityHelper.removeAction(pager, android.R.id.accessibilityActionPageUp);
      AccessibilityHelper.notifyStateChanged(pager, 0);
      AccessibilityHelper.removeAction(pager, android.R.id.accessibilityActionPageDown);
      AccessibilityHelper.notifyStateChanged(pager, 0);
      if (pager.getAdapter() != null) {
         int itemCount = pager.getAdapter().m3ccx();
         if (itemCount != 0) {
            if (pager.ILl1IIIl) {
               int orientation = pager.getOrientation();
               androidx.viewpager2.widget.lLlLIL_2 backwardCommand = (androidx.viewpager2.widget.lLlLIL_2)this.host;
               androidx.viewpager2.widget.lLlLIL_2 forwardCommand = (androidx.viewpager2.widget.lLlLIL_2)this.key;
               boolean rtl = true;
               int forwardId;
               int backwardId;
               // Orientation 0 is horizontal. There, rtl stays true only when the checked value is
               // 1, which swaps the roles of page left and page right.
               if (orientation == 0) {
                  if (pager.i丨iLL1丨L.Lii丨II丨() != 1) {
                     rtl = false;
                  }

                  if (rtl) {
                     forwardId = android.R.id.accessibilityActionPageLeft;
                  } else {
                     forwardId = android.R.id.accessibilityActionPageRight;
                  }

                  if (rtl) {
                     backwardId = android.R.id.accessibilityActionPageRight;
                  } else {
                     backwardId = android.R.id.accessibilityActionPageLeft;
                  }

                  // No forward action on the last item, and no backward action on the first.
                  if (pager.奏骄闱概堂輭鈳錮 < itemCount - 1) {
                     AccessibilityHelper.replaceAction(pager, new ActionEntry(null, forwardId, null, null), forwardCommand);
                  }

                  if (pager.奏骄闱概堂輭鈳錮 > 0) {
                     AccessibilityHelper.replaceAction(pager, new ActionEntry(null, backwardId, null, null), backwardCommand);
                  }
               } else {
                  if (pager.奏骄闱概堂輭鈳錮 < itemCount - 1) {
                     AccessibilityHelper.replaceAction(pager, new ActionEntry(null, android.R.id.accessibilityActionPageDown, null, null), forwardCommand);
                  }

                  if (pager.奏骄闱概堂輭鈳錮 > 0) {
                     AccessibilityHelper.replaceAction(pager, new ActionEntry(null, android.R.id.accessibilityActionPageUp, null, null), backwardCommand);
                  }
               }

            }
         }
      }
   }

   public void pauseRequest(RequestToken token) {
      synchronized(this.key) {
         if (this.isCurrentToken(token)) {
            DelayedRequest current = (DelayedRequest)this.holder;
            // Pausing only drops the pending timeout message; resumeRequest posts it again.
            if (!current.key) {
               current.key = true;
               Handler handler = (Handler)this.host;
               handler.removeCallbacksAndMessages(current);
            }
         }

      }
   }

   public void postToBackground(Runnable runnable) {
      synchronized(this.key) {
         // The worker thread is started lazily at priority 10, with owner as the message callback;
         // the lock keeps quitThreadIfIdle from quitting it between creation and posting.
         if ((HandlerThread)this.host == null) {
            HandlerThread thread = new HandlerThread("fonts", 10);
            this.host = thread;
            thread.start();
            this.holder = new Handler(((HandlerThread)this.host).getLooper(), (MessageCallback)this.owner);
         }

         ((Handler)this.holder).removeMessages(0);
         Handler handler = (Handler)this.holder;
         handler.sendMessage(handler.obtainMessage(1, runnable));
      }
   }

   public void removePreference(String name) {
      // Empty names and the name "t" are never removed.
      if (!TextUtil.isEmpty(name) && !name.equals("t")) {
         // The editor is created on first use; removals take effect only when flushPreferences
         // commits them.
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

   public void quitThreadIfIdle() {
      synchronized(this.key) {
         Handler handler = (Handler)this.holder;
         // Only quits when no what=1 work is queued. holder must be non-null here, so this only
         // runs after postToBackground has created the handler.
         if (!handler.hasMessages(1)) {
            ((HandlerThread)this.host).quit();
            // Clearing both slots makes the next postToBackground start a new thread.
            this.host = null;
            this.holder = null;
         }

      }
   }

   public boolean isCurrentToken(RequestToken token) {
      DelayedRequest current = (DelayedRequest)this.holder;
      // Matches by identity, and is false when either side is null.
      return current != null && token != null && current.target.get() == token;
   }

   public boolean finishRequest(DelayedRequest request, int event) {
      // When the token is gone, nothing is posted and the pending timeout is left in place.
      RequestToken token = (RequestToken)request.target.get();
      if (token != null) {
         Handler timeoutHandler = (Handler)this.host;
         timeoutHandler.removeCallbacksAndMessages(request);
         Handler handler = RequestDispatcher.handler;
         // what=1 with arg1 carrying the event; the timeout was removed first, so it cannot also
         // fire for this request.
         handler.sendMessage(handler.obtainMessage(1, event, 0, token.target));
         return true;
      } else {
         return false;
      }
   }

   public String getStringPref(String name) {
      SharedPreferences preferences = (SharedPreferences)this.host;
      if (preferences != null) {
         // A missing key reads as "", and any value TextUtil.isEmpty accepts is also returned as
         // "".
         String value = preferences.getString(name, "");
         if (!TextUtil.isEmpty(value)) {
            return value;
         }
      }

      return "";
   }

   public ILliI_2(Context context, String name) {
      this.kind = 11;
      this.host = null;
      this.holder = null;
      this.key = name;
      this.owner = context;
      if (context != null) {
         // Mode 0 is MODE_PRIVATE. With a null context, host stays null, so reads return "" and
         // removals do nothing.
         this.host = context.getSharedPreferences(name, 0);
      }

   }

   public ILliI_2(ViewPager2 pager) {
      this.kind = 1;
      this.owner = pager;
      // key is the forward command and host the backward one, matching how
      // updateAccessibilityActions reads them.
      this.key = new androidx.viewpager2.widget.lLlLIL_2(this, 0);
      this.host = new androidx.viewpager2.widget.lLlLIL_2(this, 1);
   }

   public ILliI_2(int kind) {
      this.kind = kind;
      // Kind 6 leaves every slot null.
      switch(kind) {
      case 6:
         break;
      case 9:
         this.key = new Object();
         this.host = new Handler(Looper.getMainLooper(), new MessageCallback(0, this));
         break;
      case 12:
         // Kind 12 holds the slots visit uses: host maps a node to its edges, holder collects the
         // result and owner tracks nodes being visited.
         this.key = new ObjectPool(10);
         this.host = new MenuMap();
         this.holder = new ArrayList();
         this.owner = new HashSet();
         break;
      case 15:
         // Kind 15 only sets the lock and callback here; the thread and handler are created in
         // postToBackground.
         this.key = new Object();
         this.owner = new MessageCallback(1, this);
         break;
      default:
         this.key = new ArrayStore();
         this.holder = new SparseArray();
         this.owner = new IndexedStore();
         this.host = new ArrayStore();
      }

   }

   public ILliI_2(Context context, String message, boolean hideCancel, RefreshTarget target) {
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
      // OK starts disabled with the disabled background and shows a count of 8.
      okButton.setEnabled(false);
      okButton.setBackgroundResource(R.drawable.selector_button_disabled);
      okButton.setText(String.format(Locale.getDefault(), "确定(%d)秒", Integer.valueOf(8)));
      okButton.setOnClickListener(new CancelDialogListener(this));
      Button cancelButton = (Button)view.findViewById(R.id.btCancel);
      if (hideCancel) {
         // 4 is View.INVISIBLE: a notice that cannot be declined shows no cancel button.
         cancelButton.setVisibility(4);
      } else {
         cancelButton.setText("取消");
         cancelButton.setOnClickListener(new DialogDismissListener(this));
      }
   }

   public ILliI_2(String subscriptionKey, String region, int direction, String wavPath, String speechPath, PrivacyPolicyDialog listener) {
      this.kind = 7;
      SpeechTranslationConfig config = SpeechTranslationConfig.fromSubscription(subscriptionKey, region);
      TranslationRecognizer recognizer;
      // Direction 0 recognizes zh-CN and translates to en-US, with synthesis only when speechPath
      // is given. Otherwise it is en-US to zh-CN, and host and owner stay null.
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

   public ILliI_2(SplashActivity activity, String message, int mode, app.sheet.state.DispatchTask callback) {
      this.kind = 8;
      this.holder = callback;
      this.owner = activity;
      View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
      this.host = view;
      this.key = new Dialog(activity, R.style.DialogTools);
      TextView detail = (TextView)view.findViewById(R.id.tvDetail);
      detail.setText(Html.fromHtml(message));
      detail.getViewTreeObserver().addOnGlobalLayoutListener(new BackClickListener7((ScrollView)detail.getParent(), 1));
      Button okButton = (Button)view.findViewById(R.id.btOK);
      Button cancelButton = (Button)view.findViewById(R.id.btCancel);
      Button marketButton = (Button)view.findViewById(R.id.btMarket);
      // 8 is View.GONE. The cancel button still gets its text and listener, so it can be shown
      // again.
      if (mode == 2) {
         cancelButton.setVisibility(8);
      }

      cancelButton.setText("取消");
      // 0 is View.VISIBLE.
      okButton.setVisibility(0);
      okButton.setOnClickListener(new DismissDialogListener(this));
      marketButton.setOnClickListener(new RateAppClickListener(this));
      cancelButton.setOnClickListener(new DismissDialogClickListener(this));
      ((TextView)view.findViewById(R.id.tvCompany)).setText("Example Company");
      ((TextView)view.findViewById(R.id.tvCopyright)).setText("CopyRight\u00a9 2023-2025 ICP 00000000");
   }

   public ILliI_2(Context context, ActionMode.Callback callback) {
      this.kind = 14;
      this.host = context;
      this.key = callback;
      // holder collects sessions per mode and owner caches wrapped menus per menu builder.
      this.holder = new ArrayList();
      this.owner = new MenuMap();
   }
}
