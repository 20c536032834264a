/*
 * Shows one image full size and offers actions on it. onCreate rebuilds the item from the intent
 * extras and downloads the bitmap on a worker thread into `image`. `handler` then shows it and
 * hides the progress bar. Clicks open the source page, add a bookmark, save the image, crop it or
 * set it as wallpaper. Crop and wallpaper first write `image` to a temp file, and after a
 * successful crop onActivityResult reloads that file into `image` and shows it again through the
 * same handler.
 */
package com.rallevio.gunplablog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallevio.gunplablog.bean.DaumImageVo;
import com.rallevio.gunplablog.helper.ADHelper;
import com.rallevio.gunplablog.helper.DatabaseHelper;
import com.rallevio.gunplablog.helper.ImageHelper;

import java.io.File;

public class ImageViewAct extends BaseActivity implements View.OnClickListener {
	
	ImageView ivBack;
	ImageView ivLink;
	ImageView ivFlickr;
	ImageView ivAddBookmark;
	
	ImageView ivImageSave;
	ImageView ivImageWallpaper;
	ImageView ivImageEdit;
	
	/**
	 * Request codes, told apart in onActivityResult.
	 */
	int REQUEST_SET_AS_WALLPAPER = 1;
	int REQUEST_IMAGE_CROP = 2;
	
	DaumImageVo vo;
	/**
	 * Null until the download thread sets it. It is replaced after a crop and recycled in
	 * onDestroy.
	 */
	Bitmap image;
	
	/**
	 * Temp file written by the edit or wallpaper action. After a crop it is decoded back into
	 * `image`, because the cropper is told to write to the same URI.
	 */
	String tempImagePath;
	
	ProgressBar pbLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
		
		Intent intent = getIntent();
		String linkUrl = intent.getStringExtra("LINKURL");
		String imageUrl = intent.getStringExtra("IMAGEURL");
		vo = new DaumImageVo(null,linkUrl,imageUrl);
		
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		ivLink = (ImageView) findViewById(R.id.iv_link);
		ivLink.setOnClickListener(this);
		
		// Without a page URL the link button is hidden, so ImageWebAct is never opened from here
		// with an empty LINKURL.
		if(linkUrl == null || "".equals(linkUrl))
			ivLink.setVisibility(View.GONE);
		
		ivAddBookmark = (ImageView) findViewById(R.id.iv_add_bookmark);
		ivAddBookmark.setOnClickListener(this);
		
		ivFlickr = (ImageView) findViewById(R.id.iv_flickr);
		
		ivImageSave = (ImageView) findViewById(R.id.iv_image_save);
		ivImageSave.setOnClickListener(this);
		
		ivImageEdit = (ImageView) findViewById(R.id.iv_image_edit);
		ivImageEdit.setOnClickListener(this);
		
		ivImageWallpaper = (ImageView) findViewById(R.id.iv_image_wallpaper);
		ivImageWallpaper.setOnClickListener(this);
		
		// Started after every view is found, because the handler touches ivFlickr and pbLoading.
		runGetImage();
		ADHelper.settingAdfit(this);
	}
	
	@Override
	protected void onDestroy() {
		// Frees the bitmap's pixel memory. The guard skips a missing or already recycled bitmap.
		if(image!=null && !image.isRecycled()){
			image.recycle();
		}
		
		super.onDestroy();
	}
	
	private void runGetImage(){
		final String imgUrl = vo.imageUrl;
		
		new Thread(){
			public void run(){
				// The worker sets the field, and the empty message only moves control to the main
				// thread, where the handler shows it.
				image = ImageHelper.getImage(imgUrl);
				
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(ivLink)){
			Intent intent = new Intent(this,ImageWebAct.class);
			intent.putExtra("LINKURL", vo.linkUrl);
			intent.putExtra("IMAGEURL", vo.imageUrl);
			startActivity(intent);
		}else if(v.equals(ivAddBookmark)){
			// Bookmarks are unique by image URL. insertFlickr returning a null id is reported as a
			// save error.
			if(DatabaseHelper.existFlickr(vo.imageUrl)){
				Toast.makeText(getApplicationContext(), "해당 이미지는 즐겨찾기에 저장되어있습니다.", Toast.LENGTH_SHORT).show();
			}else{
				String id = DatabaseHelper.insertFlickr(null, vo.linkUrl, null, null, vo.imageUrl);	
				if(id != null){
					Toast.makeText(getApplicationContext(), "저장되었습니다.", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "저장 중에 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();					
				}	
			}
		}else if(v.equals(ivBack)){
			onBackPressed();
		}else if(v.equals(ivImageSave)){
			try {
				// Any exception, including one thrown by the helper, shows the error message
				// instead of the success message.
				ImageHelper.saveImageToDownloadFolder(image);
				Toast.makeText(this, getString(R.string.msg_save_image), Toast.LENGTH_SHORT).show();
			}catch (Exception e) {
				Toast.makeText(this, getString(R.string.msg_save_image_error), Toast.LENGTH_SHORT).show();
			}
		}else if(v.equals(ivImageEdit)){
			try{
				tempImagePath = ImageHelper.saveImageToTempFolder(image);
				
				// The same file URI is given as data and as "output", so the cropper overwrites
				// the temp file that onActivityResult reads back.
				Uri imageUri = Uri.fromFile(new File(tempImagePath));
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(imageUri, "image/*");
				intent.putExtra("output", imageUri);
				startActivityForResult(intent, REQUEST_IMAGE_CROP);
			}catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}else if(v.equals(ivImageWallpaper)){
			try{
				tempImagePath = ImageHelper.saveImageToTempFolder(image);
				
				Uri imageUri = Uri.fromFile(new File(tempImagePath));
				
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA); 
				intent.setDataAndType(imageUri, "image/*"); 
				intent.putExtra("jpg", "image/*"); 
				
				// The chooser lets the user pick which app receives the image. RESULT_OK brings
				// the confirmation toast.
				startActivityForResult(Intent.createChooser(intent, getString(R.string.msg_set_wallpaper)), REQUEST_SET_AS_WALLPAPER);
			}catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Canceled or failed results leave `image` and the display unchanged.
		if(resultCode != Activity.RESULT_OK) return;
		
		if(requestCode==REQUEST_SET_AS_WALLPAPER){
			Toast.makeText(this, getString(R.string.msg_set_image_wallpaper), Toast.LENGTH_SHORT).show();
		}else if(requestCode==REQUEST_IMAGE_CROP){
			// The old bitmap is recycled before it is replaced by the cropped file decoded from
			// tempImagePath.
			image.recycle();
			image = BitmapFactory.decodeFile(tempImagePath);
			
			Message msg = handler.obtainMessage();
			// The handler ignores `what`, so this redraws just as the download does.
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	
	// 핸들러 메소드
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Shows whatever `image` holds at that moment, for both the first download and a crop.
			ivFlickr.setImageBitmap(image);
			pbLoading.setVisibility(View.GONE);
		};
	};
}
