/*
 * Home screen. onCreate creates the database and its tables before any other screen needs them,
 * wires each text view to a target screen, sets up banner, rectangle and native ads, and asks for
 * storage permission. ImageAct, BlogAct with a category TYPE, BookmarkAct or a store search are
 * opened by click. Back, and a refused permission, both open an exit dialog that carries the
 * rectangle ad.
 */
package com.rallevio.gunplablog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.rallevio.gunplablog.helper.ADHelper;
import com.rallevio.gunplablog.helper.DatabaseHelper;
import com.rallevio.gunplablog.helper.DaumOpenApiHelper;

import java.util.ArrayList;
import java.util.List;

public class MainAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Matched in onRequestPermissionsResult to pick out this request.
	 */
	private static final int REQUEST_WRITE_STORAGE = 112;

	public static final int NUMBER_OF_ADS = 4;
	/**
	 * Static, so it outlives this activity. The loader fills it asynchronously, so it may hold
	 * fewer than NUMBER_OF_ADS entries for a while.
	 */
	public static List<NativeAd> nativeAds = new ArrayList<>();

	TextView tvImage;
	TextView tvBookmark;
	TextView tvMoreApps;

	TextView tvPg;
	TextView tvMg;
	TextView tvHguc;
	TextView tvHg;
	TextView tvRg;
	TextView tvRe;
	TextView tvSd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The database must be created before its tables.
		DatabaseHelper.createDatabase(this);
		DatabaseHelper.createYouTubeTable();
		DatabaseHelper.createFlickrTable();
		
		tvImage = (TextView) findViewById(R.id.tv_image);

		tvPg = (TextView) findViewById(R.id.tv_pg);
		tvMg = (TextView) findViewById(R.id.tv_mg);
		tvHguc = (TextView) findViewById(R.id.tv_hguc);
		tvHg = (TextView) findViewById(R.id.tv_hg);
		tvRg = (TextView) findViewById(R.id.tv_rg);
		tvRe = (TextView) findViewById(R.id.tv_re);
		tvSd = (TextView) findViewById(R.id.tv_sd);

		tvBookmark = (TextView) findViewById(R.id.tv_bookmark);
		tvMoreApps = (TextView) findViewById(R.id.tv_more_apps);

		tvImage.setOnClickListener(this);
		
		tvPg.setOnClickListener(this);
		tvMg.setOnClickListener(this);
		tvHguc.setOnClickListener(this);
		tvHg.setOnClickListener(this);
		tvRg.setOnClickListener(this);
		tvRe.setOnClickListener(this);
		tvSd.setOnClickListener(this);

		tvBookmark.setOnClickListener(this);
		tvMoreApps.setOnClickListener(this);

		ADHelper.settingAd(this);
		// Prepared here because onBackPressed places this rectangle ad in the exit dialog.
		ADHelper.initRectangleAd(this);

		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		loadNativeAd();
		// checkSelfPermission and requestPermissions on Activity need API 23 or later.
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
	}
	
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);	
		alert.setMessage("종료하시겠습니까?");
		alert.setView(ADHelper.getRectangleAd(this));
		alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alert.setPositiveButton("예",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Calling the superclass skips this override, so "yes" closes the activity instead
				// of opening the dialog again.
				MainAct.super.onBackPressed();
			}
		});
		alert.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(requestCode == REQUEST_WRITE_STORAGE){
			// An empty grantResults array, as from a canceled request, counts as a denial and
			// opens the exit dialog.
			if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
				onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(tvImage)){
			startActivity(new Intent(this, ImageAct.class));

		}else if(v.equals(tvPg)){
			// Each category opens BlogAct, and only the TYPE constant differs between the
			// branches.
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", DaumOpenApiHelper.TYPE_PG);
			startActivity(intent);
			
		}else if(v.equals(tvMg)){
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", DaumOpenApiHelper.TYPE_MG);
			startActivity(intent);
			
		}else if(v.equals(tvHguc)){
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", DaumOpenApiHelper.TYPE_HGUC);
			startActivity(intent);
			
		}else if(v.equals(tvHg)){
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", DaumOpenApiHelper.TYPE_HG);
			startActivity(intent);
			
		}else if(v.equals(tvRg)){
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", DaumOpenApiHelper.TYPE_RG);
			startActivity(intent);
			
		}else if(v.equals(tvRe)){
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", DaumOpenApiHelper.TYPE_RE);
			startActivity(intent);
			
		}else if(v.equals(tvSd)){
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", DaumOpenApiHelper.TYPE_SD);
			startActivity(intent);
			
		}else if(v.equals(tvBookmark)){
			startActivity(new Intent(this, BookmarkAct.class));
			
		}else if(v.equals(tvMoreApps)){
			// Opens a store search through the market: scheme. ACTION_VIEW throws
			// ActivityNotFoundException if no app handles it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:Example Publisher"));
			startActivity(intent);
		}
	}

	private void loadNativeAd() {
		// Cleared first, so a recreated MainAct does not grow the shared list past NUMBER_OF_ADS.
		nativeAds.clear();
		// Requests NUMBER_OF_ADS ads. App-install and content ads both land in the same list as
		// their callbacks arrive.
		new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000")
				.forAppInstallAd(ad -> nativeAds.add(ad))
				.forContentAd(ad -> nativeAds.add(ad))
				.build()
				.loadAds(new AdRequest.Builder().build(), NUMBER_OF_ADS);
	}
}
