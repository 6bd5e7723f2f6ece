/*
 * Shows ad pop-ups in a dialog. A background thread fetches an ad list with MarbleUtil.getAds
 * (list 0 for showActivity, 2 for showAd, 1 for showClose), posts the dialog's creation to the UI
 * thread and then calls showAds, whose Timer cycles the list's images through the dialog's image
 * view. These steps share state through instance fields (ads, index, content, timer, the bitmap
 * cache) and the static dlg, so one dialog is tracked at a time and opening one cancels the
 * previous. Each dialog's cancel listener stops the timer, and showClose either exits at once or
 * shows an exit dialog whose exit path ends the SDK session.
 */
package com.telrolia.sdk.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.UI.floatToolkit.FloatToolkit;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.component.RoundImageView;
import com.telrolia.sdk.pipe.core.MarbleUtil;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdController {
	
	/**
	 * Static, so it holds across every controller: cleared the first time list 0 comes back
	 * non-empty, after which showActivity does nothing until something sets it back.
	 */
	public static boolean showActivity = true;
	
	/**
	 * Cleared only by the ad dialog's confirm button; its cancel button leaves it set, so the ad
	 * can appear again on the next showAd call.
	 */
	public static boolean showAd = true;
	
	/**
	 * The one dialog this class tracks; each alert method replaces it.
	 */
	public static AlertDialog dlg = null;
	
	public List<AdInfo> ads;
	/**
	 * Position of the next ad to show; reset by showAds, advanced by the timer and wrapped to 0 at
	 * the end of the list.
	 */
	public int index;
	
	/**
	 * Image view of the dialog opened last; the timer draws into it, and each cancel listener
	 * compares against it to tell whether its dialog is still the current one.
	 */
	public RoundImageView content;
	public Timer timer;
	
	/**
	 * cancel() fires the dialog's OnCancelListener (posted, so it runs after the caller), which
	 * also stops the image timer unless this controller has opened another dialog by then.
	 */
	private void closeDialog(){
		if(dlg != null){
			dlg.cancel();
		}
		dlg = null;
	}
	
	/**
	 * Shares the controller's lock with showAds, so the check-and-create there and the cancel here
	 * cannot interleave.
	 */
	private synchronized void clearTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Images in the order the timer loaded them; once its size equals ads.size() the timer stops
	 * downloading and reads from it.
	 */
	public List<Bitmap> bitmap_ads;
	public Bitmap defaultBitmap;
	
	/**
	 * Recycled bitmaps can no longer be drawn, so this has to run after the timer is cleared and
	 * the dialog closed; the list itself is left holding the recycled entries.
	 */
	public void clearBitmap(){
		if(bitmap_ads != null){
			for(int i=0;i<bitmap_ads.size();i++){
				Bitmap bp = bitmap_ads.get(i);
				if((bp != null) && !bp.isRecycled())
					bp.recycle();
			}
		}
		if((defaultBitmap != null) && !defaultBitmap.isRecycled()){
			defaultBitmap.recycle();
		}
	}
	
	/**
	 * The image cache is rebuilt and the index starts again at the list's first ad on each call,
	 * but a new timer starts only if none is running. The first tick comes after 1 s, then one
	 * every 2 s.
	 */
	private synchronized void showAds(final Activity activity){
		if((ads != null) && (ads.size() > 0)){
			// A timer that is already running keeps its schedule but reads these fields on each
			// tick, so it moves on to the new list from its first image.
			bitmap_ads = new ArrayList<Bitmap>();
			index = 0;
			defaultBitmap = ((BitmapDrawable) activity.getResources().getDrawable(activity.getResources().getIdentifier("telrolia_default_ad", "drawable", activity.getPackageName()))).getBitmap();
			
			if(timer == null){
				timer = new Timer();
				timer.schedule(new TimerTask() {
		            public void run() {
		            	// With three ads the ticks show positions 0, 1 and 2, then index wraps and
		            	// the fourth tick shows position 0 again, now taken from the cache.
		            	final AdInfo ad = ads.get(index);
		            	if((ad != null) && !Validator.isBlank(ad.getAdImage())){
		            		Bitmap bitmap_temp = null;
		            		if(ads.size() == bitmap_ads.size()){
		            			bitmap_temp = bitmap_ads.get(index);
		            		}else{
			            		// Loaded on the timer thread; each first load is reported with
			            		// flag 0, while a click on the ad is reported with flag 1.
			            		bitmap_temp = MarbleUtil.getImage(ad.getAdImage());
			            		bitmap_ads.add(bitmap_temp);
			            		
			            		MarbleUtil.sendAdsData(ad.getId(), 0);
		            		}
		            		
		            		// A failed load is still cached as null, so later rounds fall back to
		            		// the default image again instead of retrying the download.
		            		if(bitmap_temp == null){
		            			bitmap_temp = defaultBitmap;
		            		}
		            		
		            		final Bitmap tmp = bitmap_temp;
		            		
		            		// Views may only be touched on the UI thread, so the image and a click
		            		// listener bound to this tick's ad are posted there.
		            		activity.runOnUiThread(new Runnable() {
		            			public void run() {
		            				content.setImageBitmap(tmp);
		            				content.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											MarbleUtil.sendAdsData(ad.getId(), 1);
											
											TelroliaSDK.getController().openWindow(ad.getAdLink());
											
											closeDialog();
										}
									});
		            			}
		            		});
		            	}
	            		index++;
	            		if(index == ads.size()){
	            			index = 0;
	            		}	
		            }
				}, 1000, 2000);
			}
		}
	}
	
	/**
	 * Fetches list 0 off the UI thread; when it is null or empty nothing is shown and the flag
	 * stays set, so a later call tries again.
	 */
	public void showActivity(final Activity activity){
		if(showActivity){
			new Thread(){
				public void run() {
					ads = MarbleUtil.getAds(0);
					if((ads != null) && (ads.size() > 0)){
						showActivity = false;
						activity.runOnUiThread(new Runnable() {
				            public void run() {
				            	closeDialog();
				            	alertActivity(activity);
				            }  
				        });
						
						showAds(activity);
					}
				}
			}.start();
		}
	}
	
	/**
	 * Sizes the dialog to 60% of the screen height and 50% of its width: on a 1080x1920 portrait
	 * screen that is 1152 px high and 540 px wide. The custom layout is set after show() so it
	 * replaces the AlertDialog's own content.
	 */
	private void alertActivity(Activity activity){
		dlg = new AlertDialog.Builder(activity).create();
        dlg.show();
	    Window window = dlg.getWindow();
	    window.setContentView(activity.getLayoutInflater().inflate(activity.getResources().getIdentifier("telrolia_dialog_alert", "layout", activity.getPackageName()), null));
	
	    DisplayMetrics dm = new DisplayMetrics(); //获取屏幕信息
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int gh = dm.heightPixels;
	    int gw = dm.widthPixels;
		
	    WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
	    params.height = (int) (0.6f * gh);
	    params.width = (int) (0.5f * gw);
	    dlg.getWindow().setAttributes(params);
	    
	    content = (RoundImageView) window.findViewById(activity.getResources().getIdentifier("telrolia_dialog_content", "id", activity.getPackageName()));
	    
	    TextView btn_close = (TextView) window.findViewById(activity.getResources().getIdentifier("telrolia_dialog_button", "id", activity.getPackageName()));
	    btn_close.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	closeDialog();
	        }
	    });
	    
	    // Stops the rotation whether the dialog closes by button, by back key or by closeDialog,
	    // unless the rotation has moved on to a newer dialog of this controller.
	    final RoundImageView shown = content;
	    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (content == shown) {
					clearTimer();
				}
			}
		});
	}
	
	/**
	 * Same flow as showActivity with list 2, but the flag is not cleared when ads arrive, only by
	 * this dialog's confirm button.
	 */
	public void showAd(final Activity activity){
		if(showAd){
			new Thread(){
				public void run() {
					ads = MarbleUtil.getAds(2);
					if((ads != null) && (ads.size() > 0)){
						activity.runOnUiThread(new Runnable() {
				            public void run() {
				            	closeDialog();
				            	alertAd(activity);
				            }  
				        });
						
						showAds(activity);
					}
				}
			}.start();
		}
	}
	
	private void alertAd(final Activity activity){
		dlg = new AlertDialog.Builder(activity).create();
        dlg.show();
	    Window window = dlg.getWindow();
	    window.setContentView(activity.getLayoutInflater().inflate(activity.getResources().getIdentifier("telrolia_dialog_confirm", "layout", activity.getPackageName()), null));
	
	    DisplayMetrics dm = new DisplayMetrics(); //获取屏幕信息
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int gh = dm.heightPixels;
	    int gw = dm.widthPixels;
		
	    WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
	    params.height = (int) (0.6f * gh);
	    params.width = (int) (0.5f * gw);
	    dlg.getWindow().setAttributes(params);
	    
	    content = (RoundImageView) window.findViewById(activity.getResources().getIdentifier("telrolia_dialog_content", "id", activity.getPackageName()));
	    TextView btn_confirm = (TextView) window.findViewById(activity.getResources().getIdentifier("telrolia_dialog_button", "id", activity.getPackageName()));
	    btn_confirm.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	showAd = false;
	        	closeDialog();
	        }
	    });
	    
	    TextView btn_cancel = (TextView) window.findViewById(activity.getResources().getIdentifier("telrolia_dialog_button2", "id", activity.getPackageName()));
	    btn_cancel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	closeDialog();
	        }
	    });
	    
	    final RoundImageView shown = content;
	    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (content == shown) {
					clearTimer();
				}
			}
		});
	}
	
	/**
	 * With TelroliaConfig.isShowAdDialog false the exit runs at once, with exitOk's steps except
	 * closing a dialog. Otherwise list 1 is fetched and the exit dialog is shown even when that
	 * list is null or empty, in which case showAds does nothing and no image rotates.
	 */
	public void showClose(final Activity activity){
		if(!(TelroliaConfig.isShowAdDialog)){
			// Only an SDK screen that is not TelroliaSDK.context is finished; other activities
			// stay open.
			if(TelroliaSDK.context != activity)
				if(activity instanceof BaseActivity){
					activity.finish();
				}
			MarbleUtil.submitData("0");
			
			FloatToolkit.exit();
			
			SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_TERMINAL, 0, null);
			TelroliaSDK.getController().sendMSG(callback);
			
			User.clear();
			
			return;
		}
		
		new Thread(){
			public void run() {
				ads = MarbleUtil.getAds(1);
				
				activity.runOnUiThread(new Runnable() {
		            public void run() {
		            	closeDialog();
		            	alertClose(activity);
		            }  
		        });
				showAds(activity);
			}
		}.start();
	}
	
	/**
	 * Order: finish the calling SDK screen, submit data, exit the float toolkit, send the terminal
	 * callback, clear the stored user and finally cancel this dialog, which fires its cancel
	 * listener and stops the rotation.
	 */
	private void exitOk(Activity activity){
		if(TelroliaSDK.context != activity)
			if(activity instanceof BaseActivity){
				activity.finish();
			}
		MarbleUtil.submitData("0");
		
		FloatToolkit.exit();
		
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_TERMINAL, 0, null);
		TelroliaSDK.getController().sendMSG(callback);
		
		User.clear();
		closeDialog();
	}
	
	private void alertClose(final Activity activity){
		dlg = new AlertDialog.Builder(activity).create();
		// Consumes every key: back runs the exit path instead of cancelling, and any other key is
		// swallowed, so this dialog cannot be dismissed by a key without exiting.
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					exitOk(activity);
				}
				return true;
			}
		});
        dlg.show();
	    Window window = dlg.getWindow();
	    window.setContentView(activity.getLayoutInflater().inflate(activity.getResources().getIdentifier("telrolia_dialog_exit", "layout", activity.getPackageName()), null));
	
	    DisplayMetrics dm = new DisplayMetrics(); //获取屏幕信息
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int gh = dm.heightPixels;
	    int gw = dm.widthPixels;
		
	    WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
	    params.height = (int) (0.6f * gh);
	    params.width = (int) (0.5f * gw);
	    dlg.getWindow().setAttributes(params);
	    
	    content = (RoundImageView) window.findViewById(activity.getResources().getIdentifier("telrolia_dialog_content", "id", activity.getPackageName()));
	    TextView btn_continue = (TextView) window.findViewById(activity.getResources().getIdentifier("telrolia_dialog_button", "id", activity.getPackageName()));
	    // Continue only closes the dialog and leaves the session running.
	    btn_continue.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	closeDialog();
	        }
	    });
	    
	    TextView btn_exit = (TextView) window.findViewById(activity.getResources().getIdentifier("telrolia_dialog_button2", "id", activity.getPackageName()));
	    btn_exit.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	exitOk(activity);
	        }
	    });
	    
	    final RoundImageView shown = content;
	    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (content == shown) {
					clearTimer();
				}
			}
		});
	}
}
