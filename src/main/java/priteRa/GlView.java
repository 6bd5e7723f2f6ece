/*
 * Runs the game loop inside a custom View. Construction calls init, which computes the screen
 * size, gives the activity to the subsystems, starts GameApp, builds an offscreen surface and
 * starts ticking. FrameHandler reposts message 0 about every 40 ms, and each message runs tick and
 * then invalidate. onDraw then lets the app draw into the offscreen bitmap and copies that bitmap
 * onto the canvas. Key and touch handlers store input in static fields in base-dpi coordinates,
 * which game code polls through the static query methods.
 */
package priteRa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Method;

public class GlView extends View
{
	/**
	 * All logical coordinates are scaled by baseDpi/deviceDpi. updateScreenMetrics lowers this
	 * value to the device dpi when it is higher, and never raises it.
	 */
	public static int baseDpi=240;//基准手机的屏幕dpi
	public static boolean dragStopped;
	public static int deviceDpi;
	public long lastFrameTime;
	public GameApp app;
	
	public Bitmap2 area;
	public FrameHandler handler = new FrameHandler();
	public static GameActivity activity;
	public static GlView instance;
	public Graphics graphics;
	/**
	 * Bits are up 1, down 2, left 4, right 8, center 0x10000 and back 0x40000. Held bits are set
	 * on key down and cleared on key up.
	 */
	public static int keysHeld;
	/**
	 * Set on key down and cleared only by consumeKey or resetKeys, so a press is still reported
	 * once after the key has been released.
	 */
	public static int keysPressed;
	public static int screenHeight;
	public static int screenWidth;
	public Graphics surface;
	public boolean running;
	/**
	 * Follows the finger through down and move events, and is -1 when there is no touch.
	 */
	public static int dragEndX = -1;
	public static int dragEndY = -1;
	/**
	 * Position where the finger went down, and -1 after release.
	 */
	public static int touchX = -1;
	public static int touchY = -1;
	
	public static int releaseX=-1,releaseY=-1,gestureStartX=-1,gestureStartY=-1,pressX=-1,pressY=-1;//手势起点和终点
	/**
	 * Position of the first move after a press. getDragStartPoint returns this same array, so
	 * callers see later changes to it.
	 */
	public static int[] dragStartPoint = { -1, -1 };

	public static boolean redrawPending;

	public GlView(Context context)
	{
		super(context);
		GlView.instance = this;
		// The context must be a GameActivity. It is stored before init because updateScreenMetrics
		// reads it.
		GlView.activity = (GameActivity) context;
		setFocusable(true);
		init();
	}

	public static boolean consumeKey(int keyCode)
	{
		// When keyCode has several bits, the result is true if any of them is set, and all of them
		// are cleared. After an up press, consumeKey(1) returns true once and then false.
		boolean result = (keysPressed & keyCode) > 0;
		keysPressed &= ~keyCode;
		return result;
	}

	public static int[] getDragEndPoint()
	{
		// Returns null until a move after a press has set the start point.
		if (dragStartPoint[0] == -1 || dragStartPoint[1] == -1) {
			return null;
		}
		return new int[] { dragEndX, dragEndY };
	}

	public static int[] getDragStartPoint()
	{
		if (dragStartPoint[0] == -1 || dragStartPoint[1] == -1) {
			return null;
		}
		return dragStartPoint;
	}

	public static GlView getInstance()
	{
		return instance;
	}

	public static void resetKeys()
	{
		keysPressed = 0;
		keysHeld = 0;
	}

	public static void resetInput()
	{
		resetKeys();
		resetTouch();
		redrawPending = true;
	}

	public static void resetTouch()
	{
		dragEndY = -1;
		dragEndX = -1;
		touchY = -1;
		touchX = -1;
		dragStartPoint[0] = -1;
		dragStartPoint[1] = -1;
		// While dragStopped is true, move events leave the drag fields alone until the next
		// ACTION_DOWN.
		dragStopped = true;
	}

	public final void initSubsystems()
	{
		ResourceLoader.setActivity(activity);
		Bitmap2.setActivity(activity);
		GameImage.setActivity(activity);
		GameEngine.setActivity(activity);
		ResourceLoader.init();
		ResourceLoader.setMaxSize(0xa00000);
		NativePaint.attach(Viewport.defaultBuilder = BitmapBuilder.get(BitmapBuilder.defaultFace, BitmapBuilder.defaultStyle, 16));
	}

	public final void init()
	{
		// Must come before createSurface, which sizes the bitmap from screenWidth and
		// screenHeight.
		updateScreenMetrics();
		
		running = true;
		initSubsystems();
		app = new GameApp();
		app.onStart();
		
		createSurface();

		tick();

	}

