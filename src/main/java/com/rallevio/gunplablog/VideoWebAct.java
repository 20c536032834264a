/*
 * Plays one video in a WebView from the fields passed by VideoAct and lets the user bookmark it.
 * onCreate rebuilds a YouTubeVo from the intent extras, configures the WebView and loads vo.link,
 * and the progress bar is hidden when the page finishes. Back first leaves a custom view held by
 * ChromeClient, then steps back through the WebView history, and only then shows the interstitial
 * ad and closes. The bookmark button stores vo through DatabaseHelper unless its id is already
 * saved.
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

import com.rallevio.gunplablog.bean.YouTubeVo;
import com.rallevio.gunplablog.helper.ADHelper;
import com.rallevio.gunplablog.helper.DatabaseHelper;

/**
 * 유투브 WebView 액티비티
 */
public class VideoWebAct extends BaseActivity implements View.OnClickListener {

	WebView wvYouTube;
	
	ImageView ivAddBookmark;

	ImageView ivBack;
	
	ProgressBar pbLoading;
	
	ChromeClient chromeClient;
	
	YouTubeVo vo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_web);
		
        // Get Data
        final Intent intent = getIntent();
        
        final String id = intent.getStringExtra("ID");
        final String title = intent.getStringExtra("TITLE");
        final String content = intent.getStringExtra("CONTENT");
        final String link = intent.getStringExtra("LINK");
        final String name = intent.getStringExtra("NAME");
        final String thumbnailUrl = intent.getStringExtra("THUMBNAIL");
        // Duration defaults to 0 seconds when the extra is absent.
        final int duration = intent.getIntExtra("DURATION", 0);
        
        vo = new YouTubeVo(id, title, content, link, name, thumbnailUrl, duration);
		
		// Loading Progress Bar
		pbLoading = (ProgressBar)findViewById(R.id.pb_loading);
		
		// X 버튼
		ivBack = (ImageView)findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		// 즐겨찾기 추가 버튼
		ivAddBookmark = (ImageView)findViewById(R.id.iv_add_bookmark);
		ivAddBookmark.setOnClickListener(this);
		
		// Web View 설정
		wvYouTube = (WebView)findViewById(R.id.wv_youtube);
		
		wvYouTube.getSettings().setJavaScriptEnabled(true);
		wvYouTube.getSettings().setBuiltInZoomControls(true);
		wvYouTube.getSettings().setSupportZoom(true);
		wvYouTube.getSettings().setLoadWithOverviewMode(true);
		wvYouTube.getSettings().setUseWideViewPort(true);
		wvYouTube.getSettings().setPluginState(WebSettings.PluginState.ON);
		wvYouTube.setBackgroundColor(Color.TRANSPARENT);
		
		// Kept in a field because onBackPressed reads its isShowCustomView flag.
		chromeClient = new ChromeClient(this);
		wvYouTube.setWebChromeClient(chromeClient);
		
		wvYouTube.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				pbLoading.setVisibility(View.GONE);
			}
		});
		
		wvYouTube.loadUrl(vo.link);
		
		ADHelper.settingAd(this);
		ADHelper.loadAdmobInterstitialAd(this);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed 3 seconds later through the view's own message queue, after
		// super.onDestroy has run; any exception thrown then is ignored.
		wvYouTube.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					wvYouTube.destroy();
				} catch (Exception e) {}
			}
		}, 3000);
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		// Order matters: an open custom view is closed first, so back never leaves the page while
		// it is showing.
		if (chromeClient.isShowCustomView) {
			
			chromeClient.onHideCustomView();
			
		} else if (wvYouTube.copyBackForwardList().getCurrentIndex() > 1 || wvYouTube.canGoBack()){
			
			// Taken when the history index is above 1 or canGoBack reports an earlier page.
			wvYouTube.goBack();
			
		} else {
			
			// The interstitial appears only when the screen actually closes, not on in-page back
			// steps.
			ADHelper.displayInterstitial();
			
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		// existYouTube is checked first so the same id is not inserted twice, and a null insert
		// result is reported as a save error.
		if (v.equals(ivAddBookmark)) {
			// 즐겨찾기 추가
			if (DatabaseHelper.existYouTube(vo.id)) {
				
				Toast.makeText(getApplicationContext(), "해당 비디오는 즐겨찾기에 저장되어있습니다.", Toast.LENGTH_SHORT).show();
				
			} else {
			
				if (DatabaseHelper.insertYouTube(vo.id, vo.title, vo.content, vo.link, vo.name, vo.thumbnailUrl, vo.duration) != null) {
					Toast.makeText(getApplicationContext(), "저장되었습니다.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "저장 중에 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			
		} else if (v.equals(ivBack)) {
			onBackPressed();
		}
	}
}
