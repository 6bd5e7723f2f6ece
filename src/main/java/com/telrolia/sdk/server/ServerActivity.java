/*
 * Shows a game's server list so the player can pick a server, then reports the pick or an exit to
 * the SDK controller through an SPCallback and finishes. A ViewPager's pages mirror a RadioGroup
 * of tabs: page 1 is recommended, page 2 is all servers, and page 3+i is the i-th type fetched
 * from the server, while the first and last pages are blank edges that bounce back to a real page.
 * Bulletins, area types and area lists are each fetched over HTTP on a new thread and parsed there
 * into shared maps keyed by page index. Rows built from those maps reach the adapters through
 * mUIHandler, with arg1 naming the page. The static currentAreaLayout holds the selected page and
 * steers paging and taps, and a Timer rotates two bulletin titles until onDestroy cancels it.
 */
package com.telrolia.sdk.server;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolia.sdk.Constants;
import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.callback.MsgBundle;
import com.telrolia.sdk.callback.SPCallback;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.component.PullDownView;
import com.telrolia.sdk.userInfo.User;
import com.telrolia.sdk.util.TelroliaConfig;
import com.telrolia.sdk.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区服列表Ativity
 * 内含：公告ScrollView、分区类型RadioGroup、分区PullDownView、最近登录分区View
 */
