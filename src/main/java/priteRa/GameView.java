/*
 * Turns Android key and touch events into static input state that the game polls, sizes the render
 * target from the display metrics, and runs one tick and draw per frame. The constructor stores
 * the activity and calls init, which scales the view with updateScale, sets up the shared managers
 * and creates the GameApp only if none exists yet. A key-down sets a bit in both keysPressed and
 * keysHeld. consumeKey or clearKeys clear keysPressed, and key-up clears keysHeld. Touch
 * coordinates are scaled by targetDpi/deviceDpi before they are stored, and -1 means no touch.
 */
package priteRa;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GameView extends GameCanvas {
	public static Graphics gfx;
	public static GameApp game;
	public static GameActivity activity;
	public static int keysPressed = 0;
	public static int keysHeld = 0;
	public static int dragX = -1;
	public static int dragY = -1;
	public static int touchX = -1;
	public static int touchY = -1;
	/**
	 * Holds -1,-1 until the first ACTION_MOVE of a gesture latches its position. getDragStartPoint
	 * returns this same array, not a copy.
	 */
	public static int[] dragStart = new int[] {
			-1, -1
	};
	public static int deviceDpi;
	/**
	 * Starts at 240 and is only ever lowered by updateScale, never raised.
	 */
	public static int targetDpi = 240;
	public static int releaseX = -1;
	public static int releaseY = -1;
	public static int firstX = -1;
	public static int firstY = -1;
	public static int moveX = -1;
	public static int moveY = -1;
	public static boolean dragDone = false;
	public static boolean needsRedraw = false;
	public boolean running;

	public GameView(Context context) {
		super(context);
		activity = (GameActivity)context;
		init();
	}

	public static boolean isKeyHeld(int keys) {
		return (keys & keysHeld) > 0;
	}

	public static void clearKeys() {
		keysPressed = 0;
		keysHeld = 0;
	}

	/**
	 * Returns a new array holding the current drag point, or null while no drag start has been
	 * latched.
	 */
	public static int[] getDragEndPoint() {
		return (dragStart[0] == -1 || dragStart[1] == -1) ? null : new int[] {
				dragX, dragY
		};
	}

	public static int[] getDragStartPoint() {
		return (dragStart[0] == -1 || dragStart[1] == -1) ? null : dragStart;
	}

	public static void reset() {
		clearKeys();
		resetTouch();
		needsRedraw = true;
	}

	public static void updateScale() {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		try {
			Class<?> clz = Class.forName("android.view.Display");
			java.lang.reflect.Method method = clz.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, metrics);
		} catch (Exception e) {
			e.printStackTrace();
		}
		deviceDpi = metrics.densityDpi;
		if (targetDpi > deviceDpi)
			targetDpi = deviceDpi;
		int realX = metrics.widthPixels;
		int realY = metrics.heightPixels;
		// Swaps so realX is the long side, so the 1280 cap below applies to the long edge whatever
		// the device rotation.
		if (realX < realY) {
			int temp = realX;
			realX = realY;
			realY = temp;
		}
		// lower the target dpi so the scaled view fits within 1280x800
		int _x = realX * targetDpi / deviceDpi;
		int _y = realY * targetDpi / deviceDpi;
		int _dpi;
		// Example: realX 2960, realY 1440 at 420 dpi gives _x 1691, so targetDpi becomes
		// 1280*420/2960 = 181. _y is 822, which gives 233, but that is larger, so 181 stays.
		if (_x > 1280) {
			_dpi = 1280 * deviceDpi / realX;
			targetDpi = _dpi;
		}
		if (_y > 800) {
			_dpi = 800 * deviceDpi / realY;
			if (targetDpi > _dpi)
				targetDpi = _dpi;
		}
		// The extra width is added to the real width only below API 28, as in GlView.
		int extraWidth = 0;
		if (Build.VERSION.SDK_INT < 28)
			extraWidth = ScaleHelper.getExtraWidth() * targetDpi / deviceDpi;
		// w and h are the scaled view size. ScreenSize.width and height keep real pixels, and
		// neither pair has been swapped yet.
		int w = (metrics.widthPixels + extraWidth) * targetDpi / deviceDpi;
		int h = metrics.heightPixels * targetDpi / deviceDpi;
		ScreenSize.width = metrics.widthPixels + extraWidth;
		ScreenSize.height = metrics.heightPixels;
		// When orientation is 0, a portrait result is swapped into landscape for both the real
		// size and the view size.
		if (GameActivity.orientation == 0) {
			if (w < h) {
				int temp = ScreenSize.width;
				ScreenSize.width = ScreenSize.height;
				ScreenSize.height = temp;
				int tempW = w;
				w = h;
				h = tempW;
			}
		}
		ScreenSize.viewWidth = w;
		ScreenSize.viewHeight = h;
		// the game draws at view size into the off-screen texture, and culls against it
		ScreenSize.textureWidth = w;
		ScreenSize.textureHeight = h;
		Viewport.width = w;
		Viewport.height = h;
	}

	public static void resetTouch() {
		dragX = -1;
		dragY = -1;
		touchX = -1;
		touchY = -1;
		dragStart[0] = -1;
		dragStart[1] = -1;
		needsRedraw = true;
	}

	public void restoreState(Bundle state) {
		state.getIntArray("mAppleList");
		state.getInt("mDirection");
	}

	public final void initManagers() {
		ResourceLoader.setActivity(activity);
		Bitmap2.setActivity(activity);
		GlBitmap.setActivity(activity);
		GameEngine.setActivity(activity);
		ResourceLoader.init();
		ResourceLoader.setMaxSize(10485760);
		// The size-16 default builder is attached to NativePaint here, before any Graphics exists.
		// gameLoop later sets it on each new Graphics.
		ScreenSize.defaultBuilder = BitmapBuilder.get(BitmapBuilder.defaultFace, BitmapBuilder.defaultStyle, 16);
		NativePaint.attach(ScreenSize.defaultBuilder);
	}

	/**
	 * updateScale runs before the managers so ScreenSize is filled first. Because game is static,
	 * a recreated view reuses the existing GameApp and does not call onStart again.
	 */
	public final void init() {
		updateScale();
		running = true;
		initManagers();
		if (game == null) {
			game = new GameApp();
			game.onStart();
		}
	}

	public Bundle saveState() {
		Bundle state = new Bundle();
		state.putIntArray("mAppleList", new int[] {
			2, 4
		});
		state.putInt("mDirection", 78);
		return state;
	}

	public void pause() {
		if (game != null)
			game.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// onKeyUp has no back-key branch, so this held bit stays set until clearKeys or reset.
			keysPressed |= 0x00040000;
			keysHeld |= 0x00040000;
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			keysPressed |= 0x00010000;
			keysHeld |= 0x00010000;
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			keysPressed |= 0x00000001;
			keysHeld |= 0x00000001;
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			keysPressed |= 0x00000002;
			keysHeld |= 0x00000002;
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			keysPressed |= 0x00000004;
			keysHeld |= 0x00000004;
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			keysPressed |= 0x00000008;
			keysHeld |= 0x00000008;
			return true;
		}
		// Keys not mapped above go to the default handling and set no bits.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// Each mask is the bitwise complement of the bit set in onKeyDown, so only that key's
			// held bit is cleared.
			keysHeld &= 0xFFFEFFFF;
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			keysHeld &= 0xFFFFFFFE;
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			keysHeld &= 0xFFFFFFFD;
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			keysHeld &= 0xFFFFFFFB;
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			keysHeld &= 0xFFFFFFF7;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int rx = (int)event.getX();
		// Integer scaling truncates. For example, x=1000 at deviceDpi 420 and targetDpi 181 gives
		// 181000/420 = 430.
		rx = rx * targetDpi / deviceDpi;
		int ry = (int)event.getY();
		ry = ry * targetDpi / deviceDpi;
		// A press records the touch, drag, move and first points at the same spot and clears any
		// earlier release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dragDone = false;
			touchX = rx;
			touchY = ry;
			dragX = rx;
			dragY = ry;
			releaseX = -1;
			releaseY = -1;
			moveX = rx;
			moveY = ry;
			firstX = rx;
			firstY = ry;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touchX = -1;
			touchY = -1;
			dragX = -1;
			dragY = -1;
			dragStart[0] = -1;
			dragStart[1] = -1;
			dragDone = false;
			releaseX = rx;
			releaseY = ry;
			moveX = -1;
			moveY = -1;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!dragDone) {
				// The drag start is latched once per gesture, while the drag end keeps following
				// the finger.
				if (dragStart[0] == -1)
					dragStart[0] = rx;
				if (dragStart[1] == -1)
					dragStart[1] = ry;
				dragX = rx;
				dragY = ry;
			}
			releaseX = -1;
			releaseY = -1;
			// Covers a move that arrives with no preceding down, such as after resetTouch, by
			// starting the move and first points here.
			if (moveX == -1 || moveY == -1) {
				moveX = rx;
				moveY = ry;
				firstX = rx;
				firstY = ry;
			}
		}
		// Returning true for every action keeps Android delivering the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}

	public void resume() {
		if (game != null)
			game.onResume();
	}

	public static boolean consumeKey(int keys) {
		// Reports whether any requested bit was pressed, then clears those bits, so a second call
		// returns false until another key-down.
		boolean result = (keysPressed & keys) > 0;
		keysPressed &= (~keys);
		return result;
	}

	public static boolean isTouchDownInRect(int x, int y, int w, int h) {
		// Bounds are inclusive on both ends, so the hit area spans w+1 by h+1 points.
		return touchX >= x && touchX <= x + w &&
			touchY >= y && touchY <= y + h;
	}

	public static boolean isDragEndInRect(int x, int y, int w, int h) {
		return dragX >= x && dragX <= x + w &&
			dragY >= y && dragY <= y + h;
	}

	public static boolean isKeyDown(int keys) {
		return (keys & keysHeld) > 0;
	}

	public static boolean isActionTriggered(byte actionCode, int x, int y, int width, int height) {
		boolean result = false;
		// Code 0 is true only when no touch is active. Code 1 needs an active touch inside the
		// rect, code 2 needs the drag end inside it, and code 8 also needs a latched drag start.
		// Any other code is logged and needs both the touch and the drag inside the rect.
		if (actionCode == 0)
			result = touchX == -1 && touchY == -1;
		else if (actionCode == 1)
			result = touchX != -1 && touchY != -1 && isTouchDownInRect(x, y, width, height);
		else if (actionCode == 2) {
			result = touchX != -1 && touchY != -1 && isDragEndInRect(x, y, width, height);
		} else if (actionCode == 8)
			result = getDragStartPoint() != null && isDragEndInRect(x, y, width, height);
		else {
			Log.i("system.out", "actionCode = " + actionCode);
			result = isTouchDownInRect(x, y, width, height) && ThreadUtil.isDragInRect(dragX, dragY, x, y, width, height);
		}
		return result;
	}

	@Override
	public void gameLoop() {
		try {
			if (running) {
				// A GL status of 0 stops the loop for good and exits the activity.
				if (GlSupport.getGlStatus() == 0) {
					running = false;
					activity.exit();
					return;
				}
				Graphics g = super.getGraphics();
				// The Graphics bindings are redone whenever the canvas returns a different object
				// than the one cached in gfx.
				if (gfx == null || gfx != g) {
					gfx = g;
					gfx.setBuilder(ScreenSize.defaultBuilder);
					TiledRenderer.setTiled(gfx);
					NativePaint.bind(gfx);
					NativePaint.attach(gfx);
				}
				// The tick runs before the draw, so each frame shows the state after that tick's
				// input handling.
				game.onTick();
				game.onDraw(gfx);
				needsRedraw = false;
			}
		} catch (Exception e) {
			// The exception is printed and needsRedraw is still cleared, so the next frame runs as
			// usual.
			e.printStackTrace();
			needsRedraw = false;
		}
	}
}
