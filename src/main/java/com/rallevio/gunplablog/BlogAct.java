/*
 * Shows a paged list of blog posts for the category passed in the TYPE extra. Posts are fetched
 * through DaumOpenApiHelper on worker threads and handed back to the main thread through Handlers.
 * runSearch starts a fresh result set at page 1, and scrolling to the bottom calls runSearchLoad
 * for the next page, which mixes in MainAct's native ads after every five posts. The fields page,
 * searchWord, searchSort, isStopSearch and listViewLoading carry the paging state between these
 * calls. The sort radio buttons store the choice with ConfHelper and relaunch the screen, and
 * tapping a post opens BlogWebAct with the post's fields as extras.
 */
package com.rallevio.gunplablog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.rallevio.gunplablog.bean.BlogVo;
import com.rallevio.gunplablog.helper.ADHelper;
import com.rallevio.gunplablog.helper.ConfHelper;
import com.rallevio.gunplablog.helper.DaumOpenApiHelper;
import com.rallevio.gunplablog.helper.ImageHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 다음 블로그 리스트
 * 
 */
public class BlogAct extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, RadioGroup.OnCheckedChangeListener {
	
	ImageView ivBack;
	
	TextView tvTitle;
	
	RadioGroup rgType;
	
	RadioButton rbExact;
	
	RadioButton rbLatest;
	
	ListView lvBlog;
	
	LinearLayout llLoading;
	
	/**
	 * Category name from the TYPE extra; shown as the title, passed to every API call and carried
	 * over when the screen relaunches.
	 */
	String type;
	
	/**
	 * Mixed list of BlogVo posts and native ad objects; runSearch replaces it, and the adapter
	 * built on it keeps the same instance, so appends made in searchLoadHandler appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<Object> blogList;
	
	SearchView svSearch;
	
	boolean isStarted = false;
	
	/**
	 * One-based page number: runSearch resets it to 1 and runSearchLoad increments it before each
	 * further fetch.
	 */
	int page = 1;
	
	/**
	 * Query used for further pages; stays empty for the initial category listing and is taken from
	 * the SearchView when a search's first page arrives.
	 */
	String searchWord = "";
	
	/**
	 * Sort passed to runSearch, reused by every later runSearchLoad so all pages of one result set
	 * share an order.
	 */
	String searchSort;
	
	/**
	 * Set once a further page comes back empty or null, so onScroll stops asking for more;
	 * runSearch clears it.
	 */
	boolean isStopSearch = false;
	
	/**
	 * Prevents overlapping page loads; onScroll sets it before a fetch and both handlers clear it
	 * when the result or error arrives.
	 */
	boolean listViewLoading = false;
	
	private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(final String query) {
        	page = 1;
        	// A submitted query always uses the accuracy sort, whichever radio button is checked.
        	runSearch(query, DaumOpenApiHelper.SORT_ACCU);
        	
        	// The keyboard is hidden right after the search starts so the list underneath is
        	// visible while it loads.
        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);     
        	imm.hideSoftInputFromWindow(svSearch.getWindowToken(), 0);
        	