@SuppressLint("HandlerLeak")
public class ServerActivity  extends BaseActivity implements RadioGroup.OnCheckedChangeListener, PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	
	/**
	 * Set in onCreate and used by every worker thread, timer task and listener here to post to the
	 * UI thread, start activities and finish the screen.
	 */
	public static ServerActivity context;																		//上下文环境
	
	//公告ScrollView
	public AutoTextView textView_bulletin;
	/**
	 * Filled by loadBulletin only when the server returns a non-empty list, so it stays null until
	 * the first good reply and the bulletin click handler then does nothing.
	 */
	public ArrayList<BulletinModel> bulletinList;																//公告列表
	
	//分区类型Scroll
	public HorizontalScrollView mHorizontalScrollView;
	public RadioGroup mRadioGroup;	//分区类型的容器
	public RadioButton mRadioButton_recommend;
	public RadioButton mRadioButton_all;
	/**
	 * Holds the extra type tabs built in showAreaType, where button i belongs to pager page 3+i.
	 * onPageSelected, onCheckedChanged and getCurrentCheckedRadioLeft all rely on that offset of
	 * three.
	 */
	public ArrayList<RadioButton> buttonList = new ArrayList<RadioButton>();									//分区其他类型按钮列表
	public ImageView mImageView;
	/**
	 * The x offset where the tab indicator currently rests. onCheckedChanged uses it as the start
	 * of its slide animation and then overwrites it with the newly checked tab's offset.
	 */
	public float mCurrentCheckedRadioLeft;
	
	//页卡类
	public ViewPager mViewPager;
	/**
	 * Pager pages by index: 0 is a blank edge, 1 is recommended, 2 is all, 3..2+n are the extra
	 * types, and the last is a blank edge. The show methods cast the non-edge entries to
	 * PullDownView.
	 */
	public ArrayList<View> mViews;
    public MyPagerAdapter radioAdapter;
    
    /**
     * Replaced by loadAreaType with the non-null parsed types. Entry i is looked up as
     * typeList.get(page-3) by showAreaOthers and loadMore.
     */
    public ArrayList<TypeModel> typeList = new ArrayList<TypeModel>();											//分区类型列表
    
    //RadioButton推荐分区
	public PullDownView mPullDownView_recommend;
    public ListView mListView_recommend;
	public List<HashMap<String, Object>> items_recommend = new ArrayList<HashMap<String,Object>>();			//推荐分区列表
	/**
	 * Keys written by loadArea and loadMore: "list" holds a List<AreaModel> with every page loaded
	 * so far, and "currentPage", "pageSize", "totalPage" and "totalRecord" hold Integers, each
	 * present only if the server sent it.
	 */
	public HashMap<String, Object> data_recommend = new HashMap<String, Object>();								//推荐分区数据
    public SimpleAdapter mAdapter_recommend;
    
    //RadioButton全部分区
	public PullDownView mPullDownView_all;
    public ListView mListView_all;
	public List<HashMap<String, Object>> items_all = new ArrayList<HashMap<String,Object>>();					//全部分区列表
	public HashMap<String, Object> data_all = new HashMap<String, Object>();									//全部分区数据
    public SimpleAdapter mAdapter_all;
    
    //其他分区
    public List<SimpleAdapter> mAdapter_others = new ArrayList<SimpleAdapter>();								//其他分区列表适配器
    /**
     * Indexed by pager page. Slots 0 to 2 stay null because the recommended and all pages use
     * their own fields, and slot 3+i is filled by showAreaOthers when type i is first shown.
     */
    public List<List<HashMap<String, Object>>> items_others = new ArrayList<List<HashMap<String, Object>>>();	//其他分区列表，二维list的格式
	/**
	 * Same indexing as items_others. A null or empty map at a slot tells showAreaOthers that the
	 * type has not been fetched yet; a filled map uses the same keys as data_recommend.
	 */
	public List<HashMap<String, Object>> data_others = new ArrayList<HashMap<String, Object>>();				//其他分区列表数据集合
	
	/**
	 * Index 0 or 1 into bulletinList. The bulletin timer toggles it, and the bulletin click
	 * handler reads it to open the bulletin that is on screen.
	 */
	public static int currentBulletin;																			//当前公告
	/**
	 * Pager index of the selected tab. It is set by onCheckedChanged and onPageSelected, and read
	 * by loadMore and onItemClick to choose which stored list to page or index.
	 */
	public static int currentAreaLayout;																		//当前分区布局
	/**
	 * Only the first entry of the "recent" list from loadArea is kept. It stays null when none
	 * comes back, and showRecent then hides the recent-login row.
	 */
	public AreaModel recentArea;																				//最近登录分区
	
	//定时任务
	public Timer timer_bulletin;																				//更新公告信息定时任务
	
	//内部类-------------------------------------------------------------------------------------------
	/**
	 * 页卡改变监听
	 */
	public class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private MyPagerOnPageChangeListener() {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Keeps the pager and the tabs in step. Swiping to a real page clicks its tab so
		 * onCheckedChanged loads it, and landing on an edge page jumps back to the nearest real
		 * page, which fires this method again for that page.
		 */
		@Override
		public void onPageSelected(int position) {
			int len = 0;
			if (buttonList!=null && buttonList.size()>0) {
				len = buttonList.size();
			}
            // Page 0 is the blank leading edge. With no extra types, the pages are 0 to 3; swiping
            // left from recommended lands here and is pushed back to page 1.
            if (position == 0) {
            	mViewPager.setCurrentItem(1);
            	currentAreaLayout = 1;
            	return;
            }
            // A click on a tab that is already checked leaves the group's check unchanged, so
            // onCheckedChanged does not run again. When onCheckedChanged itself moved the pager,
            // this does not reload the list.
            if (position == 1) {
            	mRadioButton_recommend.performClick();
            	currentAreaLayout = 1;
            	return;
            }
            if (position == 2) {
            	mRadioButton_all.performClick();
            	currentAreaLayout = 2;
            	return;
            }
            // The last page is the trailing blank. With two extra types, len is 2, so page 5 is
            // the edge and the pager is sent back to page 4, the second type.
            if (position == (3+len)) {
            	mViewPager.setCurrentItem(2+len);
            	currentAreaLayout = 2+len;
            	return;
            }
            
            //如果有其他分区类型按钮，则判断当前选中的是哪个
            if (buttonList!=null && buttonList.size()>0) {
	            for (int i=0; i<buttonList.size(); i++) {
	            	if (position == 3+i) {
	            		RadioButton button = buttonList.get(i);
	            		button.performClick();
		            	currentAreaLayout = 3+i;
	            		return;
	            	}
	            }
            }
        }  
    }  
	
	/**
	 * 区服页卡适配器
	 */
    public class MyPagerAdapter extends PagerAdapter {  
  
        /**
         * Pages are the views in mViews themselves. The same View object serves as the page key,
         * so isViewFromObject is a plain identity test, and getCount follows mViews after
         * showAreaType calls notifyDataSetChanged.
         */
        private MyPagerAdapter() {
        }
  
        @Override  
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViews.get(position));  
        }  
 
        @Override  
        public void finishUpdate(View container) {  
        }  
 
        @Override  
        public int getCount() {  
            return mViews.size();  
        }  
  
        /**
         * Attaches the view stored at this index to the pager and returns that view as the page
         * key.
         */
        @Override  
        public Object instantiateItem(View container, int position){  
            ((ViewPager) container).addView(mViews.get(position));
            return mViews.get(position);
        }  
 
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
            return view == object;  
        }  
  
        @Override  
        public void restoreState(Parcelable state, ClassLoader loader) {  
        }  
  
        /**
         * Pager state is not saved, so nothing about the pages survives a state restore.
         */
        @Override  
        public Parcelable saveState() {  
            return null;  
        }  
  
        @Override  
        public void startUpdate(View container) {  
        }  
    }  
	
	/*********************************************************************************
	 * 功能方法
	 *********************************************************************************/
	/**
	 * 初始化控件
	 */
	private void initUI() {
		//更多公告
		TextView textview_left = (TextView) findViewById(getResources().getIdentifier("telrolia_scroll_more", "id", getPackageName()));
		// Opening the full bulletin list also finishes this screen, so the player leaves the
		// server list without an SPCallback being sent.
		textview_left.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		textview_left.getPaint().setAntiAlias(true);//抗锯齿
		textview_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, BulletinListActivity.class);
				context.startActivity(intent);
				context.finish();
			}
		});
		
		//公告容器
		textView_bulletin = (AutoTextView) findViewById(getResources().getIdentifier("telrolia_bulletin_title", "id", getPackageName()));
		// Opens the bulletin whose title is on screen, using currentBulletin as the index. It does
		// nothing until loadBulletin has stored a list.
		textView_bulletin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bulletinList!=null) {
					BulletinModel bulletin = bulletinList.get(currentBulletin);
					if (bulletin!=null) {
						Intent intent = new Intent();
						intent.setClass(context, BulletinActivity.class);
						intent.putExtra("bulletinId", bulletin.getId());
						context.startActivity(intent);
						context.finish();
					}
				}
			}
		});
		
		//关闭按钮
		ImageButton imageButton_Close = (ImageButton) findViewById(getResources().getIdentifier("telrolia_window_close", "id", getPackageName()));
		// Sends the same exit callback as onBackPressed. The null check lets a layout without a
		// close button still work.
		if (imageButton_Close!=null) {
			imageButton_Close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//返回信息给游戏
					SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_SERVER, Constants.CALLBACK_CODE_EXIT_SERVER, "关闭区服列表");
					TelroliaSDK.getController().sendMSG(callback);
					//关闭界面
					context.finish();
				}
			});
		}
	}
	
	/**
	 * 获取控件
	 */
	private void iniController() {
		// Every view and resource in this activity is found by name through getIdentifier on the
		// app's own package. These fields must be set before iniListener and iniVariable run.
		mRadioGroup = (RadioGroup) findViewById(getResources().getIdentifier("telrolia_type_group", "id", getPackageName()));
		mRadioButton_recommend = (RadioButton) findViewById(getResources().getIdentifier("telrolia_type_recommend", "id", getPackageName()));
		mRadioButton_all = (RadioButton) findViewById(getResources().getIdentifier("telrolia_type_all", "id", getPackageName()));
		mImageView = (ImageView)findViewById(getResources().getIdentifier("telrolia_type_current", "id", getPackageName()));
		mHorizontalScrollView = (HorizontalScrollView) findViewById(getResources().getIdentifier("telrolia_area_types", "id", getPackageName()));
		mViewPager = (ViewPager) findViewById(getResources().getIdentifier("telrolia_pager_area", "id", getPackageName()));
	}
	
	/**
	 * 初始化控件监听
	 */
	private void iniListener() {
		// Must run after iniController, because both targets are fetched there.
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}
	
	/**
	 * 初始化变量
	 */
	private void iniVariable(){
		
		// Four blank pages: a leading edge, recommended, all, and a trailing slot. showAreaType
		// later removes index 3 and appends one page per type plus a new trailing edge.
		mViews = new ArrayList<View>();
		mViews.add(getLayoutInflater().inflate(getResources().getIdentifier("telrolia_area_layout_blank", "layout", getPackageName()), null));
		mViews.add(getLayoutInflater().inflate(getResources().getIdentifier("telrolia_area_layout_blank", "layout", getPackageName()), null));
		mViews.add(getLayoutInflater().inflate(getResources().getIdentifier("telrolia_area_layout_blank", "layout", getPackageName()), null));
		mViews.add(getLayoutInflater().inflate(getResources().getIdentifier("telrolia_area_layout_blank", "layout", getPackageName()), null));
		// The adapter is set before onCreate checks the recommended tab, because that check runs
		// onCheckedChanged, which moves the pager and casts mViews.get(1).
		radioAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(radioAdapter);
	}

	/**
	 * 加载公告列表
	 */
	private void loadBulletin(){
		// Requests two bulletins with the session id. Two matches the 0/1 alternation in
		// showBulletin, which never shows a third entry.
		StringBuffer url = new StringBuffer();
		url.append(TelroliaConfig.grit);
		url.append("/operation/bulletin/list.action");
		url.append("?");
		url.append("sessionId");
		url.append("=");
		url.append(User.sid);
		url.append("&");
		url.append("pageSize");
		url.append("=");
		url.append(2);
		//不记录会话ID
		Log.i("ServerActivity.loadBulletin", "url="+url.substring(0, url.indexOf("?")));
		// The HTTP call runs off the UI thread. HttpUtil.get returning null is the only failure
		// path that tells the user; a non-success code or a missing list is dropped silently.
		new Thread(){
			@Override
			public void run() {
				String result = HttpUtil.get(url.toString(), null);
				Log.i("ServerActivity.loadBulletin", "result="+result);
				if (result == null) {
					Log.i("ServerActivity.loadBulletin", "读取公告失败");
					context.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					try {
						JSONObject json = new JSONObject(result);
						//返回码
						int code = json.has("code")?json.getInt("code"):0;
						// A reply without "code" counts as 0 and is handled like any other
						// non-success code.
						if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
							if (json.has("data")) {
								JSONObject data = json.getJSONObject("data");
								if (data.has("list")) {
									JSONArray arry = data.getJSONArray("list");
									if (arry != null && arry.length()>0) {
										//初始化值
										bulletinList = null;
										// A fresh list is built and only non-null models are kept.
										// showBulletin is then called from this worker thread and
										// posts its own UI work.
										bulletinList = new ArrayList<BulletinModel>();
										for (int i=0; i<arry.length(); i++) {
											BulletinModel model = BulletinModel.setBulletinModel(arry.getJSONObject(i));
											if (model != null) {
												bulletinList.add(model);
											}
										}
										
										//显示公告
										showBulletin();
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * 公告定时器
	 * 6秒显示一条
	 * 每显示一条，在8秒后显示下一条
	 */
	public void showBulletin(){
		// Shows the first title at once. The timer then rotates titles for as long as the activity
		// lives; with two bulletins it shows index 1 at 6 s, index 0 at 14 s and index 1 at 22 s.
		if (bulletinList!=null && bulletinList.size()>0) {
			context.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					textView_bulletin.setCurrentText(getBulletinTitle(0));
				}
			});
			// Only the first successful load creates the timer. A later call would just reset the
			// text to bulletin 0 while the running timer keeps toggling.
			if (timer_bulletin == null){
				timer_bulletin = new Timer();
				timer_bulletin.schedule(new TimerTask() {  
			        @Override  
			        public void run() {
			        	context.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// Flips between 0 and 1, but a single bulletin forces 0 so that
								// get(1) is never asked of a one-item list.
								currentBulletin = currentBulletin==0?1:0;
								if (bulletinList.size()==1) {
									currentBulletin = 0;
								}
								textView_bulletin.setText(getBulletinTitle(currentBulletin));
								textView_bulletin.next();
							}
			        	});
			        }
			    }, 6000, 8000);
			}
		}
	}
	
	/**
	 * 获取公告标题
	 * @param i 0：显示公告一，1：显示公告二
	 */
	private String getBulletinTitle(int i) {
		// A null entry gives an empty title. A 20-character subject comes back as its first 16
		// characters plus "...", and a subject of 16 characters or fewer is returned whole.
		BulletinModel bulletin = bulletinList.get(i);
		String subject = bulletin!=null?bulletin.getSubject():"";
		if (subject!=null && subject.length()>16) {
			return subject.substring(0, 16)+"...";
		}
		return subject;
	}
	
	/**
	 * 获取当前选中按钮的左边上的横坐标
	 */
	private float getCurrentCheckedRadioLeft(){
		// Left offset of the checked tab: telrolia_rdo1 for recommended, telrolia_rdo2 for all, and
		// rdo2 * (2+i) for extra button i. With rdo2 at 80 px, extra button 1 sits at 240. Returns
		// 0 when nothing is checked.
		float left = 0;
		if (mRadioButton_recommend.isChecked()) {
			left = getResources().getDimension(getResources().getIdentifier("telrolia_rdo1", "dimen", getPackageName()));
		}else if (mRadioButton_all.isChecked()) {
			left = getResources().getDimension(getResources().getIdentifier("telrolia_rdo2", "dimen", getPackageName()));
		}else if (buttonList!=null && buttonList.size()>0) {
			for (int i=0; i<buttonList.size(); i++) {
				if (buttonList.get(i).isChecked()) {
					left = getResources().getDimension(getResources().getIdentifier("telrolia_rdo2", "dimen", getPackageName()))*(2+i);
					break;
				}
			}
		}
		return left;
	}
	
	/**
	 * 获取分区类型列表
	 */
	private void loadAreaType(){
		// This request carries no session id, so the full URL is logged, unlike the other requests
		// in this activity.
		StringBuffer url = new StringBuffer();
		url.append(TelroliaConfig.grit);
		url.append("/operation/area/type.action");
		url.append("?");
		url.append("gameCode");
		url.append("=");
		url.append(TelroliaConfig.gameId);
		Log.i("ServerActivity.loadAreaType", "url="+url);
		new Thread(){
			@Override
			public void run() {
				String result = HttpUtil.get(url.toString(), null);
				Log.i("ServerActivity.loadAreaType", "result="+result);
				if (result == null) {
					Log.i("ServerActivity.loadAreaType", "读取分区类型失败");
					context.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					try {
						JSONObject json = new JSONObject(result);
						//返回码
						int code = json.has("code")?json.getInt("code"):0;
						if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
							if (json.has("data")) {
								JSONObject data = json.getJSONObject("data");
								if (data.has("list")) {
									JSONArray arry = data.getJSONArray("list");
									if (arry != null && arry.length()>0) {
										//初始化值
										typeList = null;
										// The three side lists are first padded with nulls for
										// pages 0 to 2 and then get one null per array entry. With
										// two types each list has size 5 and the types use slots 3
										// and 4, matching pager indexes.
										typeList = new ArrayList<TypeModel>();
										
										//给前三个占位
										data_others.add(null);
										data_others.add(null);
										data_others.add(null);
										mAdapter_others.add(null);
										mAdapter_others.add(null);
										mAdapter_others.add(null);
										items_others.add(null);
										items_others.add(null);
										items_others.add(null);
										
										//给其他分区占位
										for (int i=0; i<arry.length(); i++) {
											TypeModel model = TypeModel.setTypeModel(arry.getJSONObject(i));
											// A model that fails to parse is left out of typeList,
											// yet its slot is still padded below.
											if (model != null) {
												typeList.add(model);
											}
											
											// At this point each list has size 3+i, so inserting
											// at 3+i is the same as appending.
											data_others.add(3+i, null);
											mAdapter_others.add(3+i, null);
											items_others.add(3+i, null);
										}
										
										//显示分区类型
										context.showAreaType();
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * 显示分区类型
	 */
	private void showAreaType(){
		// Runs on the UI thread because it adds views and changes the pager adapter. It is reached
		// from loadAreaType's worker thread.
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (typeList!=null && typeList.size()>0) {
					if (mRadioGroup!=null) {
						//添加分区类型按钮
						buttonList = new ArrayList<RadioButton>();
						// Drops the trailing blank page from iniVariable, so the type pages can
						// follow page 2 directly.
						mViews.remove(3);
						for (int i=0; i<typeList.size(); i++) {
							TypeModel model = typeList.get(i);
							if (model != null) {
								RadioButton button = (RadioButton) getLayoutInflater().inflate(getResources().getIdentifier("telrolia_type_radio", "layout", getPackageName()), null);
								button.setText(model.getName());
								// Ids start at 10000 so onCheckedChanged can match a checked id to
								// buttonList by getId.
								button.setId(10000+i);
								// Every extra button is one telrolia_rdo2 wide.
								// getCurrentCheckedRadioLeft relies on this when it places button
								// i at rdo2 * (2+i).
								button.setWidth((int)getResources().getDimension(getResources().getIdentifier("telrolia_rdo2", "dimen", getPackageName())));
								buttonList.add(button);
								mRadioGroup.addView(button);
								//占位页
								View pageView = getLayoutInflater().inflate(getResources().getIdentifier("telrolia_area_layout_blank", "layout", getPackageName()), null);
								pageView.setId(20000+i);
								// Each type gets a blank page that showAreaOthers later casts to
								// PullDownView and fills.
								mViews.add(pageView);
							}
						}
						// A new trailing blank keeps the last page a bounce edge for
						// onPageSelected.
						mViews.add(getLayoutInflater().inflate(getResources().getIdentifier("telrolia_area_layout_blank", "layout", getPackageName()), null));
						radioAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	/**
	 * 加载区服信息
	 */
	private void loadArea(){
		// One request asks for list types 1, 2 and 3 at once. The reply's "area", "recommend" and
		// "recent" sections fill data_all, data_recommend and recentArea.
		showProgressBar();
		StringBuffer url = new StringBuffer();
		url.append(TelroliaConfig.grit);
		url.append("/operation/area/list.action");
		url.append("?");
		url.append("gameCode");
		url.append("=");
		url.append(TelroliaConfig.gameId);
		url.append("&");
		url.append("sessionId");
		url.append("=");
		url.append(User.sid);
		url.append("&");
		url.append("channelCode");
		url.append("=");
		url.append(TelroliaConfig.channel);
		url.append("&");
		url.append("clientType");
		url.append("=");
		url.append(TelroliaConfig.ctype);
		url.append("&");
		url.append("clientVersion");
		url.append("=");
		url.append(TelroliaConfig.version);
		url.append("&");
		url.append("listType");
		url.append("=");
		//分区类型ID(1.所有区列表，2.推荐区列表,3.类型列表列表)
		//如要加载多个，用英文逗号分开
		url.append("1,2,3");
		//每页最多条数(1-50)
		url.append("&");
		url.append("pageSize");
		url.append("=");
		url.append(Constants.VALUE_PAGE_SIZE);
		//当前页(最小为1，如果获取的列表类型为推荐分区可以忽略)
		url.append("&");
		url.append("currentPage");
		url.append("=");
		url.append(1);
		//不记录会话ID
		Log.i("ServerActivity.loadArea", "url="+url.substring(0, url.indexOf("?")));
		// Parses on this worker thread, then calls showArea, which moves all view work onto the UI
		// thread.
		new Thread(){
			@Override
			public void run() {
				String result = HttpUtil.get(url.toString(), null);
				Log.i("ServerActivity.loadArea", "result="+result);
				if (result == null) {
					Log.i("ServerActivity.loadArea", "读取分区列表失败");
					context.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					try {
						JSONObject json = new JSONObject(result);
						//返回码
						int code = json.has("code")?json.getInt("code"):0;
						if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
							if (json.has("data")) {
								JSONObject data = json.getJSONObject("data");
								
								//type=1，所有区列表数据
								if (data.has("area")) {
									// When the section is present, "list" is always written, even
									// as an empty list. The paging keys are written into the
									// existing map only when sent, so stale values from an earlier
									// reply can remain.
									List<AreaModel> areaList = new ArrayList<AreaModel>();
									//区服信息
									JSONObject json_area = data.getJSONObject("area");
									if (json_area.has("list")) {
										JSONArray arry = json_area.getJSONArray("list");
										if (arry!=null) {
											for (int i=0; i<arry.length(); i++) {
												AreaModel model = AreaModel.setAreaModel(arry.getJSONObject(i));
												if (model!=null){
													areaList.add(model);
												}
											}
										}
									}
									data_all.put("list", areaList);
									
									//当前页
									if (json_area.has("currentPage")) {
										data_all.put("currentPage", json_area.getInt("currentPage"));
									}
									//每页最大条数
									if (json_area.has("pageSize")) {
										data_all.put("pageSize", json_area.getInt("pageSize"));
									}
									//总页数
									if (json_area.has("totalPage")) {
										data_all.put("totalPage", json_area.getInt("totalPage"));
									}
									//总记录数
									if (json_area.has("totalRecord")) {
										data_all.put("totalRecord", json_area.getInt("totalRecord"));
									}
								}
								
								//type=2，推荐区服列表数据
								if (data.has("recommend")) {
									List<AreaModel> areaList = new ArrayList<AreaModel>();
									//区服信息
									JSONObject json_area = data.getJSONObject("recommend");
									if (json_area.has("list")) {
										JSONArray arry = json_area.getJSONArray("list");
										if (arry!=null) {
											for (int i=0; i<arry.length(); i++) {
												AreaModel model = AreaModel.setAreaModel(arry.getJSONObject(i));
												if (model!=null){
													areaList.add(model);
												}
											}
										}
									}
									data_recommend.put("list", areaList);
									
									//当前页
									if (json_area.has("currentPage")) {
										data_recommend.put("currentPage", json_area.getInt("currentPage"));
									}
									//每页最大条数
									if (json_area.has("pageSize")) {
										data_recommend.put("pageSize", json_area.getInt("pageSize"));
									}
									//总页数
									if (json_area.has("totalPage")) {
										data_recommend.put("totalPage", json_area.getInt("totalPage"));
									}
									//总记录数
									if (json_area.has("totalRecord")) {
										data_recommend.put("totalRecord", json_area.getInt("totalRecord"));
									}
								}
								
								//最近登录
								if (data.has("recent")) {
									JSONObject json_area = data.getJSONObject("recent");
									if (json_area.has("list")) {
										JSONArray arry = json_area.getJSONArray("list");
										if (arry!=null && arry.length()>0) {
											// Only the first recent entry is used; a failed parse
											// leaves recentArea null.
											recentArea = AreaModel.setAreaModel(arry.getJSONObject(0));
										}
									}
								}
								
								//显示区服列表
								context.showArea();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached after the null-result, non-success and JSONException paths alike, so the
				// progress bar is hidden on each of them.
				hideProgressBar();
			}
		}.start();
	}
	
	/**
	 * 显示获取区服信息
	 */
	private void showArea() {
		//显示区服推荐
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Runs on the UI thread because showRecent touches views directly. The other two
				// post their own runnables, which run at once when already on the UI thread.
				showAreaRecommend();
				showAreaAll();
				showRecent();
			}
		});
	}

	/**
	 * 显示区服推荐List
	 */
	private void showAreaRecommend(){
		// Rebuilds the recommended page from scratch: it clears the rows, binds a new adapter to
		// items_recommend and then posts rows built from everything stored in data_recommend. It
		// also runs at create time, before any reply, when the list is empty.
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				//ListView
				mPullDownView_recommend = (PullDownView)mViews.get(1);
				mPullDownView_recommend.setOnPullDownListener(context);
		        mListView_recommend = mPullDownView_recommend.getListView();
		        
				// Clearing items_recommend empties the page; if no stored areas exist, no message
				// follows and the page stays empty.
				items_recommend.clear();
		        mListView_recommend.setAdapter(null);
		        //Adapter
		        mAdapter_recommend = new SimpleAdapter(context, items_recommend, getResources().getIdentifier("telrolia_area_item", "layout", getPackageName()),
		        		new String[] { "areaName", "areaImg" }, 
		        		new int[] { getResources().getIdentifier("telrolia_area_item_areaName", "id", getPackageName()),
		        		getResources().getIdentifier("telrolia_area_item_img", "id", getPackageName()) });
		        //绑定Adapter
		        mListView_recommend.setAdapter(mAdapter_recommend);
		        mListView_recommend.setOnItemClickListener(context);
		        mPullDownView_recommend.enableAutoFetchMore(true, 1);
		        mPullDownView_recommend.setShowFooter();
		        mPullDownView_recommend.setHideHeader();

				//最大页
				int currentPage = (Integer) (data_recommend.get("currentPage")!=null?data_recommend.get("currentPage"):0);
				int totalPage = (Integer) (data_recommend.get("totalPage")!=null?data_recommend.get("totalPage"):0);
				// With neither key stored, both sides are 0 and the footer is hidden. After a
				// reply with currentPage 1 and totalPage 3, the footer stays for loading more.
				if (currentPage == totalPage) {
					mPullDownView_recommend.setHideFooter();
				}
				
				/**
				* 显示列表
				*/
				Runnable runnable = new Runnable() {
		           @Override
				public void run() {
		        	   context.runOnUiThread(new Runnable(){
						@Override
						public void run() {
				        	//显示加载的数据
				        	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
							// The stored list holds every page loaded so far, because loadMore
							// appends into it, so returning to this tab shows all of them again.
							List<AreaModel> areaList = (List<AreaModel>) data_recommend.get("list");
							if (areaList!=null && areaList.size()>0) {
								for (int i=0; i<areaList.size(); i++) {
									AreaModel model = areaList.get(i);
									if (model != null) {
										HashMap<String, Object> map = new HashMap<String, Object>();
								        // Statuses 0 to 4 map to icons; any other status leaves
								        // "areaImg" unset and the row shows no icon.
								        map.put("areaName", model.getServerName());
								        //区服状态（0：关闭，1：维护，2：爆满，3：繁忙，4：优畅）
								        if (model.getServerStatus()==0) {
								        	map.put("areaImg", getResources().getIdentifier("telrolia_service_close_icon", "drawable", getPackageName()));	//关闭
								        }else if (model.getServerStatus()==1) {
								        	map.put("areaImg", getResources().getIdentifier("telrolia_service_protect_icon", "drawable", getPackageName()));	//维护
								        }else if (model.getServerStatus()==2) {
								        	map.put("areaImg", getResources().getIdentifier("telrolia_service_full_icon", "drawable", getPackageName()));		//爆满
								        }else if (model.getServerStatus()==3) {
								        	map.put("areaImg", getResources().getIdentifier("telrolia_service_busy_icon", "drawable", getPackageName()));		//繁忙
								        }else if (model.getServerStatus()==4) {
								        	map.put("areaImg", getResources().getIdentifier("telrolia_service_fine_icon", "drawable", getPackageName()));		//优畅
								        }
								        list.add(map);
									}
								}
								//发送消息
								Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
					            // arg1 1 makes the handler replace items_recommend. An empty
					            // stored list sends no message.
					            msg.obj = list;
					            msg.arg1 = 1;
					            msg.sendToTarget();
							}
						}
		        	});
		        }
             };
             // The thread only posts back to the UI thread, so the rows are built there and the
             // message is handled after this setup has finished.
             new Thread(runnable).start();
			}
		});
	}
	
	/**
	 * 显示全部区服列表
	 */
	private void showAreaAll(){
		// Same rebuild as the recommended page, for page 2, data_all and items_all.
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				//ListView
				mPullDownView_all = (PullDownView)mViews.get(2);
				mPullDownView_all.setOnPullDownListener(context);
		        mListView_all = mPullDownView_all.getListView();
		        
				// The rows are cleared before a new adapter is bound, so the page shows nothing
				// until the handler's load message arrives.
				items_all.clear();
		        mListView_all.setAdapter(null);
		        //Adapter
		        mAdapter_all = new SimpleAdapter(context, items_all, getResources().getIdentifier("telrolia_area_item", "layout", getPackageName()),
		        		new String[] { "areaName", "areaImg" }, 
		        		new int[] { getResources().getIdentifier("telrolia_area_item_areaName", "id", getPackageName()),
		        		getResources().getIdentifier("telrolia_area_item_img", "id", getPackageName()) });
		        //绑定Adapter
		        mListView_all.setAdapter(mAdapter_all);
		        mListView_all.setOnItemClickListener(context);
		        mPullDownView_all.enableAutoFetchMore(true, 1);
		        mPullDownView_all.setShowFooter();
		        mPullDownView_all.setHideHeader();
		        
				//最大页
				int currentPage = (Integer) (data_all.get("currentPage")!=null?data_all.get("currentPage"):0);
				int totalPage = (Integer) (data_all.get("totalPage")!=null?data_all.get("totalPage"):0);
				// Both missing keys read as 0, so before any reply the footer is hidden.
				if (currentPage == totalPage) {
					mPullDownView_all.setHideFooter();
				}
				
				/**
				* 显示列表
				*/
				Runnable runnable = new Runnable() {
		           @Override
				public void run() {
		        	   context.runOnUiThread(new Runnable(){
						@Override
						public void run() {
				        	//显示加载的数据
				        	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
							// Rows come from every page stored in data_all, including those
							// appended by loadMore.
							List<AreaModel> areaList = (List<AreaModel>) data_all.get("list");
							if (areaList!=null && areaList.size()>0) {
								for (int i=0; i<areaList.size(); i++) {
									AreaModel model = areaList.get(i);
									if (model != null) {
										HashMap<String, Object> map = new HashMap<String, Object>();
								        map.put("areaName", model.getServerName());
								        //区服状态（0：关闭，1：维护，2：爆满，3：繁忙，4：优畅）
								        if (model.getServerStatus()==0) {
								        	map.put("areaImg", getResources().getIdentifier("telrolia_service_close_icon", "drawable", getPackageName()));	//关闭
								        }else if (model.getServerStatus()==1) {
								        	map.put("areaImg", getResources().getIdentifier("telrolia_service_protect_icon", "drawable", getPackageName()));	//维护
								        }else if (model.getServerStatus()==2) {
								        	map.put("areaImg", getResources().getIdentifier("telrolia_service_full_icon", "drawable", getPackageName()));		//爆满
								        }else if (model.getServerStatus()==3) {
								        	map.put("areaImg", getResources().getIdentifier("telrolia_service_busy_icon", "drawable", getPackageName()));		//繁忙
								        }else if (model.getServerStatus()==4) {
								        	map.put("areaImg", getResources().getIdentifier("telrolia_service_fine_icon", "drawable", getPackageName()));		//优畅
								        }
								        list.add(map);
									}
								}
								//发送消息
								Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
					            msg.obj = list;
					            // arg1 2 makes the handler replace items_all.
					            msg.arg1 = 2;
					            msg.sendToTarget();
							}
						}
		        	});
		        }
             };
             // Row building happens back on the UI thread through the post inside this thread.
             new Thread(runnable).start();
			}
		});
	}
	
	/**
	 * 显示指定分区的区服信息
	 */
	private void showAreaOthers(final int index){
		//判断是否需要加载
		final HashMap<String, Object> map = data_others.get(index);
		// A type with no stored data is fetched first. loadAreaOthers stores the reply at this
		// index and calls back here, and the second pass takes the display path.
		if (map==null || map.size()==0) {
			// Pager index 3+i maps to typeList entry i.
			TypeModel type = typeList.get(index-3);
			if (type != null) {
				loadAreaOthers(type.getId(), 1, index);
			}
			return;
		}
		
		//显示已加载的分区信息
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				//ListView
				PullDownView pullDown = (PullDownView)mViews.get(index);
				// Each visit builds a new adapter and row list and stores both at this index, so
				// the handler's load and more messages for this page reach the list now bound.
				pullDown.setOnPullDownListener(context);
				ListView listView = pullDown.getListView();
				listView.setAdapter(null);
				
		        //Adapter
				List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		        SimpleAdapter adapter = new SimpleAdapter(context, items, getResources().getIdentifier("telrolia_area_item", "layout", getPackageName()),
		        		new String[] { "areaName", "areaImg" }, 
		        		new int[] { getResources().getIdentifier("telrolia_area_item_areaName", "id", getPackageName()),
		        		getResources().getIdentifier("telrolia_area_item_img", "id", getPackageName()) });
		        
		        
		        //绑定Adapter
		        listView.setAdapter(adapter);
		        listView.setOnItemClickListener(context);
		        pullDown.enableAutoFetchMore(true, 1);
		        pullDown.setShowFooter();
		        pullDown.setHideHeader();
		        
				//最大页
				int currentPage = (Integer) (map.get("currentPage")!=null?map.get("currentPage"):0);
				int totalPage = (Integer) (map.get("totalPage")!=null?map.get("totalPage"):0);
				if (currentPage == totalPage) {
					pullDown.setHideFooter();
				}
				
				//加入集合
				mAdapter_others.set(index, adapter);
				items_others.set(index, items);
				// Fills the new adapter from data_others at this index.
				loadOtherData(index);
			}
		});
	}
	
	/**
	 * 显示指定分区已加载的区服信息
	 */
	private void loadOtherData(final int index){
    	/*刷新显示列表*/
		Runnable runnable = new Runnable() {
           @Override
		public void run() {
        	   // Returns without sending anything when this page has no stored data or an empty
        	   // list, so the page stays empty.
        	   context.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					//获取全局值
		        	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					// Read on the UI thread at run time, so any page that loadMore appended before
					// this point is included.
					HashMap<String, Object> data = data_others.get(index);
					if (data==null || data.size()==0) {
						return;
					}
					List<AreaModel> areaList = (List<AreaModel>) data.get("list");
					if (areaList==null || areaList.size()==0) {
						return;
					}
					//加载数据
					for (int i=0; i<areaList.size(); i++) {
						AreaModel model = areaList.get(i);
						if (model != null) {
							HashMap<String, Object> map = new HashMap<String, Object>();
					        map.put("areaName", model.getServerName());
					        //区服状态（0：关闭，1：维护，2：爆满，3：繁忙，4：优畅）
					        if (model.getServerStatus()==0) {
					        	map.put("areaImg", getResources().getIdentifier("telrolia_service_close_icon", "drawable", getPackageName()));	//关闭
					        }else if (model.getServerStatus()==1) {
					        	map.put("areaImg", getResources().getIdentifier("telrolia_service_protect_icon", "drawable", getPackageName()));	//维护
					        }else if (model.getServerStatus()==2) {
					        	map.put("areaImg", getResources().getIdentifier("telrolia_service_full_icon", "drawable", getPackageName()));		//爆满
					        }else if (model.getServerStatus()==3) {
					        	map.put("areaImg", getResources().getIdentifier("telrolia_service_busy_icon", "drawable", getPackageName()));		//繁忙
					        }else if (model.getServerStatus()==4) {
					        	map.put("areaImg", getResources().getIdentifier("telrolia_service_fine_icon", "drawable", getPackageName()));		//优畅
					        }
					        list.add(map);
						}
					}
					//发送消息
					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
		            msg.obj = list;
		            // arg1 carries the page index, so the handler picks items_others and
		            // mAdapter_others at that index.
		            msg.arg1 = index;
		            msg.sendToTarget();
				}
        	});
        }
    };
    new Thread(runnable).start();
	}

	/**
	 * 显示最近登录分区
	 */
	private void showRecent() {
		// Must run on the UI thread; showArea calls it from its UI runnable.
		LinearLayout layout_recentLogin = (LinearLayout) findViewById(getResources().getIdentifier("telrolia_layout_recent", "id", getPackageName()));
		// No recent area means the row is hidden, and no click listener is set on it.
		if(recentArea == null){
			if (layout_recentLogin!=null) {
				layout_recentLogin.setVisibility(View.GONE);
			}
			return;
		}
		
		if (layout_recentLogin!=null) {
			layout_recentLogin.setVisibility(View.VISIBLE);
			//文本
			TextView textView = (TextView) layout_recentLogin.findViewById(getResources().getIdentifier("telrolia_recent_area", "id", getPackageName()));
			ImageView imageView = (ImageView) layout_recentLogin.findViewById(getResources().getIdentifier("telrolia_recent_img", "id", getPackageName()));
			if (textView!=null) {
				textView.setText(recentArea.getServerName());
				textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
				textView.getPaint().setAntiAlias(true);//抗锯齿
			}
			if (imageView!=null) {
			    //区服状态（0：关闭，1：维护，2：爆满，3：繁忙，4：优畅）
		        if (recentArea.getServerStatus()==0) {
		        	imageView.setImageResource(getResources().getIdentifier("telrolia_service_close_icon", "drawable", getPackageName()));	//关闭
		        }else if (recentArea.getServerStatus()==1) {
		        	imageView.setImageResource(getResources().getIdentifier("telrolia_service_protect_icon", "drawable", getPackageName()));	//维护
		        }else if (recentArea.getServerStatus()==2) {
		        	imageView.setImageResource(getResources().getIdentifier("telrolia_service_full_icon", "drawable", getPackageName()));		//爆满
		        }else if (recentArea.getServerStatus()==3) {
		        	imageView.setImageResource(getResources().getIdentifier("telrolia_service_busy_icon", "drawable", getPackageName()));		//繁忙
		        }else if (recentArea.getServerStatus()==4) {
		        	imageView.setImageResource(getResources().getIdentifier("telrolia_service_fine_icon", "drawable", getPackageName()));		//优畅
		        }
			}
			//选中监听
			layout_recentLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the recent row goes through the same status and version checks as a
					// tap on a list row.
					clickArea(recentArea);
				}
			});
		}
	}
	
	/**
	 * 加载指定分区信息
	 */
	private void loadAreaOthers(String type, int page, final int index){
		// Fetches page `page` of one server-defined type, with the type id sent as listType. On
		// success the parsed section replaces data_others at `index`, and showAreaOthers then
		// shows it.
		showProgressBar();
		StringBuffer url = new StringBuffer();
		url.append(TelroliaConfig.grit);
		url.append("/operation/area/list.action");
		url.append("?");
		url.append("gameCode");
		url.append("=");
		url.append(TelroliaConfig.gameId);
		url.append("&");
		url.append("sessionId");
		url.append("=");
		url.append(User.sid);
		url.append("&");
		url.append("channelCode");
		url.append("=");
		url.append(TelroliaConfig.channel);
		url.append("&");
		url.append("clientType");
		url.append("=");
		url.append(TelroliaConfig.ctype);
		url.append("&");
		url.append("clientVersion");
		url.append("=");
		url.append(TelroliaConfig.version);
		url.append("&");
		url.append("listType");
		url.append("=");
		// The type id from TypeModel goes in as the list type.
		url.append(type);
		//每页最多条数(1-50)
		url.append("&");
		url.append("pageSize");
		url.append("=");
		url.append(Constants.VALUE_PAGE_SIZE);
		//当前页(最小为1)
		url.append("&");
		url.append("currentPage");
		url.append("=");
		url.append(page);
		//不记录会话ID
		Log.i("ServerActivity.loadAreaOthers", "url="+url.substring(0, url.indexOf("?")));
		new Thread(){
			@Override
			public void run() {
				String result = HttpUtil.get(url.toString(), null);
				Log.i("ServerActivity.loadAreaOthers", "result="+result);
				if (result == null) {
					Log.i("ServerActivity.loadAreaOthers", "读取分区列表失败");
					context.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					try {
						JSONObject json = new JSONObject(result);
						//返回码
						int code = json.has("code")?json.getInt("code"):0;
						if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
							if (json.has("data")) {
								JSONObject data = json.getJSONObject("data");
								
								//指定类型分区列表数据
								HashMap<String, Object> dict = new HashMap<String, Object>();
								// Without a "type" section nothing is stored, so the slot stays
								// empty and the next selection of this tab fetches again.
								if (data.has("type")) {
									List<AreaModel> areaList = new ArrayList<AreaModel>();
									//区服信息
									JSONObject json_area = data.getJSONObject("type");
									if (json_area.has("list")) {
										JSONArray arry = json_area.getJSONArray("list");
										if (arry!=null) {
											for (int i=0; i<arry.length(); i++) {
												AreaModel model = AreaModel.setAreaModel(arry.getJSONObject(i));
												if (model!=null){
													areaList.add(model);
												}
											}
										}
									}
									dict.put("list", areaList);
									
									//当前页
									if (json_area.has("currentPage")) {
										dict.put("currentPage", json_area.getInt("currentPage"));
									}
									//每页最大条数
									if (json_area.has("pageSize")) {
										dict.put("pageSize", json_area.getInt("pageSize"));
									}
									//总页数
									if (json_area.has("totalPage")) {
										dict.put("totalPage", json_area.getInt("totalPage"));
									}
									//总记录数
									if (json_area.has("totalRecord")) {
										dict.put("totalRecord", json_area.getInt("totalRecord"));
									}

									//添加值
									data_others.set(index, dict);
									//显示区服列表
									context.showAreaOthers(index);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached after each of the null-result, non-success and JSONException paths.
				hideProgressBar();
			}
		}.start();
	}

	/**
	 * 上拉加载
	 */
	private void loadMore(){
		//判断是当前选中的是哪一页
		// The page is taken once: its reply goes to it, even if another tab is selected meanwhile.
		final int areaLayout = currentAreaLayout;
		// The next page is the stored currentPage plus one. A stored 2 requests page 3, and a
		// missing value on the recommended or all page counts as 1 and requests page 2.
		int page = 1;
		String listType = null;
		if (areaLayout==1) {
			//推荐页
			listType = "2";
			page = data_recommend.get("currentPage")!=null?(Integer)data_recommend.get("currentPage"):1;
		}else if (areaLayout==2) {
			//全部页
			listType = "1";
			page = data_all.get("currentPage")!=null?(Integer)data_all.get("currentPage"):1;
		}else {
			// Pages 3 and up map to typeList entry page-3; a null entry stops paging.
			TypeModel type = typeList.get(areaLayout-3);
			if (type == null) {
				return;
			}
			listType = type.getId();
			
			//获取指定分区当前页
			page = 0;
			// An unfetched type has no map, so page stays 0 and the request below asks for page 1.
			HashMap<String, Object> map = data_others.get(areaLayout);
			if (map!=null) {
				page = (Integer)(map.get("currentPage")!=null?map.get("currentPage"):1);
			}
		}
		// Adds one to the stored page to get the page to request.
		page = page+1;
        
		StringBuffer url = new StringBuffer();
		url.append(TelroliaConfig.grit);
		url.append("/operation/area/list.action");
		url.append("?");
		url.append("gameCode");
		url.append("=");
		url.append(TelroliaConfig.gameId);
		url.append("&");
		url.append("sessionId");
		url.append("=");
		url.append(User.sid);
		url.append("&");
		url.append("channelCode");
		url.append("=");
		url.append(TelroliaConfig.channel);
		url.append("&");
		url.append("clientType");
		url.append("=");
		url.append(TelroliaConfig.ctype);
		url.append("&");
		url.append("clientVersion");
		url.append("=");
		url.append(TelroliaConfig.version);
		url.append("&");
		url.append("listType");
		url.append("=");
		//分区类型ID(1.所有区列表，2.推荐区列表,3.类型列表列表)
		url.append(listType);
		//每页最多条数(1-50)
		url.append("&");
		url.append("pageSize");
		url.append("=");
		url.append(Constants.VALUE_PAGE_SIZE);
		//当前页(最小为1，如果获取的列表类型为推荐分区可以忽略)
		url.append("&");
		url.append("currentPage");
		url.append("=");
		url.append(page+"");
		//不记录会话ID
		Log.i("ServerActivity.loadMore", "url="+url.substring(0, url.indexOf("?")));
		// loadMore already runs on a thread from onMore; the HTTP call goes on one more thread,
		// and areaLayout is fixed in the closure.
		new Thread(){
			@Override
			public void run() {
				String result = HttpUtil.get(url.toString(), null);
				Log.i("ServerActivity.loadMore", "result="+result);
				if (result == null) {
					Log.i("ServerActivity.loadMore", "读取分区列表失败");
					context.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					try {
						JSONObject json = new JSONObject(result);
						//返回码
						int code = json.has("code")?json.getInt("code"):0;
						if (code == Constants.HTTP_LINK_CODE_SUCCESS) {
							if (json.has("data")) {
								JSONObject data = json.getJSONObject("data");
								
								List<AreaModel> list = new ArrayList<AreaModel>();
								
								//区服信息
								JSONObject json_area = new JSONObject();
								HashMap<String, Object> dict = new HashMap<String, Object>();
								
								//区服信息
								if (areaLayout == 1) {
									if (data.has("recommend")) {
										json_area = data.getJSONObject("recommend");
										// dict is the stored map itself, so the writes below
										// update data_recommend in place.
										dict = data_recommend;
									}
								}else if (areaLayout == 2) {
									if (data.has("area")) {
										json_area = data.getJSONObject("area");
										dict = data_all;
									}
								}else {
									if (data.has("type")) {
										json_area = data.getJSONObject("type");
										dict = data_others.get(areaLayout);
									}
								}
								// A type page whose slot was never filled gets a new map here.
								if (dict == null) {
									dict = new HashMap<String, Object>();
								}
								// areaList is the stored list, so appending to it keeps every
								// loaded page for onItemClick, while list collects only this
								// reply's rows for display.
								List<AreaModel> areaList = (List<AreaModel>) dict.get("list");
								if (areaList == null) {
									areaList = new ArrayList<AreaModel>();
								}
								if (json_area.has("list")) {
									JSONArray arry = json_area.getJSONArray("list");
									if (arry!=null) {
										for (int i=0; i<arry.length(); i++) {
											AreaModel model = AreaModel.setAreaModel(arry.getJSONObject(i));
											if (model!=null){
												areaList.add(model);
												list.add(model);
											}
										}
									}
								}
								// Writes the grown list back under "list"; for a map that already
								// held it, this is the same object.
								dict.put("list", areaList);
								
								//当前页
								int currentPage = 0;
								if (json_area.has("currentPage")) {
									dict.put("currentPage", json_area.getInt("currentPage"));
									currentPage = json_area.getInt("currentPage");
								}
								//每页最大条数
								if (json_area.has("pageSize")) {
									dict.put("pageSize", json_area.getInt("pageSize"));
								}
								//总页数
								int totalPage = 0;
								if (json_area.has("totalPage")) {
									dict.put("totalPage", json_area.getInt("totalPage"));
									totalPage = json_area.getInt("totalPage");
								}
								//总记录数
								if (json_area.has("totalRecord")) {
									dict.put("totalRecord", json_area.getInt("totalRecord"));
								}
								
								//赋值
								if (areaLayout == 1) {
									data_recommend = dict;
								}else if (areaLayout == 2) {
									data_all = dict;
								}else {
									data_others.set(areaLayout, dict);
								}
								// When the reply's page is the last one, for example page 3 of 3,
								// the footer is hidden so no further page is asked for. If the
								// reply lacks both keys, 0 equals 0 and the footer is hidden too.
								if (currentPage == totalPage) {
									context.runOnUiThread(new Runnable(){
										@Override
										public void run() {
											((PullDownView) mViews.get(areaLayout)).setHideFooter();
										}
									});
								}
								
								//显示区服列表
								if (list.size()>0) {
									
									/**
									 * 显示列表
									 */
									List<HashMap<String, Object>> areaList2 = new ArrayList<HashMap<String, Object>>();
									for (int i=0; i<list.size(); i++) {
										AreaModel model = list.get(i);
										if (model != null) {
											HashMap<String, Object> map = new HashMap<String, Object>();
											map.put("areaName", model.getServerName());
											//区服状态（0：关闭，1：维护，2：爆满，3：繁忙，4：优畅）
											if (model.getServerStatus()==0) {
												map.put("areaImg", getResources().getIdentifier("telrolia_service_close_icon", "drawable", getPackageName()));	//关闭
											}else if (model.getServerStatus()==1) {
												map.put("areaImg", getResources().getIdentifier("telrolia_service_protect_icon", "drawable", getPackageName()));	//维护
											}else if (model.getServerStatus()==2) {
												map.put("areaImg", getResources().getIdentifier("telrolia_service_full_icon", "drawable", getPackageName()));		//爆满
											}else if (model.getServerStatus()==3) {
												map.put("areaImg", getResources().getIdentifier("telrolia_service_busy_icon", "drawable", getPackageName()));		//繁忙
											}else if (model.getServerStatus()==4) {
												map.put("areaImg", getResources().getIdentifier("telrolia_service_fine_icon", "drawable", getPackageName()));		//优畅
											}
											areaList2.add(map);
										}
									}
									//发送消息
									Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
						            // WHAT_DID_MORE appends, so only this reply's rows are sent.
						            // Nothing is sent when the reply brought no rows.
						            msg.obj = areaList2;
						            msg.arg1 = areaLayout;
						            msg.sendToTarget();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// On every outcome, a failure included, so the end of the list may ask again.
				((PullDownView) mViews.get(areaLayout)).notifyDidMore();
			}
		}.start();
	}
	
	/**
	 * 选择分区
	 */
	private void selectArea(AreaModel model){
		//返回信息给游戏
		SPCallback callback = null;
		// A null model reports failure. Otherwise the server's fields are packed under the keys
		// the game reads, and the status is sent as targetState.
		if (model != null) {
			MsgBundle params = new MsgBundle();
			params.put("targetId", model.getAreaId());
			params.put("targetName", model.getServerName());
			params.put("targetURL", model.getServerUrl());
			params.put("resourceURL", model.getResourceUrl());
			params.put("targetVersion", model.getServerVersion());
			params.put("miniCleintVersion", model.getMinClientVersion());
			params.put("clientType", model.getClientType());
			params.put("clientUpdateURL", model.getClientUpdateUrl());
			params.put("targetState", model.getServerStatus());
			params.put("lowestClientVersion", model.getLastClientVersion());
			params.put("targetKey", model.getAreaKey());
			callback = new SPCallback(Constants.CALLBACK_TYPE_SERVER, Constants.CALLBACK_CODE_SERVER_SUCCESS, "区服选择成功", params);
		}else {
			//区服不存在
			callback = new SPCallback(Constants.CALLBACK_TYPE_SERVER, Constants.CALLBACK_CODE_SERVER_FAIL, "区服不存在");
		}
		// Both outcomes finish the screen after the callback is sent.
		TelroliaSDK.getController().sendMSG(callback);
		//关闭区服列表
		context.finish();
	}
	
	/**
	 * 选定分区
	 */
	private void clickArea(final AreaModel model){
		// Statuses 0, 1 and 2 only show a notice and never select. Any other status passes to the
		// version checks: below the minimum it is blocked, below the latest it asks first, and
		// otherwise it selects directly.
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (model != null) {
					AlertDialog.Builder builder = null;
					// These notices use a plain OK button with no listener, so the dialog closes
					// and the player stays on the list.
					if (model.getServerStatus()==0) {
						//0：关闭，1：维护，2：爆满，3：繁忙，4：优畅
						builder = new AlertDialog.Builder(context)
						.setTitle("温馨提示")
						.setMessage("区服已关闭，请选择其他分区或查看最新公告相关信息。")
						.setPositiveButton("确定", null);
					}else if (model.getServerStatus()==1) {
						//0：关闭，1：维护，2：爆满，3：繁忙，4：优畅
						builder = new AlertDialog.Builder(context)
						.setTitle("温馨提示")
						.setMessage("区服正在维护中，请选择其他分区或查看最新公告相关信息。")
						.setPositiveButton("确定", null);
					}else if (model.getServerStatus()==2) {
						//0：关闭，1：维护，2：爆满，3：繁忙，4：优畅
						builder = new AlertDialog.Builder(context)
						.setTitle("温馨提示")
						.setMessage("区服已爆满，请选择其他分区或查看最新公告相关信息。")
						.setPositiveButton("确定", null);
					}else {
						//比较客户端版本
						String ver = TelroliaConfig.version;
						// TelroliaConfig.version must be a plain integer string for
						// Integer.parseInt; null counts as 0. With version "12", minimum 10 and
						// latest 14, the update dialog appears and still allows entering.
						int myVer = Integer.parseInt(ver!=null?ver:"0");
						if (myVer < model.getMinClientVersion()) {
							//最低版本需求
							builder = new AlertDialog.Builder(context)
							.setTitle("温馨提示")
							.setMessage("您的版本过低，请更新到V"+model.getMinClientVersion()+"以上版本，更多详情请查看公告。")
							.setPositiveButton("确定", null);
						} else if (myVer < model.getLastClientVersion()) {
							//有更新
							builder = new AlertDialog.Builder(context)
							.setTitle("温馨提示")
							.setMessage("有新的客户端版本V"+model.getLastClientVersion()+"，请到公告提示的地址更新。")
							.setPositiveButton("进入分区", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									selectArea(model);
								}
							})
							.setNegativeButton("返  回", null);
						} else {
							// The early return is needed because builder is still null on this
							// path, and the shared show call below would fail on it.
							selectArea(model);
							return;
						}
					}
					// The dialog shown is whichever of the notice, blocked or update dialogs was
					// built above.
					Dialog dialog = builder.show();
					dialog.setCanceledOnTouchOutside(false); // 不能点击外部关闭AlertDialog
				}
			}
		});
	}
	
	/*********************************************************************************
	 * 监听区
	 *********************************************************************************/
	/**
	 * 点击分区类型按钮
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		//滚动条动画
		TranslateAnimation animation;
		// Runs for every change of the checked tab, including the one made in onCreate. It slides
		// the indicator, moves the pager, records the page in currentAreaLayout and rebuilds or
		// fetches that page's list.
		AnimationSet set = new AnimationSet(true);

		Log.i("ServerActivity.onCheckedChanged", "checkedid="+checkedId);
		Log.i("ServerActivity.onCheckedChanged", "mCurrentCheckedRadioLeft="+mCurrentCheckedRadioLeft);
		
		//推荐分区
        if (checkedId == getResources().getIdentifier("telrolia_type_recommend", "id", getPackageName())) {
        	// Slides from the previous tab's offset to the recommended offset telrolia_rdo1 over
        	// 100 ms.
        	animation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(getResources().getIdentifier("telrolia_rdo1", "dimen", getPackageName())), 0f, 0f);
        	
        	set.addAnimation(animation);
            // With fill-after set and fill-before cleared, the indicator stays at the end offset
            // once the slide finishes.
            set.setFillBefore(false);
            set.setFillAfter(true);
            set.setDuration(100);
            mImageView.startAnimation(set);
        	
            // Moving the pager fires onPageSelected, whose click on the already checked tab
            // changes nothing.
            mViewPager.setCurrentItem(1);
            currentAreaLayout = 1;
        	
            // Rebuilds the page from stored data each time the tab is chosen.
            showAreaRecommend();
            
        }
        
        //全部分区
        else if (checkedId == getResources().getIdentifier("telrolia_type_all", "id", getPackageName())) {
        	animation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(getResources().getIdentifier("telrolia_rdo2", "dimen", getPackageName())), 0f, 0f);
        	
        	set.addAnimation(animation);
            set.setFillBefore(false);
            set.setFillAfter(true);
            set.setDuration(100);
            mImageView.startAnimation(set);
        	
            mViewPager.setCurrentItem(2);
            currentAreaLayout = 2;
        	
        	showAreaAll();
        }
        
        //其他分区
        else if (buttonList!=null && buttonList.size()>0) {
            for (int i=0; i<buttonList.size(); i++) {
            	if (checkedId == buttonList.get(i).getId()) {
                    // Extra button i ends at rdo2 * (2+i), matching getCurrentCheckedRadioLeft;
                    // with rdo2 at 80 px, button 0 sits at 160.
                    animation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(getResources().getIdentifier("telrolia_rdo2", "dimen", getPackageName()))*(2+i), 0f, 0f);
                    
                    set.addAnimation(animation);
                    set.setFillBefore(false);
                    set.setFillAfter(true);
                    set.setDuration(100);
                    mImageView.startAnimation(set); 
            		
            		mViewPager.setCurrentItem(3+i);
                    currentAreaLayout = 3+i;
            		// A type not yet fetched loads here, on its first selection.
            		showAreaOthers(3+i);
            		break;
            	}
            }
        }
        
        //获取目前选中的左边划线在屏幕上的位置
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
        // The new offset becomes the start of the next slide. The scroll then keeps the checked
        // tab one rdo2 width from the left edge: for extra button 1 at 240 px with rdo2 80 px, it
        // scrolls to 160.
        Log.i("ServerActivity.onCheckedChanged", "getCurrentCheckedRadioLeft="+getCurrentCheckedRadioLeft());

        //将线条显示在区域内
        mHorizontalScrollView.smoothScrollTo((int)mCurrentCheckedRadioLeft-(int)(getResources().getDimension(getResources().getIdentifier("telrolia_rdo2", "dimen", getPackageName()))), 0);
	}

	/*********************************************************************************
	 * 编工类
	 *********************************************************************************/
	@Override
	public void onBackPressed() {
		//返回信息给游戏
		SPCallback callback = new SPCallback(Constants.CALLBACK_TYPE_SERVER, Constants.CALLBACK_CODE_EXIT_SERVER, "关闭区服列表");
		// Reports an exit to the game and finishes the screen, the same as the close button; super
		// is not called.
		TelroliaSDK.getController().sendMSG(callback);
		//关闭界面
		context.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//初始化
		setContentView(getLayoutInflater().inflate(getResources().getIdentifier("telrolia_activity_server", "layout", getPackageName()), null));
		// context must be set before initUI and the loaders, which use it.
		context = this;
		TelroliaSDK.addActivity(context);
		// The bulletin line starts at the first bulletin, whatever an earlier screen left.
		currentBulletin = 0;
		
		//初始化UI
		initUI();
		// Order matters: views are fetched, then listeners attached, then pages and adapter set.
		// Only after that can checking the recommended tab safely run onCheckedChanged, which uses
		// mViewPager and mViews.get(1).
		iniController();
		iniListener();
		iniVariable();
		
	    // With the listener already set, this runs onCheckedChanged and builds the still-empty
	    // recommended page.
	    mRadioButton_recommend.setChecked(true);			//设置推荐分区为选中
	    mViewPager.setCurrentItem(1);
		// Stores the recommended offset as the start for the next tab slide.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		initProcessBar();
		
		//加载公告、分区类型、分区信息
		loadBulletin();
		// All three loads start on their own threads with no set order. The type tabs and the area
		// lists can arrive in either order, since each writes its own fields.
		loadAreaType();
		loadArea();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the bulletin rotation so the timer thread no longer posts to the destroyed
		// activity.
		if (timer_bulletin != null) {
			timer_bulletin.cancel();
			timer_bulletin = null;
		}
	}

	/**
	 * 区服列表选择
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
		// Looks up the tapped area in the stored list of the selected page, not through the
		// adapter. The stored list holds every loaded page in row order.
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				List<AreaModel> areaList = null;
					//当前列表
				if (currentAreaLayout == 1) {
					HashMap<String, Object> dict = data_recommend;
					areaList = (List<AreaModel>) dict.get("list");
				}else if (currentAreaLayout == 2) {
					HashMap<String, Object> dict = data_all;
					areaList = (List<AreaModel>) dict.get("list");
				}else {
					HashMap<String, Object> dict = data_others.get(currentAreaLayout);
					if (dict!=null) {
						areaList = (List<AreaModel>) dict.get("list");
					}
				}
				
				/***********************************************************
				 * 区服选定
				 ***********************************************************/
				if (areaList!=null && areaList.size()>0) {
					// The list position is one ahead of the stored list: position 1 picks element
					// 0.
					AreaModel model = areaList.get(position-1);
					clickArea(model);
				}
			}
		});
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onMore() {
		// loadMore builds its URL from stored state on this new thread and then starts its own
		// HTTP thread.
		Runnable runnable = new Runnable() {
            @Override
			public void run() {
				loadMore();
            }
        };
        new Thread(runnable).start();
	}
	
	/*********************************************************************************
	 * Hander区
	 *********************************************************************************/
	public static final int WHAT_DID_LOAD_DATA = 0;
	/**
	 * handleMessage acts only on WHAT_DID_LOAD_DATA and WHAT_DID_MORE; any other what, including
	 * this one, ends at the default branch.
	 */
	public static final int WHAT_DID_REFRESH = 3;
	public static final int WHAT_DID_MORE = 4;
	/**
	 * 消息处理对象，刷新用户界面的操作都须在handler中执行
	 */
	public Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Each case builds a runnable that is posted to the UI thread after the switch.
			// Because Handler() binds to the looper of the thread that creates the activity, these
			// runnables run at once.
			Runnable runnable = null;
			final Object data = msg.obj;
			final int type = msg.arg1;
			switch (msg.what) {
			// arg1 is the page index: 1 recommended, 2 all, 3+i an extra type. A load carries
			// every stored row of the page, so it replaces the rows (two loads in flight, e.g.
			// the first empty one and the one after the reply, would otherwise show them twice);
			// more rows are appended.
			case WHAT_DID_LOAD_DATA:
				runnable = new Runnable() {
					@Override
					public void run() {
						// An empty or null payload changes nothing, so a load message can replace
						// rows but never clear them.
						if (data != null) {
							List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) data;
							if (!list.isEmpty()) {
								//推荐分区
								if (type==1) {
									items_recommend.clear();
									items_recommend.addAll(list);
				        			mAdapter_recommend.notifyDataSetChanged();
								}
								//全区分区
								else if (type==2) {
									items_all.clear();
									items_all.addAll(list);
				        			mAdapter_all.notifyDataSetChanged();
								}
								//其他分区
								else {
									// An extra type page updates only when showAreaOthers has
									// already stored an adapter and row list at this index;
									// otherwise the rows are dropped.
									List<HashMap<String, Object>> items = items_others.get(type);
									SimpleAdapter adapter = mAdapter_others.get(type);
									if(items!=null && adapter!=null){
										items.clear();
										items.addAll(list);
							        	adapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
				};
				break;
			// Appends this reply's rows after those already shown, matching the order of the
			// stored list that onItemClick indexes.
			case WHAT_DID_MORE:
				runnable = new Runnable() {
					@Override
					public void run() {
						if (data != null) {
							List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) data;
							if (!list.isEmpty()) {
								//推荐分区
								if (type==1) {
									// No clear here: earlier pages stay and the new page follows
									// them.
									items_recommend.addAll(list);
				        			mAdapter_recommend.notifyDataSetChanged();
								}
								//全区分区
								else if (type==2) {
									items_all.addAll(list);
				        			mAdapter_all.notifyDataSetChanged();
								}
								//其他分区
								else {
									List<HashMap<String, Object>> items = items_others.get(type);
									SimpleAdapter adapter = mAdapter_others.get(type);
									if(items!=null && adapter!=null){
										items.addAll(list);
							        	adapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
				};
				break;
			// Unknown message types return before runnable, which is still null, could be posted.
			default:
				return;
			}
			//在UI线程刷新列表
			context.runOnUiThread(runnable);
		}
	};

}
