/*
 * Handles the previous and next buttons of a type-5 exercise page. Both buttons move through the
 * unit's questions by changing the shared unitInfo.StudyingIndex and passing it to
 * exerType5.navigateToExerType. When the next button reads 结束, it opens the finish page instead.
 */
package com.cysaren.cz.columns.exercise;

import android.view.View;

import androidx.navigation.NavController;

import com.cysaren.cz.R;

/**
 * 练习类型5的上一题、继续/结束按钮点击处理
 */
public final class Exer5NavClickListener implements View.OnClickListener {
   public final exerType5 exerciseScreen;

   public Exer5NavClickListener(exerType5 exerciseScreen) {
      this.exerciseScreen = exerciseScreen;
   }

   @Override
   public void onClick(View view) {
	   exerType5 fragment = this.exerciseScreen;
      if (view == fragment.prevButton) {
    	  fragment.activity.playClickSound();
    	  // The index stops at zero, so on the first question it stays 0 and question 0 is
    	  // navigated to again.
    	  if (fragment.unitInfo.StudyingIndex > 0) {
        	  fragment.unitInfo.StudyingIndex--;	 
          }

    	  exerType5.navigateToExerType(fragment, fragment.unitInfo.StudyingIndex);
      } else if (view == fragment.nextButton) {
    	  fragment.activity.playClickSound();
    	  // Answers are checked before the label is read, so any label checkAnswers sets decides
    	  // the branch. Any other label plays the sound but moves nowhere.
    	  exerType5.checkAnswers(fragment);
          if (fragment.nextButton.getText().equals("继续")){
        	  fragment.unitInfo.StudyingIndex++;
        	  exerType5.navigateToExerType(fragment, fragment.unitInfo.StudyingIndex);
          } else if (fragment.nextButton.getText().equals("结束")){
        	  NavController controller = fragment.activity.navController;
        	  controller.navigate(R.id.id_exerfinish);
          }
      }
   }
}
