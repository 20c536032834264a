/*
 * Shows a paged, searchable list of YouTube videos and opens a tapped one in VideoWebAct. onCreate
 * starts an unfiltered fetch through runSearch, which calls YouTubeApiHelper on a worker thread
 * and sends the results to searchHandler on the main thread. That handler appends them to
 * youTubeList and either creates the adapter or refreshes it. Scrolling to the last row requests
 * the next page with the stored nextPageToken and searchWord, and submitting a query first clears
 * the list and the token. The loading view doubles as a busy flag, so scrolling never starts a
 * fetch while one is showing.
 */
package com.rallevio.gunplablog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevio.gunplablog.bean.YouTubeVo;
import com.rallevio.gunplablog.helper.ADHelper;
import com.rallevio.gunplablog.helper.ImageHelper;
import com.rallevio.gunplablog.helper.YouTubeApiHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 건프라 비디오 관련 액티비티
 */
public class VideoAct extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener {

	ImageView ivBack;

	LinearLayout llLoading;

	ArrayList<YouTubeVo> youTubeList;
	
	ListView lvYouTube;
	
	/**
	 * Token for the next result page. It is null before the first fetch and reset to null on a new
	 * query, so that fetch starts from the first page.
	 */
	String nextPageToken;
	
	/**
	 * Query reused for scroll-triggered page loads; it stays null for the initial unfiltered list.
	 */
	String searchWord;
	
	SearchView svSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		ADHelper.settingAd(this);
		
		// X 버튼
		ivBack = (ImageView)findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		youTubeList = new ArrayList<YouTubeVo>();
		
		// 리스트 설정
		lvYouTube = (ListView)findViewById(R.id.lv_youtube);
		lvYouTube.setOnScrollListener(this);
		// Each extra key here is read back by VideoWebAct's onCreate to rebuild the same
		// YouTubeVo, so the key names must match on both sides.
		lvYouTube.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				YouTubeVo vo = ((YouTubeAdapter)lvYouTube.getAdapter()).getItem(position);
				
