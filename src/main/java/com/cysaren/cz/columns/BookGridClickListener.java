package com.cysaren.cz.columns;

import android.view.View;
import android.widget.AdapterView;

import com.cysaren.app.utilitis.TipDialog;
import com.cysaren.cz.columns.ganhuo.TaggedCallbackHandler;

/**
 * A tap on a book of selectBook's grid asks to switch to it (TipDialog type 8). Confirming is
 * handled by TaggedCallbackHandler.onProgress: the book is saved as the current one and the app
 * starts again at Advert, which loads it.
 */
public final class BookGridClickListener implements AdapterView.OnItemClickListener {
    public final selectBook owner;
    /** The book tapped last, read by the confirm callback. */
    public BookItem book;

    public BookGridClickListener(selectBook owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= owner.books.size()) return;
        owner.activity.playClickSound();
        book = (BookItem) owner.books.get(position);
        new TipDialog(owner.activity, "确定切换到课本“" + book.updateTime + "”吗？", "切换课本", 8,
                new TaggedCallbackHandler(8, this)).show();
    }
}
