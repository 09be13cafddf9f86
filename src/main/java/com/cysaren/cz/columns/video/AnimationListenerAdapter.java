/*
 * Routes an animation's repeat and start callbacks by the integer id fixed at construction;
 * because the class is abstract, onAnimationEnd is left for subclasses to supply.
 */
package com.cysaren.cz.columns.video;

import android.view.animation.Animation;

public abstract class AnimationListenerAdapter implements Animation.AnimationListener
{
	@Override
	public final void onAnimationRepeat(Animation animation)
	{
		// Each of ids 0 to 3 calls one helper on repeat, and any other id does nothing.
		switch (this.id) {
			case 0:
				this.cancelAnimation(animation);
				break;
			case 1:
				this.resetAnimation(animation);
				break;
			case 2:
				this.releaseAnimation(animation);
				break;
			case 3:
				this.pauseAnimation(animation);
				break;
			default:
				break;
		}
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
		// Only ids 0 and 1 act when the animation starts; ids 2, 3 and any others fall through to
		// nothing.
		switch (this.id) {
			case 0:
				this.finishAnimation(animation);
				break;
			case 1:
				this.startAnimation(animation);
				break;
			case 2:
			case 3:
			default:
				break;
		}
	}

	private final void resetAnimation(Animation animation) {
	}

	private final void pauseAnimation(Animation animation) {
	}

	private final void releaseAnimation(Animation animation) {
	}

	private final void cancelAnimation(Animation animation) {
	}

	private final void startAnimation(Animation animation) {
	}

	private final void finishAnimation(Animation animation) {
	}

	/**
	 * Assigned once in the constructor and final, so a listener's branches never change.
	 */
	public final int id;

	public AnimationListenerAdapter(int id) {
		super();
		this.id = id;
	}
}
