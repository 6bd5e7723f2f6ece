/*
 * Drives the game through lifecycle callbacks, choosing on each call between a script engine
 * (state 1) and built-in screens (state 0). Within either engine, scriptMode picks the update
 * phase or the main page. onStart initialises one of them. onTick runs the update until its run
 * returns "0", then reloads resources, initialises the main page and clears scriptMode. In state
 * 1, every script invocation is followed by ValueStack.reset, so no values are carried from one
 * call to the next.
 */
package priteRa;

public class GameApp extends GameLifecycle {

	public static int state = 1; // 0：自己的引擎，1：脚本引擎
	public ScriptClass mainPage;
	public ScriptClass updatePage;
	/**
	 * True while the update phase runs; onTick sets it to false once the update finishes and the
	 * main page is initialised.
	 */
	public static boolean scriptMode = true;
	
	/**
	 * Set by onResume and cleared by the next main-phase tick, which calls the page's resume
	 * before its run.
	 */
	public static boolean needResume;

	static {
		needResume = false;
	}

	public GameApp() {

	}

	public void onStart() {
		if (state == 1) {
			GameApi.noopInt(1);
			ValueStack.reset();
			ScriptClass.clearCache();
			ScriptClass.register(new ScriptNatives());
			ScriptEngine.attach(GameActivity.instance);

			if (scriptMode) {
				updatePage = ScriptClass.load("scriptPages/update/UpdateMain");
				ClassMember updateInit = updatePage.findMethod("init()V");
				updatePage.invoke(updateInit);
			} else {
				mainPage = ScriptClass.load("scriptPages/PageMain");
				ClassMember mainInit = mainPage.findMethod("init()V");
				mainPage.invoke(mainInit);
			}
			ValueStack.reset();
		} else if (state == 0) {
			if (scriptMode) {
				UpdateScreen.init();
			} else {
				MainScreen.init();
			}
		}
	}

	public void onPause() {

		if (state == 1) {
			if (scriptMode) {
				UpdateScreen.pause();
			} else {
				MainScreen.pause();
			}
		} else if (state == 0) {
			if (scriptMode) {
				UpdateScreen.pause();
			} else {
				MainScreen.pause();
			}
		}

	}

	public void onResume() {
		
		
		// A resume is queued only when login was not blocked; the block flag is then cleared
		// either way.
		if(!SdkManager.isLoginBlocked()){
			needResume = true;
		}
		
		SdkManager.setLoginBlocked(false);

		if (state == 1) {
			if (scriptMode) {
				UpdateScreen.resume();
			} else {
				MainScreen.resume();
			}
		} else if (state == 0) {
			if (scriptMode) {
				UpdateScreen.resume();
			} else {
				MainScreen.resume();
			}
		}
	}

	public void onTick() {

		if (state == 1) {
			if (scriptMode) {
				ClassMember updateRun = updatePage.findMethod("run()Ljava/lang/String;");
				updatePage.invoke(updateRun);
				// run() leaves its String result on the ValueStack, so it must be popped before
				// the reset below clears it.
				String ret = (String) ValueStack.popObject();

				boolean end = false;
				if (ret != null && ret.equals("0")) {
					end = true;
				}
				ValueStack.reset();

				if (end) {
					// First update finished
					ResourceFiles.reload();

					ValueStack.reset();
					// Natives and the activity are set up again after the resource reload, as in
					// onStart, before the main page is loaded.
					ScriptClass.register(new ScriptNatives());
					ScriptEngine.attach(GameActivity.instance);
					mainPage = ScriptClass.load("scriptPages/PageMain");
					ClassMember mainInit = mainPage.findMethod("init()V");
					mainPage.invoke(mainInit);
					ValueStack.reset();
					scriptMode = false;
				}
			} else {
				if(needResume){
					needResume= false;
					ClassMember mainResume = mainPage.findMethod("resume()V");
					mainPage.invoke(mainResume);
					ValueStack.reset();
				}
				
				ClassMember mainRun = mainPage.findMethod("run()V");
				mainPage.invoke(mainRun);
				ValueStack.reset();
			}
		} else if (state == 0) {
			
			if (scriptMode) {
				String ret = UpdateScreen.run();
				if (ret != null && ret.equals("0")) {

					ResourceFiles.reload();
					MainScreen.init();
					scriptMode = false;
				}
			} else {
				
				if(needResume){
					needResume= false;
					MainScreen.resume();
				}
				
				MainScreen.run();
			}
		}

	}
	
	public void onDestroy(){
		SdkManager.dispatchPending();
	}

	public void onDraw(Graphics g) {
		if (state == 1) {
			NativePaint.bindGraphics(g);
			GameApi.setHost(g);
			if (scriptMode) {
				ClassMember updateDraw = updatePage.findMethod("draw()V");
				updatePage.invoke(updateDraw);
				ValueStack.reset();
			} else {

				// draw() returns a String, but the reset that follows discards it.
				ClassMember mainDraw = mainPage.findMethod("draw()Ljava/lang/String;");
				mainPage.invoke(mainDraw);
				ValueStack.reset();

			}
		} else if (state == 0) {
			if (scriptMode) {
				UpdateScreen.draw();
			} else {
				MainScreen.draw();
			}
		}
	}

}
