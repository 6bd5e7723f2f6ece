/*
 * Keeps the login session alive by periodically firing a validation request for User.sid on a
 * background thread. The keeper is a lazily created singleton, and start() runs the schedule only
 * on its first call because isKeepingSession stays true afterwards. Each timer run picks the next
 * delay and arms a new timer: ten minutes after a request is sent, one minute while there is no
 * sid.
 */
package com.telrolia.sdk.userInfo;

import com.telrolia.sdk.Constants;
import com.telrolia.sdk.pipe.core.CoreHttpController;
import com.telrolia.sdk.pipe.core.GritUtil;

import java.util.Timer;
import java.util.TimerTask;

public class UserKeeper {
	public static UserKeeper keeper; //实例
	public static boolean isKeepingSession = false;
	public static long keepingSessionTime = 1000 * 60;

	public static UserKeeper getUserKeeper() {
		if (keeper == null)
			newInstance();
		return keeper;
	}	

	public static UserKeeper newInstance() {
		if (keeper == null)
			keeper = new UserKeeper();

		return keeper;
	}

	/**
	 * Each pass creates its own Timer. The task arms the next pass and then cancels its own timer,
	 * so only one pending timer exists at a time. Example: the first pass waits 60000 ms; if sid
	 * is set, the next waits 600000 ms.
	 */
	private void runSchedule() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (User.sid != null && !User.sid.equals("")) {
					CoreHttpController hc = new CoreHttpController(Constants.CORECONTROLL_VALIDATE,GritUtil.getSessionValidateUrl(User.sid), null, null);
					new Thread(hc).start();
					keepingSessionTime = 1000 * 60 * 10;
				}else
					keepingSessionTime = 1000 * 60 * 1;

				runSchedule();
				timer.cancel();
			}
		}, keepingSessionTime);
	}

	public void start() {		
		if (isKeepingSession) return;		
		isKeepingSession = true;		
		runSchedule();
	}
}
