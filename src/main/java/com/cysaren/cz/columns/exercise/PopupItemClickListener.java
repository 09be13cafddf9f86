/*
 * Handles popup menu item clicks, with menuIndex naming the kind of listener that built the menu;
 * this.listener is cast to that kind to reach its page. Item ids are one-based, so each case
 * subtracts one to get a zero-based position. Exercise, note and word cases store that position in
 * the page's StudyingIndex and then show or open it. Unit-list cases instead write the chosen
 * bookmark into MainApp.adManager before navigating. Every case returns true except case 1 while a
 * popup window is open.
 */
package com.cysaren.cz.columns.exercise;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.navigation.NavController;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import com.cysaren.cz.userdata.BookInfo;
import com.cysaren.app.utilitis.BaseMainFragment;

/**
 * 各页面弹出菜单的选项点击处理，按 menuIndex 区分来源
 */
public final class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Must match the concrete type of listener, or the cast in onMenuItemClick throws
     * ClassCastException.
     */
    public final int menuIndex;
    /**
     * The listener that opened the menu. It is used only after being cast to the type menuIndex
     * selects.
     */
    public final View.OnClickListener listener;

    /**
     * The listener comes first and the index second, the reverse of the field order.
     */
    public PopupItemClickListener(View.OnClickListener listener, int menuIndex) {
        this.menuIndex = menuIndex;
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (this.menuIndex) {
            case 0: {
                FinishExerListMenuClickListener listener = (FinishExerListMenuClickListener) this.listener;
                listener.owner.activity.playClickSound();
                // Item ids start at 1, so id 1 maps to question 0 and id 4 to question 3.
                int position = item.getItemId() - 1;

                // The shared index is set first, so it matches the position handed to the
                // navigation helper.
                listener.owner.unitInfo.StudyingIndex = position;
                exerFinish.navigateToExercise(listener.owner, position);
                return true;
            }
            case 1: {
                UnitPopupMenuClickListener listener = (UnitPopupMenuClickListener) this.listener;
                BaseMainFragment owner = listener.owner;
                // While the owner has a popup window open, the item is reported as not handled,
                // with no sound, no state change and no navigation.
                if (owner.popupWindow != null) {
                    return false;
                } else {
                    owner.activity.playClickSound();
                    int position = item.getItemId() - 1;
                    // The chosen bookmark becomes lastUnit and its position is kept in margin
                    // before the start page opens. bookmarks.get throws if the position is past
                    // the end of the list.
                    MainApp.adManager.lastUnit = (BookInfo.UnitInfo) MainApp.adManager.bookmarks.get(position);
                    MainApp.adManager.margin = position;
                    listener.owner.activity.navController.navigate(R.id.id_exerstart);
                }
                return true;
            }
            case 2: {
                ExerciseMenuListener listener = (ExerciseMenuListener) this.listener;
                listener.fragment.activity.playClickSound();


                // Same steps as case 0, routed through exerType1.navToExer.
                int position = item.getItemId() - 1;
                listener.fragment.unitInfo.StudyingIndex = position;

                exerType1.navToExer(listener.fragment, position);
                return true;
            }
            // Cases 3 to 14 repeat case 0's steps, each with its own listener type and its page
            // type's static helper.
            case 3: {
                MenuClickListener6 listener = (MenuClickListener6) this.listener;
                listener.fragment.activity.playClickSound();
                int position = item.getItemId() - 1;

                listener.fragment.unitInfo.StudyingIndex = position;
                exerType11.navigateToExercise(listener.fragment, position);
                return true;
            }
            case 4: {
                ExerBookMenuClickListener listener = (ExerBookMenuClickListener) this.listener;
                listener.page.activity.playClickSound();
                int position = item.getItemId() - 1;
                // This page keeps its unit in a field named unit rather than unitInfo.
                listener.page.unit.StudyingIndex = position;
                exerType14.navigateByType(listener.page, position);
                return true;
            }
            case 5: {
                ExerTypeMenuClickListener listener = (ExerTypeMenuClickListener) this.listener;
                listener.page.activity.playClickSound();
                int position = item.getItemId() - 1;
                listener.page.unitInfo.StudyingIndex = position;
                exerType15.navigateByType(listener.page, position);
                return true;
            }
            case 6: {
                ExerciseMenuListener2 listener = (ExerciseMenuListener2) this.listener;
                listener.fragment.activity.playClickSound();
                int position = item.getItemId() - 1;
                listener.fragment.unitInfo.StudyingIndex = position;
                exerType16.navigateByType(listener.fragment, position);
                return true;
            }
            case 7: {
                UnitExerciseMenuListener listener = (UnitExerciseMenuListener) this.listener;
                listener.fragment.activity.playClickSound();

                int position = item.getItemId() - 1;

                listener.fragment.unitInfo.StudyingIndex = position;
                exerType2.navigateToType(listener.fragment, position);
                return true;
            }
            case 8: {
                ExerType3MenuListener listener = (ExerType3MenuListener) this.listener;
                listener.fragment.activity.playClickSound();
                int position = item.getItemId() - 1;
                listener.fragment.unitInfo.StudyingIndex = position;

                exerType3.navigateToExercise(listener.fragment, position);
                return true;
            }
            case 9: {
                MenuClickListener8 listener = (MenuClickListener8) this.listener;
                listener.fragment.activity.playClickSound();
                int position = item.getItemId() - 1;
                // As in case 4, the index is written to a field named unit.
                listener.fragment.unit.StudyingIndex = position;
                exerType4.navigateByType(listener.fragment, position);
                return true;
            }
            case 10: {
                MenuClickListener5 listener = (MenuClickListener5) this.listener;
                listener.fragment.activity.playClickSound();
                int position = item.getItemId() - 1;
                listener.fragment.unitInfo.StudyingIndex = position;
                // This is the same helper the type-5 previous and next buttons call, so a menu
                // jump and a button press reach a question the same way.
                exerType5.navigateToExerType(listener.fragment, position);
                return true;
            }
            case 11: {
                ExerType6MenuListener listener = (ExerType6MenuListener) this.listener;
                listener.fragment.activity.playClickSound();
                int position = item.getItemId() - 1;
                listener.fragment.unitInfo.StudyingIndex = position;
                exerType6.navigateToExercise(listener.fragment, position);
                return true;
            }
            case 12: {
                ExerType7MenuListener listener = (ExerType7MenuListener) this.listener;
                listener.fragment.activity.playClickSound();
                int position = item.getItemId() - 1;

                listener.fragment.unitInfo.StudyingIndex = position;
                exerType7.navigateToExercise(listener.fragment, position);
                return true;
            }
            case 13: {
                BookMenuClickListener listener = (BookMenuClickListener) this.listener;
                listener.owner.activity.playClickSound();
                int position = item.getItemId() - 1;
                listener.owner.unitInfo.StudyingIndex = position;
                exerType8.navigateToExercise(listener.owner, position);
                return true;
            }
            case 14: {
                MenuClickListener7 listener = (MenuClickListener7) this.listener;
                listener.fragment.activity.playClickSound();
                int position = item.getItemId() - 1;
                listener.fragment.unitInfo.StudyingIndex = position;
                exerType9.navigateToExercise(listener.fragment, position);
                return true;
            }
            case 15: {
                com.cysaren.cz.columns.notes.NoteMenuClickListener listener = (com.cysaren.cz.columns.notes.NoteMenuClickListener) this.listener;
                listener.fragment.activity.playClickSound();
                // This case does not navigate. The index changes and showCurrentNote updates the
                // current notes page in place.
                int selectedIndex = item.getItemId() - 1;
                listener.fragment.unitInfo.StudyingIndex = selectedIndex;
                listener.fragment.showCurrentNote();

                return true;
            }
            case 16: {
                com.cysaren.cz.columns.notes.NotesUnitMenuClickListener listener = (com.cysaren.cz.columns.notes.NotesUnitMenuClickListener) this.listener;
                listener.fragment.activity.playClickSound();
                int position = item.getItemId() - 1;

                // Same bookmark bookkeeping as case 1, but without its popupWindow check, and it
                // leads to the notes list.
                BookInfo.UnitInfo unit = (BookInfo.UnitInfo) MainApp.adManager.bookmarks.get(position);
                MainApp.adManager.margin = position;
                MainApp.adManager.lastUnit = unit;

                NavController controller = listener.fragment.activity.navController;
                controller.navigate(R.id.id_noteslist);

                return true;
            }
            case 17: {
                com.cysaren.cz.columns.word.MenuClickListener listener = (com.cysaren.cz.columns.word.MenuClickListener) this.listener;
                listener.host.activity.playClickSound();
                int position = item.getItemId() - 1;

                // The chosen position becomes the word unit's StudyingIndex before the word main
                // page opens.
                listener.host.unitInfo.StudyingIndex = position;
                NavController controller = listener.host.activity.navController;
                controller.navigate(R.id.id_wordmain);
                return true;
            }
            // Every menuIndex outside 0 to 17 lands here, so the listener must be the
            // spoken MenuClickListener.
            default: {
                com.cysaren.cz.columns.spoken.MenuClickListener listener = (com.cysaren.cz.columns.spoken.MenuClickListener) this.listener;
                listener.fragment.activity.playClickSound();

                // The spoken section keeps the zero-based choice in the static DeviceUtil.lastKey
                // rather than in a unit object.
                app.permission.DeviceUtil.lastKey = item.getItemId() - 1;
                NavController controller = listener.fragment.activity.navController;
                controller.navigate(R.id.id_spokenmain);
                return true;
            }
        }
    }
}
