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

import com.rallevio.gunplablog.helper.ADHelper;

/**
 * Loads the page passed as LINKURL in a WebView.
 */
public class ImageWebAct extends BaseActivity implements View.OnClickListener {

	ImageView ivBack;
	ImageView ivAddBookmark;
	
	WebView wvYouTube;
	ProgressBar pbLoading;
	ChromeClient chromeClient;
	
	@Override
	public void onBackPressed() {
		// Back first closes a full-screen custom view, then steps back in web history. Only when
		// neither applies does it show an interstitial and leave.
		if(chromeClient.isShowCustomView){
			chromeClient.onHideCustomView();
		}else if(wvYouTube.copyBackForwardList().getCurrentIndex() > 1 || wvYouTube.canGoBack()){
			wvYouTube.goBack();
		}else{
			ADHelper.displayInterstitial();
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_web);
		
		Intent intent = getIntent();
		String linkUrl = intent.getStringExtra("LINKURL");
		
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
				pbLoading.setVisibility(View.GONE);
			}
		});
		// The URL comes from the LINKURL extra set by ImageViewAct.
		wvYouTube.loadUrl(linkUrl);
		ADHelper.settingAdfit(this);
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is destroyed 3000 ms after this activity's onDestroy. It is posted on the
		// view's own queue, and any exception is ignored.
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
		}
	}
}
