package adapter;

import android.view.View;

import com.cysaren.cz.columns.letter.LetterMain;

/**
 * Any click on the bound view leaves the page through the activity's goBack.
 */
public  final class AudioClickListener implements View.OnClickListener{

        public final LetterMain letterMain;


        public AudioClickListener(LetterMain letterMain) {
            this.letterMain = letterMain;

        }
        @Override
        public void onClick(View v) {
            letterMain.activity.goBack();
        }
    }
