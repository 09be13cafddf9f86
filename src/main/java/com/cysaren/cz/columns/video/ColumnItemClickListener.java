/*
 * Handles a click on a row in one of many column screens, choosing the behaviour from the integer
 * kind fixed at construction and casting host to the screen type that behaviour expects. Most
 * branches share one gate pattern: read the clicked item, test a level value such as UserType,
 * userType, order or width, and show a BeforeMainDialog when it fails. When the gate passes, the
 * branch plays the click sound, stores the selection in MainApp.adManager or in DeviceUtil static
 * fields, and navigates with the host activity's navController. Other branches play audio through
 * a MediaPlayer held by the host, open a zoomable image preview, or select an account row in a
 * dialog. The prefs file "WSQSBXGNYYFiles" and the DeviceUtil fields are shared state written here
 * and left for other screens.
 */
package com.cysaren.cz.columns.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.cysaren.cz.MainActivity;
import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.ErrorDispatcher;
import com.cysaren.cz.columns.games.gameUnit;
import com.cysaren.cz.columns.dorralin.hbHome;
import com.cysaren.cz.columns.dorralin.hbWordList;
import com.cysaren.cz.columns.listening.listeningUnit;
import com.cysaren.cz.columns.phonetic.PhoneticExercise;
import com.cysaren.cz.columns.phonetic.PhoneticRead;
import com.cysaren.cz.columns.phonetic.PhoneticSayfast;
import com.cysaren.cz.columns.pindu.PDHome;
import com.cysaren.cz.columns.pindu.PDMain;
import com.cysaren.cz.columns.rhyme.rhymeHome;
import com.cysaren.cz.columns.rhyme.rhymeList;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.spoken.spokenList;
import com.cysaren.cz.columns.spoken.spokenUnit;
import com.cysaren.cz.columns.textbook.VideoPreparedListener;
import com.cysaren.cz.columns.translate.TranslateFragment;
import com.cysaren.cz.columns.word.WordList;
import com.cysaren.cz.columns.word.WordUnit;
import com.cysaren.cz.columns.wordvideo.FilmPlayPortrait;
import com.cysaren.cz.columns.wordvideo.WordvideoList;
import com.cysaren.cz.columns.wordvideo.WordvideoUnit;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.ImageSaver;
import com.cysaren.app.utilitis.PreviewPagerAdapter;
import com.cysaren.cz.controls.ZoomImageView;

