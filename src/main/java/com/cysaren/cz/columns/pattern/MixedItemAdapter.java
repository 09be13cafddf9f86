/*
 * Binds list rows for one of five screens, chosen once by the adapter's type number at
 * construction. getView inflates a row only when the list passes no recycled view, caches the
 * child views it looks up in a holder stored as the view's tag, and on every call rebinds that
 * holder from the element at the requested position. Types 0 to 3 share the item_video row: a
 * label and a caption whose visibility follows a mode number, an indicator icon, five shield
 * images filled up to a count, and a score line. Any other type uses the item_paydata row, with a
 * radio button and four text fields. The host, the item list and the highlighted position are
 * public fields that the caller reads and writes directly.
 */
package com.cysaren.cz.columns.pattern;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysaren.cz.R;
import com.cysaren.cz.application.MainApp;
import app.dialog.PayConfig;
import app.dialog.PayItems.SelectUserDialog;
import app.rhyme.ui.PlayerControlViews;
import com.cysaren.cz.columns.rhyme.rhymeMain;
import com.cysaren.cz.columns.song.PlayerViewHolder;
import com.cysaren.cz.columns.song.SongItem;
import com.cysaren.cz.columns.song.songMain;
import com.cysaren.cz.columns.video.VideoItem;
import com.cysaren.cz.columns.video.VideoItemViewHolder;
import com.cysaren.cz.columns.video.videoMain;

import java.util.ArrayList;

/**
 * Shared list adapter; {@code adapterType} selects the host screen and item layout
 * (0 pattern, 1 song, 2 video, 3 rhyme, otherwise the pay data list).
 */
public final class MixedItemAdapter extends BaseAdapter {

    /**
     * Final, so one adapter instance always takes the same branch in getView. Views it recycles
     * therefore always carry the holder class that branch created, which keeps the getTag casts
     * valid.
     */
    public final int adapterType;
    /**
     * Cast in getView to the screen class that matches adapterType; a mismatched host fails with
     * ClassCastException on the first row drawn.
     */
    public final Object host;
    /**
     * Index of the row drawn with the highlight background; -1 matches no position because list
     * positions start at 0. A new value shows only on rows bound after the change, for example
     * after the host calls notifyDataSetChanged.
     */
    public int selectedPosition = -1;
    /**
     * Raw list whose elements must be the type the active branch casts to: PatternInfo for 0,
     * SongItem for 1 and 3, VideoItem for 2, PayConfig otherwise. The constructor keeps the
     * caller's reference, so later changes to that list are what the adapter shows.
     */
    public final ArrayList items;

    /**
     * Only stores the three arguments, with no checks; a null list fails later, at the first
     * getCount call.
     */
    public MixedItemAdapter(Object host, ArrayList items, int adapterType) {
        this.adapterType = adapterType;
        this.host = host;
        this.items = items;
    }

    @Override
    public final int getCount() {
        // Read live from the shared list on each call, so the row count follows whatever the host
        // has added or removed.
        return items.size();
    }

    @Override
    public final Object getItem(int pos) {
        // Returns null for every position, so code that needs the element behind a row must index
        // items itself.
        return null;
    }

