package ui.state;

import app.dispatch2.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 基础的状态保存类，用于视图的状态保存与恢复。
 * 实现了 {@link Parcelable} 接口，确保状态可以在不同组件之间传递。
 */
public abstract class BaseSavedState implements Parcelable {

	/**
	 * 表示没有父状态的占位对象。
	 */
	public static final EmptySavedState EMPTY_STATE = new EmptySavedState();

	public final Parcelable superState;

	/**
	 * Leaves superState null, as EMPTY_STATE itself needs.
	 */
	public BaseSavedState() {
		this.superState = null;
	}

	/**
	 * 构造函数，保存父类的状态。
	 *
	 * @param superState 父类的状态
	 */
	public BaseSavedState(Parcelable superState) {
		// A missing parent state must be passed as EMPTY_STATE rather than null.
		if (superState == null) {
			throw new IllegalArgumentException("superState must not be null");
		}
		// EMPTY_STATE is stored as null, so writeToParcel writes null for it.
		this.superState = superState == EMPTY_STATE ? null : superState;
	}

	/**
	 * 从 {@link Parcel} 中恢复状态，读到 null 时以 {@link #EMPTY_STATE} 代替。
	 *
	 * @param in     {@link Parcel} 实例
	 * @param loader 类加载器
	 */
	public BaseSavedState(Parcel in, ClassLoader loader) {
		Parcelable superState = in.readParcelable(loader);
		// A null read back becomes EMPTY_STATE, so states restored from a Parcel never hold null.
		this.superState = superState != null ? superState : EMPTY_STATE;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(superState, flags);
	}

	public static final Parcelable.Creator<BaseSavedState> CREATOR = new ParcelableCreator(1);
}
