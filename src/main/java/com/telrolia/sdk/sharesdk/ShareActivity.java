/*
 * Shows a share screen where the player types text, optionally picks a gallery image, and shares
 * both with a preset URL. startShare stores the URL in a static field and launches the activity
 * from the SDK context. onCreate inflates the layout by resource name, finishes any earlier
 * instance that is still running, stores itself in the static context and wires the views in
 * initUI. The image to share always lives in a file: first the default drawable, then any picked
 * picture, each compressed to a fresh path from ScreenShoot. The share button hands URL, text and
 * that path to the SDK controller's share.
 */
package com.telrolia.sdk.sharesdk;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrolia.sdk.TelroliaSDK;
import com.telrolia.sdk.component.BaseActivity;
import com.telrolia.sdk.util.ScreenShoot;
import com.telrolia.sdk.util.Validator;

public class ShareActivity extends BaseActivity {

	/**
	 * Static because startShare runs before any instance exists and the launch Intent carries no
	 * extras; read again on every share click.
	 */
	public static String defaultShareUrl; //分享的默认链接
	/**
	 * Holds the newest instance; listeners and onBackPressed finish through it rather than through
	 * this.
	 */
	public static ShareActivity context; //上下文对象
	public EditText shareText;
	public ImageView imageView;
	public Bitmap bitmap = null;
	public String imagePath;

	/**
	 * Views are found by resource name at runtime. Only the close button is treated as optional;
	 * the other names are used without a null check, so the layout must define them.
	 */
	private void initUI() {
		ImageButton closeBtn = (ImageButton) findViewById(getResources().getIdentifier("telrolia_window_close", "id", getPackageName()));
		if (closeBtn != null) {
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.finish();
				}
			});
		}
		this.shareText = (EditText) findViewById(getResources().getIdentifier("telrolia_share_text", "id", getPackageName()));
		this.imageView = (ImageView) findViewById(getResources().getIdentifier("telrolia_share_image", "id", getPackageName()));
		// The default image is written to a file before any user action, so a share without
		// picking a picture still has a path to send.
		bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("telrolia_default_share_img", "drawable", getPackageName()));
		imagePath = ScreenShoot.getFilePath();
		Log.i("----------imagePath---------", imagePath);
		ScreenShoot.compressBmpToFile(bitmap, imagePath);
		
		imageView.setImageBitmap(bitmap);
		
		//选择图片
		Button selectButton = (Button) findViewById(getResources().getIdentifier("telrolia_dialog_button_select", "id", getPackageName()));
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//利用intent调用系统的图片资源来选择图片  
				Intent intent = new Intent();
				intent.setType("image/*");  
				intent.setAction(Intent.ACTION_GET_CONTENT);  
				// Request code 1 is the value onActivityResult matches to handle the picked image.
				startActivityForResult(intent, 1);  
			}
		});
		
		//分享
		Button shareButton = (Button) findViewById(getResources().getIdentifier("telrolia_dialog_button_ok", "id", getPackageName()));
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = shareText.getText().toString();
				// Blank text shows a toast and returns before the controller is called.
				if(Validator.isBlank(text)){
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "请输入分享内容", Toast.LENGTH_SHORT).show();}});
					return;
				}
				try {
					// Any exception from the controller is only logged; the screen stays open.
					TelroliaSDK.getController().share(defaultShareUrl, shareText.getText().toString(), imagePath);
				} catch (Exception e) {
					Log.e("shareActivity", e.toString());
				}
			}
		});
		
		Button cancelButton = (Button) findViewById(getResources().getIdentifier("telrolia_dialog_button_cancel", "id", getPackageName()));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
	}

	// 启动分享界面
	public static void startShare(String shareUrl) {
		defaultShareUrl = shareUrl;
		Intent intent = new Intent(TelroliaSDK.getContext(), ShareActivity.class);
		TelroliaSDK.getContext().startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(getLayoutInflater().inflate(getResources().getIdentifier("telrolia_share_activity", "layout", getPackageName()), null));
		// Finishing the older instance first means a second startShare replaces the first screen
		// instead of stacking on it.
		if (context != null && !context.isFinishing()) {
			context.finish();
		}
		context = this;
		initUI();		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns here, so data is only read when the result is OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			try {
				// The content URI is turned into a file path by querying its MediaStore DATA
				// column and reading the first row.
				Uri src = data.getData();
				String[] myContentUrl = { MediaStore.Images.Media.DATA };		            				 
				Cursor cursorContent = managedQuery(src, myContentUrl,  null, null, null);				 
				int columnIndexContent = cursorContent .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursorContent.moveToFirst();
				String strImgPath = cursorContent .getString(columnIndexContent); 
				// An image that cannot be read leaves the earlier one, and its file, in place.
				Bitmap picked = ScreenShoot.getLocalBitmap(strImgPath);
				if (picked == null) {
					Toast.makeText(context, "图片读取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				imagePath = ScreenShoot.getFilePath();
				bitmap = picked;
				ScreenShoot.compressBmpToFile(bitmap, imagePath);

				// The preview loads from the URI, while the share uses the recompressed copy at
				// imagePath.
				imageView.setImageURI(src);
			} catch (Exception e) {
				Log.e(null, e.toString());
			}
		}
	}

	@Override
	public void onBackPressed() {
		context.finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycling frees the bitmap's pixel memory at once; the null check and isRecycled guard
		// avoid recycling twice.
		if(null != bitmap && !bitmap.isRecycled()){
			bitmap.recycle();  
			bitmap = null; //帮助jvm回收  
		}
		System.gc();
	}
	
}
