/*
 * Shows one blog post's link in a WebView and lets the user bookmark it. The post's fields arrive
 * as Intent extras from BlogAct, the WebView loads the link, and the bookmark button stores all
 * fields through DatabaseHelper unless a record with the same link already exists. Back first
 * walks the WebView's history before leaving the screen.
 */
package com.rallevio.gunplablog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallevio.gunplablog.helper.ADHelper;
import com.rallevio.gunplablog.helper.DatabaseHelper;

/**
 * 블로그웹뷰
 * 
 */
public class BlogWebAct extends BaseActivity implements View.OnClickListener {
	
	ImageView ivBack;
	
	ImageView ivAddBookmark;
	
	ProgressBar pbLoading;
	
	WebView wvBlog;
	
	private String title;
	private String description;
	private String link;
	private String comment;
	private String author;
	private String pubDate;
	private String thumbnail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.blog_web);
		
		Intent intent = getIntent();
		// These keys match the ones BlogAct puts, spelled exactly as there.
		title = intent.getStringExtra("TITEL");
		description = intent.getStringExtra("DESRIPTION");
		link = intent.getStringExtra("LINK");
		comment = intent.getStringExtra("COMMENT");
		author = intent.getStringExtra("AUTHOR");
		pubDate = intent.getStringExtra("PUBDATE");
		thumbnail = intent.getStringExtra("THUMBNAIL");
		
		pbLoading = (ProgressBar)findViewById(R.id.pb_loading);
		
		ivBack = (ImageView)findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		ivAddBookmark = (ImageView)findViewById(R.id.iv_add_bookmark);
		ivAddBookmark.setOnClickListener(this);
		
		wvBlog = (WebView)findViewById(R.id.wv_blog);
		// JavaScript, zoom, overview mode and wide viewport let the page fit the screen width and
		// be zoomed.
		wvBlog.getSettings().setJavaScriptEnabled(true);
		wvBlog.getSettings().setBuiltInZoomControls(true);
		wvBlog.getSettings().setSupportZoom(true);
		wvBlog.getSettings().setLoadWithOverviewMode(true);
		wvBlog.getSettings().setUseWideViewPort(true);
		wvBlog.setBackgroundColor(Color.TRANSPARENT);
		wvBlog.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            	// The spinner is hidden once a page load finishes and is never shown again for
            	// later navigations.
            	pbLoading.setVisibility(View.GONE);
            }
        });
		wvBlog.loadUrl(link);
		
		// 애드핏 배너 적용
		ADHelper.settingAdfit(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through pages visited inside the WebView before closing the screen.
		if (wvBlog.copyBackForwardList().getCurrentIndex() > 0 || wvBlog.canGoBack()) {
			wvBlog.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(ivAddBookmark)) {
			// Bookmarks are keyed by link: an existing one only shows a notice, and nothing is
			// inserted.
			if (DatabaseHelper.existBlog(link)) {
				Toast.makeText(getApplicationContext(), "해당 블로그는 즐겨찾기에 저장되어있습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// A non-null result from insertBlog counts as a successful save.
			if (DatabaseHelper.insertBlog(title, description, link, comment, author, pubDate, thumbnail) != null) {
				Toast.makeText(getApplicationContext(), "저장되었습니다.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "저장 중에 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}
		} else if (v.equals(ivBack)) {
			onBackPressed();
		}
	}

}
