/*
 * Supplies list rows from one of three screens, chosen by kind: 0 reads HomeFragment.items into
 * item_function rows, 1 reads selectBook.books into item_bookinfo cards with cover images, and any
 * other value reads gameUnit.resultList into item_gameunit rows. Each branch of getView reuses
 * convertView and the holder stored as its tag, inflating only when no view is passed in. The
 * owner must have the type that matches kind, or the casts throw ClassCastException.
 */
package com.cysaren.cz.columns;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.games.gameUnit;
import com.cysaren.app.utilitis.ErrorBookRequest;
import app.listeners.AppUtils;
import com.cysaren.app.utilitis.BaseMainFragment;
import com.cysaren.app.utilitis.ImageLoadTask;
import com.cysaren.app.utilitis.MiscUtils;
import app.data.PageInfo;
import app.game.ui.GameViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

// List adapter shared by several screens; kind selects the owner type and item layout
public final class MultiTypeAdapter extends BaseAdapter {
    /**
     * Set once in the constructor; getCount and getView must pick the same list for a given value.
     */
    public final int kind;
    public final BaseMainFragment owner;
    public MultiTypeAdapter(BaseMainFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    @Override
    public int getCount() {
        // Every value other than 0 or 1 falls to the default branch, which matches the default
        // branch of getView.
        switch (this.kind) {
            case 0:
                return ((HomeFragment)this.owner).items.size();
            case 1:
                return ((selectBook)this.owner).books.size();
            default:
                return ((gameUnit)this.owner).resultList.size();
        }
    }
    @Override
    public Object getItem(int position) {
        // Returns null for every kind, so row data has to be read from the owner's list by
        // position.
        switch (this.kind) {
            case 0:
                return null;
            case 1:
                return null;
            case 2:
                return null;
            default:
                return null;
        }
    }
    @Override
    public long getItemId(int position) {
        // Each id is simply the row position, so ids do not stay with an item when the list
        // changes.
        switch (this.kind) {
            case 0:
                return (long)position;
            case 1:
                return (long)position;
            default:
                return (long)position;
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (this.kind) {
            case 0:
                HomeFragment source = (HomeFragment)this.owner;
                ItemHolder holder;
                // A null convertView means there is no row to recycle, so a new one is inflated
                // and its views are looked up once and kept in the tag, letting later calls skip
                // findViewById.
                if (convertView == null) {
                    convertView = source.layoutInflater.inflate(R.layout.item_function, parent, false);
                    holder = new ItemHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                    holder.subtitle = (TextView) convertView.findViewById(R.id.tvSubtitle);
                    holder.study = (TextView) convertView.findViewById(R.id.tvStudy);
                    ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }
                BookInfo item = source.items.get(position);
                holder.title.setText(item.title);
                holder.subtitle.setText(item.subtitle);
                holder.study.setText(item.url);
                // Backgrounds cycle through the first 11 entries of ITEM_BACKGROUNDS, so position
                // 13 uses index 2; the array needs at least 11 entries.
                holder.title.setBackgroundResource(HomeFragment.ITEM_BACKGROUNDS[position % 11]);
                break;
            case 1:
                selectBook bookActivity = (selectBook)this.owner;
                CardViewHolder holder2;
                if (convertView == null) {
                    convertView = bookActivity.inflater.inflate(R.layout.item_bookinfo, parent, false);
                    holder2 = new CardViewHolder();
                    holder2.icon = (ImageView) convertView.findViewById(R.id.ivBook);
                    holder2.titleView = (TextView) convertView.findViewById(R.id.tvBook);
                    holder2.subtitleView = (TextView) convertView.findViewById(R.id.tvPrice);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (CardViewHolder) convertView.getTag();
                }
                // The cover's height is set to the screen's itemWidth on every bind, so recycled
                // rows also pick up the current size.
                ViewGroup.LayoutParams params = holder2.icon.getLayoutParams();
                params.height = bookActivity.itemWidth;
                holder2.icon.setLayoutParams(params);
                // Setting both the minimum and the maximum to columnCount gives every title view
                // exactly that many lines.
                holder2.titleView.setMaxLines(bookActivity.columnCount);
                holder2.titleView.setMinLines(bookActivity.columnCount);
                BookItem book = (BookItem) bookActivity.books.get(position);
                // The cover path is appDir joined directly to book.cover, with no separator added
                // between them.
                String coverPath = bookActivity.appDir + book.cover;
                File file = new File(coverPath);
                // A recycled view may still hold a download started for an earlier row; it is
                // cancelled and the tag cleared, so this row no longer tracks the old task.
                Object pendingTask = holder2.icon.getTag(R.id.ivBook);
                if (pendingTask instanceof ImageLoadTask) {
                    ((ImageLoadTask) pendingTask).cancel(false);
                    holder2.icon.setTag(R.id.ivBook, null);
                }
                // Only a non-empty regular file is decoded; a missing, non-regular or zero-length
                // file takes the download path.
                if (file.exists() && file.isFile() && file.length() > 0) {
                    holder2.icon.setImageBitmap(BitmapFactory.decodeFile(coverPath));
                } else {
                	// Fetches the cover URL (book.description) into coverPath in the background, so the image appears only
                	// after the download finishes.
                	holder2.icon.setImageDrawable(null);
                	ImageLoadTask coverTask = new ImageLoadTask(new CoverImageTarget(holder2.icon));
                	coverTask.executeOnExecutor(ErrorBookRequest.cachedExecutor, new String[]{book.description, coverPath});
                	// The task is stored under the ivBook key so that the next bind of this view
                	// can find it and cancel it.
                	holder2.icon.setTag(R.id.ivBook, coverTask);
                }
                holder2.titleView.setText(book.updateTime);
                // status holds the price in hundredths: 1990 is shown as "￥19.90元".
                if (book.status > 0) {
                    holder2.subtitleView.setVisibility(View.VISIBLE);
                    holder2.subtitleView.setText(String.format(Locale.CHINESE, "￥%.2f元", book.status / 100.0));
                    break;
                } else {
                    holder2.subtitleView.setVisibility(View.GONE);
                    holder2.subtitleView.setText("");
                    break;
                }
            default:
                gameUnit unit = (gameUnit) this.owner;
                GameViewHolder holder3;
                if (convertView == null) {
                    convertView = unit.inflater.inflate(R.layout.item_gameunit, parent, false);
                    holder3 = new GameViewHolder();
                    holder3.topLabel = (TextView) convertView.findViewById(R.id.tvTitle);
                    holder3.bottomLabel = (TextView) convertView.findViewById(R.id.tvRate);
                    holder3.valueLabel = (TextView) convertView.findViewById(R.id.tvTime);
                    holder3.container = (FrameLayout) convertView.findViewById(R.id.flGameUnit);
                    convertView.setTag(holder3);
                } else {
                    holder3 = (GameViewHolder) convertView.getTag();
                }
                PageInfo game = (PageInfo) unit.resultList.get(position);
                String numberPart = "";
                // Example: if the split gives ["Lesson", "-3"], the dash is removed and the label
                // reads "Lesson 3"; a single part "Unit One Review" has no number, so only the
                // first two words, "Unit One", are kept. A split of more than three parts falls
                // back to the whole id.
                ArrayList namePart = MiscUtils.splitNameAndNumber(game.id);
                String topText = "";
                if (namePart.size() == 1) {
                    topText = (String) namePart.get(0);
                } else if (namePart.size() == 2 || namePart.size() == 3) {
                    topText = (String) namePart.get(0);
                    numberPart = (String) namePart.get(1);
                } else {
                    topText = game.id;
                }
                numberPart = numberPart.replace("-", "");
                if ("".equals(numberPart)) {
                    String[] textParts = topText.split(" ");
                    if (textParts.length > 1) {
                        topText = textParts[0] + " " + textParts[1];
                    } else {
                        topText = textParts[0];
                    }
                } else {
                    topText = topText + " " + numberPart;
                }
                holder3.topLabel.setText(topText);
                // The tvRate label gets bookId and the tvTime label gets title.
                holder3.bottomLabel.setText(game.bookId);
                holder3.valueLabel.setText(game.title);
                // A width of zero or less marks the game as locked and overlays ic_locked; a
                // positive width clears the overlay, which recycled rows need.
                if (game.width <= 0) {
                    holder3.container.setForeground(unit.getResources().getDrawable(R.drawable.ic_locked));
                    break;
                } else {
                    holder3.container.setForeground(null);
                    break;
                }
        }
        return convertView;
    }
}
