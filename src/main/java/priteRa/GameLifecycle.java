package priteRa;

/**
 * What the views drive: GameApp's onStart, onTick, onDraw(Graphics), onPause, onResume and
 * onDestroy.
 */
public abstract class GameLifecycle {
}
