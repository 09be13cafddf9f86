/*
 * Navigates from the follow screen to the phonetic exercise destination through the host
 * activity's navController, whichever view was clicked.
 */
package app.phonetic.listeners;

import android.view.View;

import com.cysaren.cz.R;
import com.cysaren.cz.columns.phonetic.PhoneticFollow;

public final class PhoneticFollowExerciseClick implements View.OnClickListener {
    public final PhoneticFollow phoneticFollow;

    public PhoneticFollowExerciseClick(PhoneticFollow phoneticFollow) {
        this.phoneticFollow = phoneticFollow;
    }

    @Override
    public void onClick(View v) {
        phoneticFollow.activity.navController.navigate(R.id.id_phoneticexercise);
    }
}
