package app.dorralin.audio;

/**
 * The name rhymeMain and DialogShowerTask use for DelayedRunnable: the same kinds (0 picture-book row,
 * 3 view enable, 8 rhyme progress loop, 9 rhyme record reset). Reposting `this` and
 * removeCallbacks keep working because it is the same object.
 */
public final class SwitchRunnable extends DelayedRunnable {
    public SwitchRunnable(int kind, Object target) {
        super(kind, target);
    }
}
