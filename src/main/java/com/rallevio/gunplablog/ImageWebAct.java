/*
 * Shows a web page with a back button and a bookmark button. onCreate reads both URLs, turns on
 * JavaScript, zoom and a wide viewport, installs ChromeClient for full-screen views and hides the
 * progress bar when a page finishes. Back closes a full-screen view first, then steps back through
 * history, and only then shows an interstitial and leaves.
 */
package com.rallevio.gunplablog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallevio.gunplablog.helper.ADHelper;
import com.rallevio.gunplablog.helper.DatabaseHelper;

/**
 * Loads the page passed as LINKURL in a WebView. Its bookmark button keeps the image passed as
 * IMAGEURL.
 */
public class ImageWebAct extends BaseActivity implements View.OnClickListener {

	ImageView ivBack;
	ImageView ivAddBookmark;
	
	WebView wvYouTube;
	ProgressBar pbLoading;
	/**
	 * Kept as a field so onBackPressed can ask whether a custom full-screen view is showing.
	 */
	ChromeClient chromeClient;
	
	String linkUrl;
	String imageUrl;
	
	@Override
	public void onBackPressed() {
		if(chromeClient.isShowCustomView){
			chromeClient.onHideCustomView();
		}else if(wvYouTube.copyBackForwardList().getCurrentIndex() > 1 || wvYouTube.canGoBack()){
			wvYouTube.goBack();
		}else{
			// The interstitial is shown only when the activity is really being left.
			ADHelper.displayInterstitial();
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_web);
		
		Intent intent = getIntent();
		linkUrl = intent.getStringExtra("LINKURL");
		imageUrl = intent.getStringExtra("IMAGEURL");
		
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		ivAddBookmark = (ImageView) findViewById(R.id.iv_add_bookmark);
		ivAddBookmark.setOnClickListener(this);
		
		wvYouTube = (WebView) findViewById(R.id.wv_youtube);
		wvYouTube.getSettings().setJavaScriptEnabled(true);
		wvYouTube.getSettings().setBuiltInZoomControls(true);
		wvYouTube.getSettings().setSupportZoom(true);
		wvYouTube.getSettings().setLoadWithOverviewMode(true);
		wvYouTube.getSettings().setUseWideViewPort(true);
		wvYouTube.getSettings().setPluginState(WebSettings.PluginState.ON);
		wvYouTube.setBackgroundColor(Color.TRANSPARENT);
		
		chromeClient = new ChromeClient(this);
		wvYouTube.setWebChromeClient(chromeClient);
		wvYouTube.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
				// Hides after the first finished page and is never shown again on later
				// navigations.
				pbLoading.setVisibility(View.GONE);
			}
		});
		wvYouTube.loadUrl(linkUrl);
		ADHelper.settingAdfit(this);
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is destroyed 3000 ms after onDestroy, and any exception then is ignored.
		wvYouTube.postDelayed(new Runnable(){
			public void run(){
				try{
					wvYouTube.destroy();
				}catch(Exception e){}
			}
		}, 3000);
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(ivBack)){
			onBackPressed();	
		}else if(v.equals(ivAddBookmark)){
			// Same bookmark as ImageViewAct's, unique by image URL.
			if(DatabaseHelper.existFlickr(imageUrl)){
				Toast.makeText(getApplicationContext(), "해당 이미지는 즐겨찾기에 저장되어있습니다.", Toast.LENGTH_SHORT).show();
			}else if(DatabaseHelper.insertFlickr(null, linkUrl, null, null, imageUrl) != null){
				Toast.makeText(getApplicationContext(), "저장되었습니다.", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "저장 중에 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