	public static void updateScreenMetrics() {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Reads the real display size through reflection. On failure it logs and goes on with the
		// metrics as constructed.
		try {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Class<Display> displayClass = (Class<Display>) Class.forName("android.view.Display");
			@SuppressWarnings("rawtypes")
			Class[] types = new Class[1];
			types[0] = DisplayMetrics.class;
			@SuppressWarnings("unchecked")
			Method getRealMetrics = displayClass.getMethod("getRealMetrics", types);
			getRealMetrics.invoke(display, new Object[] {displayMetrics});
		} catch (Exception e) {
			e.printStackTrace();
		}
		//读取设备实际dpi，如baseDpi大于实际dpi则将baseDpi修正为实际dpi
		deviceDpi = displayMetrics.densityDpi;
		if(baseDpi > deviceDpi){
			baseDpi = deviceDpi;
		}

		int width=-1,height=-1;
		// The larger side always becomes the width, so the result is landscape whatever the device
		// orientation.
		if(displayMetrics.widthPixels < displayMetrics.heightPixels){
			width=displayMetrics.heightPixels;
			height=displayMetrics.widthPixels;
		}else{
			width=displayMetrics.widthPixels;
			height=displayMetrics.heightPixels;
		}
		//将额外宽度按baseDpi与实际dpi的比例换算
		// The extra width is added to the real width only below API 28.
		if(Build.VERSION.SDK_INT<28){
			width+=ScaleHelper.getExtraWidth()*baseDpi/deviceDpi;//低于Android 9时将额外宽度加到实际宽度上
		}

		//根据需要构造基准版本业务使用的实际分辨率,也就是基准手机分辨率
		screenWidth = width*baseDpi/deviceDpi;
		screenHeight = height*baseDpi/deviceDpi;

		Viewport.realWidth = width;
		Viewport.realHeight = height;

		if(GameActivity.screenMode == 0 && screenWidth < screenHeight){//模式为0且为竖屏时交换宽高，转为横屏
			int swap = screenWidth;
			screenWidth = screenHeight;
			screenHeight = swap;

			swap = Viewport.realWidth;
			Viewport.realWidth = Viewport.realHeight;
			Viewport.realHeight = swap;
		}
		Viewport.width = screenWidth;
		Viewport.height = screenHeight;
	}
	
	public void createSurface()
	{
		// The bitmap is at logical size, and the game draws into it through surface.
		area = Bitmap2.create(screenWidth, screenHeight, false);
		surface = area.getGraphics();
		// Android's drawBitmap scales a bitmap by canvas density over bitmap density. Marking it
		// baseDpi makes onDraw enlarge it, so 1170 wide at 240 becomes 2340 on a 480 canvas.
		if (baseDpi != deviceDpi) {
			area.getImage().getBitmap().setDensity(baseDpi);
		}
	}
	public Bundle saveState()
	{
		Bundle bundle = new Bundle();
		int[] array = { 2, 4 };
		bundle.putIntArray("mAppleList", array);
		bundle.putInt("mDirection", 78);
		return bundle;
	}
	
	public void resumeLoop()
	{
		if (app != null) {
			app.onResume();
		}
	}

