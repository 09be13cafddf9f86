/*
 * Handles row taps for many list screens with one listener. The `listKind` given at construction
 * picks the branch, and the branch casts `owner` to the screen type it expects. Most branches
 * follow one path: read the tapped row, check its access value, and show `BeforeMainDialog` if
 * that value is 0 or below. Otherwise they play the click sound, store the selection in shared
 * state (`DeviceUtil` fields, `MainApp.adManager`, or the owner's `unitInfo`), and only then call
 * `navController.navigate`. The other branches hand the position straight to a play method on the
 * owner, toggle a checkbox, or open a dialog.
 */
package adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.sheet.state.DispatchTask;
import app.listeners.AppUtils;
import app.listeners.BeforeMainDialog;
import app.dictation.ComplexColorParser;
import app.data.BookDetail;
import app.data.ChapterMeta;
import app.data.ChapterRecord;
import app.permission.DeviceUtil;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.columns.HomeFragment;
import com.cysaren.cz.columns.WordInfo2;
import com.cysaren.cz.columns.readrecord.AbdcUnit;
import com.cysaren.cz.columns.danci.WordBook;
import com.cysaren.cz.columns.diandu.DianduUnit;
import com.cysaren.cz.columns.diandu.dianduPagesFragment;
import com.cysaren.cz.columns.exercise.exerUnit;
import com.cysaren.cz.columns.ganhuo.classList;
import com.cysaren.cz.columns.ganhuo.classMain;
import com.cysaren.cz.columns.ganhuo.classUnit;
import com.cysaren.cz.columns.goBuy;
import com.cysaren.cz.columns.letter.LetterInduction;
import com.cysaren.cz.columns.letter.LetterUnit;
import com.cysaren.cz.columns.letter.LetterWords;
import com.cysaren.cz.columns.notes.notesList;
import com.cysaren.cz.columns.notes.notesUnit;
import com.cysaren.cz.columns.pattern.patternFollow;
import com.cysaren.cz.columns.pattern.patternList;
import com.cysaren.cz.columns.pattern.patternUnit;
import com.cysaren.cz.columns.song.songList;
import com.cysaren.cz.columns.song.songMain;
import com.cysaren.cz.columns.song.songUnit;
import com.cysaren.cz.columns.textbook.TextbookMain;
import com.cysaren.cz.columns.textbook.TextbookUnit;
import com.cysaren.reader.columns.tingxie.DictationTypeDialog;
import com.cysaren.reader.columns.tingxie.DictationUnit;
import com.cysaren.reader.columns.tingxie.DtTextOnline;
import com.cysaren.reader.columns.tingxie.DtTextPaper;
import com.cysaren.reader.columns.tingxie.DtWordOnline;
import com.cysaren.reader.columns.tingxie.DtWordPaper;
import com.cysaren.cz.columns.video.favoriteList;
import com.cysaren.cz.columns.video.findVideo;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.TipDialog;

