package adapter;

import android.view.View;

import com.cysaren.cz.columns.letter.LetterMain;

/**
 * Any click on the bound view leaves the page through the activity's up navigation (onSupportNavigateUp).
 */
public  final class RecordingItem implements View.OnClickListener{

        public final LetterMain letterMain;


        public RecordingItem(LetterMain letterMain) {
            this.letterMain = letterMain;

        }
        @Override
        public void onClick(View v) {
            letterMain.activity.onSupportNavigateUp();
        }
    }