import adapter.CompletionDispatcher;
import app.data.ApiResponse;
import app.data.ChapterRecord;
import app.data.DownloadTask;
import app.data.FlagRecord;
import app.data.LocalBookFile;
import app.data.NoteEntry;
import app.data.PageInfo;
import app.data.ReaderState;
import app.data.TagInfo;
import app.dialog.PayConfig;
import app.dialog.PayItems;
import app.listeners.AppUtils;
import app.listeners.BeforeMainDialog;
import app.permission.DeviceUtil;
import app.phonetic.listeners.PhoneticErrorListener;
import app.phonetic.listeners.PhoneticPreparedListener;
import app.phonetic.listeners.ReadCompletionListener;
import app.translate.listeners.AnimationCompletionListener;
import app.translate.listeners.ChatMessage;
import app.translate.listeners.ItemViewHolder;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public final class ColumnItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Chooses the switch branch in onItemClick. Any value other than 0 to 21 falls to the default
     * branch, which treats host as a PhoneticSayfast.
     */
    public final int kind;
    /**
     * The screen or dialog that owns the list. Each branch casts it to one concrete type, so a
     * host that does not match its kind fails with ClassCastException on the first click, not at
     * construction.
     */
    public final Object host;
    public ColumnItemClickListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }
    /**
     * Runs one branch per click and returns. Most branches do nothing when the adapter item is
     * null, so a click on a row with no item is ignored. Cases 5, 9 and 18 read their item from
     * the host's own list or DeviceUtil.listD, not from the adapter, so for them position must
     * index that list.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // o is used only by case 19; data is reused by every branch as scratch for the clicked
        // item.
        Object o;
        Object data;
        switch (this.kind) {
            // The adapter rows here are HashMaps, and "UserType" is the gate value.
            case 0:
                data = adapterView.getItemAtPosition(position);
                if (data != null) {
                    int pay = -1;
                    @SuppressWarnings("UnusedAssignment") String pays = "0";
                    try {
                        // A missing key gives String.valueOf(null) = "null", which makes parseInt
                        // throw, so pay becomes 0 and the dialog shows. A value of "3" parses to 3
                        // and opens the player. A non-string value that is not a HashMap still
                        // fails with ClassCastException, which is not caught.
                        pays = String.valueOf(((HashMap) data).get("UserType"));
                        pay = Integer.parseInt(pays);
                    } catch (NumberFormatException e) {
                        pay = 0;
                    }
                    final videoList mf = (videoList) host;
                    if (pay <= 0) {
                        new BeforeMainDialog(mf.activity).show();
                    } else {
                        mf.activity.playClickSound();
                        // The chosen position is stored on the shared study state before
                        // navigating, because the navigation call carries no arguments.
                        mf.studyState.StudyingIndex = position;
                        mf.activity.navController.navigate(R.id.id_videomain);
                    }
                    return;
                }
                return;
            case 1: {
                // All of the work for this kind happens in videoMain.selectTrack.
                videoMain.selectTrack((videoMain) host, position);
                return;
            }
            case 2:
                data = adapterView.getItemAtPosition(position);
                if (data != null) {
                    BookInfo.UnitInfo unit = (BookInfo.UnitInfo) data;
                    if (unit.userType > 0) {
                        final videoUnit vu = (videoUnit) host;
                        vu.activity.playClickSound();
                        // lastUnit is set before videocount is checked, so a unit with no videos
                        // still becomes lastUnit even though nothing opens.
                        final ReaderState state = MainApp.adManager;
                        state.lastUnit = unit;
                        final int count = unit.videocount;
                        // For example, videocount 3 opens the video list, and videocount 1 sets
                        // StudyingIndex to 0 and goes straight to the player. A count of 0 or less
                        // only plays the click sound and records lastUnit.
                        if (count > 1) {
                            vu.activity.navController.navigate(R.id.id_videolist);
                            return;
                        }
                        if (count == 1) {
                            unit.StudyingIndex = 0;
                            vu.activity.navController.navigate(R.id.id_videomain);
                            return;
                        }
                        return;
                    }
                    new BeforeMainDialog(((videoUnit) host).activity).show();
                    return;
                }
                return;
            case 3:
                WordList wl = (WordList) host;
                // Clicks are ignored while popupWindow is set, so no page opens before loading
                // ends.
                if (wl.popupWindow == null) {
                    WordList.openStudyPage(wl, position);
                    return;
                }
                return;
            case 4:
                data = adapterView.getItemAtPosition(position);
                if (data != null) {
                    final BookInfo.UnitInfo unit = (BookInfo.UnitInfo) data;
                    // The same gate as case 2, but a unit that passes always opens the word list,
                    // whatever its video count.
                    final int pay = unit.userType;
                    final WordUnit wu = (WordUnit) host;
                    if (pay <= 0) {
                        new BeforeMainDialog(wu.activity).show();
                    } else {
                        wu.activity.playClickSound();
                        final ReaderState state = MainApp.adManager;
                        state.lastUnit = unit;
                        // margin keeps the unit's list position next to lastUnit.
                        state.margin = position;
                        wu.activity.navController.navigate(R.id.id_wordlist);
                    }
                    return;
                }
                return;
            case 5: {
                final WordvideoList wuc = (WordvideoList) host;
                wuc.activity.playClickSound();
                // This assumes MainApp.adManager.lastUnit is already set, as cases 4 and 6 do. The
                // clicked position becomes that unit's StudyingIndex.
                MainApp.adManager.lastUnit.StudyingIndex = position;
                // The item comes from wuc.items, so position must be a valid index there.
                final ApiResponse item = (ApiResponse) wuc.items.get(position);
                // The local cache name is bookId, "_" and item.error. For example, with bookId "b"
                // and error "g" it is videoCacheDir + "b_g".
                String videoUrl = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + item.error;
                File file = new File(videoUrl);
                // The proxy URL replaces the cache path only when the cache file is missing or
                // empty and both extra and error are non-empty. Otherwise the cache path is passed
                // on even if no file exists there.
                if (!file.exists() || file.length() <= 0) {
                    String videoId = item.extra;
                    if (!TextUtils.isEmpty(videoId)) {
                        String groupId = item.error;
                        if (!TextUtils.isEmpty(groupId)) {
                            videoUrl = MainApp.getProxy().getProxyUrl(videoId + "&filename=" + groupId);
                        }
                    }
                }
                Intent intent = new Intent(wuc.activity, FilmPlayPortrait.class);
                intent.putExtra("title", item.message);
                intent.putExtra("url", videoUrl);
                // The player activity is started before the history entry is written; both take
                // the title from item.message.
                wuc.startActivity(intent);
                // 记录最近学习的内容
                SharedPreferences.Editor prefs = AppUtils.getPrefsEditor(wuc.activity, "WSQSBXGNYYFiles", Context.MODE_PRIVATE);
                prefs.putString("ItemStudied" + wuc.activity.retryCount, "您学习了单词“" + item.message + "”");
                prefs.apply();
                return;
            }
            case 6:
                data = adapterView.getItemAtPosition(position);
                if (data != null) {
                    // The same gate and bookkeeping as case 4, but it opens the word-video list.
                    final BookInfo.UnitInfo unit = (BookInfo.UnitInfo) data;
                    final int pay = unit.userType;
                    final WordvideoUnit wu = (WordvideoUnit) host;
                    if (pay <= 0) {
                        new BeforeMainDialog(wu.activity).show();
                    } else {
                        wu.activity.playClickSound();
                        final ReaderState state = MainApp.adManager;
                        state.lastUnit = unit;
                        state.margin = position;
                        wu.activity.navController.navigate(R.id.id_wordvideolist);
                    }
                    return;
                }
                return;
            case 7:
                data = adapterView.getItemAtPosition(position);
                if (data != null) {
                    TagInfo info = (TagInfo) data;
                    // The first row, position 0, always opens. A later row opens only when
                    // nightMode or isAdBlocked is true; otherwise it gets the dialog.
                    if (position > 0 && !MainApp.adManager.nightMode && !MainApp.isAdBlocked) {
                        new BeforeMainDialog(((hbHome) host).activity).show();
                    } else {
                        hbHome vu = (hbHome) host;
                        vu.activity.playClickSound();
                        // The tag's count and id are handed to the next screen through DeviceUtil
                        // static fields. The id also goes into the history text.
                        DeviceUtil.productCode = info.count;
                        DeviceUtil.textC = info.id;
                        // 记录最近学习的内容
                        SharedPreferences.Editor prefs = AppUtils.getPrefsEditor(vu.activity, "WSQSBXGNYYFiles", Context.MODE_PRIVATE);
                        prefs.putString("ItemStudied" + vu.activity.retryCount, "您学习了绘本 " + info.id);
                        prefs.apply();
                        vu.activity.navController.navigate(R.id.id_huibenmain);
                    }
                    return;
                }
                return;
            case 8:
                hbWordList ut = (hbWordList) host;
                ut.activity.playClickSound();
                // The clicked index and the host's whole word list are stored in DeviceUtil before
                // navigating, because nothing is passed with the navigate call.
                DeviceUtil.vendorIdCache = position;
                DeviceUtil.listA = ut.words;
                ut.activity.navController.navigate(R.id.id_huibenwordmain);
                return;
            case 9:
                // The item comes from DeviceUtil.listD by position, not from the adapter,
                // so position has to be a valid listD index.
                data = DeviceUtil.listD.get(position);
                final int status = ((ChatMessage) data).status;
                ChatMessage msg = (ChatMessage) data;
                final TranslateFragment tf = (TranslateFragment) host;
                // Statuses 1 and 3 play the message's audio, and status 2 opens the image preview
                // below. Any other status does nothing.
                if (status == 1 || status == 3) {
                    final ItemViewHolder holder = (ItemViewHolder) view.getTag();
                    Drawable loadingDrawable = null;
                    // Type 0 messages keep their speaker animation in the right compound drawable
                    // (index 2), and the others keep it on the left (index 0). The cast needs that
                    // drawable to be an AnimationDrawable or null.
                    if (msg.type == 0) {
                        loadingDrawable = holder.textView.getCompoundDrawables()[2];
                    } else {
                        loadingDrawable = holder.textView.getCompoundDrawables()[0];
                    }
                    // 开始加载语音动画
                    final AnimationDrawable animation = (AnimationDrawable) loadingDrawable;
                    if (animation != null) {
                        animation.start();
                    }
                    // The animation starts even when the fragment has no player; playback happens
                    // only when tf.mediaPlayer exists. The player is stopped and reset first so
                    // that a new data source can be set.
                    if (tf.mediaPlayer != null) {
                        if (tf.mediaPlayer.isPlaying()) {
                            tf.mediaPlayer.stop();
                        }
                        tf.mediaPlayer.reset();
                        try {
                            // The completion listener is attached before the source is set.
                            // prepare runs synchronously on the calling thread before start.
                            tf.mediaPlayer.setOnCompletionListener(new AnimationCompletionListener(animation, 1));
                            tf.mediaPlayer.setDataSource(msg.filePath);
                            tf.mediaPlayer.prepare();
                            tf.mediaPlayer.start();
                        } catch (IOException e) {
                            // On a load failure the animation goes back to its first frame and
                            // stops, so the speaker icon does not keep spinning.
                            if (animation != null) {
                                animation.selectDrawable(0);
                                animation.stop();
                            }
                            Log.e("TranslateFragment", "IOException", e);
                        }
                    }
                }
                // msg is still the clicked message here, so this branch and the audio branch above
                // never both run.
                if (msg.status == 2) {
                    ArrayList<Bitmap> shows = new ArrayList<>();
                    int index = 0, netPosition = 0;
                    // The preview shows only the images of status-2 messages, and netPosition maps
                    // the clicked row to its index among them. For example, statuses [2, 1, 2, 2]
                    // with position 2 give netPosition 1 and 3 images, so the counter reads "2/3".
                    for (int i = 0; i < DeviceUtil.listD.size(); i++) {
                        msg = (ChatMessage) DeviceUtil.listD.get(i);
                        if (msg.status == 2) {
                            if (i == position) {
                                netPosition = index;
                            }
                            shows.add(msg.image);
                            index++;
                        }
                    }
                    ImageSaver issd = new ImageSaver(tf.activity);
                    // The saver's list is created or emptied before filling, so images from an
                    // earlier preview are not carried over.
                    if (issd.images == null) {
                        issd.images = new LinkedList<>();
                    } else {
                        issd.images.clear();
                    }
                    issd.images.addAll(shows);
                    issd.currentPos = netPosition;
                    // The counter is 1-based, while currentPos is 0-based.
                    issd.counterText.setText(netPosition+1+"/"+shows.size());
                    issd.dialog.show();
                    // Each bitmap becomes its own inflated page holding a ZoomImageView, in the
                    // same order as the images list.
                    issd.viewList = new ArrayList<>();
                    PreviewPagerAdapter adapter = new PreviewPagerAdapter(issd.viewList, issd.dialog);
                    for (Bitmap entry : issd.images) {
                        FrameLayout testingLayout = (FrameLayout) View.inflate(issd.context, R.layout.item_scale_img, null);
                        ((ZoomImageView) testingLayout.findViewById(R.id.scale_image_view)).setImageBitmap(entry);
                        issd.viewList.add(testingLayout);
                        issd.viewPager.setAdapter(adapter);
                    }
                    // The pager opens on the clicked image rather than the first.
                    issd.viewPager.setCurrentItem(issd.currentPos);
                    return;
                }
                return;
            case 10:
                data = adapterView.getItemAtPosition(position);
                if (data != null) {
                    final ChapterRecord info = (ChapterRecord) data;
                    // For ChapterRecord rows, order is the gate value, and 0 or less shows the
                    // dialog.
                    final int pay = info.order;
                    if (pay <= 0) {
                        new BeforeMainDialog(((listeningUnit) host).activity).show();
                    } else {
                        listeningUnit lu = (listeningUnit) host;
                        lu.activity.playClickSound();
                        // index and url go into DeviceUtil for the listening start screen.
                        DeviceUtil.counterB = info.index;
                        DeviceUtil.stringD = info.url;
                        lu.activity.navController.navigate(R.id.id_listeningstart);
                    }
                    return;
                }
                return;
            case 11:
                data = adapterView.getItemAtPosition(position);
                if (data != null) {
                    final ChapterRecord info = (ChapterRecord) data;
                    final int pay = info.order;
                    if (pay <= 0) {
                        new BeforeMainDialog(((PDHome) host).activity).show();
                    } else {
                        PDHome vu = (PDHome) host;
                        vu.activity.playClickSound();
                        // The same two DeviceUtil slots, vendorBuild and deviceName, are written
                        // by this branch. vendorBuild is also written by case 14.
                        DeviceUtil.vendorBuild = info.index;
                        DeviceUtil.deviceName = info.url;
                        vu.activity.navController.navigate(R.id.id_pindumain);
                    }
                    return;
                }
                return;
            case 12:
                data = adapterView.getItemAtPosition(position);
                // A non-null item that is not a LocalBookFile throws ClassCastException here.
                // Playback itself is left to PDMain.playItem.
                if ((LocalBookFile) data != null) {
                    final PDMain vu = (PDMain) host;
                    vu.playItem(position);
                    return;
                }
                return;
            case 13:
                data = adapterView.getItemAtPosition(position);
                if (data != null) {
                    final int pay = ((ApiResponse) data).statusCode;
                    // Only values from 1 to 99, or below 0, are blocked. For example, 50 shows the
                    // dialog, while 0 and 150 open the spoken screen.
                    if (pay < 100 && pay != 0) {
                        new BeforeMainDialog(((spokenList) host).activity).show();
                    } else {
                        spokenList vu = (spokenList) host;
                        vu.activity.playClickSound();
                        // The position and the host's full item list are handed over through
                        // DeviceUtil.lastKey and listC.
                        DeviceUtil.lastKey = position;
                        DeviceUtil.listC = vu.items;
                        vu.activity.navController.navigate(R.id.id_spokenmain);
                    }
                    return;
                }
                return;
            case 14:
                data = adapterView.getItemAtPosition(position);
                if (data != null) {
                    final ChapterRecord info = (ChapterRecord) data;
                    final int pay = info.order;
                    if (pay <= 0) {
                        new BeforeMainDialog(((spokenUnit) host).activity).show();
                    } else {
                        spokenUnit vu = (spokenUnit) host;
                        vu.activity.playClickSound();
                        // Only index is stored here, and url is not used.
                        DeviceUtil.vendorBuild = info.index;
                        vu.activity.navController.navigate(R.id.id_spokenlist);
                    }
                    return;
                }
                return;
            case 15:
                data = adapterView.getItemAtPosition(position);
                if (data != null) {
                    final ChapterRecord info = (ChapterRecord) data;
                    final int pay = info.order;
                    if (pay <= 0) {
                        new BeforeMainDialog(((rhymeHome) host).activity).show();
                    } else {
                        rhymeHome vu = (rhymeHome) host;
                        vu.activity.playClickSound();
                        // index and url go into DeviceUtil.retryCount and textA for the rhyme
                        // list.
                        DeviceUtil.retryCount = info.index;
                        DeviceUtil.textA = info.url;
                        vu.activity.navController.navigate(R.id.id_rhymelist);
                    }
                    return;
                }
                return;
            case 16:
                data = adapterView.getItemAtPosition(position);
                if (data != null) {
                    // This uses the same UserType parsing as case 0, so a missing or non-numeric
                    // value counts as 0 and blocks the row.
                    int pay = -1;
                    @SuppressWarnings("UnusedAssignment") String pays = "0";
                    try {
                        pays = String.valueOf(((HashMap) data).get("UserType"));
                        pay = Integer.parseInt(pays);
                    } catch (NumberFormatException e) {
                        pay = 0;
                    }
                    final rhymeList rl = (rhymeList) host;
                    if (pay <= 0) {
                        new BeforeMainDialog(rl.activity).show();
                    } else {
                        rl.activity.playClickSound();
                        DeviceUtil.lastIndex = position;
                        // VideoName is cast to String, so a non-string value throws
                        // ClassCastException.
                        DeviceUtil.deviceModel = (String) ((HashMap) data).get("VideoName");
                        DeviceUtil.listH = rl.items;
                        rl.activity.navController.navigate(R.id.id_rhymemain);
                    }
                    return;
                }
                return;
            case 17: {
                // All of the work for this kind happens in rhymeMain.playItem.
                rhymeMain.playItem((rhymeMain) host, position);
                return;
            }
            case 18:
                final gameUnit gu = (gameUnit) host;
                // The item is read from gu.resultList rather than the adapter, so a position
                // outside that list throws IndexOutOfBoundsException.
                data = gu.resultList.get(position);
                if (data != null) {
                    PageInfo info = (PageInfo) data;
                    // On PageInfo, width is the gate value, height is passed on as a String, and
                    // number is passed on unchanged.
                    final int pay = info.width;
                    if (pay <= 0) {
                        new BeforeMainDialog(gu.activity).show();
                    } else {
                        gu.activity.playClickSound();
                        DeviceUtil.listB = gu.resultList;
                        DeviceUtil.defaultZero = String.valueOf(info.height);
                        DeviceUtil.minValue = info.number;
                        // numberB is reset to -1 on every entry into a game.
                        DeviceUtil.numberB = -1;
                        // A gameMode of exactly 0 picks the link screen. Any other value, negative
                        // included, picks the cross screen.
                        if (MainApp.adManager.gameMode == 0) {
                            gu.activity.navController.navigate(R.id.id_gamelink);
                        } else {
                            gu.activity.navController.navigate(R.id.id_gamecross);
                        }
                    }
                    return;
                }
                return;
            case 19:
                o = host;
                // Adapter positions are one ahead of items. Position 0, or any position past the
                // last item, returns without doing anything.
                int index = position - 1; // 下标调整
                if (index >= ((PayItems.SelectUserDialog) o).items.size() || index < 0) {
                    return;
                }
                ((PayItems.SelectUserDialog) o).adapter.selectedPosition = index;
                PayConfig pc = (PayConfig) ((PayItems.SelectUserDialog) o).items.get(index);
                int boundPhone = pc.progressValue;
                MainActivity ma = ((PayItems.SelectUserDialog) o).activity;
                // An account whose progressValue is 2 or more can only be chosen from the device
                // stored in bindDevice. Any other device gets the long toast, and selectedItem
                // stays as it was.
                if (boundPhone >= 2 && !MainApp.getAppDeviceId().equals(pc.bindDevice)) {
                    Toast.makeText(ma, "本应用按设备授权，您已经在太多设备上重新登录此账号，请使用您购买本应用的设备登录。", Toast.LENGTH_LONG).show();
                } else {
                    String authDate = pc.authResult;
                    // Today's date is formatted and parsed again so that both sides are midnight
                    // dates. Only an authResult strictly earlier than today counts as expired.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    boolean notValid = false;
                    try {
                        notValid = format.parse(authDate).before(format.parse(format.format(new Date())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // An expired record only shows a warning; the item is still selected below.
                    if (notValid) {
                        Toast.makeText(ma, "记录已超过有效期，您登录后可能需要重新购买。", Toast.LENGTH_LONG).show();
                    }
                    // Every item is disabled before the clicked one is enabled, so exactly one
                    // PayConfig in items ends up enabled.
                    for (int i = 0; i < ((PayItems.SelectUserDialog) o).items.size(); i++) {
                        ((PayConfig) ((PayItems.SelectUserDialog) o).items.get(i)).enabled = false;
                    }
                    pc.enabled = true;
                    ((PayItems.SelectUserDialog) o).selectedItem = pc;
                    ((PayItems.SelectUserDialog) o).adapter.notifyDataSetChanged();
                }
                return;
            case 20: {
                // No null check is made, so this branch assumes the row has a FlagRecord.
                data = adapterView.getItemAtPosition(position);
                final FlagRecord flago = (FlagRecord) data;
                // The clicked option is marked, the current question is paused, and visible
                // decides whether the right or the wrong sound plays. The adapter is then
                // refreshed to show the mark.
                flago.enabled = true;
                final PhoneticExercise pe = (PhoneticExercise) host;
                pe.currentItem.paused = true;
                if (flago.visible) {
                    pe.activity.playRightSound();
                } else {
                    pe.activity.playWrongSound();
                }
                pe.optionAdapter.notifyDataSetChanged();
                return;
            }
            case 21:
                data = adapterView.getItemAtPosition(position);
                if (data != null) {
                    final NoteEntry item = (NoteEntry) data;
                    // Items whose bookId or text has 3 characters or fewer are ignored, with no
                    // sound and no highlight.
                    if (item.bookId.length() <= 3 || item.text.length() <= 3) {
                        return;
                    }
                    final ImageView audio = view.findViewById(R.id.play_iv);
                    final PhoneticRead pr = (PhoneticRead) host;
                    // The previously current item is unpinned before the new one is pinned, so
                    // only the clicked item stays pinned through this path.
                    if ((data = pr.currentItem) != null) {
                        ((NoteEntry) data).pinned = false;
                    }
                    item.pinned = true;
                    pr.currentItem = item;
                    pr.wordAdapter.notifyDataSetChanged();
                    // A non-empty cached file named videoCacheDir + bookId + "_" + item.bookId is
                    // played directly. Otherwise the proxy gets text + "&filename=" + bookId, for
                    // example "t1&filename=a.mp3".
                    String videoUrl = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + item.bookId;
                    File file = new File(videoUrl);
                    if (!file.exists() || file.length() <= 0) {
                        videoUrl = MainApp.getProxy().getProxyUrl(item.text + "&filename=" + item.bookId);
                    }
                    // One player is kept on the host and reset between clicks, so a new click
                    // replaces any sound still playing.
                    if (pr.mediaPlayer == null) {
                        pr.mediaPlayer = new MediaPlayer();
                    } else {
                        pr.mediaPlayer.reset();
                    }
                    try {
                        pr.mediaPlayer.setDataSource(videoUrl);
                        // The listeners are attached after prepareAsync is called. If
                        // setDataSource throws, none are attached and the error is only printed.
                        pr.mediaPlayer.prepareAsync();
                        int i_p = 2;
                        pr.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(audio, i_p));
                        pr.mediaPlayer.setOnCompletionListener(new ReadCompletionListener(pr, audio, item));
                        pr.mediaPlayer.setOnErrorListener(new PhoneticErrorListener(pr, item, 1));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return;
            default: {
                // This branch handles any kind other than 0 to 21, and it assumes the row holds a
                // DownloadTask.
                data = adapterView.getItemAtPosition(position);
                final DownloadTask item = (DownloadTask) data;
                // Same cache-then-proxy rule, keyed on savePath, with mimeType in front of
                // "&filename=" in the proxy request.
                String videoUrl = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + item.savePath;
                File file = new File(videoUrl);
                if (!file.exists() || file.length() <= 0) {
                    videoUrl = MainApp.getProxy().getProxyUrl(item.mimeType + "&filename=" + item.savePath);
                }
                final ImageView audio = view.findViewById(R.id.play_iv);
                final PhoneticSayfast ps = (PhoneticSayfast) host;
                // 重置上一次添加的图标
                if (ps.iconImage != null) {
                    if (ps.iconImage.getId() == R.id.hf_iv) {
                        ps.iconImage.setImageResource(R.drawable.ic_playdd);
                    } else {
                        ps.iconImage.setImageResource(R.drawable.ic_play_accent);
                    }
                    ps.iconImage = null;
                }
                // As in case 21, the host's player is created once and reset for each later click.
                if (ps.player == null) {
                    ps.player = new MediaPlayer();
                } else {
                    ps.player.reset();
                }
                try {
                    ps.player.setDataSource(videoUrl);
                    ps.player.prepareAsync();
                    int i_p = 2;
                    // The prepared, completion and error callbacks all receive ps, so the host can
                    // update the icon and its state as playback moves on.
                    ps.player.setOnPreparedListener(new PhoneticPreparedListener(ps, audio, i_p));
                    int i_c = 10;
                    ps.player.setOnCompletionListener(new CompletionDispatcher(ps, audio, i_c));
                    int i_e = 12;
                    ps.player.setOnErrorListener(new ErrorDispatcher(i_e, ps));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