import java.util.HashMap;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    /**
     * Chooses the branch in `onItemClick`. Values 0 to 28 each have their own case, and any other
     * value falls through to `default`, which treats the owner as `findVideo`.
     */
    public final int listKind;
    /**
     * Must be an instance of the type that the branch for `listKind` casts to, or the cast throws
     * `ClassCastException` on the first tap.
     */
    public final BaseMainFragment owner;

    public ItemClickDispatcher(BaseMainFragment owner, int kind) {
        listKind = kind;
        this.owner = owner;
    }

    /**
     * `position` is the row index in the adapter, and `itemView` is the tapped row view. Every
     * path ends in a plain return, so a gated or ignored tap leaves no trace beyond the dialog it
     * may show.
     */
    @Override
    public final void onItemClick(AdapterView view, View itemView, int position, long rowId) {
        switch (listKind) {
            case 0:
                ((LetterInduction) owner).playItem(position);
                return;
            case 1:
                // A null item from the adapter skips the whole branch, so nothing is shown and
                // nothing is navigated.
                ChapterRecord inductDetail = (ChapterRecord) view.getItemAtPosition(position);
                if (inductDetail != null) {
                    LetterUnit letterUnit = (LetterUnit) owner;
                    // Here the gate is the record's `order` field rather than a `userType`. For
                    // example, an order of 0 shows the dialog, while an order of 1 continues.
                    if (inductDetail.order <= 0) {
                        new BeforeMainDialog(letterUnit.activity).show();
                        return;
                    }
                    letterUnit.activity.playClickSound();
                    // Both `DeviceUtil` fields are static and are written before `navigate`, so
                    // any code run by that navigation already sees this row's url. The index is
                    // stored as text, so an index of 3 becomes "3".
                    DeviceUtil.stringCache = inductDetail.url;
                    DeviceUtil.defaultText = String.valueOf(inductDetail.index);
                    letterUnit.activity.navController.navigate(R.id.id_letterwords);
                    return;
                }
                return;
            case 2:
                LetterWords letterWords = (LetterWords) owner;
                // Clicks are taken only while popupWindow is null; otherwise they are ignored.
                if (letterWords.popupWindow == null) {
                    letterWords.activity.playClickSound();
                    // Hands over the whole word list plus the tapped index, not a single word,
                    // through static `DeviceUtil` fields set before navigating.
                    DeviceUtil.listG = letterWords.words;
                    DeviceUtil.position = position;
                    letterWords.activity.navController.navigate(R.id.id_lettermain);
                    return;
                }
                return;
            case 3:
                WordBook wordBook = (WordBook) owner;
                // Ignored while popupWindow is not null.
                if(wordBook.popupWindow == null) WordBook.openWordDetail(wordBook, position);
                return;
            case 4:
                HomeFragment homeFrag = (HomeFragment) owner;
                // Reads the row from the fragment's own `items` rather than from the adapter, so
                // `position` must index that collection.
                com.cysaren.cz.columns.BookInfo bookItem = (com.cysaren.cz.columns.BookInfo) homeFrag.items.get(position);
                if (bookItem != null) {
                    // The gate is app-wide, not per row. While `adManager.bookId` is 0, every row
                    // on this screen shows the dialog.
                    if (MainApp.adManager.bookId == 0) {
                        new BeforeMainDialog(homeFrag.activity).show();
                        return;
                    }
                    // Keeps the tapped position in the activity's `retryCount` field before
                    // navigating.
                    homeFrag.activity.retryCount = position;
                    homeFrag.activity.playClickSound();
                    // The destination id comes from the row's `level` field, so each row names its
                    // own navigation target.
                    homeFrag.activity.navController.navigate(bookItem.level);
                    return;
                }
                return;
            case 5:
                BookInfo.UnitInfo selectedUnit = (BookInfo.UnitInfo) view.getItemAtPosition(position);
                if (selectedUnit!= null) {
                    AbdcUnit abdcUnit = (AbdcUnit) owner;
                    // Tapping a row here does not navigate. It flips the row's selection flag and
                    // redraws the checkbox.
                    if (selectedUnit.userType <= 0) {
                        new BeforeMainDialog(abdcUnit.activity).show();
                        return;
                    }
                    abdcUnit.activity.playClickSound();
                    ImageView checkIcon = (ImageView) itemView.findViewById(R.id.ivSelectunit);
                    // The icon is chosen from the old value. A row that was unchecked gets
                    // `ic_check_box`, and a row that was checked gets `ic_check_box_u`.
                    boolean isChecked = selectedUnit.ischecked;
                    selectedUnit.ischecked = !isChecked;
                    if (!isChecked) {
                        checkIcon.setImageResource(R.drawable.ic_check_box);
                    } else {
                        checkIcon.setImageResource(R.drawable.ic_check_box_u);
                    }
                    // Any single toggle clears the select-all box first, then `refreshCheckState`
                    // runs with the updated `ischecked` flags.
                    abdcUnit.selectAllBox.setChecked(false);
                    AbdcUnit.refreshCheckState(abdcUnit);
                    return;
                }
                return;
            case 6:
                BookInfo.UnitInfo clickedUnit = (BookInfo.UnitInfo) view.getItemAtPosition(position);
                if (clickedUnit != null) {
                    DianduUnit dianduUnit = (DianduUnit) owner;
                    if (clickedUnit.userType <= 0) {
                        new BeforeMainDialog(dianduUnit.activity).show();
                        return;
                    }
                    dianduUnit.activity.playClickSound();
                    // `lastUnit` and `margin` on the shared `adManager` carry the chosen unit and
                    // its row index to the next screen. They are written before `navigate`.
                    MainApp.adManager.lastUnit = clickedUnit;
                    MainApp.adManager.margin = position;
                    dianduUnit.activity.navController.navigate(R.id.id_diandupages);
                    return;
                }
                return;
            case 7:
                dianduPagesFragment pagesFrag = (dianduPagesFragment) owner;
                pagesFrag.activity.playClickSound();
                // Writes into the unit stored by kind 6, so `lastUnit` must already be set or this
                // field write throws `NullPointerException`.
                MainApp.adManager.lastUnit.dianduPosition = position;
                pagesFrag.activity.navController.navigate(R.id.id_tracks);
                return;
            case 8:
                BookInfo.UnitInfo exerInfo = (BookInfo.UnitInfo) view.getItemAtPosition(position);
                if (exerInfo != null) {
                    exerUnit exerFrag = (exerUnit) owner;
                    if (exerInfo.userType <= 0) {
                        new BeforeMainDialog(exerFrag.activity).show();
                        return;
                    }
                    exerFrag.activity.playClickSound();
                    // Same hand-over as kind 6: the unit and its position go to `adManager` before
                    // navigating to the exercise start.
                    MainApp.adManager.lastUnit = exerInfo;
                    MainApp.adManager.margin = position;
                    exerFrag.activity.navController.navigate(R.id.id_exerstart);
                    return;
                }
                return;
            case 9:
                HashMap<String, Object> classItem = (HashMap<String, Object>) view.getItemAtPosition(position);
                // The map value is unboxed directly, so "UserType" must hold an `Integer`. Unlike
                // kinds 18, 28 and the default branch, no text parsing is done here.
                int userType = (int) classItem.get("UserType");
                classList listFrag = (classList) owner;
                if (userType <= 0) {
                    new BeforeMainDialog(listFrag.activity).show();
                    return;
                }
                listFrag.activity.playClickSound();
                // The chosen index is stored on the fragment's `unitInfo` rather than on
                // `adManager`.
                listFrag.unitInfo.StudyingIndex = position;
                listFrag.activity.navController.navigate(R.id.id_classmain);
                return;
            case 10:
                classMain classMainFrag = (classMain) owner;
                // Reads the access value from the fragment's own `m_classlist` at this position
                // instead of from the adapter item, and unboxes it as an `Integer`.
                int lessonType = (int) classMainFrag.unitInfo.m_classlist.get(position).get("UserType");
                if (lessonType <= 0) {
                    new BeforeMainDialog(classMainFrag.activity).show();
                } else {
                    classMainFrag.activity.playClickSound();
                    classMainFrag.unitInfo.StudyingIndex = position;
                    // Stays on the same screen: `loadLesson` runs after `StudyingIndex` is
                    // updated, so it works with the new index.
                    classMainFrag.loadLesson();
                }
                return;
            case 11:
                BookInfo.UnitInfo classUnitInfo = (BookInfo.UnitInfo) view.getItemAtPosition(position);
                if (classUnitInfo != null) {
                    classUnit unitFrag = (classUnit) owner;
                    if (classUnitInfo.userType <= 0) {
                        new BeforeMainDialog(unitFrag.activity).show();
                        return;
                    }
                    unitFrag.activity.playClickSound();
                    // Stores the unit and position for the class list screen, the same way kinds 6
                    // and 8 do.
                    MainApp.adManager.lastUnit = classUnitInfo;
                    MainApp.adManager.margin = position;
                    unitFrag.activity.navController.navigate(R.id.id_classlist);
                    return;
                }
                return;
            case 12:
                // The only branch that checks the `AdapterView` itself for null before reading an
                // item.
                if (view != null) {
                    WordInfo2 textbookItem = (WordInfo2) view.getItemAtPosition(position);
                    if(textbookItem != null && textbookItem.level > 0) {
                        // Only a row with a book (level above 0) reacts. Any other gets no dialog
                        // at all, unlike the other lists. The prompt wraps textbookItem.code, and the
                        // dialog is given a DispatchTask holding this listener, the item and kind
                        // 12.
                        TipDialog switchDialog = new TipDialog(((goBuy) owner).getContext(), AppUtils.appendTwo(new StringBuilder("确定切换到课本“"), textbookItem.code, "”吗？"),  "切换课本", 8 , new DispatchTask(this, textbookItem, 12));
                        switchDialog.show();
                    }
                    return;
                }
                return;
            case 13:
                notesList noteListFrag = (notesList) owner;
                noteListFrag.activity.playClickSound();
                // No access check on this list. The index is written to `studyState`, not
                // `unitInfo`.
                noteListFrag.studyState.StudyingIndex = position;
                noteListFrag.activity.navController.navigate(R.id.id_notesmain);
                return;
            case 14:
                BookInfo.UnitInfo noteUnitInfo = (BookInfo.UnitInfo) view.getItemAtPosition(position);
                if (noteUnitInfo != null) {
                    notesUnit notesFrag = (notesUnit) owner;
                    if (noteUnitInfo.userType <= 0) {
                        new BeforeMainDialog(notesFrag.activity).show();
                        return;
                    }
                    notesFrag.activity.playClickSound();
                    // Unit and position are passed through `adManager` before navigating to the
                    // notes list.
                    MainApp.adManager.lastUnit = noteUnitInfo;
                    MainApp.adManager.margin = position;
                    notesFrag.activity.navController.navigate(R.id.id_noteslist);
                    return;
                }
                return;
            case 15:
                 patternFollow.playItem((patternFollow) owner, position);
                // 조건 없이 바로 호출
                return;

            case 16:
                // Chapter rows have no access gate; a non-null row always navigates.
                ChapterMeta chapterInfo = (ChapterMeta) view.getItemAtPosition(position);
                if (chapterInfo != null) {
                    patternList patternListFrag = (patternList) owner;
                    patternListFrag.activity.playClickSound();
                    patternListFrag.unitInfo.StudyingIndex =position;
                    patternListFrag.activity.navController.navigate(R.id.id_patternmain);
                    return;
                }
                return;
            case 17:
                BookInfo.UnitInfo patternUnitInfo = (BookInfo.UnitInfo) view.getItemAtPosition(position);
                if (patternUnitInfo != null) {
                    patternUnit patternFrag = (patternUnit) owner;
                    if (patternUnitInfo.userType <= 0) {
                        new BeforeMainDialog(patternFrag.activity).show();
                        return;
                    }
                    patternFrag.activity.playClickSound();
                    // Same hand-over through `adManager` as the other unit lists, here leading to
                    // the pattern list.
                    MainApp.adManager.lastUnit = patternUnitInfo;
                    MainApp.adManager.margin = position;
                    patternFrag.activity.navController.navigate(R.id.id_patternlist);
                    return;
                }
                return;
            case 18:
                HashMap<String, Object> songItem = (HashMap<String, Object>) view.getItemAtPosition(position);
                if (songItem != null) {
                    // `parsedType` stays 0 when parsing fails, so bad or missing data shows the
                    // dialog. A missing key becomes the text "null", which throws and is caught.
                    // For example, the value 2 or "2" gives 2, while "abc" gives 0.
                    int parsedType = 0;
                    try {
                        parsedType = Integer.parseInt(String.valueOf(songItem.get("UserType")));
                    } catch (NumberFormatException e) {
                    }
                    songList songListFrag = (songList) owner;
                    if (parsedType <= 0) {
                        new BeforeMainDialog(songListFrag.activity).show();
                        return;
                    }
                    songListFrag.activity.playClickSound();
                    songListFrag.unitInfo.StudyingIndex = position;
                    songListFrag.activity.navController.navigate(R.id.id_songmain);
                    return;
                }
                return;
            case 19:
                // Kind 19 gives the position straight to `songMain`, with no gate and no click
                // sound here.
                songMain.playItem((songMain) owner, position);
                return;
            case 20:
                BookInfo.UnitInfo songUnitInfo = (BookInfo.UnitInfo) view.getItemAtPosition(position);
                if (songUnitInfo != null) {
                    songUnit unitFrag = (songUnit) owner;
                    // Written as if/else rather than an early return, but the outcome matches the
                    // other unit lists.
                    if (songUnitInfo.userType <= 0) {
                        new BeforeMainDialog(unitFrag.activity).show();
                    } else {
                        unitFrag.activity.playClickSound();
                        MainApp.adManager.lastUnit = songUnitInfo;
                        MainApp.adManager.margin = position;
                        unitFrag.activity.navController.navigate(R.id.id_songlist);
                    }
                    return;
                }
                return;
            case 21:
                TextbookMain textbookMainFrag = (TextbookMain) owner;
                // Sentence clicks are handled only while sectionFlag is 0; otherwise the click
                // does nothing.
                if (textbookMainFrag.sectionFlag == 0) {
                   // Playback stops before the bounds check, so even an out-of-range position
                   // stops the current audio.
                   textbookMainFrag.stopPlayback();
                    if(position >= textbookMainFrag.sentences.size() || position < 0 ) return;
                    BookDetail sentence = (BookDetail) textbookMainFrag.sentences.get(position);
                    if (sentence != null) {
                        TextbookMain.playSentence(textbookMainFrag, position);
                        // Invalidates the adapter after `playSentence` starts, so the rows redraw
                        // with the new current sentence.
                        textbookMainFrag.adapter.notifyDataSetInvalidated();
                        // The button's tag is used as an on/off flag and unboxed, so it must be a
                        // `Boolean`. When it is true, the tapped sentence is also scored.
                        if ((boolean) textbookMainFrag.pronunButton.getTag()) {
                            TextbookMain.applyScore(textbookMainFrag, sentence);
                        }
                    }
                    return;
                }
                return;
            case 22:
                BookInfo.UnitInfo textbookUnitInfo = (BookInfo.UnitInfo) view.getItemAtPosition(position);
                if (textbookUnitInfo != null) {
                    TextbookUnit unitFrag = (TextbookUnit) owner;
                    if (textbookUnitInfo.userType <= 0) {
                        new BeforeMainDialog(unitFrag.activity).show();
                        return;
                    }
                    unitFrag.activity.playClickSound();
                    // Stores the unit and position for the textbook screen before navigating.
                    MainApp.adManager.lastUnit = textbookUnitInfo;
                    MainApp.adManager.margin = position;
                    unitFrag.activity.navController.navigate(R.id.id_textbookmain);
                    return;
                }
                return;
            case 23:
                BookInfo.UnitInfo dictationUnitInfo = (BookInfo.UnitInfo) view.getItemAtPosition(position);
                if (dictationUnitInfo != null) {
                    DictationUnit unitFrag = (DictationUnit) owner;
                    if (dictationUnitInfo.userType <= 0) {
                        new BeforeMainDialog(unitFrag.activity).show();
                        return;
                    }
                    unitFrag.activity.playClickSound();
                    // Instead of navigating, this opens a type-choice dialog. The
                    // `ComplexColorParser` passed in holds this listener, the unit and the
                    // position for use after a choice.
                    DictationTypeDialog dictationDialog = new DictationTypeDialog(unitFrag.activity, new ComplexColorParser(this, dictationUnitInfo, position));
                    // If the dialog or its window was not created, the tap ends silently after the
                    // click sound.
                    if (dictationDialog.dialog == null || dictationDialog.dialog.getWindow() == null) {
                        return;
                    }
                    // The content view is set on the window before sizing and showing it.
                    dictationDialog.dialog.getWindow().setContentView(dictationDialog.dialogView);
                    // Width is 88% of `MainApp.reserved`, truncated to an int; for example, 1080
                    // gives 950.4, which becomes 950. The height of -2 is Android's
                    // `WRAP_CONTENT`.
                    dictationDialog.dialog.getWindow().setLayout((int) (((double) MainApp.reserved) * 0.88d), -2);
                    dictationDialog.dialog.show();
                    return;
                }
                return;
            case 24:
                DtTextOnline dtOnlineFrag = (DtTextOnline) owner;
                // Each dictation list resets one state field on its fragment to 0 before its play
                // method runs, so playback starts from that reset value.
                dtOnlineFrag.listPosition = 0;
               // This branch and kind 26 pass `true` as a third argument, while the paper variants
               // take only the fragment and position.
               DtTextOnline.playItem(dtOnlineFrag, position, true);
                return;
            case 25:
                DtTextPaper dtPaperFrag = (DtTextPaper) owner;
                dtPaperFrag.currentIndex = 0;
                DtTextPaper.playItem(dtPaperFrag, position);
                return;
            case 26:
                DtWordOnline dtWordOnlineFrag = (DtWordOnline) owner;
                dtWordOnlineFrag.bi = 0;
                DtWordOnline.playWord(dtWordOnlineFrag, position, true);
                return;
            case 27:
                DtWordPaper dtWordPaperFrag = (DtWordPaper) owner;
                dtWordPaperFrag.textMode = 0;
                DtWordPaper.playWordAt(dtWordPaperFrag, position);
                return;
            case 28:
                HashMap<String,Object> favItem = (HashMap<String, Object>) view.getItemAtPosition(position);
                if (favItem != null) {
                    int favType = 0;
                    try {
                        // Same fallback parse as kind 18: anything that is not an integer string
                        // leaves `favType` at 0 and shows the dialog.
                        favType = Integer.parseInt(String.valueOf(favItem.get("UserType")));
                    } catch (NumberFormatException e) {
                    }
                    favoriteList favListFrag = (favoriteList) owner;
                    if (favType <= 0) {
                        new BeforeMainDialog(favListFrag.activity).show();
                    } else {
                        favListFrag.activity.playClickSound();
                        favListFrag.unitInfo.StudyingIndex = position;
                        // Favourites and the video search list both lead to `id_videomain` and
                        // differ only in the owner type they cast to.
                        favListFrag.activity.navController.navigate(R.id.id_videomain);
                    }
                    return;
                }
                return;
            default:
                // Any `listKind` not matched above lands here, which assumes a video list owned by
                // `findVideo`.
                HashMap<String, Object> videoItem = (HashMap<String, Object>) view.getItemAtPosition(position);
                if (videoItem != null) {
                    int videoType = 0;
                    try {
                        // A missing or non-numeric "UserType" leaves `videoType` at 0 and shows
                        // the dialog instead of opening the video.
                        videoType = Integer.parseInt(String.valueOf(videoItem.get("UserType")));
                    } catch (NumberFormatException e) {
                    }
                    findVideo videoFrag = (findVideo) owner;
                    if (videoType <= 0) {
                        new BeforeMainDialog(videoFrag.activity).show();
                    } else {
                        videoFrag.activity.playClickSound();
                        videoFrag.unitInfo.StudyingIndex = position;
                        videoFrag.activity.navController.navigate(R.id.id_videomain);
                    }
                    return;
                }
                return;
        }
    }
}