	public void tick()
	{
		try
		{
			if (running)
			{
				// Aims for a 40 ms period by subtracting the time since the last tick. A tick 15
				// ms later gives a delay of 25, and any overrun is clamped to 1 ms.
				long delay = 40L - (System.currentTimeMillis() - lastFrameTime);
				if (delay <= 0L) {
					delay = 1L;
				}
				// The next frame is posted before the game work runs, so an exception in onTick
				// does not stop the loop.
				handler.postFrame(delay);
				lastFrameTime = System.currentTimeMillis();
				
				app.onTick();

			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	


	@Override
	public void onDraw(Canvas canvas)
	{
		try {
			super.onDraw(canvas);
			// Runs on the view's first draw only. It binds the view's surface to GameApi and
			// NativePaint.
			if (graphics == null) {
				// Runs only on the first draw, so graphics wraps the first canvas it receives.
				graphics = Graphics.create(canvas);
				graphics.setBuilder(new BitmapBuilder(16));
				surface.setBuilder(new BitmapBuilder(16));
				GameApi.setHost(surface);
				NativePaint.bind(surface);
				NativePaint.attach(surface);
			}
			
			app.onDraw(surface);
			
			Bitmap cvs = area.getImage().getBitmap();
			canvas.drawBitmap(cvs, 0, 0, null);
			
			// Cleared on both paths, so a failing draw does not leave a redraw pending.
			redrawPending = false;
		} catch (Exception e) {
			e.printStackTrace();
			redrawPending = false;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Press and held bits are set together. Other key codes go to the View default.
			keysPressed |= 0x40000;
			keysHeld |= 0x40000;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			keysPressed |= 0x10000;
			keysHeld |= 0x10000;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			keysPressed |= 1;
			keysHeld |= 1;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			keysPressed |= 2;
			keysHeld |= 2;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			keysPressed |= 4;
			keysHeld |= 4;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			keysPressed |= 8;
			keysHeld |= 8;
			return true;
		} else {
			return super.onKeyDown(keyCode, ev);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent ev)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the held bit is cleared, and the press bit waits for consumeKey.
			keysHeld &= ~0x40000;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			keysHeld &= ~0x10000;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			keysHeld &= ~1;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			keysHeld &= ~2;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			keysHeld &= ~4;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			keysHeld &= ~8;
			return true;
		} else {
			return super.onKeyUp(keyCode, ev);
		}
	}
	/**
	 * @Title: onTouchEvent 
	 * @Description: 将触摸坐标转换为基准坐标，并记录按下、拖动与松开的位置
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		super.onTouchEvent(ev);
		//将触摸会的坐标转化为基准手机的坐标
		int logicX = ((int)ev.getX())*baseDpi/deviceDpi;
		int logicY = ((int)ev.getY())*baseDpi/deviceDpi;
		// Compares the whole getAction value, so secondary-pointer actions match no branch and
		// change nothing.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			dragStopped = false;
			dragEndX = logicX;
			touchX = logicX;
			dragEndY = logicY;
			touchY = logicY;

			//指头按下后, 设置绘制手势轨迹起点与终点
			releaseX=-1;releaseY=-1;
			pressX=logicX;pressY=logicY;
			gestureStartX=logicX;gestureStartY=logicY;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Clears the touch and drag state but sets dragStopped false, so a move without a new
			// press can start a drag again.
			dragEndY = -1;
			touchX = -1;
			touchY = -1;
			dragEndX = -1;
			dragStartPoint[0] = -1;
			dragStartPoint[1] = -1;
			dragStopped = false;
			//指头松开后, 设置绘制手势轨点为当前点且释放起点为空
			releaseX=logicX;releaseY=logicY;
			pressX=-1;pressY=-1;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (!dragStopped) {
				if (dragStartPoint[0] == -1) {
					dragStartPoint[0] = logicX;
				}
				if (dragStartPoint[1] == -1) {
					dragStartPoint[1] = logicY;
				}
				dragEndX = logicX;
				dragEndY = logicY;
			}

			releaseX=-1;releaseY=-1;
			// A move arriving after release has cleared the press point starts a new gesture at
			// the current position.
			if(pressX==-1||pressY==-1){
				pressX=logicX;pressY=logicY;
				gestureStartX=logicX;gestureStartY=logicY;
			}
		}
		return true;

	}
	/**
	 * @param xIn
	 * @param yIn
	 * @param width
	 * @param height
	 * @Title: isTouchInside 
	 * @Description: 检查控制是否在指定的框多个够
	 */
	public static boolean isTouchInside(int xIn, int yIn, int width, int height)
	{
		// Bounds are inclusive on both sides, so a box at x 10 with width 20 accepts 10 through
		// 30.
		if (touchX < xIn) {
			return false;
		} else if (touchX > xIn + width) {
			return false;
		} else if (touchY < yIn) {
			return false;
		} else if (touchY > yIn + height) {
			return false;
		} else {
			return true;
		}
	}

	/** No frame runs after this; the game's destroy hook hands on pending SDK calls. */
	public void stopLoop()
	{
		// With running false, any later tick skips posting, and removeMessages drops the frame
		// already queued.
		running = false;
		handler.removeMessages(0);
		app.onDestroy();
	}

	public void pauseLoop()
	{
		if (app != null) {
			app.onPause();
		}
	}

	public static boolean isKeyHeldFlag(int keyCode)
	{
		return (keysHeld & keyCode) > 0;
	}

	public void restoreState(Bundle data)
	{
		data.getIntArray("mAppleList");
		data.getInt("mDirection");
	}

	public static boolean isKeyHeld(int keyCode)
	{
		return (keysHeld & keyCode) > 0;
	}

	public static boolean isTouchInArea(byte areaType, int xIn, int yIn, int width, int height)
	{
		boolean inArea = false;
		// areaType 0 means no touch at all. 1 checks the press point, 2 checks the drag end while
		// touching, 8 checks the drag end once a move has happened, and other values check the
		// press point without the -1 test.
		if (areaType == 0) {
			return (touchX == -1 && touchY == -1);
		} else {
			if (areaType == 1) {
				if (touchX != -1 && touchY != -1 && isTouchInside(xIn, yIn, width, height)) {
					inArea = true;
				}
			} else if (areaType == 2) {
				if (touchX != -1 && touchY != -1 && isDragEndInside(xIn, yIn, width, height)) {
					inArea = true;
				}
			} else if (areaType == 8) {
				if (getDragStartPoint() != null && isDragEndInside(xIn, yIn, width, height)) {
					inArea = true;
				}
			} else {
				inArea = isTouchInside(xIn, yIn, width, height);
			}
		}
		return inArea;
	}

	public static boolean isDragEndInside(int xIn, int yIn, int width, int height)
	{
		return dragEndX >= xIn && dragEndX <= xIn + width && dragEndY >= yIn && dragEndY <= yIn + height;
	}
	
	public class FrameHandler extends Handler {

		public void postFrame(long delay)
		{
			// Removing the pending message first keeps at most one frame queued.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay);
		}

		@Override
		public void handleMessage(Message msg)
		{
			
			// Each tick is followed by invalidate, so onDraw runs after each game step.
			GlView.this.tick();
			GlView.this.invalidate();
		}
	}
}
