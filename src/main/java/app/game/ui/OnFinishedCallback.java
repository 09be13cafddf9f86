package app.game.ui;

/**
 * <p>游戏结束回调接口</p>
 */
public interface OnFinishedCallback {

    /**
     * 游戏结束回调
     *
     * @param continueGame 是否继续游戏（true：继续，false：结束）
     */
    void onFinished(boolean continueGame);
}
