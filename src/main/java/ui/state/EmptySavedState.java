package ui.state;

/**
 * 一个空的 Parcelable 状态类，作为默认状态传递使用。
 */
public final class EmptySavedState extends BaseSavedState {

}