				Intent intent = new Intent(VideoAct.this, VideoWebAct.class);
				intent.putExtra("ID", vo.id);
				intent.putExtra("TITLE", vo.title);
				intent.putExtra("CONTENT", vo.content);
				intent.putExtra("LINK", vo.link);
				intent.putExtra("NAME", vo.name);
				intent.putExtra("THUMBNAIL", vo.thumbnailUrl);
				intent.putExtra("DURATION", vo.duration);
				startActivity(intent);
			}
		});
		
		llLoading = (LinearLayout)findViewById(R.id.ll_loading);
		
		// A null search string asks the helper for the default, unfiltered list.
		runSearch(null);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivBack)) {
			onBackPressed();
		}
	}

	/**
	 * This Handler is built with the activity, on the main thread, so handleMessage runs there.
	 * Message 1 carries the new items, appended here to youTubeList, and -1 shows the connection
	 * toast.
	 * The loading view is hidden in every case.
	 */
	Handler searchHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				youTubeList.addAll((ArrayList<YouTubeVo>)msg.obj);
				if (lvYouTube.getAdapter() == null) {
					// The adapter wraps youTubeList itself, so later pages only need
					// notifyDataSetChanged.
					lvYouTube.setAdapter(new YouTubeAdapter(VideoAct.this, R.id.tv_title, youTubeList));
				} else {
					((YouTubeAdapter)lvYouTube.getAdapter()).notifyDataSetChanged();
				}
				
				// Empties and collapses the search box after each page that arrives with items.
				svSearch.setQuery("", true);
				svSearch.setIconified(true);
				
			} else if (msg.what == -1) {
				Toast.makeText(getApplicationContext(), "Can not connect internet.", Toast.LENGTH_SHORT).show();
			}
			
			llLoading.setVisibility(View.GONE);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main_menu, menu);

		// Searchview
		svSearch = (SearchView)menu.findItem(R.id.menu_search).getActionView();
		svSearch.setOnQueryTextListener(queryTextListener);
		return true;

	}
	
	private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
    	
		@Override
		public boolean onQueryTextSubmit(String query) {
			
			// Resetting the token and clearing the list before runSearch makes the new query start
			// at its first page instead of appending to the previous results.
			nextPageToken = null;
			searchWord = query;
			youTubeList.clear();
			if (lvYouTube.getAdapter() != null) ((YouTubeAdapter)lvYouTube.getAdapter()).notifyDataSetChanged();
			
			runSearch(query);
			
    		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(svSearch.getWindowToken(), 0);
			
			// Returning false leaves the SearchView's default submit handling in place.
			return false;
		}
		
		@Override
		public boolean onQueryTextChange(String newText) {
    		return false;
		}
		
    };

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// llLoading is assigned only after the scroll listener is set in onCreate, so it can still
		// be null here. A visible loading view means a fetch is already running.
		if (llLoading != null && llLoading.getVisibility() != View.VISIBLE) {
			if (totalItemCount == 0) return;
			// Bottom-of-list test: with 20 items, first visible 15 and 5 visible, 15 + 5 == 20
			// triggers the next page.
			if ((firstVisibleItem + visibleItemCount) != totalItemCount) return;

			// With no token, no further page is requested.
			if (nextPageToken == null || "".equals(nextPageToken)) return;

			runSearch(searchWord);
		}
	}
	
	/**
	 * The fetch runs on a worker thread. nextPageToken is written there and read on the main thread;
	 * the items go to the handler.
	 */
	private void runSearch(final String searchStr) {
		llLoading.setVisibility(View.VISIBLE);

		new Thread() {
			public void run() {

				ArrayList<YouTubeVo> list = new ArrayList<YouTubeVo>();
				// getYouTubeList fills list in place and returns the next token; passing the
				// current token continues from where the previous page ended.
				nextPageToken = YouTubeApiHelper.getYouTubeList(searchStr, nextPageToken, list);
				
				// An empty result, whether from a failed request or a search with no hits, is sent
				// as message -1 and so shows the connection toast.
				if (list.size() > 0) {
					Message msg = searchHandler.obtainMessage();
					msg.what = 1;
					msg.obj = list;
					searchHandler.sendMessage(msg);
				} else searchHandler.sendEmptyMessage(-1);
			};
		}.start();
	}
	
	/**
	 *  YouTube List Adapter
	 */
	private class YouTubeAdapter extends ArrayAdapter<YouTubeVo> {
		/**
		 * This is the same list object as youTubeList, so items appended in searchHandler appear
		 * here.
		 */
		public ArrayList<YouTubeVo> items;

	    public YouTubeAdapter(Context context, int textViewResourceId, ArrayList<YouTubeVo> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }

	    /**
	     * Thumbnails keyed by URL and shared by all rows. The map is synchronized because download
	     * threads write it while getView reads it on the main thread.
	     */
	    final Map<String, Bitmap> bitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	    
	    /**
	     * Built on the main thread together with the adapter, so download threads can request a
	     * redraw through it; getView then finds the cached bitmap.
	     */
	    Handler bitmapHandler = new Handler() {
	    	public void handleMessage(Message msg) {
	    		((YouTubeAdapter)lvYouTube.getAdapter()).notifyDataSetChanged();
	    	};
	    };
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, and convertView is not reused.
            View v = vi.inflate(R.layout.list_item_youtube, null);

            final YouTubeVo vo = items.get(position);
            
            ImageView ivYouTube = (ImageView)v.findViewById(R.id.iv_youtube);
            TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
            TextView tvContent = (TextView)v.findViewById(R.id.tv_content);
            TextView tvName = (TextView)v.findViewById(R.id.tv_name);
            TextView tvDuration = (TextView)v.findViewById(R.id.tv_duration);
            
            // Thumbnail Layout Size
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            LinearLayout.LayoutParams thumbnailParam = (LinearLayout.LayoutParams)ivYouTube.getLayoutParams();
            // Thumbnail is half the screen width at a 4:3 ratio; a 1080 px wide display gives 540
            // x 405.
            thumbnailParam.width = (int)(display.getWidth() / 2.0);
            thumbnailParam.height = (int)(thumbnailParam.width * 3.0 / 4.0);
            
			tvTitle.setText(vo.title);
			
            tvContent.setText(vo.content);
            
            tvName.setText(vo.name);
            
            // Duration in seconds is shown as two-digit minutes and seconds: 125 gives 02:05, and
            // 3725 gives 62:05 because hours are not split out.
            final int minutes = vo.duration / 60;
            final int seconds = vo.duration % 60;
            
            final DecimalFormat decFormat = new DecimalFormat("00");
            
            tvDuration.setText(decFormat.format(minutes) + ":" + decFormat.format(seconds));
            
        	Bitmap thumbnail = bitmapMap.get(vo.thumbnailUrl);
        	
        	if (thumbnail != null) {
        		ivYouTube.setImageBitmap(thumbnail); 
        	} else {
        		 // Several threads can start for the same URL while it is not yet cached; the
        		 // containsKey check skips the download only once another thread has already
        		 // stored it.
        		 new Thread() {
         			@Override
         			public void run() {
         				try {
 	        				if (bitmapMap.containsKey(vo.thumbnailUrl)) return;
 	        				
 	        				Bitmap thumbnail = ImageHelper.getImage(vo.thumbnailUrl);
 	        				
 	            			bitmapMap.put(vo.thumbnailUrl, thumbnail);
 	            			
 	        				Message msg = bitmapHandler.obtainMessage();
 	        				bitmapHandler.sendMessage(msg);
         				} catch (Exception e) {}
         			}
         		}.start();
        	}

	        return v;
	    }
	}

}
