/*
 * Binds list rows for 27 screens through one BaseAdapter. Each constructor takes one owner
 * fragment type and stores it with a fixed code from 0 to 26 in viewType, and every adapter method
 * switches on that code. getView, or the private builder it hands off to, inflates a row layout
 * once and caches its child views in a holder stored as the view's tag. On each call it casts the
 * list element and the owner to the types that code implies and fills the holder. Cover images are
 * decoded from a cache directory on the owner when the cached file is a non-empty regular file;
 * otherwise the path goes to an ImageLoadTask on ErrorBookRequest.cachedExecutor.
 */
package adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.readrecord.AbdcUnit;
import com.cysaren.cz.columns.diandu.DianduUnit;
import com.cysaren.cz.columns.exercise.exerUnit;
import com.cysaren.cz.columns.exercise.ExerciseItemHolder;
import com.cysaren.cz.columns.ganhuo.LessonItemViewHolder;
import com.cysaren.cz.columns.ganhuo.classMain;
import com.cysaren.cz.columns.ganhuo.classUnit;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;
import com.cysaren.cz.columns.dorralin.hbHome;
import com.cysaren.cz.columns.letter.LetterInduction;
import com.cysaren.cz.columns.letter.LetterUnit;
import com.cysaren.cz.columns.listening.listeningUnit;
import com.cysaren.cz.columns.notes.notesUnit;
import com.cysaren.cz.columns.notes.NoteItemHolder;
import com.cysaren.cz.columns.pattern.patternUnit;
import com.cysaren.cz.columns.phonetic.PhoneticExercise;
import com.cysaren.cz.columns.phonetic.PhoneticFollow;
import com.cysaren.cz.columns.phonetic.PhoneticRead;
import com.cysaren.cz.columns.pindu.PDMain;
import com.cysaren.cz.columns.song.songUnit;
import com.cysaren.cz.columns.song.UnitViewHolder;
import com.cysaren.cz.columns.spoken.spokenList;
import com.cysaren.cz.columns.spoken.spokenUnit;
import com.cysaren.cz.columns.textbook.TextbookUnit;
import com.cysaren.reader.columns.tingxie.DictationUnit;
import com.cysaren.reader.columns.tingxie.DtTextOnline;
import com.cysaren.reader.columns.tingxie.DtTextPaper;
import com.cysaren.reader.columns.tingxie.DtWordOnline;
import com.cysaren.reader.columns.tingxie.DtWordPaper;
import com.cysaren.reader.columns.tingxie.DictationViewHolder;
import com.cysaren.reader.columns.tingxie.ListRowHolder;
import com.cysaren.reader.columns.tingxie.PaperRowHolder;
import com.cysaren.reader.columns.tingxie.TextPaperRowHolder;
import com.cysaren.reader.columns.tingxie.WordRowHolder;
import com.cysaren.cz.columns.video.videoUnit;
import com.cysaren.cz.columns.word.WordUnit;
import com.cysaren.cz.columns.word.WordItemViews;
import com.cysaren.cz.columns.wordvideo.UnitItemHolder;
import com.cysaren.cz.columns.wordvideo.WordvideoUnit;
import com.cysaren.cz.userdata.BookInfo.UnitInfo;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.MiscUtils;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ColumnView;
import com.cysaren.app.utilitis.ImageLoadTask;
import app.dispatch.EventDispatcher;
import app.dorralin.audio.ScoreHolder;
import syneNia.DialogHelper;
import syneNia.ListeningViewHolder;
import app.data.ApiResponse;
import app.data.BalanceRecord;
import app.data.ChapterRecord;
import app.data.DownloadTask;
import app.data.FlagRecord;
import app.data.LocalBookFile;
import app.data.NoteEntry;
import app.data.OrderRecord;
import app.data.TagInfo;
import app.phonetic.listeners.PhoneticPlayItemClick;
import app.phonetic.listeners.ItemViewHolder;
import app.phonetic.listeners.PhoneticItemViewHolder;
import app.phonetic.listeners.PlayerViewHolder;
import app.phonetic.listeners.ProxyPlayOrCacheListener;
import app.phonetic.listeners.RecordPermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class UnitAdapter extends BaseAdapter {
    /**
     * The owner's list, read directly by every method without copying. Its element type depends on
     * viewType: LocalBookFile for codes 0 and 21, ChapterRecord for 1, 20 and 23, BalanceRecord
     * for 12 and 13, OrderRecord for 14 and 15, and UnitInfo for most unit screens. Only that type
     * may be stored for a given code. After changing the list, the owner must notify the adapter
     * so the ListView asks again.
     */
    public final ArrayList items;
    /**
     * Created from the Context or activity passed to the constructor. Every row layout is inflated
     * through it with attachToRoot false, so the parent ListView attaches the returned row itself.
     */
    public final LayoutInflater inflater;
    /**
     * Fixed by whichever constructor ran, from 0 to 26. It selects the branch in getCount,
     * getItem, getItemId and getView. It also decides which subclass owner is cast to, so the code
     * and the owner are always set together and never change afterwards.
     */
    public final int viewType ;
    /**
     * The owning fragment, stored as its BaseMainFragment base and cast back to its concrete class
     * while binding. Rows read its cache directory paths, selection fields and resources, and some
     * pass it to its helpers that apply cover images and lock states.
     */
    public final BaseMainFragment owner ;

    /**
     * Code 0, for LetterInduction. Rows are LocalBookFile names in item_letters, highlighted when
     * the fragment's currentIndex equals the file's size. Like codes 5, 21, 24 and 25 it accepts
     * any Context. getCount tolerates a null list only for this code.
     */
    public UnitAdapter(LetterInduction ownerLogInduction, Context context, ArrayList itemsArrayList) {
        viewType = 0 ;
        owner = ownerLogInduction ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 1, for LetterUnit. Rows show a ChapterRecord cover cached in the fragment's unitDir,
     * the record's url as the caption, and a lock layout while order is zero or less.
     */
    public UnitAdapter(LetterUnit ownerLetterUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 1 ;
        owner = ownerLetterUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 2, for AbdcUnit. UnitInfo rows show a name split into name and index, a checkbox on
     * unlocked units, and a four-part ColumnView bar built from the unit's per-level word counts.
     */
    public UnitAdapter(AbdcUnit ownerAbdcUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 2 ;
        owner = ownerAbdcUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 3, for DianduUnit. The studied label and the arrow's image level in each UnitInfo row
     * follow dddone, and the cover is applied through DianduUnit.applyCover.
     */
    public UnitAdapter(DianduUnit ownerDianduUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 3 ;
        owner = ownerDianduUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 4, for exerUnit. UnitInfo rows follow code 2's name, title and lock rules without its
     * checkbox or bar, and add the last exercise score shown with one decimal place.
     */
    public UnitAdapter(exerUnit ownerExerUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 4 ;
        owner = ownerExerUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 5, for classMain. Rows are HashMap entries keyed LessonName, SubName and UserType
     * rather than a record class. Accepts any Context.
     */
    public UnitAdapter(classMain ownerClassMain, Context context, ArrayList itemsArrayList) {
        viewType = 5 ;
        owner = ownerClassMain ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 6, for classUnit. UnitInfo rows in item_textbookunit get their cover, lock icon and
     * free label from the fragment's showUnitFace.
     */
    public UnitAdapter(classUnit ownerClassUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 6 ;
        owner = ownerClassUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 7, for notesUnit. UnitInfo rows in item_diandu2unit show fullName and namecn beside a
     * cover set by showUnitFace.
     */
    public UnitAdapter(notesUnit ownerNotesUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 7 ;
        owner = ownerNotesUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 8, for patternUnit. UnitInfo rows in item_smallpicture_unit read the cached cover from
     * the fragment's unitCacheDir rather than a unitDir.
     */
    public UnitAdapter(patternUnit ownerPatternUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 8 ;
        owner = ownerPatternUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 9, for songUnit. It uses the same layout and text fields as code 8, with covers cached
     * in unitDirPath and lock state applied by applyLockState.
     */
    public UnitAdapter(songUnit ownerSongUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 9 ;
        owner = ownerSongUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 10, for TextbookUnit. It uses the same layout and text fallbacks as code 6, with covers
     * applied by the static TextbookUnit.applyProgressState.
     */
    public UnitAdapter(TextbookUnit ownerTextbookUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 10 ;
        owner = ownerTextbookUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }
    /**
     * Code 11, for DictationUnit. UnitInfo rows reuse the exercise layout item_exerunit, with the
     * done area always hidden.
     */
    public UnitAdapter(DictationUnit ownerDictationUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 11 ;
        owner = ownerDictationUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }
    /**
     * Code 12, for DtTextOnline. BalanceRecord rows show currency, reveal account only while the
     * fragment's answerShown is set, and highlight the record that matches currentItem.
     */
    public UnitAdapter(DtTextOnline ownerDtTextOnline, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 12 ;
        owner = ownerDtTextOnline ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }
    /**
     * Code 13, for DtTextPaper. Rows are bound by dictationTextPaperView, which shows account and
     * currency for each BalanceRecord.
     */
    public UnitAdapter(DtTextPaper ownerDtTextPaper, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 13 ;
        owner = ownerDtTextPaper ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }
    /**
     * Code 14, for DtWordOnline. It is the OrderRecord counterpart of code 12, keyed on the
     * fragment's curr and checked fields.
     */
    public UnitAdapter(DtWordOnline ownerDtWordOnline, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 14 ;
        owner = ownerDtWordOnline ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }
    /**
     * Code 15, for DtWordPaper. OrderRecord rows in item_dttext show customer, trackingNo and
     * product, and are highlighted against the fragment's playingWord.
     */
    public UnitAdapter(DtWordPaper ownerDtWordPaper, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 15 ;
        owner = ownerDtWordPaper ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 16, for videoUnit. Rows are bound by videoUnitView.
     */
    public UnitAdapter(videoUnit ownerVideoUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 16 ;
        owner = ownerVideoUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }
    /**
     * Code 17, for WordUnit. Rows are bound by wordUnitView, which adds a done-count progress bar.
     */
    public UnitAdapter(WordUnit ownerWordUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 17 ;
        owner = ownerWordUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }
    /**
     * Code 18, for WordvideoUnit. Rows are bound by wordVideoView.
     */
    public UnitAdapter(WordvideoUnit ownerWordvideoUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 18 ;
        owner = ownerWordvideoUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 19, for hbHome. Rows are bound by bookView, whose rows are TagInfo covers.
     */
    public UnitAdapter(hbHome ownerHbHome, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 19 ;
        owner = ownerHbHome ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 20, for listeningUnit. Rows are bound by listeningUnitView over ChapterRecord items.
     */
    public UnitAdapter(listeningUnit ownerListeningUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 20 ;
        owner = ownerListeningUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 21, for PDMain. Rows are bound by letterView, which highlights LocalBookFile rows by
     * their hidden flag. Accepts any Context.
     */
    public UnitAdapter(PDMain ownerPDMain, Context context, ArrayList itemsArrayList) {
        viewType = 21 ;
        owner = ownerPDMain ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 22, for spokenList. Rows are bound by spokenListView over ApiResponse items.
     */
    public UnitAdapter(spokenList ownerSpokenList, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 22 ;
        owner = ownerSpokenList ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 23, for spokenUnit. Rows are bound by spokenUnitView over ChapterRecord items.
     */
    public UnitAdapter(spokenUnit ownerSpokenUnit, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 23 ;
        owner = ownerSpokenUnit ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Code 24, for PhoneticExercise. Rows are bound by selectOptionView over FlagRecord items.
     * Accepts any Context.
     */
    public UnitAdapter(PhoneticExercise ownerPhoneticExercise, Context context, ArrayList itemsArrayList) {
        viewType = 24 ;
        owner = ownerPhoneticExercise ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 25, for PhoneticFollow. Rows are bound by phoneticFollowView over DownloadTask items.
     * Accepts any Context.
     */
    public UnitAdapter(PhoneticFollow ownerPhoneticFollow, Context context, ArrayList itemsArrayList) {
        viewType = 25 ;
        owner = ownerPhoneticFollow ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Code 26, for PhoneticRead. It is the only code with no case label, so it always reaches the
     * default branches; in getView those bind NoteEntry rows.
     */
    public UnitAdapter(PhoneticRead ownerPhoneticRead, FragmentActivity activity, ArrayList itemsArrayList) {
        viewType = 26 ;
        owner = ownerPhoneticRead ;
        items = itemsArrayList;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Returns the live size of items for every code. Only code 0 checks for a null list and then
     * reports 0 rows. Every other code calls size() directly, so for those the constructor must
     * receive a non-null list.
     */
    @Override
    public int getCount() {

        switch (viewType){
            case 0:
                int i = 0;
                if (items != null) {
                    i = items.size();
                }
                return i;

            case 1:
                return items.size();
            case 2:
                return items.size();
            case 3:
                return items.size();
            case 4:
                return items.size();
            case 5:
                return items.size();
            case 6:
                return items.size();
            case 7:
                return items.size();
            case 8:
                return items.size();
            case 9:
                return items.size();
            case 10:
                return items.size();
            case 11:
                return items.size();
            case 12:
                return items.size();
            case 13:
                return items.size();
            case 14:
                return items.size();
            case 15:
                return items.size();
            case 16:
                return items.size();
            case 17:
                return items.size();
            case 18:
                return items.size();
            case 19:
                return items.size();
            case 20:
                return items.size();
            case 21:
                return items.size();
            case 22:
                return items.size();
            case 23:
                return items.size();
            case 24:
                return items.size();
            case 25:
                return items.size();
            default:
                return items.size();
        }
    }

    /**
     * Returns the element at position unchanged for every code, and the caller casts it. A
     * position outside 0 to size minus one raises IndexOutOfBoundsException from ArrayList.get;
     * for example, position 5 on a five-element list.
     */
    @Override
    public Object getItem(int position) {
        Object obj = null;
        switch (viewType){
            case 0:
                obj = items.get(position);
                break;
            case 1:
                obj = items.get(position);
                break;
            case 2:
                obj = items.get(position);
                break;
            case 3:
                obj = items.get(position);
                break;
            case 4:
                obj = items.get(position);
                break;
            case 5:
                obj = items.get(position);
                break;
            case 6:
                 obj = items.get(position);
                 break;
            case 7:
                obj = items.get(position);
                break;
            case 8:
                 obj = items.get(position);
                 break;
            case 9:
                obj = items.get(position);
                break;
            case 10:
                obj = items.get(position);
                break;
            case 11:
                 obj = items.get(position);
                 break;
            case 12:
                obj = items.get(position);
                break;
            case 13:
                obj = items.get(position);
                break;
            case 14:
                obj = items.get(position);
                 break;
            case 15:
                obj = items.get(position);
                break;
            case 16:
                obj = items.get(position);
                break;
            case 17:
                obj = items.get(position);
                break;
            case 18:
                obj = items.get(position);
                break;
            case 19:
                obj = items.get(position);
                break;
            case 20:
                obj = items.get(position);
                 break;
            case 21:
                obj = items.get(position);
                 break;
            case 22:
                obj = items.get(position);
                 break;
            case 23:
                obj = items.get(position);
                 break;
            case 24:
                obj = items.get(position);
                break;
            case 25:
                obj = items.get(position);
                 break;
            default:
                obj = items.get(position);
                break;
        }
        return obj;
    }

    /**
     * Uses the row position as the id for every code, so ids follow position rather than element.
     * After an insertion at the front, the element that had id 0 reports id 1. hasStableIds is not
     * overridden, and BaseAdapter reports false for it.
     */
    @Override
    public long getItemId(int position) {
        long j = 0;
        switch (viewType){
            case 0:
                j = (long) position;
                break;
            case 1:
                j = (long) position;
                break;
            case 2:
                j = (long) position;
                break;
            case 3:
                j = (long) position;
                break;
            case 4:
                j = (long) position;
                break;
            case 5:
                j = (long) position;
                break;
            case 6:
                j = (long) position;
                break;
            case 7:
                j = (long) position;
                break;
            case 8:
                j = (long) position;
                break;
            case 9:
                j = (long) position;
                break;
            case 10:
                j = (long) position;
                break;
            case 11:
                j = (long) position;
                break;
            case 12:
                j = (long) position;
                break;
            case 13:
                j = (long) position;
                break;
            case 14:
                j = (long) position;
                break;
            case 15:
                j = (long) position;
                break;
            case 16:
                j = (long) position;
                break;
            case 17:
                j = (long) position;
                break;
            case 18:
                j = (long) position;
                break;
            case 19:
                j = (long) position;
                break;
            case 20:
                j = (long) position;
                break;
            case 21:
                j = (long) position;
                break;
            case 22:
                j = (long) position;
                break;
            case 23:
                j = (long) position;
                break;
            case 24:
                j = (long) position;
                break;
            case 25:
                j = (long) position;
                break;
            default:
                j = (long) position;
                break;
        }
        return j;
    }

    /**
     * Binds one row. Codes 0 to 12, 14, 15 and 26 are filled inline into view2; codes 13 and 16 to
     * 25 return early from their own builder methods. Each branch inflates and tags a new holder
     * when view is null and otherwise reuses the tag. Reuse works because one adapter instance
     * only ever uses one code, so a recycled view always carries the holder class its branch
     * expects.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ArrayList items = this.items;
        final LayoutInflater layoutInflater = this.inflater;
        // Despite its name, activity is the owner fragment. Each case casts it to the fragment
        // class its constructor took, which cannot fail because viewType and owner are set
        // together.
        final BaseMainFragment activity = this.owner;

        View view2;
        // view2 is assigned in both arms of every inline branch before the shared return. str is
        // reused within a case: first for the unit index, then for the title or score text.
        String str;
        switch (viewType){
            case 0:
                LetterViewHolder inductionRowHolder;
                if(view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_letters, viewGroup, false);
                    inductionRowHolder = new LetterViewHolder();
                    inductionRowHolder.label = (TextView) view2.findViewById(R.id.tv);
                    inductionRowHolder.container = (LinearLayout) view2.findViewById(R.id.ll);
                    view2.setTag(inductionRowHolder);
                }else {
                    view2 = view;
                    inductionRowHolder = (LetterViewHolder)view2.getTag();
                }

                // Elements are LocalBookFile, and the owner is the LetterInduction this code was
                // built with.
                final LocalBookFile localBookFile = (LocalBookFile) items.get(i);
                final LetterInduction induction = (LetterInduction) activity;
                // The container in item_letters stays hidden for positions 0, 1 and 2. It is
                // hidden in every row while adManager reports night mode or isAdBlocked is set.
                // Otherwise it is shown from position 3 on.
                if (i < 3 || MainApp.adManager.nightMode || MainApp.isAdBlocked) {
                    inductionRowHolder.container.setVisibility(View.GONE);
                } else {
                    inductionRowHolder.container.setVisibility(View.VISIBLE);
                }
                inductionRowHolder.label.setText(localBookFile.name);
                // The current row is found by comparing the fragment's currentIndex with the
                // file's size field, so any file whose size equals currentIndex gets the accent
                // color. The value -1 is opaque white, which resets a recycled row that was
                // highlighted before.
                if (induction.currentIndex == localBookFile.size) {
                    inductionRowHolder.label.setBackgroundColor(induction.getResources().getColor(R.color.colorAccent));
                } else {
                    inductionRowHolder.label.setBackgroundColor(-1);
                }
                break;
            case 1:
                ImageHolder blankSlot;
                if(view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_smallunit, viewGroup, false);
                    blankSlot = new ImageHolder();
                    blankSlot.lockLayout = (LinearLayout) view2.findViewById(R.id.llLock);
                    blankSlot.image = (ImageView) view2.findViewById(R.id.ivUnitface);
                    blankSlot.nameText = (TextView) view2.findViewById(R.id.tvUnitname);
                    view2.setTag(blankSlot);
                }else {
                    view2 = view;
                    blankSlot = (ImageHolder)view2.getTag();
                }

                final ChapterRecord chapterRecord = (ChapterRecord) items.get(i);
                final LetterUnit letterUnit2 = (LetterUnit) activity;
                // The cache path is unitDir concatenated with the record's title with no separator
                // added, so any separator has to be part of unitDir or title.
                String str2 = letterUnit2.unitDir + chapterRecord.title;
                final File file2 = new File(str2);
                // Only an existing, non-empty regular file is decoded here on the UI thread.
                // Otherwise the record's name and the target path go to an ImageLoadTask on the
                // shared cached executor, together with an EventDispatcher holding this row's
                // holder.
                if (file2.exists() && file2.isFile() && file2.length() > 0) {
                    blankSlot.image.setImageBitmap(BitmapFactory.decodeFile(str2));
                } else {
                    ImageLoadTask imageLoadTask2 = new ImageLoadTask(new EventDispatcher(4, blankSlot));
                    imageLoadTask2.executeOnExecutor(ErrorBookRequest.cachedExecutor, chapterRecord.name, str2);
                }
                // An order of zero or less shows the lock layout, and any positive order hides it.
                // Both arms set the visibility, so a recycled row never keeps an earlier lock
                // state.
                if (chapterRecord.order <= 0) {
                    blankSlot.lockLayout.setVisibility(View.VISIBLE);
                } else {
                    blankSlot.lockLayout.setVisibility(View.GONE);
                }
                // The caption comes from the record's url field; title is used only for the cover
                // file name.
                blankSlot.nameText.setText(chapterRecord.url);
                break;
            case 2:
                com.cysaren.cz.columns.readrecord.UnitViewHolder unitViewHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_abdcunit, viewGroup, false);
                    unitViewHolder = new com.cysaren.cz.columns.readrecord.UnitViewHolder();
                    unitViewHolder.container = (FrameLayout) view2.findViewById(R.id.flUnit);
                    unitViewHolder.progressView = (TextView) view2.findViewById(R.id.tvUnitName);
                    unitViewHolder.wordView = (TextView) view2.findViewById(R.id.tvUnitIndex);
                    unitViewHolder.titleView = (TextView) view2.findViewById(R.id.tvUnitTitle);
                    unitViewHolder.levelView = (TextView) view2.findViewById(R.id.tvUnitCn);
                    unitViewHolder.statusView = (TextView) view2.findViewById(R.id.tvFree);
                    unitViewHolder.iconView = (ImageView) view2.findViewById(R.id.ivSelectunit);
                    unitViewHolder.columnView = (ColumnView) view2.findViewById(R.id.cvWordinfo);
                    unitViewHolder.hintView = (TextView) view2.findViewById(R.id.tvWordinfo);
                    unitViewHolder.countView = (TextView) view2.findViewById(R.id.tvUnittype);
                    view2.setTag(unitViewHolder);
                } else {
                    view2 = view;
                    unitViewHolder = (com.cysaren.cz.columns.readrecord.UnitViewHolder) view2.getTag();
                }
                // Elements are UnitInfo, and the owner is AbdcUnit.
                final UnitInfo unitInfo2 = (UnitInfo) items.get(i);
                final AbdcUnit abdcUnit = (AbdcUnit) activity;
                String str3 = unitInfo2.unitname;
                // The number of parts returned decides name and index. One part becomes the name
                // with no index. Two or three parts give the first as name and the second as
                // index, and a third part is ignored. Any other count, including zero, keeps the
                // whole unitname as name with no index.
                ArrayList parts = MiscUtils.splitNameAndNumber(str3);
                if (parts.size() == 1) {
                    str3 = (String) parts.get(0);
                    str = "";
                } else if (parts.size() == 2 || parts.size() == 3) {
                    String str4 = (String) parts.get(0);
                    String str5 = (String) parts.get(1);
                    str3 = str4;
                    str = str5;
                } else {
                    str = "";
                }
                // Dashes are stripped from the index, so an index part of -3 displays as 3. An
                // empty index, or one made only of dashes, hides the index view below.
                String replace = str.replace("-", "");
                // From here str holds the title, not the index: unittitle when it is non-empty,
                // otherwise the raw unitname.
                if (TextUtils.isEmpty(unitInfo2.unittitle)) {
                    str = unitInfo2.unitname;
                } else {
                    str = unitInfo2.unittitle;
                }
                if ("".equals(replace)) {
                    unitViewHolder.wordView.setVisibility(View.GONE);
                } else {
                    unitViewHolder.wordView.setVisibility(View.VISIBLE);
                    unitViewHolder.wordView.setText(replace);
                }
                unitViewHolder.progressView.setText(str3);
                unitViewHolder.titleView.setText(str);
                unitViewHolder.levelView.setText(unitInfo2.namecn);
                // Any positive unittype shows the fixed tag. Zero or below clears the text and
                // hides it, so a recycled row does not keep an earlier tag.
                if (unitInfo2.unittype > 0) {
                    unitViewHolder.countView.setText("小学基础词");
                    unitViewHolder.countView.setVisibility(View.VISIBLE);
                } else {
                    unitViewHolder.countView.setText("");
                    unitViewHolder.countView.setVisibility(View.GONE);
                }
                // A userType of zero or less draws the ic_locked3 foreground over the whole unit
                // frame and hides the checkbox with INVISIBLE, which keeps its space. A positive
                // userType clears the foreground and shows the box checked or unchecked from
                // ischecked.
                if (unitInfo2.userType <= 0) {
                    unitViewHolder.container.setForeground(abdcUnit.getResources().getDrawable(R.drawable.ic_locked3));
                    unitViewHolder.iconView.setVisibility(View.INVISIBLE);
                } else {
                    unitViewHolder.container.setForeground(null);
                    if (unitInfo2.ischecked) {
                        unitViewHolder.iconView.setImageResource(R.drawable.ic_check_box);
                    } else {
                        unitViewHolder.iconView.setImageResource(R.drawable.ic_check_box_u);
                    }
                    unitViewHolder.iconView.setVisibility(View.VISIBLE);
                }
                // The tvFree label is visible only for userType from 1 to 99. Locked units, at 0
                // or less, and values of 100 or more hide it.
                if (unitInfo2.userType <= 0 || unitInfo2.userType >= 100) {
                    unitViewHolder.statusView.setVisibility(View.INVISIBLE);
                } else {
                    unitViewHolder.statusView.setVisibility(View.VISIBLE);
                }
                // The hint reads level3word over wordcount, for example 4/10. Formatting uses the
                // default locale, so the digits follow the device's locale.
                str = String.format(Locale.getDefault(), "%d/%d", Integer.valueOf(unitInfo2.level3word), Integer.valueOf(unitInfo2.wordcount));
                unitViewHolder.hintView.setText(str);
                float f2 = 0.0f;
                // Each level ratio is that level's word count divided by wordcount. The guard
                // gives 0 for all three when wordcount is 0, which avoids a division by zero. The
                // multiply by 1 leaves the value unchanged before the float cast.
                float f3 = unitInfo2.wordcount > 0 ? ((float) (unitInfo2.level1word * 1)) / ((float) unitInfo2.wordcount) : 0.0f;
                float f4 = unitInfo2.wordcount > 0 ? ((float) (unitInfo2.level2word * 1)) / ((float) unitInfo2.wordcount) : 0.0f;
                if (unitInfo2.wordcount > 0) {
                    f2 = ((float) (unitInfo2.level3word * 1)) / ((float) unitInfo2.wordcount);
                }
                // f5 is the share covered by no level: 1 minus the three ratios. For wordcount 10
                // with 2, 3 and 1 words at levels 1, 2 and 3, the ratios are 0.2, 0.3 and 0.1, so
                // f5 is 0.4. With wordcount 0, f5 is 1 and the first rectangle fills the whole
                // width.
                float f5 = (1.0f - f3) - f4;
                f5 -= f2;
                ColumnView columnView = unitViewHolder.columnView;
                columnView.firstRatio = f3;
                columnView.secondRatio = f4;
                columnView.thirdRatio = f2;
                // Bars are laid out left to right: remainder, level 1, level 2, level 3
                columnView.firstRect.set(0.0f, 0.0f, f5 * columnView.width, columnView.height);
                // Continuing the example, the four rectangles span 0 to 0.4, 0.4 to 0.6, 0.6 to
                // 0.9 and 0.9 to 1 times columnView.width. Each right edge equals the next left
                // edge, so the bars tile the width without gaps or overlap.
                columnView.secondRect.set(columnView.width * f5, 0.0f, columnView.width * (f5 + columnView.firstRatio), columnView.height);
                columnView.thirdRect.set(columnView.width * (f5 + columnView.firstRatio), 0.0f, columnView.width * (f5 + columnView.firstRatio + columnView.secondRatio), columnView.height);
                columnView.forthRect.set(columnView.width * (f5 + columnView.firstRatio + columnView.secondRatio), 0.0f, columnView.width, columnView.height);
                // The ratios and rectangles are written straight into the view's fields, so the
                // view does not know they changed; invalidate forces the redraw. Width and height
                // are read from the view at bind time.
                columnView.invalidate();
                break;
            case 3:
                com.cysaren.cz.columns.diandu.ItemViewHolder itemViewHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_dianduunit, viewGroup, false);
                    itemViewHolder = new com.cysaren.cz.columns.diandu.ItemViewHolder();
                    itemViewHolder.container = (LinearLayout) view2.findViewById(R.id.llBase);
                    itemViewHolder.iconView = (ImageView) view2.findViewById(R.id.imgUnitface);
                    itemViewHolder.titleView = (TextView) view2.findViewById(R.id.tven);
                    itemViewHolder.detailView = (TextView) view2.findViewById(R.id.tvcn);
                    TextView freeView = (TextView) view2.findViewById(R.id.tvFree);
                    itemViewHolder.arrowView = (ImageView) view2.findViewById(R.id.imgdone);
                    itemViewHolder.timeView = (TextView) view2.findViewById(R.id.tvdone);
                    view2.setTag(itemViewHolder);
                }else {
                    view2 = view;
                    itemViewHolder = (com.cysaren.cz.columns.diandu.ItemViewHolder)view2.getTag();
                }
                final UnitInfo unitInfo3 = (UnitInfo) items.get(i);
                // A positive dddone switches the label to the studied text and the arrow drawable
                // to image level 1. Zero or less restores level 0 and the other label.
                if (unitInfo3.dddone > 0) {
                    itemViewHolder.timeView.setText("已学");
                    itemViewHolder.arrowView.setImageLevel(1);
                } else {
                    itemViewHolder.timeView.setText("未学");
                    itemViewHolder.arrowView.setImageLevel(0);
                }
                DianduUnit dianduUnit = (DianduUnit) activity;
                // The cover path is unitDirPath plus the unit's photo name. A cached file is
                // decoded and passed with userType to DianduUnit.applyCover. Otherwise photourl
                // and the path go to an ImageLoadTask, whose TaskHolder carries this adapter, the
                // unit and the row holder.
                String str6 = dianduUnit.unitDirPath + unitInfo3.photo;
                final File file3 = new File(str6);
                if (file3.exists() && file3.isFile() && file3.length() > 0) {
                    DianduUnit.applyCover(dianduUnit, BitmapFactory.decodeFile(str6), unitInfo3.userType, itemViewHolder.iconView, itemViewHolder.container);
                } else {
                    ImageLoadTask imageLoadTask3 = new ImageLoadTask(new TaskHolder(this,unitInfo3,itemViewHolder,7));
                    imageLoadTask3.executeOnExecutor(ErrorBookRequest.cachedExecutor, unitInfo3.photourl, str6);
                }
                itemViewHolder.titleView.setText(unitInfo3.fullName);
                itemViewHolder.detailView.setText(unitInfo3.namecn);
                break;
            case 4:
                ExerciseItemHolder exerciseItemHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_exerunit, viewGroup, false);
                    exerciseItemHolder = new ExerciseItemHolder();
                    exerciseItemHolder.container = (FrameLayout) view2.findViewById(R.id.flUnit);
                    exerciseItemHolder.contentView = (TextView) view2.findViewById(R.id.tvUnitName);
                    exerciseItemHolder.typeView = (TextView) view2.findViewById(R.id.tvUnitIndex);
                    exerciseItemHolder.titleView = (TextView) view2.findViewById(R.id.tvUnitTitle);
                    exerciseItemHolder.statusView = (TextView) view2.findViewById(R.id.tvUnitCn);
                    exerciseItemHolder.translationView = (TextView) view2.findViewById(R.id.tvFree);
                    LinearLayout doneLayout = (LinearLayout) view2.findViewById(R.id.llDone);
                    exerciseItemHolder.iconView = (ImageView) view2.findViewById(R.id.ivDone);
                    exerciseItemHolder.wordView = (TextView) view2.findViewById(R.id.tvDone);
                    exerciseItemHolder.detailView = (TextView) view2.findViewById(R.id.tvUnittype);
                    view2.setTag(exerciseItemHolder);
                } else {
                    view2 = view;
                    exerciseItemHolder = (ExerciseItemHolder) view2.getTag();
                }
                final UnitInfo unitInfo4 = (UnitInfo) items.get(i);
                final exerUnit exerUnit = (exerUnit) activity;
                // For one specific bookId the unit name is cleared on the UnitInfo itself, not
                // just for display. The element in items keeps the empty name afterwards, and the
                // name and index below are then derived from an empty string.
                if (MainApp.adManager.bookId == 125) {
                    unitInfo4.unitname = "";
                }
                String str7 = unitInfo4.unitname;
                // Name and index are split with the same part-count rules as code 2.
                ArrayList parts2 = MiscUtils.splitNameAndNumber(str7);
                if (parts2.size() == 1) {
                    str7 = (String) parts2.get(0);
                    str = "";
                } else if (parts2.size() == 2 || parts2.size() == 3) {
                    String str8 = (String) parts2.get(0);
                    String str9 = (String) parts2.get(1);
                    str7 = str8;
                    str = str9;
                } else {
                    str = "";
                }
                String replace2 = str.replace("-", "");
                if (TextUtils.isEmpty(unitInfo4.unittitle)) {
                    str = unitInfo4.unitname;
                } else {
                    str = unitInfo4.unittitle;
                }
                if ("".equals(replace2)) {
                    exerciseItemHolder.typeView.setVisibility(View.GONE);
                } else {
                    exerciseItemHolder.typeView.setVisibility(View.VISIBLE);
                    exerciseItemHolder.typeView.setText(replace2);
                }
                exerciseItemHolder.contentView.setText(str7);
                exerciseItemHolder.titleView.setText(str);
                exerciseItemHolder.statusView.setText(unitInfo4.namecn);
                if (unitInfo4.unittype > 0) {
                    exerciseItemHolder.detailView.setText("小学基础词");
                    exerciseItemHolder.detailView.setVisibility(View.VISIBLE);
                } else {
                    exerciseItemHolder.detailView.setText("");
                    exerciseItemHolder.detailView.setVisibility(View.GONE);
                }
                // Locked units, with userType 0 or less, get the ic_locked3 foreground. Unlike
                // code 2 there is no checkbox to hide, and tvFree again shows only for 1 to 99.
                if (unitInfo4.userType <= 0) {
                    exerciseItemHolder.container.setForeground(exerUnit.getResources().getDrawable(R.drawable.ic_locked3));
                } else {
                    exerciseItemHolder.container.setForeground(null);
                }
                if (unitInfo4.userType <= 0 || unitInfo4.userType >= 100) {
                    exerciseItemHolder.translationView.setVisibility(View.INVISIBLE);
                } else {
                    exerciseItemHolder.translationView.setVisibility(View.VISIBLE);
                }
                // A negative exerlastscore shows a fixed label and icon image level 0. Zero or
                // more shows the formatted score and image level 1.
                if (unitInfo4.exerlastscore < 0) {
                    exerciseItemHolder.wordView.setText("未测");
                } else {
                    // The score is stored in tenths; insert the decimal point before the last digit
                    if (unitInfo4.exerlastscore <= 9) {
                        // Every stored score from 0 to 9 shows as 0 with that digit as the decimal.
                        str = "得分：0." + unitInfo4.exerlastscore;
                    } else {
                        // For 10 or more, the last digit becomes the decimal: 87 gives 8.7 and 120
                        // gives 12.0, each after the fixed prefix.
                        str = String.valueOf(unitInfo4.exerlastscore);
                        str = "得分：" + str.substring(0, str.length() - 1) + "." + str.substring(str.length() - 1);
                    }
                    exerciseItemHolder.wordView.setText(str);
                }
                if (unitInfo4.exerlastscore >= 0) {
                    exerciseItemHolder.iconView.setImageLevel(1);
                } else {
                    exerciseItemHolder.iconView.setImageLevel(0);
                }
                break;
            case 5:
                LessonItemViewHolder lessonItemViewHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_videosection, viewGroup, false);
                    lessonItemViewHolder = new LessonItemViewHolder();
                    lessonItemViewHolder.itemLayout = (RelativeLayout) view2.findViewById(R.id.rlSection);
                    lessonItemViewHolder.nameView = (TextView) view2.findViewById(R.id.tvSectionName);
                    lessonItemViewHolder.freeLabel = (TextView) view2.findViewById(R.id.tvSubName);
                    lessonItemViewHolder.titleView = (TextView) view2.findViewById(R.id.tvFree);
                    lessonItemViewHolder.lockIcon = (ImageView) view2.findViewById(R.id.ivLock);
                    view2.setTag(lessonItemViewHolder);
                } else {
                    view2 = view;
                    lessonItemViewHolder = (LessonItemViewHolder) view2.getTag();
                }
                // Elements here are HashMaps. LessonName and SubName are cast to String, and
                // UserType must hold an Integer, because the cast and intValue throw on a missing
                // or non-Integer value.
                HashMap hashMap = (HashMap) items.get(i);
                final classMain classMain = (classMain) activity;
                String str10 = (String) hashMap.get("LessonName");
                String str11 = (String) hashMap.get("SubName");
                int intValue = ((Integer) hashMap.get("UserType")).intValue();
                lessonItemViewHolder.nameView.setText(str10);
                lessonItemViewHolder.freeLabel.setText(str11);
                // UserType 0 shows the lock icon on the darker primary background and hides the
                // free label. Any other value, including a negative one, uses the primary
                // background, hides the lock, and shows the free label only below 100. For
                // example, 5 shows the label and 100 hides it.
                if (intValue == 0) {
                    lessonItemViewHolder.itemLayout.setBackgroundColor(classMain.getResources().getColor(R.color.colorPrimaryDark));
                    lessonItemViewHolder.lockIcon.setVisibility(View.VISIBLE);
                    lessonItemViewHolder.titleView.setVisibility(View.GONE);
                } else {
                    lessonItemViewHolder.itemLayout.setBackgroundColor(classMain.getResources().getColor(R.color.colorPrimary));
                    lessonItemViewHolder.lockIcon.setVisibility(View.GONE);
                    if (intValue < 100) {
                        lessonItemViewHolder.titleView.setVisibility(View.VISIBLE);
                    } else {
                        lessonItemViewHolder.titleView.setVisibility(View.GONE);
                    }
                }
                break;
            case 6:
                ClassUnitHolder classUnitHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_textbookunit, viewGroup, false);
                    classUnitHolder = new ClassUnitHolder();
                    classUnitHolder.container = (FrameLayout) view2.findViewById(R.id.flBase);
                    classUnitHolder.cover = (ImageView) view2.findViewById(R.id.ivUnitface);
                    classUnitHolder.playIcon = (ImageView) view2.findViewById(R.id.ivLock);
                    classUnitHolder.title = (TextView) view2.findViewById(R.id.tvTitle);
                    classUnitHolder.duration = (TextView) view2.findViewById(R.id.tven);
                    classUnitHolder.time = (TextView) view2.findViewById(R.id.tvcn);
                    classUnitHolder.freeLabel = (TextView) view2.findViewById(R.id.tvFree);
                    view2.setTag(classUnitHolder);
                }else {
                    view2 = view;
                    classUnitHolder = (ClassUnitHolder)view2.getTag();
                }

                UnitInfo unitInfo6 = (UnitInfo) items.get(i);
                classUnit classUnit = (classUnit) activity;
                // Here str holds the cover cache path, not a name part.
                str = classUnit.unitDir + unitInfo6.photo;
                final File file6 = new File(str);
                if (file6.exists() && file6.isFile() && file6.length() > 0) {
                    // The owner's showUnitFace receives the frame, the decoded bitmap, userType
                    // and the three views it adjusts. A missing cover instead goes to a TaskHolder
                    // built with the row holder before the unit, the reverse of codes 3, 7, 8 and
                    // 9.
                    classUnit.showUnitFace(classUnit, classUnitHolder.container, BitmapFactory.decodeFile(str), unitInfo6.userType, classUnitHolder.cover, classUnitHolder.playIcon, classUnitHolder.freeLabel);
                } else {
                    ImageLoadTask imageLoadTask6 = new ImageLoadTask(new TaskHolder(this, classUnitHolder, unitInfo6, 11));
                    imageLoadTask6.executeOnExecutor(ErrorBookRequest.cachedExecutor, unitInfo6.photourl, str);
                }
                classUnitHolder.title.setText(unitInfo6.unitname);
                // These length checks need unittitle and namecn to be non-null. An empty value
                // falls back to unitname, so a unit with only a name shows that name on all three
                // lines.
                if (unitInfo6.unittitle.length() > 0) {
                    classUnitHolder.duration.setText(unitInfo6.unittitle);
                } else {
                    classUnitHolder.duration.setText(unitInfo6.unitname);
                }
                if (unitInfo6.namecn.length() > 0) {
                    classUnitHolder.time.setText(unitInfo6.namecn);
                } else {
                    classUnitHolder.time.setText(unitInfo6.unitname);
                }
                break;
            case 7:
                NoteItemHolder noteItemHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_diandu2unit, viewGroup, false);
                    noteItemHolder = new NoteItemHolder();
                    noteItemHolder.coverImage = (ImageView) view2.findViewById(R.id.ivUnitface);
                    noteItemHolder.nameText = (TextView) view2.findViewById(R.id.tven);
                    noteItemHolder.subtitleText = (TextView) view2.findViewById(R.id.tvcn);
                    noteItemHolder.freeText = (TextView) view2.findViewById(R.id.tvFree);
                    view2.setTag(noteItemHolder);
                }else {
                    view2 = view;
                    noteItemHolder = (NoteItemHolder)view2.getTag();
                }
                final UnitInfo unitInfo7 = (UnitInfo) items.get(i);
                final notesUnit notesUnit = (notesUnit) activity;
                // The cover is cached under unitDir. This showUnitFace call takes no container,
                // only the image view and the free label.
                String str12 = notesUnit.unitDir + unitInfo7.photo;
                final File file7 = new File(str12);
                if (file7.exists() && file7.isFile() && file7.length() > 0) {
                    notesUnit.showUnitFace(notesUnit, BitmapFactory.decodeFile(str12), unitInfo7.userType, noteItemHolder.coverImage, noteItemHolder.freeText);
                } else {
                    ImageLoadTask imageLoadTask7 = new ImageLoadTask(new TaskHolder(this, unitInfo7, noteItemHolder, 12));
                    imageLoadTask7.executeOnExecutor(ErrorBookRequest.cachedExecutor, unitInfo7.photourl, str12);
                }
                noteItemHolder.nameText.setText(unitInfo7.fullName);
                noteItemHolder.subtitleText.setText(unitInfo7.namecn);
                break;
            case 8:
                com.cysaren.cz.columns.pattern.ItemViewHolder imageTextViewHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_smallpicture_unit, viewGroup, false);
                    imageTextViewHolder = new com.cysaren.cz.columns.pattern.ItemViewHolder();
                    imageTextViewHolder.layout = (LinearLayout) view2.findViewById(R.id.llBase);
                    imageTextViewHolder.ivIcon = (ImageView) view2.findViewById(R.id.ivUnitface);
                    imageTextViewHolder.tvCaption = (TextView) view2.findViewById(R.id.tven);
                    imageTextViewHolder.tvText = (TextView) view2.findViewById(R.id.tvcn);
                    TextView textView = (TextView) view2.findViewById(R.id.tvFree);
                    view2.setTag(imageTextViewHolder);
                }else {
                    view2 = view;
                    imageTextViewHolder = (com.cysaren.cz.columns.pattern.ItemViewHolder)view2.getTag();
                }

                UnitInfo unitInfo9 = (UnitInfo) items.get(i);
                patternUnit patternUnit = (patternUnit) activity;
                // The cache path uses unitCacheDir. updateUnitItem gets the bitmap, userType, the
                // image view and the base layout.
                String str19 = patternUnit.unitCacheDir + unitInfo9.photo;
                final File file9 = new File(str19);
                if (file9.exists() && file9.isFile() && file9.length() > 0) {
                    patternUnit.updateUnitItem(patternUnit, BitmapFactory.decodeFile(str19), unitInfo9.userType, imageTextViewHolder.ivIcon, imageTextViewHolder.layout);
                } else {
                    ImageLoadTask imageLoadTask9 = new ImageLoadTask(new TaskHolder(this, unitInfo9, imageTextViewHolder, 15));
                    imageLoadTask9.executeOnExecutor(ErrorBookRequest.cachedExecutor, unitInfo9.photourl, str19);
                }
                imageTextViewHolder.tvCaption.setText(unitInfo9.fullName);
                imageTextViewHolder.tvText.setText(unitInfo9.namecn);
                break;
            case 9:
                UnitViewHolder songViewHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_smallpicture_unit, viewGroup, false);
                    songViewHolder = new UnitViewHolder();
                    songViewHolder.container = (LinearLayout) view2.findViewById(R.id.llBase);
                    songViewHolder.icon = (ImageView) view2.findViewById(R.id.ivUnitface);
                    songViewHolder.subtitle = (TextView) view2.findViewById(R.id.tven);
                    songViewHolder.title = (TextView) view2.findViewById(R.id.tvcn);
                    TextView textView2 = (TextView) view2.findViewById(R.id.tvFree);
                    view2.setTag(songViewHolder);
                }else {
                    view2 = view;
                    songViewHolder = (UnitViewHolder)view2.getTag();
                }

                UnitInfo unitInfo10 = (UnitInfo) items.get(i);
                songUnit songUnit = (songUnit) activity;
                // The cover is cached under unitDirPath. A missing file is requested from
                // photourl, with a TaskHolder carrying the unit before the holder.
                String str20 = songUnit.unitDirPath + unitInfo10.photo;
                final File file10 = new File(str20);
                if (file10.exists() && file10.isFile() && file10.length() > 0) {
                    songUnit.applyLockState(songUnit, BitmapFactory.decodeFile(str20), unitInfo10.userType, songViewHolder.icon, songViewHolder.container);
                } else {
                    ImageLoadTask imageLoadTask10 = new ImageLoadTask(new TaskHolder(this, unitInfo10, songViewHolder, 16));
                    imageLoadTask10.executeOnExecutor(ErrorBookRequest.cachedExecutor, unitInfo10.photourl, str20);
                }
                // fullName goes to the tven view held as subtitle, and namecn to the tvcn view
                // held as title.
                songViewHolder.subtitle.setText(unitInfo10.fullName);
                songViewHolder.title.setText(unitInfo10.namecn);
                break;
            case 10:
                com.cysaren.cz.columns.textbook.ViewHolder inductionListRowHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_textbookunit, viewGroup, false);
                    inductionListRowHolder = new com.cysaren.cz.columns.textbook.ViewHolder();
                    inductionListRowHolder.container = (FrameLayout) view2.findViewById(R.id.flBase);
                    inductionListRowHolder.iconImage = (ImageView) view2.findViewById(R.id.ivUnitface);
                    inductionListRowHolder.arrowImage = (ImageView) view2.findViewById(R.id.ivLock);
                    inductionListRowHolder.titleText = (TextView) view2.findViewById(R.id.tvTitle);
                    inductionListRowHolder.durationText = (TextView) view2.findViewById(R.id.tven);
                    inductionListRowHolder.hintText = (TextView) view2.findViewById(R.id.tvcn);
                    inductionListRowHolder.subtitleText = (TextView) view2.findViewById(R.id.tvFree);
                    view2.setTag(inductionListRowHolder);
                }else {
                    view2 = view;
                    inductionListRowHolder = (com.cysaren.cz.columns.textbook.ViewHolder)view2.getTag();
                }

                UnitInfo unitInfo11 = (UnitInfo) items.get(i);
                TextbookUnit textbookUnit = (TextbookUnit) activity;
                // Path building, text fallbacks and their non-null requirement match code 6. A
                // missing cover again passes the holder before the unit to TaskHolder.
                str = textbookUnit.unitDir + unitInfo11.photo;
                final File file11 = new File(str);
                if (file11.exists() && file11.isFile() && file11.length() > 0) {
                    TextbookUnit.applyProgressState(textbookUnit, inductionListRowHolder.container, BitmapFactory.decodeFile(str), unitInfo11.userType, inductionListRowHolder.iconImage, inductionListRowHolder.arrowImage, inductionListRowHolder.subtitleText);
                } else {
                    ImageLoadTask imageLoadTask11 = new ImageLoadTask(new TaskHolder(this, inductionListRowHolder, unitInfo11, 19));
                    imageLoadTask11.executeOnExecutor(ErrorBookRequest.cachedExecutor, unitInfo11.photourl, str);
                }
                inductionListRowHolder.titleText.setText(unitInfo11.unitname);
                if (unitInfo11.unittitle.length() > 0) {
                    inductionListRowHolder.durationText.setText(unitInfo11.unittitle);
                } else {
                    inductionListRowHolder.durationText.setText(unitInfo11.unitname);
                }
                if (unitInfo11.namecn.length() > 0) {
                    inductionListRowHolder.hintText.setText(unitInfo11.namecn);
                } else {
                    inductionListRowHolder.hintText.setText(unitInfo11.unitname);
                }
                break;
            case 11:
                DictationViewHolder dictationViewHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_exerunit, viewGroup, false);
                    dictationViewHolder = new DictationViewHolder();
                    dictationViewHolder.keyboardView = (FrameLayout) view2.findViewById(R.id.flUnit);
                    dictationViewHolder.hintView = (TextView) view2.findViewById(R.id.tvUnitName);
                    dictationViewHolder.progressView = (TextView) view2.findViewById(R.id.tvUnitIndex);
                    dictationViewHolder.editTextView = (TextView) view2.findViewById(R.id.tvUnitTitle);
                    dictationViewHolder.playButtonText = (TextView) view2.findViewById(R.id.tvUnitCn);
                    dictationViewHolder.numberView = (TextView) view2.findViewById(R.id.tvFree);
                    dictationViewHolder.letterLayout = (LinearLayout) view2.findViewById(R.id.llDone);
                    dictationViewHolder.titleView = (TextView) view2.findViewById(R.id.tvUnittype);
                    view2.setTag(dictationViewHolder);
                }else {
                    view2 = view;
                    dictationViewHolder = (DictationViewHolder)view2.getTag();
                }

                // The done area of item_exerunit is hidden on every bind, and nothing in this
                // branch shows it again, so these rows never display it.
                dictationViewHolder.letterLayout.setVisibility(View.GONE);
                UnitInfo unitInfo13 = (UnitInfo) items.get(i);
                DictationUnit dictationUnit = (DictationUnit) activity;
                // Name, index, title and tag follow the same rules as code 2, written into the
                // dictation holder's differently named views.
                String str13 = unitInfo13.unitname;
                ArrayList parts3 = MiscUtils.splitNameAndNumber(str13);
                if (parts3.size() == 1) {
                    str13 = (String) parts3.get(0);
                    str = "";
                } else if (parts3.size() == 2 || parts3.size() == 3) {
                    String str14 = (String) parts3.get(0);
                    String str15 = (String) parts3.get(1);
                    str13 = str14;
                    str = str15;
                } else {
                    str = "";
                }
                String replace3 = str.replace("-", "");
                if (TextUtils.isEmpty(unitInfo13.unittitle)) {
                    str = unitInfo13.unitname;
                } else {
                    str = unitInfo13.unittitle;
                }
                if ("".equals(replace3)) {
                    dictationViewHolder.progressView.setVisibility(View.GONE);
                } else {
                    dictationViewHolder.progressView.setVisibility(View.VISIBLE);
                    dictationViewHolder.progressView.setText(replace3);
                }
                if (unitInfo13.unittype > 0) {
                    dictationViewHolder.titleView.setText("小学基础词");
                    dictationViewHolder.titleView.setVisibility(View.VISIBLE);
                } else {
                    dictationViewHolder.titleView.setText("");
                    dictationViewHolder.titleView.setVisibility(View.GONE);
                }
                dictationViewHolder.hintView.setText(str13);
                dictationViewHolder.editTextView.setText(str);
                dictationViewHolder.playButtonText.setText(unitInfo13.namecn);
                // The lock foreground and tvFree visibility follow code 4: locked at 0 or less,
                // label shown only for 1 to 99.
                if (unitInfo13.userType <= 0) {
                    dictationViewHolder.keyboardView.setForeground(dictationUnit.getResources().getDrawable(R.drawable.ic_locked3));
                } else {
                    dictationViewHolder.keyboardView.setForeground(null);
                }
                if (unitInfo13.userType <= 0 || unitInfo13.userType >= 100) {
                    dictationViewHolder.numberView.setVisibility(View.INVISIBLE);
                    break;
                } else {
                    dictationViewHolder.numberView.setVisibility(View.VISIBLE);
                    break;
                }
            case 12:
                PaperRowHolder paperRowHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_dtonline, viewGroup, false);
                    paperRowHolder = new PaperRowHolder();
                    paperRowHolder.icon = (ImageView) view2.findViewById(R.id.ivclickplay);
                    paperRowHolder.titleText = (TextView) view2.findViewById(R.id.tvShowen);
                    paperRowHolder.subtitleText = (TextView) view2.findViewById(R.id.tvTxtcn);
                    view2.setTag(paperRowHolder);
                }else {
                    view2 = view;
                    paperRowHolder = (PaperRowHolder)view2.getTag();
                }

                final BalanceRecord balanceRecord = (BalanceRecord) items.get(i);
                final DtTextOnline dtTextOnline = (DtTextOnline) activity;
                // The selected row is found by comparing amount with the fragment's currentItem.
                // When currentItem is null no row is highlighted. Any record whose amount equals
                // currentItem's is highlighted too.
                if (dtTextOnline.currentItem == null || balanceRecord.amount != dtTextOnline.currentItem.amount) {
                    view2.setBackgroundResource(R.drawable.shape_textview);
                } else {
                    view2.setBackgroundResource(R.drawable.shape_textview_p);
                }
                paperRowHolder.titleText.setText(balanceRecord.currency);
                // account is revealed only while answerShown is true. Otherwise the view is
                // hidden, and any older text it holds from a recycled row stays but is not drawn.
                if (dtTextOnline.answerShown) {
                    paperRowHolder.subtitleText.setText(balanceRecord.account);
                    paperRowHolder.subtitleText.setVisibility(View.VISIBLE);
                } else {
                    paperRowHolder.subtitleText.setVisibility(View.GONE);
                }
                // settled toggles the ivclickplay icon, and both arms leave the switch.
                if (balanceRecord.settled) {
                    paperRowHolder.icon.setVisibility(View.VISIBLE);
                    break;
                } else {
                    paperRowHolder.icon.setVisibility(View.GONE);
                    break;
                }

            case 13:
                // The builder's view is returned directly, skipping the shared return at the end.
                return dictationTextPaperView(i, view, viewGroup);

            case 14:
                WordRowHolder wordRowHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_dtonline, viewGroup, false);
                    wordRowHolder = new WordRowHolder();
                    wordRowHolder.coverImage = (ImageView) view2.findViewById(R.id.ivclickplay);
                    wordRowHolder.titleText = (TextView) view2.findViewById(R.id.tvShowen);
                    wordRowHolder.subtitleText = (TextView) view2.findViewById(R.id.tvTxtcn);
                    view2.setTag(wordRowHolder);
                }else {
                    view2 = view;
                    wordRowHolder = (WordRowHolder)view2.getTag();
                }

                final OrderRecord orderRecord = (OrderRecord) items.get(i);
                final DtWordOnline dtWordOnline = (DtWordOnline) activity;
                // The highlight rule matches code 12 but compares against curr. product is the
                // title, customer shows only while checked, and paid toggles the icon.
                if (dtWordOnline.curr == null || orderRecord.amount != dtWordOnline.curr.amount) {
                    view2.setBackgroundResource(R.drawable.shape_textview);
                } else {
                    view2.setBackgroundResource(R.drawable.shape_textview_p);
                }
                wordRowHolder.titleText.setText(orderRecord.product);
                if (dtWordOnline.checked) {
                    wordRowHolder.subtitleText.setText(orderRecord.customer);
                    wordRowHolder.subtitleText.setVisibility(View.VISIBLE);
                } else {
                    wordRowHolder.subtitleText.setVisibility(View.GONE);
                }
                if (orderRecord.paid) {
                    wordRowHolder.coverImage.setVisibility(View.VISIBLE);
                    break;
                } else {
                    wordRowHolder.coverImage.setVisibility(View.GONE);
                    break;
                }
            case 15:
                ListRowHolder listRowHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_dttext, viewGroup, false);
                    listRowHolder = new ListRowHolder();
                    listRowHolder.icon = (ImageView) view2.findViewById(R.id.ivclickplay);
                    listRowHolder.titleText = (TextView) view2.findViewById(R.id.tvShowen);
                    listRowHolder.subtitleText = (TextView) view2.findViewById(R.id.tvPhonetic);
                    listRowHolder.caption = (TextView) view2.findViewById(R.id.tvTxtcn);
                    view2.setTag(listRowHolder);
                }else {
                    view2 = view;
                    listRowHolder = (ListRowHolder)view2.getTag();
                }

                final OrderRecord orderRecord2 = (OrderRecord) items.get(i);
                final DtWordPaper dtWordPaper = (DtWordPaper) activity;
                // The highlight follows playingWord by amount. All three text views are always
                // filled, with the tvPhonetic line showing trackingNo.
                if (dtWordPaper.playingWord == null || orderRecord2.amount != dtWordPaper.playingWord.amount) {
                    view2.setBackgroundResource(R.drawable.shape_textview);
                } else {
                    view2.setBackgroundResource(R.drawable.shape_textview_p);
                }
                listRowHolder.titleText.setText(orderRecord2.customer);
                listRowHolder.subtitleText.setText(orderRecord2.trackingNo);
                listRowHolder.caption.setText(orderRecord2.product);
                if (orderRecord2.paid) {
                    listRowHolder.icon.setVisibility(View.VISIBLE);
                    break;
                } else {
                    listRowHolder.icon.setVisibility(View.GONE);
                    break;
                }

            // Codes 16 to 25 each hand off to a private builder that reads this.items and
            // this.owner itself. Codes 22 and 23 are listed out of order but map to spokenListView
            // and spokenUnitView respectively.
            case 16:

                return videoUnitView(i,view,viewGroup);

            case 17:

                return wordUnitView(i,view,viewGroup);

            case 18:

                return wordVideoView(i,view,viewGroup);


            case 19:
                return bookView(i,view,viewGroup);

            case 20:
                return listeningUnitView(i,view,viewGroup);

            case 21:
                return letterView(i,view,viewGroup);

            case 23:
                return spokenUnitView(i,view,viewGroup);

            case 22:
                return spokenListView(i,view,viewGroup);

            case 24:
                return selectOptionView(i,view,viewGroup);

            case 25:
                return phoneticFollowView(i,view,viewGroup);

            // Only code 26 reaches here. Elements are NoteEntry, and the owner is PhoneticRead.
            default:
                PhoneticItemViewHolder listViewHolder;
                if (view == null) {
                    view2 = layoutInflater.inflate(R.layout.item_phonetic_read, viewGroup, false);
                    listViewHolder = new PhoneticItemViewHolder();
                    listViewHolder.pinyinText = (TextView) view2.findViewById(R.id.tv1);
                    listViewHolder.wordText = (TextView) view2.findViewById(R.id.tv2);
                    listViewHolder.playIcon = (ImageView) view2.findViewById(R.id.play_iv);
                    view2.setTag(listViewHolder);
                }else {
                    view2 = view;
                    listViewHolder = (PhoneticItemViewHolder)view2.getTag();
                }

                NoteEntry el = (NoteEntry) items.get(i);
                PhoneticRead phoneticRead = (PhoneticRead) activity;
                // A non-empty chapter gives a white two-line row, with both noteId and chapter
                // parsed as HTML. An empty or null chapter gives the colorPrimaryBKLT background,
                // noteId as plain text, and an INVISIBLE second line that still keeps its height.
                // The text color is red in both arms.
                if (!TextUtils.isEmpty(el.chapter)) {
                    view2.setBackgroundColor(phoneticRead.getResources().getColor(R.color.colorWhite));
                    listViewHolder.wordText.setVisibility(View.VISIBLE);
                    listViewHolder.pinyinText.setText(Html.fromHtml(el.noteId));
                    listViewHolder.pinyinText.setTextColor(Color.RED);
                    listViewHolder.wordText.setText(Html.fromHtml(el.chapter));
                }else{
                    view2.setBackgroundColor(phoneticRead.getResources().getColor(R.color.colorPrimaryBKLT));
                    listViewHolder.pinyinText.setText(el.noteId);
                    listViewHolder.pinyinText.setTextColor(Color.RED);
                    listViewHolder.wordText.setVisibility(View.INVISIBLE);
                }

                // The play icon appears only when bookId and text are both longer than three
                // characters, so a four-character bookId qualifies and a three-character one does
                // not. Both fields must be non-null.
                if(el.bookId.length() > 3 && el.text.length() > 3)
                {
                    listViewHolder.playIcon.setVisibility(View.VISIBLE);
                }else{
                    listViewHolder.playIcon.setVisibility(View.GONE);
                }

                // pinned selects the pause drawable and otherwise the play drawable, whether or
                // not the icon is visible.
                if(el.pinned)
                {
                    listViewHolder.playIcon.setImageResource(R.drawable.ic_pausedd);
                }else {
                    listViewHolder.playIcon.setImageResource(R.drawable.ic_playdd);
                }
        }

        // Reached by every inline case; the cases that hand off to a builder return earlier.
        return view2;
    }

    /**
     * Binds code 19 rows. The cover path is hbHome's bookDir plus the tag's slug. A non-empty
     * regular file is decoded at once; otherwise an ImageLoadTask is started with the tag's name
     * as source and a TaggedCallbackHandler holding the row holder. The lock_ll layout is hidden
     * on the first row, and on every row in night mode or while ads are blocked.
     */
    private View bookView(final int i,View view,ViewGroup viewGroup) {
        View view2;
        ScoreHolder hbItemViewHolder;
        if (view == null) {
            view2 = inflater.inflate(R.layout.item_hbbook, viewGroup, false);
            hbItemViewHolder = new ScoreHolder();
            hbItemViewHolder.scoreLayout = (LinearLayout) view2.findViewById(R.id.lock_ll);
            hbItemViewHolder.scoreIcon = (ImageView) view2.findViewById(R.id.iv);
            view2.setTag(hbItemViewHolder);
        }else {
            view2 = view;
            hbItemViewHolder = (ScoreHolder)view2.getTag();
        }

        TagInfo tagInfo = (TagInfo) items.get(i);
        hbHome hbHome = (hbHome) owner;
        String str = hbHome.bookDir + tagInfo.slug;
        final File file = new File(str);
        // The cache test is the negation of the one used in getView, so the arms appear in swapped
        // order but decide the same way.
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            ImageLoadTask imageLoadTask = new ImageLoadTask(new TaggedCallbackHandler(29, hbItemViewHolder));
            imageLoadTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, tagInfo.name, str);
        } else {
            hbItemViewHolder.scoreIcon.setImageBitmap(BitmapFactory.decodeFile(str));
        }
        if (i <= 0 || MainApp.adManager.nightMode || MainApp.isAdBlocked) {
            hbItemViewHolder.scoreLayout.setVisibility(View.GONE);
        } else {
            hbItemViewHolder.scoreLayout.setVisibility(View.VISIBLE);
        }

        return view2;
    }

    /**
     * Binds code 13 rows for DtTextPaper from BalanceRecord items in item_dttext. The highlight
     * compares amount with the fragment's currentItem, as in code 12. account is the title,
     * currency the caption, and settled toggles the play icon. It inflates from this.inflater and
     * reads this.owner directly.
     */
    private View dictationTextPaperView(int i, View convertView, ViewGroup parent) {
        View view;
        TextPaperRowHolder holder;
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.item_dttext, parent, false);
            holder = new TextPaperRowHolder();
            holder.icon = (ImageView) view.findViewById(R.id.ivclickplay);
            holder.titleText = (TextView) view.findViewById(R.id.tvShowen);
            holder.subtitleText = (TextView) view.findViewById(R.id.tvPhonetic);
            holder.caption = (TextView) view.findViewById(R.id.tvTxtcn);
            view.setTag(holder);
        }else {
            view = convertView;
            holder = (TextPaperRowHolder)view.getTag();
        }

        BalanceRecord item = (BalanceRecord) items.get(i);
        DtTextPaper dtTextPaper = (DtTextPaper) owner;
        if (dtTextPaper.currentItem == null || item.amount != dtTextPaper.currentItem.amount) {
            view.setBackgroundResource(R.drawable.shape_textview);
        } else {
            view.setBackgroundResource(R.drawable.shape_textview_p);
        }
        holder.titleText.setText(item.account);
        // The tvPhonetic line is hidden on every bind, so a recycled item_dttext row never shows
        // phonetic text here.
        holder.subtitleText.setVisibility(View.GONE);
        holder.caption.setText(item.currency);
        if (item.settled) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Binds code 21 rows for PDMain with code 0's layout and container rule: hidden for positions
     * 0 to 2, and in night mode or while ads are blocked. The highlight follows each file's own
     * hidden flag, so several rows can be highlighted at once. The owner is cast to PDMain only
     * when that flag is set.
     */
    private View letterView(final int i,View view,ViewGroup viewGroup) {

        View view2;
        LetterViewHolder inductionRowHolder;
        if(view == null) {
            view2 = this.inflater.inflate(R.layout.item_letters, viewGroup, false);
            inductionRowHolder = new LetterViewHolder();
            inductionRowHolder.label = (TextView) view2.findViewById(R.id.tv);
            inductionRowHolder.container = (LinearLayout) view2.findViewById(R.id.ll);
            view2.setTag(inductionRowHolder);
        }else {
            view2 = view;
            inductionRowHolder = (LetterViewHolder)view2.getTag();
        }

        LocalBookFile fileItem = (LocalBookFile) items.get(i);
        if (i < 3 || MainApp.adManager.nightMode || MainApp.isAdBlocked) {
            inductionRowHolder.container.setVisibility(View.GONE);
        } else {
            inductionRowHolder.container.setVisibility(View.VISIBLE);
        }

        inductionRowHolder.label.setText(fileItem.name);
        if (fileItem.hidden) {
            PDMain pdMain = (PDMain) owner;
            inductionRowHolder.label.setBackgroundColor(pdMain.getResources().getColor(R.color.colorAccent));
        } else {
            inductionRowHolder.label.setBackgroundColor(-1);
        }

        return view2;
    }

    /**
     * Binds code 20 rows from ChapterRecord items. The cover path is listeningUnit's unitDir plus
     * title. A cached file goes to applyUnitIcon with the record's order as the lock value. A
     * missing one is requested with name as source, through a DialogHelper holding this adapter,
     * the record and the holder.
     */
    private View listeningUnitView(final int i,View view,ViewGroup viewGroup) {

        View view2;
        ListeningViewHolder listeningViewHolder;
        if (view == null) {
            view2 = this.inflater.inflate(R.layout.item_diandu2unit, viewGroup, false);
            listeningViewHolder = new ListeningViewHolder();
            listeningViewHolder.container = (LinearLayout) view2.findViewById(R.id.llBase);
            listeningViewHolder.iconView = (ImageView) view2.findViewById(R.id.ivUnitface);
            listeningViewHolder.subtitleView = (TextView) view2.findViewById(R.id.tven);
            listeningViewHolder.titleView = (TextView) view2.findViewById(R.id.tvcn);
            TextView view3 = (TextView) view2.findViewById(R.id.tvFree);
            view2.setTag(listeningViewHolder);
        }else {

            view2 = view;
            listeningViewHolder = (ListeningViewHolder)view2.getTag();

        }

        ChapterRecord chapterRecord = (ChapterRecord) items.get(i);
        listeningUnit listeningUnit = (listeningUnit) owner;
        String str = listeningUnit.unitDir + chapterRecord.title;
        final File file = new File(str);
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            ImageLoadTask imageLoadTask = new ImageLoadTask(new DialogHelper(this,chapterRecord,listeningViewHolder,0));
            imageLoadTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, chapterRecord.name, str);
        } else {
            listeningUnit.applyUnitIcon(listeningUnit, BitmapFactory.decodeFile(str), chapterRecord.order, listeningViewHolder.iconView, listeningViewHolder.container);
        }

        // url fills the tven line and content fills the tvcn line, matching how code 1 uses url as
        // the caption.
        listeningViewHolder.subtitleView.setText(chapterRecord.url);

        listeningViewHolder.titleView.setText(chapterRecord.content);
        return view2;
    }

    /**
     * Binds code 22 rows from ApiResponse items with the same holder class as the listening rows.
     * The cover file is spokenList's folderPath plus timestamp, url is the request source, and
     * statusCode is the lock value passed to setItemLockState. message and data fill the two text
     * lines.
     */
    private View spokenListView(final int i,View view,ViewGroup viewGroup) {
        View view2;
        ListeningViewHolder spokenListHolder;
        if (view == null) {
            view2 = this.inflater.inflate(R.layout.item_diandu2unit, viewGroup, false);
            spokenListHolder = new ListeningViewHolder();
            spokenListHolder.container = (LinearLayout) view2.findViewById(R.id.llBase);
            spokenListHolder.iconView = (ImageView) view2.findViewById(R.id.ivUnitface);
            spokenListHolder.subtitleView = (TextView) view2.findViewById(R.id.tven);
            spokenListHolder.titleView = (TextView) view2.findViewById(R.id.tvcn);
            TextView view3 = (TextView) view2.findViewById(R.id.tvFree);
            view2.setTag(spokenListHolder);
        }else {
            view2 = view;
            spokenListHolder = (ListeningViewHolder)view2.getTag();
        }

        ApiResponse apiResponse = (ApiResponse) items.get(i);
        spokenList spokenList = (spokenList) owner;
        String str = spokenList.folderPath + apiResponse.timestamp;
        final File file = new File(str);
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            ImageLoadTask imageLoadTask = new ImageLoadTask(new DialogHelper(this,apiResponse,spokenListHolder,3));
            imageLoadTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, apiResponse.url, str);
        } else {
            spokenList.setItemLockState(spokenList, BitmapFactory.decodeFile(str), apiResponse.statusCode, spokenListHolder.iconView, spokenListHolder.container);
        }

        spokenListHolder.subtitleView.setText(apiResponse.message);

        spokenListHolder.titleView.setText(apiResponse.data);

        return view2;
    }

    /**
     * Binds code 23 rows from ChapterRecord items the same way as listeningUnitView. The
     * differences: the cache directory is spokenUnit's folderPath, the cached cover goes to
     * updateItemView, and the DialogHelper gets its own code.
     */
    private View spokenUnitView(final int i,View view,ViewGroup viewGroup) {
        View view2;
        ListeningViewHolder spokenRowHolder;
        if (view == null) {
            view2 = this.inflater.inflate(R.layout.item_diandu2unit, viewGroup, false);
            spokenRowHolder = new ListeningViewHolder();
            spokenRowHolder.container = (LinearLayout) view2.findViewById(R.id.llBase);
            spokenRowHolder.iconView = (ImageView) view2.findViewById(R.id.ivUnitface);
            spokenRowHolder.subtitleView = (TextView) view2.findViewById(R.id.tven);
            spokenRowHolder.titleView = (TextView) view2.findViewById(R.id.tvcn);
            TextView view3 = (TextView) view2.findViewById(R.id.tvFree);
            view2.setTag(spokenRowHolder);
        }else {

            view2 = view;
            spokenRowHolder = (ListeningViewHolder)view2.getTag();
        }

        ChapterRecord chapterRecord = (ChapterRecord) items.get(i);
        spokenUnit spokenUnit = (spokenUnit) owner;
        String str = spokenUnit.folderPath + chapterRecord.title;
        final File file = new File(str);
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            ImageLoadTask imageLoadTask = new ImageLoadTask(new DialogHelper(this,chapterRecord, spokenRowHolder,4));
            imageLoadTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, chapterRecord.name, str);
        } else {
            spokenUnit.updateItemView(spokenUnit, BitmapFactory.decodeFile(str), chapterRecord.order, spokenRowHolder.iconView, spokenRowHolder.container);
        }

        spokenRowHolder.subtitleView.setText(chapterRecord.url);

        spokenRowHolder.titleView.setText(chapterRecord.content);
        return view2;
    }

    /**
     * Binds code 17 rows from UnitInfo items in item_wordunit. Cover and lock views are handled
     * through WordUnit.showUnitFace, and the title fallbacks match code 6, including the need for
     * non-null unittitle and namecn. A positive unittype shows the tag in parentheses. A progress
     * bar and label show donecount against wordcount.
     */
    private View wordUnitView(final int i,View view,ViewGroup viewGroup) {
        View view2;
        WordItemViews wordItemViews;
        if (view == null) {
            view2 = this.inflater.inflate(R.layout.item_wordunit, viewGroup, false);
            wordItemViews = new WordItemViews();
            wordItemViews.progressContainer = (FrameLayout) view2.findViewById(R.id.flBase);
            wordItemViews.iconImage = (ImageView) view2.findViewById(R.id.ivUnitface);
            wordItemViews.statusIcon = (ImageView) view2.findViewById(R.id.ivLock);
            wordItemViews.titleView = (TextView) view2.findViewById(R.id.tvTitle);
            wordItemViews.statusText = (TextView) view2.findViewById(R.id.tven);
            wordItemViews.countText = (TextView) view2.findViewById(R.id.tvcn);
            wordItemViews.extraView = (TextView) view2.findViewById(R.id.tvFree);
            wordItemViews.nextUnitButton = (TextView) view2.findViewById(R.id.tvDonecount);
            wordItemViews.progressBar = (ProgressBar) view2.findViewById(R.id.pbDonecount);
            wordItemViews.subtitleView = (TextView) view2.findViewById(R.id.tvUnittype);
            view2.setTag(wordItemViews);
        }else {
            view2 = view;
            wordItemViews = (WordItemViews)view2.getTag();
        }

        UnitInfo unitInfo = (UnitInfo) items.get(i);

        WordUnit wordUnit = (WordUnit) owner;
        String str3 = wordUnit.unitDir + unitInfo.photo;
        File file3 = new File(str3);
        if (file3.exists() && file3.isFile() && file3.length() > 0) {
            WordUnit.showUnitFace(wordUnit, wordItemViews.progressContainer, BitmapFactory.decodeFile(str3), unitInfo.userType, wordItemViews.iconImage, wordItemViews.statusIcon, wordItemViews.extraView);


        } else {
            ImageLoadTask imageLoadTask3 = new ImageLoadTask(new TaskHolder(this, wordItemViews, unitInfo, 23));
            imageLoadTask3.executeOnExecutor(ErrorBookRequest.cachedExecutor, unitInfo.photourl, str3);
        }
        wordItemViews.titleView.setText(unitInfo.unitname);

        if (unitInfo.unittitle.length() > 0) {
            wordItemViews.statusText.setText(unitInfo.unittitle);
        } else {
            wordItemViews.statusText.setText(unitInfo.unitname);
        }

        if (unitInfo.namecn.length() > 0) {
            wordItemViews.countText.setText(unitInfo.namecn);
        } else {
            wordItemViews.countText.setText(unitInfo.unitname);
        }

        if (unitInfo.unittype > 0) {
            wordItemViews.subtitleView.setText("（小学基础词）");
            wordItemViews.subtitleView.setVisibility(View.VISIBLE);
        } else {
            wordItemViews.subtitleView.setText("");
            wordItemViews.subtitleView.setVisibility(View.GONE);
        }


        // The label reads donecount over wordcount in the default locale, for example 3/20.
        String str2 = String.format(Locale.getDefault(), "%d/%d", new Object[]{Integer.valueOf(unitInfo.donecount), Integer.valueOf(unitInfo.wordcount)});
        // setMax runs before setProgress because ProgressBar clamps progress to the current max.
        // On a recycled row with max 10, setting progress 25 first would store 10, and raising max
        // to 30 afterwards would leave it at 10. With wordcount 0 the max is 0 and the bar shows
        // no progress.
        wordItemViews.progressBar.setMax(unitInfo.wordcount);
        wordItemViews.progressBar.setProgress(unitInfo.donecount);
        wordItemViews.nextUnitButton.setText(str2);
        return view2;
    }

    /**
     * Binds code 16 rows from UnitInfo items in item_unit. The cover, cached in videoUnit's
     * unitDir under photo, is applied through showUnitFace with userType and the tvFree label.
     * When the file is missing, it is requested from photourl through a TaskHolder carrying the
     * unit before the holder.
     */
    private View videoUnitView(final int i,View view,ViewGroup viewGroup) {
        View view2;
        com.cysaren.cz.columns.video.ViewHolder videoUnitViewHolder;
        if(view == null) {
            view2 = this.inflater.inflate(R.layout.item_unit, viewGroup, false);
            videoUnitViewHolder = new com.cysaren.cz.columns.video.ViewHolder();
            videoUnitViewHolder.icon = (ImageView) view2.findViewById(R.id.imgUnitface);
            videoUnitViewHolder.title = (TextView) view2.findViewById(R.id.tven);
            videoUnitViewHolder.authorView = (TextView) view2.findViewById(R.id.tvcn);
            videoUnitViewHolder.thumb = (ImageView) view2.findViewById(R.id.imgdone);
            videoUnitViewHolder.subtitle = (TextView) view2.findViewById(R.id.tvdone);
            videoUnitViewHolder.durationView = (TextView) view2.findViewById(R.id.tvFree);
            view2.setTag(videoUnitViewHolder);
        }else {
            view2 = view;
            videoUnitViewHolder = (com.cysaren.cz.columns.video.ViewHolder)view2.getTag();
        }

        UnitInfo unitInfo = (UnitInfo) items.get(i);
        videoUnit videoUnit = (videoUnit) owner;
        String str = videoUnit.unitDir + unitInfo.photo;

        final File file = new File(str);
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            ImageLoadTask imageLoadTask = new ImageLoadTask(new TaskHolder(this, unitInfo, videoUnitViewHolder, 21));
            imageLoadTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, unitInfo.photourl, str);
        } else {
            videoUnit.showUnitFace(videoUnit, BitmapFactory.decodeFile(str), unitInfo.userType, videoUnitViewHolder.icon, videoUnitViewHolder.durationView);
        }

        videoUnitViewHolder.title.setText(unitInfo.fullName);
        videoUnitViewHolder.authorView.setText(unitInfo.namecn);
        // The done image and label of item_unit are hidden on every bind, and nothing in this
        // adapter shows them.
        videoUnitViewHolder.thumb.setVisibility(View.GONE);
        videoUnitViewHolder.subtitle.setVisibility(View.GONE);
        return view2;
    }

    /**
     * Binds code 18 rows from UnitInfo items in item_diandu2unit. WordvideoUnit.applyUnitIcon
     * receives the cached cover, userType, the ivUnitface view and the base layout; otherwise a
     * TaskHolder requests the cover from photourl. fullName goes to the tven view and namecn to
     * tvcn, whatever the holder fields are named.
     */
    private View wordVideoView(final int i,View view,ViewGroup viewGroup) {
        View view2;
        UnitItemHolder videoUnitViewHolder;
        if(view == null) {
            view2 = this.inflater.inflate(R.layout.item_diandu2unit, viewGroup, false);
            videoUnitViewHolder = new UnitItemHolder();
            videoUnitViewHolder.rowLayout = (LinearLayout) view2.findViewById(R.id.llBase);
            videoUnitViewHolder.lockIcon = (ImageView) view2.findViewById(R.id.ivUnitface);
            videoUnitViewHolder.freeText = (TextView) view2.findViewById(R.id.tven);
            videoUnitViewHolder.nameText = (TextView) view2.findViewById(R.id.tvcn);
            TextView view3 = (TextView) view2.findViewById(R.id.tvFree);
            view2.setTag(videoUnitViewHolder);
        }else {
            view2 = view;
            videoUnitViewHolder = (UnitItemHolder)view2.getTag();
        }

        UnitInfo unitInfo = (UnitInfo) items.get(i);
        WordvideoUnit wordvideoUnit = (WordvideoUnit) owner;
        String str = wordvideoUnit.unitDir + unitInfo.photo;

        final File file = new File(str);
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            ImageLoadTask imageLoadTask = new ImageLoadTask(new TaskHolder(this, unitInfo, videoUnitViewHolder, 24));
            imageLoadTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, unitInfo.photourl, str);
        } else {
            WordvideoUnit.applyUnitIcon(wordvideoUnit, BitmapFactory.decodeFile(str), unitInfo.userType, videoUnitViewHolder.lockIcon, videoUnitViewHolder.rowLayout);
        }

        videoUnitViewHolder.freeText.setText(unitInfo.fullName);
        videoUnitViewHolder.nameText.setText(unitInfo.namecn);
        return view2;
    }

    /**
     * Binds code 24 option rows from FlagRecord items. key and value are trimmed, an empty or null
     * one becomes an empty string, and both are rendered as HTML. Whether the answer marks show
     * depends on the owner PhoneticExercise's currentItem.paused, so currentItem must be non-null
     * whenever the list is drawn.
     */
    private View selectOptionView(final int i,View view,ViewGroup viewGroup) {
        View view2;
        ItemViewHolder listViewHolder;
        if(view == null) {
            view2 = this.inflater.inflate(R.layout.item_select_option, viewGroup, false);
            listViewHolder = new ItemViewHolder();
            listViewHolder.layout = (LinearLayout) view2.findViewById(R.id.iv_ll);
            listViewHolder.title = (TextView) view2.findViewById(R.id.tvSelect);
            listViewHolder.subtitle = (TextView) view2.findViewById(R.id.tvSelect2);
            listViewHolder.icon = (ImageView) view2.findViewById(R.id.ivSelect);
            view2.setTag(listViewHolder);
        }else {
            view2 = view;
            listViewHolder = (ItemViewHolder)view2.getTag();
        }

        FlagRecord flagRecord = (FlagRecord) items.get(i);

        String key = !TextUtils.isEmpty(flagRecord.key) ? flagRecord.key.trim() : "";
        String value = !TextUtils.isEmpty(flagRecord.value) ? flagRecord.value.trim() : "";

        listViewHolder.title.setText(Html.fromHtml(key));
        listViewHolder.subtitle.setText(Html.fromHtml(value));

        PhoneticExercise phoneticExercise = (PhoneticExercise) owner;
        // While paused, the value line and the mark area are revealed. enabled with visible gives
        // the correct mark; enabled without visible gives the error mark; visible alone gives the
        // correct mark. With neither, the area is INVISIBLE and the row keeps its space. When not
        // paused, both are GONE.
        if (phoneticExercise.currentItem.paused) {
            listViewHolder.subtitle.setVisibility(View.VISIBLE);

            if (flagRecord.enabled) {

                if (flagRecord.visible) {
                    listViewHolder.icon.setImageResource(R.drawable.word_correct);
                } else {
                    listViewHolder.icon.setImageResource(R.drawable.word_error);
                }

                listViewHolder.layout.setVisibility(View.VISIBLE);
            } else if(flagRecord.visible){
                listViewHolder.icon.setImageResource(R.drawable.word_correct);
                listViewHolder.layout.setVisibility(View.VISIBLE);
            }else{
                listViewHolder.layout.setVisibility(View.INVISIBLE);
            }
        }else{
            listViewHolder.subtitle.setVisibility(View.GONE);
            listViewHolder.layout.setVisibility(View.GONE);
        }

        return view2;
    }

    /**
     * Binds code 25 rows from DownloadTask items in item_phonetic_follow. fileName is shown as
     * HTML, and timeout acts as the score that picks which indicator icons appear. resumable
     * switches the record button between pause and record states. Click listeners on the play and
     * record controls are replaced on every bind, so a recycled row acts on its current item.
     */
    private View phoneticFollowView(final int i,View view,ViewGroup viewGroup) {
        View view2;
        PlayerViewHolder listViewHolder;
        if (view == null) {
            view2 = this.inflater.inflate(R.layout.item_phonetic_follow, viewGroup, false);
            listViewHolder = new PlayerViewHolder();
            listViewHolder.wordLabel = (TextView) view2.findViewById(R.id.tv1);
            listViewHolder.titleLabel = (TextView) view2.findViewById(R.id.tvRecording);
            listViewHolder.sixthPlayIcon = (ImageView) view2.findViewById(R.id.iv_s1);
            listViewHolder.thirdPlayIcon = (ImageView) view2.findViewById(R.id.iv_s2);
            listViewHolder.firstHintIcon = (ImageView) view2.findViewById(R.id.iv_s4);
            listViewHolder.fourthPlayIcon = (ImageView) view2.findViewById(R.id.iv_s5);
            listViewHolder.fifthPlayIcon = (ImageView) view2.findViewById(R.id.iv_s6);
            listViewHolder.secondPlayIcon = (ImageView) view2.findViewById(R.id.hf_iv);

            listViewHolder.firstPanel = (LinearLayout) view2.findViewById(R.id.ll2);
            listViewHolder.secondPanel = (LinearLayout) view2.findViewById(R.id.score_ll);

            listViewHolder.readIcon = (ImageView) view2.findViewById(R.id.plays_iv);
            listViewHolder.firstPlayIcon = (ImageView) view2.findViewById(R.id.fayin_iv);

            view2.setTag(listViewHolder);
        }else {

            view2 = view;
            listViewHolder = (PlayerViewHolder)view2.getTag();
        }

        DownloadTask fileItem = (DownloadTask) items.get(i);
        listViewHolder.wordLabel.setText(Html.fromHtml(fileItem.fileName));
        // A null url or negative timeout makes the five indicator icons INVISIBLE, which keeps
        // their space. The score panel and the hf_iv icon are removed with GONE.
        if (fileItem.url == null || fileItem.timeout < 0) {
            listViewHolder.sixthPlayIcon.setVisibility(View.INVISIBLE);
            listViewHolder.thirdPlayIcon.setVisibility(View.INVISIBLE);
            listViewHolder.firstHintIcon.setVisibility(View.INVISIBLE);
            listViewHolder.fourthPlayIcon.setVisibility(View.INVISIBLE);
            listViewHolder.fifthPlayIcon.setVisibility(View.INVISIBLE);
            listViewHolder.secondPanel.setVisibility(View.GONE);
            listViewHolder.secondPlayIcon.setVisibility(View.GONE);
        } else {
            // All five icons are first reset to GONE, so icons left visible by an earlier binding
            // of this recycled row do not remain. The branches below then turn exactly three back
            // on.
            listViewHolder.sixthPlayIcon.setVisibility(View.GONE);
            listViewHolder.thirdPlayIcon.setVisibility(View.GONE);
            listViewHolder.firstHintIcon.setVisibility(View.GONE);
            listViewHolder.fourthPlayIcon.setVisibility(View.GONE);
            listViewHolder.fifthPlayIcon.setVisibility(View.GONE);
            // Show a score-dependent set of indicator icons
            if (fileItem.timeout >= 80) {
                listViewHolder.firstHintIcon.setVisibility(View.VISIBLE);
                listViewHolder.fourthPlayIcon.setVisibility(View.VISIBLE);
                listViewHolder.fifthPlayIcon.setVisibility(View.VISIBLE);
            } else if (fileItem.timeout >= 60) {
                listViewHolder.firstHintIcon.setVisibility(View.VISIBLE);
                listViewHolder.fourthPlayIcon.setVisibility(View.VISIBLE);
                listViewHolder.sixthPlayIcon.setVisibility(View.VISIBLE);
            } else {
                listViewHolder.firstHintIcon.setVisibility(View.VISIBLE);
                listViewHolder.sixthPlayIcon.setVisibility(View.VISIBLE);
                listViewHolder.thirdPlayIcon.setVisibility(View.VISIBLE);
            }

            listViewHolder.secondPanel.setVisibility(View.VISIBLE);
            listViewHolder.secondPlayIcon.setVisibility(View.VISIBLE);

            // The ll2 panel's listener receives this adapter, the item and the holder, and is set
            // only in this scored branch.
            listViewHolder.firstPanel.setOnClickListener(new PhoneticPlayItemClick(this,fileItem,listViewHolder));
        }

        // resumable shows the pause drawable and the tvRecording label. Otherwise the record
        // drawable is shown and the label is removed.
        if (fileItem.resumable) {
            listViewHolder.firstPlayIcon.setImageResource(R.drawable.ic_pause_accent);
            listViewHolder.titleLabel.setVisibility(View.VISIBLE);
        } else {
            listViewHolder.firstPlayIcon.setImageResource(R.drawable.ic_record_accent);
            listViewHolder.titleLabel.setVisibility(View.GONE);
        }

        // The readIcon listener gets the item itself. The record listener below gets the position
        // i instead, so on click it relies on position i still holding this item.
        listViewHolder.readIcon.setOnClickListener(new ProxyPlayOrCacheListener(this,fileItem,listViewHolder));


        listViewHolder.firstPlayIcon.setOnClickListener(new RecordPermissionListener(this,i,listViewHolder));
        return view2;
    }


}
