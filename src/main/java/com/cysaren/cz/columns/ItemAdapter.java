/*
 * Fills each item_listrow row with a title and a subtitle taken from one record, and kind decides
 * which record class the item is cast to. getView reuses a recycled row when one is given, reads
 * the item at the position, and hides the subtitle line when its text is null or empty. With the
 * kind-only constructor, the caller assigns items and inflater later. getCount reports 0 while
 * items is null.
 */
package com.cysaren.cz.columns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.cz.R;

import java.util.List;

import app.data.ChapterMeta;
import app.data.ChapterRecord;
import app.data.DownloadTask;
import app.data.ShelfItem;

/**
 * One-line-plus-subtitle list adapter over the app's simple records; kind says which record the
 * list holds: 0 orders (WordInfo2), 1 sentence patterns (ChapterMeta), 2 word-book words
 * (ShelfItem), 3 small units (ChapterRecord), 5 phonetic pages (DownloadTask).
 */
public final class ItemAdapter extends BaseAdapter {
    public final int kind;
    public List items;
    public LayoutInflater inflater;

    /** For lists whose items and inflater the caller sets afterwards. */
    public ItemAdapter(int kind) {
        this.kind = kind;
    }

    /** A list of small units (ChapterRecord). */
    public ItemAdapter(Context context, List items) {
        // Kind 3 has no case of its own in getView, so ChapterRecord items fall through to the
        // default branch.
        this(context, items, 3);
    }

    public ItemAdapter(Context context, List items, int kind) {
        this.kind = kind;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before items is assigned.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row keeps whatever an earlier bind set on it. That is why case 5 sets the
        // play icon on every bind, so a row showing the pause icon starts from play again.
        if (view == null) {
            view = inflater.inflate(R.layout.item_listrow, parent, false);
        }
        TextView title = (TextView) view.findViewById(R.id.tvTitle);
        TextView subtitle = (TextView) view.findViewById(R.id.tvSubName);
        String main = "";
        String sub = "";
        Object item = items.get(position);
        switch (kind) {
            case 0: {
                WordInfo2 order = (WordInfo2) item;
                main = order.title + " " + order.phonetic;
                // The code and the part of speech are joined by two spaces. A null field would
                // print as "null" here, not as blank.
                sub = order.code + "  " + order.pos;
                break;
            }
            case 1: {
                ChapterMeta pattern = (ChapterMeta) item;
                main = pattern.url;
                sub = pattern.revision;
                break;
            }
            case 2: {
                ShelfItem word = (ShelfItem) item;
                main = word.title;
                sub = word.category;
                break;
            }
            case 5: {
                DownloadTask page = (DownloadTask) item;
                main = page.fileName;
                sub = page.error;
                // The row's play icon, which PhoneticSayfast's item click turns into the pause icon.
                ((ImageView) view.findViewById(R.id.play_iv)).setImageResource(R.drawable.ic_playdd);
                break;
            }
            default: {
                ChapterRecord unit = (ChapterRecord) item;
                main = unit.title;
                sub = "";
                break;
            }
        }
        title.setText(main == null ? "" : main);
        subtitle.setText(sub == null ? "" : sub);
        // Default rows always get an empty sub, so they show the title alone.
        subtitle.setVisibility(sub == null || sub.length() == 0 ? View.GONE : View.VISIBLE);
        return view;
    }
}
