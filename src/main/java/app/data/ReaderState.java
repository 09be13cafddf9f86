package app.data;

import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.cysaren.cz.columns.TranslationResult;
import com.cysaren.cz.userdata.BookInfo;

import java.util.ArrayList;

/**
 * 阅读器状态。
 */
public final class ReaderState {
    /** Extra random letters mixed into a spelling keypad (listening, dictation, picture-book word). */
    public int sessionCount;
    /** Units shown by the song, pattern and video-favourites screens; favoritesChanged makes the favourites list reload. */
    public ArrayList songUnitList;
    public ArrayList patternUnits;
    public boolean favoritesChanged;
    /**
     * Game parameters from game/gamepara (funcid 121), loaded once (gameParamsLoaded): link game
     * round time in seconds and the percentage each endless round keeps of it; the cross game's
     * pair is tapAction and mPointerWeight. gameParam4/5 are sent too but read by no screen.
     */
    public int linkTapAction;
    public int linkPointerWeight;
    public int mPointerWeight;
    public int gameParam4;
    public int gameParam5;
    public boolean gameParamsLoaded;
    /** The units chosen on the memorise-words unit list, read by its card screen. */
    public ArrayList<BookInfo.UnitInfo> selectedUnits;
    /** Game chosen on the game home: 0 link game, 1 crossword. */
    public int gameMode;

    public int bookId;
    public int chapterIndex;
    public int pageIndex;
    public int totalPages;
    public int fontSize;
    public int lineSpacing;
    /** Number of exercise units of the book (bookinfo2 slot 11). */
    public int paragraphSpacing;
    public String fontName;
    public boolean nightMode;
    public int brightness;
    public boolean autoScroll;
    public int speed;
    public int theme;
    public ArrayList bookmarks;

    public int lastReadPos;
    public boolean dualPage;
    public boolean keepScreenOn;
    public boolean fullscreen;

    public int scrollMode;
    public int columns;
    public int margin;
    public int zoom;
    public int tapAction;
    public int volume;
    public int selectStart;
    public int selectEnd;
    public String bookKey;
    public String bookTitle;


    public int widthPx;

    public int heightPx;
    public int scrollOffset;
    public int pageCount;
    public int unitCount;

    public ArrayList unitList;
    public BookInfo.UnitInfo currentUnit;
    public BookInfo.UnitInfo nextUnit;
    public BookInfo.UnitInfo prevUnit;
    public BookInfo.UnitInfo firstUnit;
    public BookInfo.UnitInfo lastUnit;

    public TranslationResult pageStyle;

    /**
     * Stores the book id under "CurBook", in the same file where UserSession writes "UserID".
     */
    public static void saveCurBook(ContextWrapper contextWrapper, int bookId) {
        SharedPreferences store = contextWrapper.getApplicationContext().getSharedPreferences("WSQSBXGNYYFiles", 0);

        SharedPreferences.Editor editor = store.edit();
        editor.putInt("CurBook", bookId);
        // commit() writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    /**
     * Releases unit data: each list entry first, then the list itself, then the current, previous
     * and next units.
     */
    @Override
    public final void finalize() {
        if (unitList != null) {
            // Every entry must be a BookInfo.UnitInfo, or the cast throws ClassCastException.
            for (Object unit : unitList) {
                ((BookInfo.UnitInfo)unit).clearData();
            }

            unitList.clear();
            // Nulling the field after clear() keeps a second pass from walking the list again.
            unitList = null;
        }

        if (currentUnit != null) currentUnit.clearData();
        if (prevUnit != null) prevUnit.clearData();
        if (nextUnit != null) nextUnit.clearData();
    }
}