    @Override
    public final long getItemId(int pos) {
        // The row id is the position itself, so an id names a slot in the list rather than a
        // particular element.
        return pos;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (adapterType == 0) {
            // Type 0: the pattern screen supplies the inflater, the activity used for drawables,
            // and the resources used for dimensions.
            patternFollow ctx = (patternFollow) host;

            ItemViewHolder holder;
            // A null convertView means nothing can be recycled. The child views are then found
            // once and kept in the tag, so later calls for this row skip findViewById.
            if (convertView == null) {
                convertView = ctx.inflater.inflate(R.layout.item_video, parent, false);
                holder = new ItemViewHolder();
                holder.layout = convertView.findViewById(R.id.llScore);
                holder.tvLabel = convertView.findViewById(R.id.tven);
                holder.tvCaption = convertView.findViewById(R.id.tvcn);
                holder.ivRecord = convertView.findViewById(R.id.ivShield1);
                holder.ivIcon = convertView.findViewById(R.id.ivShield2);
                holder.ivNext = convertView.findViewById(R.id.ivShield3);
                holder.ivShield4 = convertView.findViewById(R.id.ivShield4);
                holder.ivPlayPause = convertView.findViewById(R.id.ivShield5);
                holder.tvText = convertView.findViewById(R.id.tvScore);
                convertView.setTag(holder);
            } else {
                // Valid only because this adapter created the view in the same branch, as
                // adapterType never changes.
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Both arms are needed: without the reset to 0, a recycled row that was once selected
            // would keep its highlight at a new position.
            if (selectedPosition == position) {
                convertView.setBackgroundResource(R.drawable.shape_wordquestion);
            } else {
                convertView.setBackgroundResource(0);
            }

            // Throws IndexOutOfBoundsException if the list shrank without the list being told,
            // since position comes from the last known count.
            PatternInfo item = (PatternInfo) items.get(position);

            // The content is parsed as HTML, so markup in it is rendered as styled text rather
            // than shown literally.
            holder.tvLabel.setText(Html.fromHtml(item.content));
            Drawable icon;
            // The finished flag chooses which of the two indicator drawables goes before the
            // label.
            if (item.finished) {
                icon = ctx.activity.getDrawable(R.drawable.ic_icon_indicator_d);
            } else {
                icon = ctx.activity.getDrawable(R.drawable.ic_icon_indicator);
            }
            if (icon != null) {
                // setCompoundDrawables draws nothing for a drawable without bounds, so the icon is
                // first sized to a square of the App_size_dp24 dimension. It is then placed on the
                // left, with App_size_dp2 of padding.
                icon.setBounds(0, 0, ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                holder.tvLabel.setCompoundDrawables(icon, null, null, null);
                holder.tvLabel.setCompoundDrawablePadding(ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
            }

            holder.tvCaption.setText(Html.fromHtml(item.answer));
            // Level 1 shows only the label and level 2 only the caption; any other value, such as
            // 0 or 3, shows both. Each arm sets both views so that a recycled row cannot keep an
            // old GONE.
            int s = item.level;
            if (s == 1) {
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.tvCaption.setVisibility(View.GONE);
            } else if (s == 2) {
                holder.tvLabel.setVisibility(View.GONE);
                holder.tvCaption.setVisibility(View.VISIBLE);
            } else {
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.tvCaption.setVisibility(View.VISIBLE);
            }

            // a negative value hides the score row; otherwise it fills that many of the five shields
            if (item.position >= 0) {
                // For example, position 3 fills the first three shields with the _d image and
                // leaves the last two as _u. Any value of 5 or more fills all five, and 0 leaves
                // all five unfilled.
                if (item.position >= 1) {
                    holder.ivRecord.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.ivRecord.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.position >= 2) {
                    holder.ivIcon.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.ivIcon.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.position >= 3) {
                    holder.ivNext.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.ivNext.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.position >= 4) {
                    holder.ivShield4.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.ivShield4.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.position >= 5) {
                    holder.ivPlayPause.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.ivPlayPause.setImageResource(R.drawable.ic_shield_full_u);
                }

                // The score text is a fixed prefix joined to item.title; String.concat throws
                // NullPointerException if title is null.
                holder.tvText.setText("得分：".concat(item.title));
                holder.layout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the score row's space, so rows with and without
                // a score keep the same height.
                holder.layout.setVisibility(View.INVISIBLE);
            }

            return convertView;
        } else if (adapterType == 1) {
            // Type 1 uses the same item_video layout and view ids as type 0, but with the song
            // screen's holder class. It takes its values from SongItem fields: text, selected,
            // fileUrl, showTextMode, shieldCount and score.
            songMain ctx = (songMain) host;

            PlayerViewHolder holder;
            // Same inflate-once pattern as type 0; the holder's field names differ, but each one
            // is bound to the same view id as in the other item_video branches.
            if (convertView == null) {
                convertView = ctx.inflater.inflate(R.layout.item_video, parent, false);
                holder = new PlayerViewHolder();
                holder.itemContainer = convertView.findViewById(R.id.llScore);
                holder.nameText = convertView.findViewById(R.id.tven);
                holder.timeText = convertView.findViewById(R.id.tvcn);
                holder.coverImage = convertView.findViewById(R.id.ivShield1);
                holder.completeIcon = convertView.findViewById(R.id.ivShield2);
                holder.favoriteIcon = convertView.findViewById(R.id.ivShield3);
                holder.ivShield4 = convertView.findViewById(R.id.ivShield4);
                holder.playIcon = convertView.findViewById(R.id.ivShield5);
                holder.durationText = convertView.findViewById(R.id.tvScore);
                convertView.setTag(holder);
            } else {
                holder = (PlayerViewHolder) convertView.getTag();
            }

            if (selectedPosition == position) {
                convertView.setBackgroundResource(R.drawable.shape_wordquestion);
            } else {
                convertView.setBackgroundResource(0);
            }

            // A SongItem is required here; any other element type in the list throws
            // ClassCastException.
            SongItem item = (SongItem) items.get(position);

            // The text field fills the top line and fileUrl the second, both parsed as HTML.
            holder.nameText.setText(Html.fromHtml(item.text));
            Drawable icon;
            if (item.selected) {
                icon = ctx.activity.getDrawable(R.drawable.ic_icon_indicator_d);
            } else {
                icon = ctx.activity.getDrawable(R.drawable.ic_icon_indicator);
            }

            if (icon != null) {
                icon.setBounds(0, 0, ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                holder.nameText.setCompoundDrawables(icon, null, null, null);
                holder.nameText.setCompoundDrawablePadding(ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
            }

            holder.timeText.setText(Html.fromHtml(item.fileUrl));
            // showTextMode follows the same rule as level in type 0: 1 shows only the top text, 2
            // only the second line, and any other value both.
            int s = item.showTextMode;
            if (s == 1) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.GONE);
            } else if (s == 2) {
                holder.nameText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.VISIBLE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.VISIBLE);
            }

            // shieldCount follows the same rule as position in type 0. For example, 1 fills only
            // the first shield, and a negative count hides the whole score row.
            if (item.shieldCount >= 0) {
                if (item.shieldCount >= 1) {
                    holder.coverImage.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.coverImage.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.shieldCount >= 2) {
                    holder.completeIcon.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.completeIcon.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.shieldCount >= 3) {
                    holder.favoriteIcon.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.favoriteIcon.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.shieldCount >= 4) {
                    holder.ivShield4.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.ivShield4.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.shieldCount >= 5) {
                    holder.playIcon.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.playIcon.setImageResource(R.drawable.ic_shield_full_u);
                }

                // The score field supplies the text after the prefix, and a null score throws as
                // in type 0.
                holder.durationText.setText("得分：".concat(item.score));
                holder.itemContainer.setVisibility(View.VISIBLE);
            } else {
                holder.itemContainer.setVisibility(View.INVISIBLE);
            }

            return convertView;
        } else if (adapterType == 2) {
            // Type 2 binds VideoItem rows into the same item_video layout. videoUrl fills the top
            // line, playing chooses the indicator, subtitle fills the second line, sortOrder sets
            // visibility, level sets the shields and title the score.
            videoMain ctx = (videoMain) host;

            VideoItemViewHolder holder;
            // Inflates and caches holders exactly as the other item_video branches do, here with
            // the video holder class.
            if (convertView == null) {
                convertView = ctx.inflater.inflate(R.layout.item_video, parent, false);
                holder = new VideoItemViewHolder();
                holder.itemContainer = convertView.findViewById(R.id.llScore);
                holder.titleView = convertView.findViewById(R.id.tven);
                holder.nameView = convertView.findViewById(R.id.tvcn);
                holder.iconView = convertView.findViewById(R.id.ivShield1);
                holder.checkView = convertView.findViewById(R.id.ivShield2);
                holder.recordIconView = convertView.findViewById(R.id.ivShield3);
                holder.ivShield4 = convertView.findViewById(R.id.ivShield4);
                holder.playIconView = convertView.findViewById(R.id.ivShield5);
                holder.durationView = convertView.findViewById(R.id.tvScore);
                convertView.setTag(holder);
            } else {
                holder = (VideoItemViewHolder) convertView.getTag();
            }

            // Reset in both arms for the same recycling reason as in type 0.
            if (selectedPosition == position) {
                convertView.setBackgroundResource(R.drawable.shape_wordquestion);
            } else {
                convertView.setBackgroundResource(0);
            }

            VideoItem item = (VideoItem) items.get(position);

            // videoUrl is parsed as HTML and shown in the top text view.
            holder.titleView.setText(Html.fromHtml(item.videoUrl));
            Drawable icon;
            if (item.playing) {
                icon = ctx.activity.getDrawable(R.drawable.ic_icon_indicator_d);
            } else {
                icon = ctx.activity.getDrawable(R.drawable.ic_icon_indicator);
            }
            if (icon != null) {
                icon.setBounds(0, 0, ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                holder.titleView.setCompoundDrawables(icon, null, null, null);
                holder.titleView.setCompoundDrawablePadding(ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
            }

            holder.nameView.setText(Html.fromHtml(item.subtitle));
            // sortOrder chooses visibility with the same three cases: 1, 2, or anything else for
            // both lines.
            int s = item.sortOrder;
            if (s == 1) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.GONE);
            } else if (s == 2) {
                holder.titleView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
            }

            // level drives the five shields. For example, a level of 2 fills the first two
            // shields, and a negative level hides the score row.
            if (item.level >= 0) {
                if (item.level >= 1) {
                    holder.iconView.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.iconView.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.level >= 2) {
                    holder.checkView.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.checkView.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.level >= 3) {
                    holder.recordIconView.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.recordIconView.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.level >= 4) {
                    holder.ivShield4.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.ivShield4.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.level >= 5) {
                    holder.playIconView.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.playIconView.setImageResource(R.drawable.ic_shield_full_u);
                }

                // The title text follows the prefix; the row container becomes visible again in
                // case a recycled row had hidden it.
                holder.durationView.setText("得分：".concat(item.title));
                holder.itemContainer.setVisibility(View.VISIBLE);
            } else {
                holder.itemContainer.setVisibility(View.INVISIBLE);
            }

            return convertView;
        } else if (adapterType == 3) {
            // Type 3 reads its inflater from the layoutInflater field of the rhyme screen rather
            // than from an inflater field. Otherwise it binds SongItem rows exactly as type 1
            // does, but into the PlayerControlViews holder.
            rhymeMain ctx = (rhymeMain) host;

            PlayerControlViews holder;
            // The five shield images are stored in holder fields named prevButton, playIcon,
            // recordIcon, menuIcon and nextButton, in view-id order ivShield1 to ivShield5.
            if (convertView == null) {
                convertView = ctx.layoutInflater.inflate(R.layout.item_video, parent, false);
                holder = new PlayerControlViews();
                holder.controlBar = convertView.findViewById(R.id.llScore);
                holder.titleText = convertView.findViewById(R.id.tven);
                holder.recordLabel = convertView.findViewById(R.id.tvcn);
                holder.prevButton = convertView.findViewById(R.id.ivShield1);
                holder.playIcon = convertView.findViewById(R.id.ivShield2);
                holder.recordIcon = convertView.findViewById(R.id.ivShield3);
                holder.menuIcon = convertView.findViewById(R.id.ivShield4);
                holder.nextButton = convertView.findViewById(R.id.ivShield5);
                holder.timeText = convertView.findViewById(R.id.tvScore);
                convertView.setTag(holder);
            } else {
                holder = (PlayerControlViews) convertView.getTag();
            }

            if (selectedPosition == position) {
                convertView.setBackgroundResource(R.drawable.shape_wordquestion);
            } else {
                convertView.setBackgroundResource(0);
            }

            // Elements must be SongItem here as well, the same class as in type 1.
            SongItem item = (SongItem) items.get(position);

            holder.titleText.setText(Html.fromHtml(item.text));
            Drawable icon;
            if (item.selected) {
                icon = ctx.activity.getDrawable(R.drawable.ic_icon_indicator_d);
            } else {
                icon = ctx.activity.getDrawable(R.drawable.ic_icon_indicator);
            }
            if (icon != null) {
                icon.setBounds(0, 0, ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                holder.titleText.setCompoundDrawables(icon, null, null, null);
                holder.titleText.setCompoundDrawablePadding(ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
            }

            holder.recordLabel.setText(Html.fromHtml(item.fileUrl));
            // Same three-way visibility rule on showTextMode as in type 1.
            int s = item.showTextMode;
            if (s == 1) {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.recordLabel.setVisibility(View.GONE);
            } else if (s == 2) {
                holder.titleText.setVisibility(View.GONE);
                holder.recordLabel.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.recordLabel.setVisibility(View.VISIBLE);
            }

            // Same fill rule as type 1. For example, a shieldCount of 4 fills prevButton through
            // menuIcon and leaves nextButton unfilled.
            if (item.shieldCount >= 0) {
                if (item.shieldCount >= 1) {
                    holder.prevButton.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.prevButton.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.shieldCount >= 2) {
                    holder.playIcon.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.playIcon.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.shieldCount >= 3) {
                    holder.recordIcon.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.recordIcon.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.shieldCount >= 4) {
                    holder.menuIcon.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.menuIcon.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (item.shieldCount >= 5) {
                    holder.nextButton.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    holder.nextButton.setImageResource(R.drawable.ic_shield_full_u);
                }

                // The score line and the container's visibility are set on every bind, so rows
                // stay correct when recycled.
                holder.timeText.setText("得分：".concat(item.score));
                holder.controlBar.setVisibility(View.VISIBLE);
            } else {
                holder.controlBar.setVisibility(View.INVISIBLE);
            }

            return convertView;
        } else {
            // Reached for every adapterType other than 0 to 3, negative values included. The host
            // must be a SelectUserDialog, and the row comes from the item_paydata layout.
            ListItemViews holder;
            if (convertView == null) {
                // The inflater comes from the dialog host; the holder keeps the radio button and
                // four text views found in that layout.
                convertView = ((SelectUserDialog) host).inflater.inflate(R.layout.item_paydata, parent, false);
                holder = new ListItemViews();
                holder.selectRadio = convertView.findViewById(R.id.rbSelect);
                holder.amountText = convertView.findViewById(R.id.tvBookName);
                holder.dateText = convertView.findViewById(R.id.tvDay);
                holder.titleText = convertView.findViewById(R.id.tvGrade);
                holder.nameText = convertView.findViewById(R.id.tvUserID);
                convertView.setTag(holder);
            } else {
                holder = (ListItemViews) convertView.getTag();
            }

            // The highlight follows selectedPosition here too, separately from the radio's checked
            // state.
            if (selectedPosition == position) {
                convertView.setBackgroundResource(R.drawable.shape_wordquestion);
            } else {
                convertView.setBackgroundResource(0);
            }

            // Elements must be PayConfig in this branch.
            PayConfig item = (PayConfig) items.get(position);

            // The checked state is copied from item.enabled on every bind, so a recycled radio
            // never keeps the previous element's check.
            holder.selectRadio.setChecked(item.enabled);
            // The radio is disabled only when progressValue is at least 2 and the item's bound device
            // differs from this device's id. With progressValue below 2, or with a matching id,
            // this code leaves its enabled state untouched.
            if (item.progressValue >= 2 && !MainApp.getAppDeviceId().equals(item.bindDevice)) {
                holder.selectRadio.setEnabled(false);
            }
            // String.valueOf turns the type value into text for the tvUserID view, so it shows
            // even when it is not a string.
            holder.nameText.setText(String.valueOf(item.type));
            // token, authResult and title are set as plain text without HTML parsing, in the
            // tvGrade, tvDay and tvBookName views.
            holder.titleText.setText(item.token);
            holder.dateText.setText(item.authResult);
            holder.amountText.setText(item.title);

            // The same recycled or newly inflated view is returned, now bound to the PayConfig at
            // this position.
            return convertView;
        }
    }
}