            // Returning false leaves the SearchView's own submit handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
        	return false;
        }
    };
    
    /**
     * Receives the first page of a search: what 1 means blogList was filled, any other value a
     * failed request.
     */
    Handler searchHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if (msg.what == 1) {
    			lvBlog.setSelection(0);
    			// A new adapter is needed because runSearch replaced blogList; the old adapter
    			// still points at the previous list.
    			BlogAdapter adapter = new BlogAdapter(BlogAct.this, R.id.tv_title, blogList);
    			lvBlog.setAdapter(adapter);
    			
    			// The query is read before it is cleared below; reversing the order would store an
    			// empty word, and later pages would fetch the unfiltered listing.
    			searchWord = svSearch.getQuery().toString();
    			
    			svSearch.setQuery("", true);
    			svSearch.setIconified(true);
    		} else {
    			Toast.makeText(BlogAct.this, "인터넷이나 서버에 연결 할 수 없습니다.", Toast.LENGTH_LONG).show();
    		}
    		// Both outcomes clear the loading flag and spinner so the next scroll can page again.
    		listViewLoading = false;
    		llLoading.setVisibility(View.GONE);
    	}
    };
    
    /**
     * Receives further pages: what 1 carries the new items in obj, while what 0 means the page was
     * empty.
     */
    Handler searchLoadHandler = new Handler() {
    	@SuppressWarnings({"rawtypes", "unchecked"})
    	@Override
    	public void handleMessage(Message msg) {
    		if (msg.what == 1) {
    			// The page is appended here, on the main thread, to the list the adapter holds.
    			blogList.addAll((ArrayList<Object>)msg.obj);
    			BlogAdapter adapter = (BlogAdapter)lvBlog.getAdapter();
                adapter.notifyDataSetChanged();
    		} else {
    			// An empty or null page stops paging until the next search resets it.
    			isStopSearch = true;
    			Toast.makeText(BlogAct.this, "더 이상 포스트가 없습니다.", Toast.LENGTH_LONG).show();
    		}
    		listViewLoading = false;
    		llLoading.setVisibility(View.GONE);
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.blog);

		// 헤더 설정 작업
		type = getIntent().getStringExtra("TYPE");
		
		llLoading = (LinearLayout)findViewById(R.id.ll_loading);
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(type);
		
		ivBack = (ImageView)findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		rgType = (RadioGroup)findViewById(R.id.rg_type);
		// The saved preference picks the initial button; the listener is attached only afterwards,
		// so this programmatic check does not trigger the relaunch in onCheckedChanged.
		if (ConfHelper.isSearchExact(this)) {
			rgType.check(R.id.rb_exact);
		} else {
			rgType.check(R.id.rb_latest);
		}
		rgType.setOnCheckedChangeListener(this);
		
		lvBlog = (ListView)findViewById(R.id.lv_blog);
		lvBlog.setOnScrollListener(this);
		
		lvBlog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				BlogAdapter adapter = (BlogAdapter)lvBlog.getAdapter();
				// Ad rows are ignored; only BlogVo rows open a post.
				if (adapter.getItem(position) instanceof BlogVo) {
					BlogVo blogVo = (BlogVo)adapter.getItem(position);
					
					Intent intent = new Intent(BlogAct.this, BlogWebAct.class);
					// These extra keys must match the ones BlogWebAct reads, spelled exactly as
					// here.
					intent.putExtra("TITEL", blogVo.title);
					intent.putExtra("DESRIPTION", blogVo.description);
					intent.putExtra("LINK", blogVo.link);
					intent.putExtra("COMMENT", blogVo.comment);
					intent.putExtra("AUTHOR", blogVo.author);
					intent.putExtra("PUBDATE", blogVo.pubDate);
					intent.putExtra("THUMBNAIL", blogVo.thumbnail);
					
					startActivity(intent);
				}
			}
		});
		
		// The initial load lists the category with no query, in the sort stored by ConfHelper.
		runSearch("", (ConfHelper.isSearchExact(this) ? DaumOpenApiHelper.SORT_ACCU : DaumOpenApiHelper.SORT_DATE));
		
		ADHelper.settingAd(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		
		// svSearch exists only after the options menu is created; searchHandler reads it when a
		// first page arrives.
		svSearch = (SearchView)menu.findItem(R.id.menu_search).getActionView(); 
		svSearch.setOnQueryTextListener(queryTextListener);
		
		return true;
	}
    
	/**
	 * Changing the sort saves it and recreates this screen with the same TYPE, so onCreate reruns
	 * the first search in the new order; finish() keeps the old instance off the back stack.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (R.id.rb_exact == checkedId) {
			ConfHelper.setSearchExact(this, true);
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", type);
			startActivity(intent);
			finish();
		} else if (R.id.rb_latest == checkedId) {
			ConfHelper.setSearchExact(this, false);
			Intent intent = new Intent(this, BlogAct.class);
			intent.putExtra("TYPE", type);
			startActivity(intent);
			finish();
		} 
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			onBackPressed();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {	
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The next page loads only when nothing is loading, the list is non-empty, the last row is
		// visible and paging has not stopped. Example: first 15, visible 5, total 20 gives 15 + 5
		// = 20, so a fetch starts; with total 21 it waits.
		if (listViewLoading)
			return;
		else if (totalItemCount == 0)
			return;
		else if ((firstVisibleItem + visibleItemCount) != totalItemCount)
			return;
		else if (isStopSearch)
			return;
		
		// Set before the call so scroll callbacks arriving before the result cannot start a second
		// fetch.
		listViewLoading = true;
		// Further pages keep the sort the first page was loaded with.
		runSearchLoad(searchWord, searchSort);
	}
	
	/**
	 * 다음 블로그 검색
	 * 
	 * @param searchStr 검색어
	 * @param sort 정렬(정확도순/날짜순)
	 */
	private void runSearch(final String searchStr, final String sort) {
		// Resets all paging state so a new query starts at page 1 and paging is allowed again.
		llLoading.setVisibility(View.VISIBLE);
		
		page = 1;
		isStopSearch = false;
		searchSort = sort;
		blogList = new ArrayList<Object>();
		
		Thread t = new Thread() { 
            public void run() {
            	try {
            		// Any exception from the call, including addAll receiving null, is reported as
            		// what -1 and shows the connection error toast.
            		blogList.addAll(DaumOpenApiHelper.getBlogList(type, page, searchStr, sort));
            		
            		Message msg = searchHandler.obtainMessage();
	                msg.what = 1;
	                searchHandler.sendMessage(msg);
            		
            	} catch (Exception ex) {
            		Message msg = searchHandler.obtainMessage();
	                msg.what = -1;
	                searchHandler.sendMessage(msg);
            	}
            }
        };
        t.start();
	}
	
	/**
	 * 다음 블로그 검색 더보기
	 * 
	 * @param searchStr 검색어
	 * @param sort 정렬(정확도순/날짜순)
	 */
	private void runSearchLoad(final String searchStr, final String sort) {
		llLoading.setVisibility(View.VISIBLE);
		// The page is advanced on the main thread before the worker starts; the worker reads the
		// field when it calls the API.
		page++;
		
		listViewLoading = true;
		
		Thread t = new Thread() { 
            public void run() {
            	ArrayList<Object> newBlogList = DaumOpenApiHelper.getBlogList(type, page, searchStr, sort);
            	// The first page from runSearch gets no ads; they are mixed in only for pages
            	// loaded here.
            	if (newBlogList != null && newBlogList.size() > 0) {
	            	// 포스트 다섯개마다 광고 넣어주기
	            	for (int i=0; i<MainAct.nativeAds.size(); i++) {
	            		// Each earlier insertion shifts later posts by one, hence the +i: for i =
	            		// 0, 1, 2 the positions are 5, 11, 17, leaving five posts before each ad.
	            		// Positions up to size are allowed, so with 10 posts and two ads the page
	            		// becomes posts 0–4, ad, posts 5–9, ad.
	            		int insertPosition = (5*(i+1))+i;
	            		
	            		if (insertPosition <= newBlogList.size()) {
	            			newBlogList.add(insertPosition, MainAct.nativeAds.get(i));
	            		}
	            	}
            		
            		Message msg = searchLoadHandler.obtainMessage();
	                msg.what = 1;
	                msg.obj = newBlogList;
	                searchLoadHandler.sendMessage(msg);
            	} else {
            		// A null or empty page sends what 0, which stops paging.
            		Message msg = searchLoadHandler.obtainMessage();
	                msg.what = 0;
	                searchLoadHandler.sendMessage(msg);
            	}
            }
        };
        t.start();
	}
	
	/**
	 * Renders each item by its runtime type: BlogVo rows, app-install ads and content ads each get
	 * their own layout.
	 */
	@SuppressWarnings("rawtypes")
	private class BlogAdapter extends ArrayAdapter<Object> {

		/**
		 * The same list instance the adapter was built on, so appends to blogList are visible
		 * here.
		 */
		private ArrayList<Object> items;

		public BlogAdapter(Context context, int textViewResourceId, ArrayList<Object> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call; convertView is not reused.
			View v = null;

			// 블로그 리스트 생성
			if (items.get(position) instanceof BlogVo) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_blog, null);
				
				final BlogVo vo = (BlogVo)items.get(position);
				final TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
				final TextView tvDescription = (TextView)v.findViewById(R.id.tv_description);
				final TextView tvAuthor = (TextView)v.findViewById(R.id.tv_author);
				final TextView tvDate = (TextView)v.findViewById(R.id.tv_date);
				final ImageView ivImage = (ImageView)v.findViewById(R.id.iv_image);
				
				tvTitle.setText(vo.title);
				tvDescription.setText(vo.description);
				tvAuthor.setText(vo.author);
				tvDate.setText(vo.pubDate);
				
				// Thumbnails have three states: a cached bitmap, a past failure marked by
				// isEmptyImage (placeholder, no retry), or not yet tried (placeholder plus a
				// background fetch).
				if (vo.image != null) {
					ivImage.setImageBitmap(vo.image);
				} else if (vo.isEmptyImage) {
					ivImage.setImageResource(R.drawable.image_temp);
				} else {
					ivImage.setImageResource(R.drawable.image_temp);
					
					// Sent as the message code; bitmapHandler does not read it.
					final int threadId = Calendar.getInstance().hashCode();
					
					Thread t = new Thread() { 
			            public void run() {
		            		try {
		            			Bitmap image = ImageHelper.getImage(vo.thumbnail);
		            			
		            			// A null bitmap is turned into an exception so it takes the same
		            			// path as a failed download and marks the post as having no image.
		            			if (image == null) {
		            				throw new Exception();
		            			} else {
		            				vo.image = image;
		            				if (position > 3) {
		            					ivImage.setImageBitmap(vo.image);
		            				}
		            			}
		            		} catch (Exception ex) {
		            			vo.isEmptyImage = true;
		            		}
		            		
		            		// Sent on success and failure alike, so the list redraws and getView
		            		// picks up either vo.image or the no-image state.
		            		Message msg = bitmapHandler.obtainMessage();
			                msg.what = threadId;
			                bitmapHandler.sendMessage(msg);
			            }
			        };
			        t.start();
				}
	        } else if (items.get(position) instanceof NativeAppInstallAd) { // 앱 설치 광고 생성
        		// Each asset view is registered with the ad view before populateAppInstallAdView
        		// fills it.
        		NativeAppInstallAdView adView = (NativeAppInstallAdView)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_app_install, null);
        		v = adView;
        		adView.setMediaView((MediaView)adView.findViewById(R.id.appinstall_media));
        		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        		adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        		adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        		adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        		adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        		adView.setStoreView(adView.findViewById(R.id.appinstall_store));
	            
        		populateAppInstallAdView((NativeAppInstallAd)items.get(position), adView);
	            
	        } else if (items.get(position) instanceof NativeContentAd) {  // 컨텐츠 광고 생성
        		NativeContentAdView adView = (NativeContentAdView)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_content, null);
        		v = adView;
        		adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        		adView.setImageView(adView.findViewById(R.id.contentad_image));
        		adView.setBodyView(adView.findViewById(R.id.contentad_body));
        		adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        		adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        		adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
	        		
        		populateContentAdView((NativeContentAd)items.get(position), adView);
	        }

			return v;
		}
		
		/**
		 * Refreshes the whole list after a thumbnail fetch finishes; any exception during the
		 * refresh is ignored.
		 */
		Handler bitmapHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		try {
        			BlogAdapter adapter = (BlogAdapter)lvBlog.getAdapter();
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                }
        	}
        };
        
        private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        	((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

            ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

            // The media view is always hidden; the icon is the only image this ad shows.
            adView.getMediaView().setVisibility(View.GONE);

            // Missing optional assets become INVISIBLE, which keeps their space in the layout
            // instead of collapsing it.
            if (nativeAppInstallAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
            }

            if (nativeAppInstallAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
            }
            
            if (nativeAppInstallAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            
            // Called after all asset views are filled, tying the ad to this view.
            adView.setNativeAd(nativeAppInstallAd);
        } 
        
        private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
            ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
            ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
            ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
            
            List<NativeAd.Image> images = nativeContentAd.getImages();
            // Only the first image is shown; with none, the image view keeps what the layout gives
            // it.
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
            
            NativeAd.Image logoImage = nativeContentAd.getLogo();
            // A missing logo is hidden but keeps its space.
            if (logoImage == null) {
                adView.getLogoView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeContentAd);
        }
	}
	
}
