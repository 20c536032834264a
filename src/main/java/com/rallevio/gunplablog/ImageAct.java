/*
 * Shows image search results in a grid that loads page by page. onCreate points the adapter at the
 * shared `list`, sizes each cell to a third of the screen width and starts the first fetch.
 * runFlickr downloads the next page on a worker thread, and searchHandler appends it on the main
 * thread and hides `llLoading`. onScroll asks for another page when the last cell is visible. A
 * submitted search resets the paging and starts again. Tapping a cell opens ImageViewAct with the
 * item's LINKURL and IMAGEURL.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.rallevio.gunplablog.bean.DaumImageVo;
import com.rallevio.gunplablog.bean.FlickrVo;
import com.rallevio.gunplablog.helper.ADHelper;
import com.rallevio.gunplablog.helper.DaumOpenApiHelper;
import com.rallevio.gunplablog.helper.ImageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageAct extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener {
	
	ImageView ivBack;
	GridView gvFlickr;
	
	LinearLayout llLoading;
	SearchView svSearch;
	
	/**
	 * Number of the last page requested, where 0 means none yet. runFlickr increments it before
	 * each request, and it is set to -1 when a page comes back empty, which stops onScroll until a
	 * new search resets it to 0.
	 */
	int page = 0;
	/**
	 * Side length in pixels of each grid cell. The default 75 is replaced in onCreate by display
	 * width / 3, e.g. 1080 / 3 = 360.
	 */
	int imageSize = 75;
	/**
	 * Last submitted query. onScroll passes it to runFlickr so that later pages continue the same
	 * search, and the empty default searches the prefix alone.
	 */
	String searchWord = "";
	/**
	 * The same instance backs the adapter. The handler appends each page to it on the main thread,
	 * and the grid redraws after it calls notifyDataSetChanged.
	 */
	ArrayList<DaumImageVo> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		
		// Must exist before the adapter is built below, because the adapter keeps this very
		// reference as its items.
		list = new ArrayList<DaumImageVo>();

		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		gvFlickr = (GridView) findViewById(R.id.gv_flickr);
    	gvFlickr.setAdapter(new DaumImageAdapter(this,0,list));
    	gvFlickr.setOnScrollListener(this);
    	gvFlickr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				DaumImageAdapter adapter = (DaumImageAdapter)parent.getAdapter();
				// `items` is the activity's `list`, so the grid position indexes the appended
				// results directly.
				DaumImageVo vo = adapter.items.get(position);
				Intent intent = new Intent(ImageAct.this,ImageViewAct.class);
				intent.putExtra("LINKURL", vo.linkUrl);
				intent.putExtra("IMAGEURL", vo.imageUrl);
				startActivity(intent);
			}
		});
    	
    	llLoading = (LinearLayout) findViewById(R.id.ll_loading);
    	
    	WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Integer division gives three cells per row. getView applies this size to every cell.
		imageSize = display.getWidth() / 3;
    	
    	// A null query searches the fixed prefix only. This call must come after `llLoading` is
    	// found, because runFlickr shows it at once.
    	runFlickr(null);
    	ADHelper.settingAdfit(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        svSearch = (SearchView)menuItem.getActionView();
        svSearch.setOnQueryTextListener(queryTextListener);
        return true;
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(ivBack)){
			onBackPressed();	
		}
	}
	
	// 핸들러 메소드
	Handler searchHandler = new Handler(){
		// The Handler is created while the activity is constructed, so this runs on the main
		// thread. what == 1 carries a result list and what == 0 means the fetch returned null.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg){
			if(msg.what == 1){
				// The unchecked cast holds because runFlickr sets `obj` to the
				// ArrayList<DaumImageVo> it got whenever what is 1. addAll appends, so pages
				// accumulate until a search clears the list.
				list.addAll((ArrayList<DaumImageVo>)msg.obj);
				((DaumImageAdapter)gvFlickr.getAdapter()).notifyDataSetChanged();	
			}else if(msg.what == 0){
				Toast.makeText(ImageAct.this, "인터넷에 연결 할 수 없습니다.", Toast.LENGTH_LONG).show();
			}
			
			// Runs in both cases, because onScroll treats a visible `llLoading` as a request in
			// flight. If it stayed visible, no further page would load.
			llLoading.setVisibility(View.GONE);
		}
	};
	
	// 다음 OPEN API 호출 실행
	public void runFlickr(final String query){
		// Set on the calling main thread before the worker starts, so a second onScroll in the
		// meantime sees it and starts no duplicate request.
		llLoading.setVisibility(View.VISIBLE);
		
		new Thread(){
			public void run(){
				// Incremented on the worker thread, so the first call moves 0 to 1.
				page++;
				
				String q = "건프라";
				
				// A non-empty query is appended to the prefix after a space. A null or empty query
				// leaves the prefix alone.
				if(query!=null && !"".equals(query))
					q += " "+query;
				
				// A null result is reported as what 0 (toast). An empty list is treated as the end
				// of the results.
				ArrayList<DaumImageVo> newImageList = DaumOpenApiHelper.getImageList(page,q);
				
				Message msg = searchHandler.obtainMessage();
				if(newImageList!=null){
					// The empty list is still sent with what 1, so nothing is appended, but page
					// -1 keeps onScroll from asking again.
					if(newImageList.size()==0)
						page = -1;
					
					msg.obj = newImageList;
					msg.what = 1;
				}else{
					msg.what = 0;	
				}
				
				searchHandler.sendMessage(msg);
			};
		}.start();
	}
	
	// GridView의 이미지 어댑터
	private class DaumImageAdapter extends ArrayAdapter<DaumImageVo> {
        /**
         * The same reference as passed to super, so the adapter, the activity and ArrayAdapter all
         * see one list.
         */
        private ArrayList<DaumImageVo> items;
        /**
         * Thumbnail cache keyed by URL. It is synchronized because worker threads write to it
         * while getView reads on the main thread.
         */
        final Map<String,Bitmap> bitmapMap = Collections.synchronizedMap(new HashMap<String,Bitmap>());

        public DaumImageAdapter(Context context, int textViewResourceId, ArrayList<DaumImageVo> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // The GridView hands back recycled cells, so a layout is inflated only when none
                // is given.
                View v = convertView;
                
                if (v == null) {
                	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                	v = vi.inflate(R.layout.grid_item_flickr,null);
                }
                
                final DaumImageVo vo = items.get(position);
                
                final Bitmap bitmapTemp = bitmapMap.get(vo.thumbnailUrl);
        		ImageView imageView = (ImageView) v.findViewById(R.id.iv_image);
        		// Set on every call so that recycled cells also take the current imageSize.
        		imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
        		
        		if(bitmapTemp!=null){
        			imageView.setImageBitmap(bitmapTemp);
        		}else{
        			// The placeholder stays until the download thread stores a bitmap and
        			// bitmapHandler triggers a redraw.
        			imageView.setImageResource(R.drawable.image_temp);
        			
        			new Thread(){
        				public void run(){
        					// Any exception ends the thread silently, and the cell keeps its
        					// placeholder.
        					try{
        						// Skips the download when the key is already cached.
        						if(bitmapMap.containsKey(vo.thumbnailUrl))
        							return;
        						
	        					Bitmap bitmap = ImageHelper.getImage(vo.thumbnailUrl);
	        					// A null bitmap from getImage is stored too. containsKey is then
	        					// true, so later threads return at once, while getView sees null
	        					// and keeps the placeholder.
	        					bitmapMap.put(vo.thumbnailUrl, bitmap);
	        					
	        					// The empty message only moves control to the main thread, where
	        					// notifyDataSetChanged makes getView run again and find the cached
	        					// bitmap.
	        					Message msg = bitmapHandler.obtainMessage();
	        					bitmapHandler.sendMessage(msg);
        					}catch(Exception e){}
        				};
        			}.start();
        		}
        		
                return v;
        }
        
        // 핸들러 메소드
    	Handler bitmapHandler = new Handler(){
    		// Casts the grid's current adapter rather than using `this`, then redraws every
    		// visible cell.
    		@Override
    		public void handleMessage(Message msg){
    			((DaumImageAdapter)gvFlickr.getAdapter()).notifyDataSetChanged();
    		};
    	};
	}
	
	// GridView의 이미지 어댑터
	private class FlickrAdapter extends ArrayAdapter<FlickrVo> {
        /**
         * Uses the same loading scheme as DaumImageAdapter, for FlickrVo items, but caches by the
         * full imageUrl instead of a thumbnail URL.
         */
        private ArrayList<FlickrVo> items;
        final Map<String,Bitmap> bitmapMap = Collections.synchronizedMap(new HashMap<String,Bitmap>());

        public FlickrAdapter(Context context, int textViewResourceId, ArrayList<FlickrVo> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                
                if (v == null) {
                	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                	v = vi.inflate(R.layout.grid_item_flickr,null);
                }
                
                final FlickrVo vo = items.get(position);
                
                final Bitmap bitmapTemp = bitmapMap.get(vo.imageUrl);
        		ImageView imageView = (ImageView) v.findViewById(R.id.iv_image);
        		imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
        		
        		if(bitmapTemp!=null){
        			imageView.setImageBitmap(bitmapTemp);
        		}else{
        			imageView.setImageResource(R.drawable.image_temp);
        			
        			new Thread(){
        				public void run(){
        					try{
        						if(bitmapMap.containsKey(vo.imageUrl))
        							return;
        						
	        					Bitmap bitmap = ImageHelper.getImage(vo.imageUrl);
	        					bitmapMap.put(vo.imageUrl, bitmap);
	        					
	        					Message msg = bitmapHandler.obtainMessage();
	        					bitmapHandler.sendMessage(msg);
        					}catch(Exception e){}
        				};
        			}.start();
        		}
        		
                return v;
        }
        
        // 핸들러 메소드
    	Handler bitmapHandler = new Handler(){
    		// The cast expects gvFlickr's adapter to be a FlickrAdapter when this message arrives.
    		@Override
    		public void handleMessage(Message msg){
    			((FlickrAdapter)gvFlickr.getAdapter()).notifyDataSetChanged();
    		};
    	};
	}
	
	@Override
	public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {
		// Fetches when the last cell is visible, the grid is not empty, no request is in flight
		// and the end has not been reached. E.g. 30 items with first 24 and 6 visible gives 24 + 6
		// = 30, so it fetches.
		if(totalItemCount>0 && firstVisibleItem+visibleItemCount==totalItemCount && llLoading.getVisibility()!=View.VISIBLE && page!=-1)
			runFlickr(searchWord);
	}

	/**
	 * Only the scroll position matters, so state changes are ignored.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view,int scrollState) {}
	
	// 검색 Listener
	private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener(){
		@Override
		public boolean onQueryTextChange(String newText) {
			// Returning false leaves the default behaviour, and typing alone never searches.
			return false;
		}
		@Override
		public boolean onQueryTextSubmit(String query) {
			// Resetting to 0 makes runFlickr request page 1 and clears a -1 end marker. The list
			// is emptied and the grid notified before the new fetch, so old results vanish at
			// once.
			page = 0;
			searchWord = query;
			list.clear();
			((DaumImageAdapter)gvFlickr.getAdapter()).notifyDataSetChanged();
			
			// The same query is also kept in searchWord so that scrolling continues this search.
			runFlickr(query);
			
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// Hides the keyboard. svSearch was set in onCreateOptionsMenu, which also attached
			// this listener.
			imm.hideSoftInputFromWindow(svSearch.getWindowToken(), 0);
			
			return false;
		}
	};
}
