/*
 * Shows a full-screen splash sequence, then hands control back through sp.logoAfter() and
 * finishes. startLogo puts the images, colors and SPInsertAPI in static fields and launches the
 * activity. onCreate then takes one of three paths: it finishes at once when showCPLogo is 0,
 * shows a static logo for 3000 ms, or runs the animated path. The animated path shows an optional
 * channel logo for 1500 ms, plays timer-driven frames, slides the last frame left, fades in the cp
 * logos and fades them out. Timer threads reach the UI through the static handler with message
 * codes 2, 4 and 3, and each sender null-checks it because onDestroy clears it.
 */
package com.telrolia.sdk.UI.showlogo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.spInsert.api.SPInsertAPI;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class LogoActivity extends Activity{

	/**
	 * Static so timer threads can reach it. onDestroy sets it to null, and every sender checks for
	 * null, so a sequence still running after the activity is gone sends nothing.
	 */
	public static Handler handler;
	/**
	 * Set in onCreate to the running instance; timer tasks use it to post view work through
	 * runOnUiThread.
	 */
	public static LogoActivity context;
	public Timer timer;
	/**
	 * Frame counter for the sequence. It starts at 0 and the timer thread raises it before each
	 * frame, so the first frame loaded is 1.
	 */
	public int position;
	/**
	 * Holds every frame bitmap decoded by the sequence, including ones no longer on screen, so
	 * that onDestroy can recycle all of them.
	 */
	public List<Bitmap> bitlist;
    
    public ImageView imageView;
    public ImageView logo_right;
    public RelativeLayout layout;
    public LinearLayout logo_front ;
    public LinearLayout logo_cp ;
    public LinearLayout logo ;
    public Animation anim_alpha_in ;
    public Animation anim_alpha_out ;
    public TranslateAnimation anim_move;
    /**
     * The one anim_alpha_out object is started on both logo and logo_cp. This flag lets only the
     * first end schedule message 3.
     */
    public boolean flag = false;
    public Animation.AnimationListener animlistener;
    public Animation.AnimationListener animlistener_out;
    
    public static String gImage;
	public static int gColor;
	public static String cImage;
	public static int cColor;
	public boolean isLandscape = true;
	
	public Bitmap cpLogoBitmap = null;
	public Bitmap channelLogoBitmap = null;
	
	public static SPInsertAPI sp;
	
	/**
	 * The values pass through static fields rather than intent extras, so a second call before the
	 * first activity is destroyed overwrites them.
	 */
	public static void startLogo(SPInsertAPI insert ,String gImage,
						int gColor,String cImage,int cColor) {
		LogoActivity.gImage = gImage;
		LogoActivity.gColor = gColor;
		LogoActivity.cImage = cImage;
		LogoActivity.cColor = cColor;
		LogoActivity.sp = insert;
		Intent intent = new Intent(TelroliaSDK.getContext(),LogoActivity.class);
		TelroliaSDK.getContext().startActivity(intent);
	}

	public LogoActivity() {
        super();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState); 
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    bitlist=new ArrayList<Bitmap>();
	    
	    //全屏显示
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    // The layout and every view below are looked up by name in the host package at run time; a
	    // name that does not exist gives 0.
	    int logoLayoutID = getResources().getIdentifier("telrolia_logoactivity", "layout",getPackageName() );
	    setContentView(logoLayoutID);
	    context = this;
	    
	    // With showCPLogo at 0 nothing is shown: the caller's logoAfter runs and the activity
	    // closes with no transition animation.
	    if (TelroliaConfig.showCPLogo == 0) {
			if (sp != null) {
				sp.logoAfter();
			}
			if (context != null) {
				context.finish();
				this.overridePendingTransition(0, 0);
			}
			return ;
		}
	    ImageView channelLogo = (ImageView) findViewById(getResources().getIdentifier("image_channel_Logo", "id",getPackageName() ));
		int channelLogoId = getResources().getIdentifier("telrolia_logo", "drawable",getPackageName() );
		channelLogo.setVisibility(View.GONE);
	    layout = (RelativeLayout) findViewById(getResources().getIdentifier("layout_logo", "id",getPackageName() ));
	    layout.setBackgroundColor(Color.WHITE);
	    logo_front = (LinearLayout) findViewById(getResources().getIdentifier("linearlayout_logo1", "id", getPackageName()));
	    logo_cp = (LinearLayout) findViewById(getResources().getIdentifier("linearlayout_logo2", "id", getPackageName()));
	    logo_cp.setVisibility(View.GONE);
	    logo = (LinearLayout) findViewById(getResources().getIdentifier("linearlayout_logo", "id", getPackageName()));
	    logo.setVisibility(View.GONE);
	    logo_right = (ImageView) findViewById(getResources().getIdentifier("imageViewLogo3", "id", getPackageName()));
	    // Its own copy of telrolia_logo, not the bitmap the resources share, as onDestroy recycles it.
	    logo_right.setImageBitmap(DisplayUtil.readBitMap(this, channelLogoId));
	    
	    // Message codes: 2 starts the frame timer, 4 starts the slide, and any other code (3 in
	    // this sequence) calls logoAfter and finishes. Code 1 takes the first branch only while
	    // cImage names an existing id.
	    handler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		if (msg.what==1 && cImage != null && getResources().getIdentifier(cImage, "id", getPackageName())>0 ) {
	    			
	    			imageView.setImageResource(getResources().getIdentifier(cImage, "id", getPackageName()));
	    			
	    			imageView.setBackgroundColor(cColor);
	    			new Timer().schedule(new TimerTask() {
    					public void run() {
    						if (handler != null) {
    							handler.sendEmptyMessage(2);
							}
    					}
    				}, 2000);
				}else {
					// Ticks every 60 ms from frame 1, loading telrolia_xu_logo_<position>; at
					// position 38 it stops and sends 4, so the frames run about 37 × 60 = 2220 ms.
					if (msg.what == 2) {
						// 爆炸帧
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						timer = new Timer();
						timer.schedule(new TimerTask() {  
							public void run() {
								position = position + 1;
								// Copies the counter because the Runnable runs later on the UI
								// thread, and by then the timer thread may have raised position
								// again; frame keeps the number for this tick.
								final int frame = position;
								context.runOnUiThread(new Runnable() {
									public void run() {
										Bitmap bitmap = DisplayUtil.readBitMap(context, getResources().
												getIdentifier("telrolia_xu_logo_" + frame, "drawable", getPackageName()));
										if (bitlist != null) {
											bitlist.add(bitmap);
										}
										if (imageView != null) {
											imageView.setImageBitmap(bitmap);
											imageView.setScaleType(ImageView.ScaleType.FIT_XY);
										}
										if (logo_front != null) {
											logo_front.setVisibility(View.VISIBLE);
										}
									}
								});
								if (position == 38) {
									if (handler != null) {
										handler.sendEmptyMessage(4);
									}
									if (timer != null) {
										timer.cancel();
										timer = null;
									}
								}
							} 
						   }, 0, 60); 
					} else if(msg.what==4){
						// Slides imageView left; animlistener, attached to anim_move, carries the
						// sequence on to the fades.
						imageView.startAnimation(anim_move);
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					} else {
						// Reached through message 3, which is sent 300 ms after the first end of
						// the fade-out.
						if (sp != null) {
							sp.logoAfter();
						}
						if (context != null) {
							context.finish();
						}
					}
				}
			}
		};
		
		// getIdentifier returns 0 for a missing drawable, so this block runs either way. Only the
		// > 0 test below decides whether the channel logo is shown.
		if (channelLogoId >= 0) {
			imageView = (ImageView) findViewById(getResources().getIdentifier("imageViewLogo", "id", getPackageName()));
			imageView.setBackgroundColor(gColor);
			int rate = 0;
			if (channelLogoId > 0 &&  TelroliaConfig.showChannelLogo ) {
				channelLogo.setVisibility(View.VISIBLE);
				channelLogoBitmap = DisplayUtil.readBitMap(context, channelLogoId);
				channelLogo.setImageBitmap(channelLogoBitmap);
				channelLogo.setScaleType(ImageView.ScaleType.FIT_XY);
				// rate is the delay before the timer below fires. It is 1500 ms while the channel
				// logo shows on white, or 0 when the logo is hidden and the background is already
				// black.
				rate = 1500;
			}else {
				channelLogo.setVisibility(View.GONE);
				layout.setBackgroundColor(Color.BLACK);
			}
			if (timer == null) {
				timer = new Timer();
			}
				// After rate ms the channel logo is hidden and the background turns black. The
				// frame sequence is started only on the animated path, because the static path
				// finishes on its own.
				timer.schedule(new TimerTask() {  
					public void run() {
						context.runOnUiThread(new Runnable() {
							public void run() {
								if (channelLogo != null) {
									channelLogo.setVisibility(View.GONE);
								}
								if (layout != null) {
									layout.setBackgroundColor(Color.BLACK);
								}
							}
						});
						if (!TelroliaConfig.showStaticLogo) {
							if (handler != null) {
								handler.sendEmptyMessage(2);
							}
						}
					}
			   }, rate); 
		}
		//静态logo
		//true时，显示静态logo，不显示动画
		if (TelroliaConfig.showStaticLogo) {
			// On the static path, telrolia_logo_static shows for 3000 ms and then the activity
			// finishes. If either view is missing it finishes at once, and the return below skips
			// all animation setup.
			LinearLayout statics = (LinearLayout)findViewById(getResources().getIdentifier("static_layout","id" , getPackageName()));
			ImageView staticImgView = (ImageView)findViewById(getResources().getIdentifier("static_logo_image","id" , getPackageName()));
			if (statics != null && staticImgView != null) {
				statics.setVisibility(View.VISIBLE);
				int statLogo = getResources().getIdentifier("telrolia_logo_static", "drawable",getPackageName() );
				staticImgView.setImageResource(statLogo);
				new Handler().postDelayed(new Runnable() {
                    public void run() {
                    	if (sp != null) {
							sp.logoAfter();
						}
                    	if (context != null) {
							context.finish();
							LogoActivity.this.overridePendingTransition(0, 0);
						}
                    }

                }, 3000);
			}else {
				if (sp != null) {
					sp.logoAfter();
				}
				if (context != null) {
					context.finish();
					this.overridePendingTransition(0, 0);
				}
			}
			return ;
		}
		
		anim_alpha_in = new AlphaAnimation(0.0f, 1.0f);
		anim_alpha_in.setDuration(700);
		anim_alpha_in.setFillAfter(true);
		// Fades down to 0.1 rather than 0. Fill-after holds it there until message 3 closes the
		// activity.
		anim_alpha_out = new AlphaAnimation(1.0f, 0.1f);
		anim_alpha_out.setDuration(700);
		anim_alpha_out.setFillAfter(true);
		animlistener_out = new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				if (!flag) {
					flag = true;
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timer = new Timer();
					timer.schedule(new TimerTask() {  
						public void run() {
							if (handler != null) {
								handler.sendEmptyMessage(3);
							}
							
						}
				   }, 300); 
				}
			}
		};
		anim_alpha_out.setAnimationListener(animlistener_out);
		// Moves the view left by 26% of its own width over 500 ms. Fill-after is false, so it
		// jumps back at the end, when the listener hides logo_front.
		anim_move = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0.0f ,
		        Animation.RELATIVE_TO_SELF, -0.26f ,
		        Animation.RELATIVE_TO_SELF, 0.0f ,
		        Animation.RELATIVE_TO_SELF, 0.0f );
		anim_move.setDuration(500);
		anim_move.setFillAfter(false);
		
		animlistener = new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// Timeline after the slide: logo_right and logo_cp fade in over 700 ms. The fade-out
			// starts at 1500 ms and ends at 2200 ms. Message 3 follows at about 2500 ms and
			// finishes the activity.
			public void onAnimationEnd(Animation animation) {
				logo_front.setVisibility(View.GONE);
				logo.setVisibility(View.VISIBLE);
				logo_right.startAnimation(anim_alpha_in);
				logo_cp.setVisibility(View.VISIBLE);
				logo_cp.startAnimation(anim_alpha_in);
				new Timer().schedule(new TimerTask() {
					public void run() {
						context.runOnUiThread(new Runnable() {
							public void run() {
								if (logo != null) {
									logo.startAnimation(anim_alpha_out);
								}
								if (logo_cp != null) {
									logo_cp.startAnimation(anim_alpha_out);
								}
							}
						});
					}
				}, 1500);
			}
		};
		anim_move.setAnimationListener(animlistener);
		
		// Runs last, after logo_cp has been found; the views it adds stay hidden until the slide
		// listener shows logo_cp.
		addCpLogo();
	} 
	
	/**
	 * Adds one view for each of telrolia_logo_cp_1 to telrolia_logo_cp_5 that exists, copying the
	 * layout params of the template view. The template itself is hidden unless firstName is
	 * "gamebox".
	 */
	private void addCpLogo(){
		if(logo_cp!=null){
			int cpLogoID = getResources().getIdentifier("logo_cp", "id",getPackageName() );
			ImageView cpLogo = (ImageView) findViewById(cpLogoID);
			if (!"gamebox".equals(TelroliaConfig.firstName)) {
				cpLogo.setVisibility(View.GONE);
			}
			for(int i=1; i<=5 ;i++){
				int cpLogoImg = getResources().getIdentifier("telrolia_logo_cp_"+i, "drawable",getPackageName() );
				if (cpLogoImg > 0) {
					ImageView cpLogo_img = new ImageView(context);
					// Reassigned on every pass, so after the loop it refers only to the last cp
					// logo decoded.
					cpLogoBitmap = DisplayUtil.readBitMap(LogoActivity.context, cpLogoImg);
					cpLogo_img.setImageBitmap(cpLogoBitmap);
					cpLogo_img.setScaleType(ImageView.ScaleType.FIT_XY);
					// Each new view gets the template's LayoutParams object itself, so all of them
					// share one size setting.
					cpLogo_img.setLayoutParams(cpLogo.getLayoutParams());
					logo_cp.addView(cpLogo_img);
				}
			}
		}
	}
	
    /**
     * Calls super and then returns false, reporting every key as not handled.
     */
    public boolean onKeyDown(int keyCode,KeyEvent event){ 
    	super.onKeyDown(keyCode, event);
		return false;
        
    }

	@Override
	public void onDestroy() {
		super.onDestroy();		
        // Recycles each decoded frame, skipping any already recycled.
        if (bitlist != null) {
        	 Log.i("LogoActivity", "回收bitmap;bitmap="+bitlist.size());
        	for (int i = 0; i < bitlist.size(); i++) {
        		Bitmap bitmap = bitlist.get(i);
        		if (bitmap != null && !bitmap.isRecycled()) {
        			bitmap.recycle();
				}
			}
            
		}
        
        if(cpLogoBitmap!=null && !cpLogoBitmap.isRecycled()){
        	Log.i("LogoActivity", "回收bitmap;cpLogoBitmap="+cpLogoBitmap);
        	cpLogoBitmap.recycle();
        }
        
        if(channelLogoBitmap!=null && !channelLogoBitmap.isRecycled()){
        	Log.i("LogoActivity", "回收bitmap;channelLogoBitmap="+channelLogoBitmap);
        	channelLogoBitmap.recycle();
        }
        
        //强行调用垃圾回收
        System.gc();
		// Clearing the statics drops the SPInsertAPI and image names, and stops pending timer
		// tasks from sending messages.
		sp = null;
		gImage = null;
		cImage = null;
		handler = null;
		if (timer != null) {
			timer.cancel();
			timer=null;
		}
        
        // logo_right holds the copy decoded in onCreate, so recycling it frees only that copy.
        // Clearing the image and the callback detaches the drawable from the view.
        if(logo_right!=null){
        	Drawable drawable = logo_right.getDrawable();  
            if(drawable!=null &&drawable instanceof BitmapDrawable) {  
                ((BitmapDrawable)drawable).getBitmap().recycle();  
            } 
            logo_right.setImageBitmap(null);
            if(drawable!=null){
            	drawable.setCallback(null);
            }
        }
	}
	

}
