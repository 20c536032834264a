/*
 * Shows the user's saved blog posts, YouTube videos and Flickr images in three views, and the
 * radio group keeps one of them visible at a time. Each view is filled by a runSearch method that
 * reads rows through DatabaseHelper and sets a new adapter. A long press asks for confirmation,
 * deletes the bookmark by its key and reloads that one list. A tap starts the matching viewer
 * activity with the item's fields as intent extras. Missing images are downloaded on a new thread,
 * which then messages the adapter's Handler; that Handler calls notifyDataSetChanged so getView
 * runs again and shows the loaded image.
 */
package com.rallevio.gunplablog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevio.gunplablog.bean.BlogVo;
import com.rallevio.gunplablog.bean.FlickrVo;
import com.rallevio.gunplablog.bean.YouTubeVo;
import com.rallevio.gunplablog.helper.ADHelper;
import com.rallevio.gunplablog.helper.DatabaseHelper;
import com.rallevio.gunplablog.helper.DaumOpenApiHelper;
import com.rallevio.gunplablog.helper.ImageHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BookmarkAct extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    ImageView ivBack;
    RadioGroup rgType;
    LinearLayout llLoading;

    ListView lvBlog;
    ListView lvYouTube;
    GridView gvFlickr;
    /**
     * Side length in pixels of each Flickr grid cell. onCreate replaces the 75 default with a
     * third of the display width, so three cells fill a row; for example, a 1080 px wide display
     * gives 360.
     */
    int imageSize = 75;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        // 블로그, 유튜브, 플리커 선택 라디오버튼.
        rgType = (RadioGroup) findViewById(R.id.rg_type);
        rgType.setOnCheckedChangeListener(this);

        // 로딩바
        llLoading = (LinearLayout) findViewById(R.id.ll_loading);

        // 블로그
        lvBlog = (ListView) findViewById(R.id.lv_blog);
        lvBlog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position is looked up in the adapter set at the time of the tap, which
                // runSearchBlog replaces after each delete.
                BlogVo bean = ((BlogAdapter) lvBlog.getAdapter()).getItem(position);

                Intent intent = new Intent(BookmarkAct.this, BlogWebAct.class);
                intent.putExtra("TITEL", bean.title);
                intent.putExtra("DESRIPTION", bean.description);
                intent.putExtra("LINK", bean.link);
                intent.putExtra("COMMENT", bean.comment);
                intent.putExtra("AUTHOR", bean.author);
                intent.putExtra("PUBDATE", bean.pubDate);
                startActivity(intent);
            }
        });
        lvBlog.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                // Final so the dialog's button listener, which runs later, can still read this
                // row's link.
                final BlogVo vo = ((BlogAdapter) lvBlog.getAdapter()).getItem(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(BookmarkAct.this);
                builder.setMessage("즐겨찾기에서 삭제하시겠습니까?");
                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blog bookmarks are deleted by link. runSearchBlog then sets a new
                        // adapter built from a fresh query, so the removed row disappears without
                        // changing the current adapter's list.
                        DatabaseHelper.deleteBlog(vo.link);
                        runSearchBlog();
                    }
                });
                builder.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                // Returning true consumes the long click, so the row's click doesn't open it too.
                return true;
            }
        });

        // 유튜브
        lvYouTube = (ListView) findViewById(R.id.lv_youtube);
        lvYouTube.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                YouTubeVo bean = ((YouTubeAdapter) lvYouTube.getAdapter()).getItem(position);

                Intent intent = new Intent(BookmarkAct.this, VideoWebAct.class);
                intent.putExtra("ID", bean.id);
                intent.putExtra("TITLE", bean.title);
                intent.putExtra("CONTENT", bean.content);
                intent.putExtra("LINK", bean.link);
                intent.putExtra("NAME", bean.name);
                intent.putExtra("THUMBNAIL", bean.thumbnailUrl);
                intent.putExtra("DURATION", bean.duration);

                startActivity(intent);
            }
        });
        lvYouTube.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                final YouTubeVo vo = ((YouTubeAdapter) lvYouTube.getAdapter()).getItem(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(BookmarkAct.this);
                builder.setMessage("즐겨찾기에서 삭제하시겠습니까?");
                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // YouTube bookmarks are keyed by video id, and only the YouTube list is
                        // reloaded afterwards.
                        DatabaseHelper.deleteYouTube(vo.id);
                        runSearchYouTube();
                    }
                });
                builder.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                return true;
            }
        });

        // 플리커
        WindowManager wm = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        // This must run before runSearchFlickr below, because FlickrAdapter.getView sizes every
        // cell from imageSize.
        imageSize = display.getWidth() / 3;

        gvFlickr = (GridView) findViewById(R.id.gv_flickr);
        gvFlickr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the adapter's items list directly instead of calling getItem; both index
                // the same list that was passed to the ArrayAdapter constructor.
                FlickrVo vo = ((FlickrAdapter) parent.getAdapter()).items.get(position);

                Intent intent = new Intent(BookmarkAct.this, ImageViewAct.class);
                intent.putExtra("LINKURL", vo.server);
                intent.putExtra("IMAGEURL", vo.imageUrl);
                startActivity(intent);
            }
        });
        gvFlickr.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                final FlickrVo vo = ((FlickrAdapter) gvFlickr.getAdapter()).getItem(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(BookmarkAct.this);
                builder.setMessage("즐겨찾기에서 삭제하시겠습니까?");
                builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Flickr bookmarks are deleted by id. The reload creates a new
                        // FlickrAdapter, whose bitmap cache starts empty.
                        DatabaseHelper.deleteFlickr(vo.id);
                        runSearchFlickr();
                    }
                });
                builder.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                return true;
            }
        });

        // 기본적으로 전체 검색
        runSearchBlog();
        // Loading all three lists here means onCheckedChanged only toggles visibility and never
        // queries the database.
        runSearchYouTube();
        runSearchFlickr();

        // 광고
        ADHelper.settingAd(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow registers this listener; clicks from any other view do nothing here.
        if (view.equals(ivBack)) {
            onBackPressed();
        }

    }

    /**
     * Shows exactly one of the three views and sets the other two to GONE, so the visible one gets
     * the whole area. A checked id that matches none of the three buttons leaves the visibility
     * unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // 블로그 보기
        if (R.id.rb_blog == checkedId) {
            lvBlog.setVisibility(View.VISIBLE);
            lvYouTube.setVisibility(View.GONE);
            gvFlickr.setVisibility(View.GONE);
        }
        // 유튜브 보기
        else if (R.id.rb_youtube == checkedId) {
            lvBlog.setVisibility(View.GONE);
            lvYouTube.setVisibility(View.VISIBLE);
            gvFlickr.setVisibility(View.GONE);
        }
        // 플리커 보기
        else if (R.id.rb_flickr == checkedId) {
            lvBlog.setVisibility(View.GONE);
            lvYouTube.setVisibility(View.GONE);
            gvFlickr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called at start and after every blog delete. The resource id passed in is not used to draw
     * rows, because BlogAdapter overrides getView.
     */
    private void runSearchBlog() {
        ArrayList<BlogVo> items = DatabaseHelper.selectBlog();
        BlogAdapter adapter = new BlogAdapter(this, R.id.tv_title, items);
        lvBlog.setAdapter(adapter);
    }

    private void runSearchYouTube() {
        ArrayList<YouTubeVo> items = DatabaseHelper.selectYouTube();
        YouTubeAdapter adapter = new YouTubeAdapter(this, R.id.tv_title, items);
        lvYouTube.setAdapter(adapter);
    }

    /**
     * A fresh FlickrAdapter starts with an empty bitmapMap, so after a delete every remaining
     * image is downloaded again.
     */
    private void runSearchFlickr() {
        ArrayList<FlickrVo> items = DatabaseHelper.selectFlickr();
        FlickrAdapter adapter = new FlickrAdapter(this, R.id.tv_title, items);
        gvFlickr.setAdapter(adapter);
    }

    /**
     * 블로그 결과 어텝터.
     */
    private class BlogAdapter extends ArrayAdapter<BlogVo> {
        private ArrayList<BlogVo> items;

        public BlogAdapter(Context context, int textViewResourceId, ArrayList<BlogVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given. Every text field and the image below are
            // set again, so no content from the row's previous position stays visible.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_blog, null);
            }

            final BlogVo vo = items.get(position);
            TextView title = (TextView) v.findViewById(R.id.tv_title);
            TextView description = (TextView) v.findViewById(R.id.tv_description);
            TextView author = (TextView) v.findViewById(R.id.tv_author);
            TextView date = (TextView) v.findViewById(R.id.tv_date);
            final ImageView ivImage = (ImageView) v.findViewById(R.id.iv_image);

            title.setText(vo.title);
            description.setText(vo.description);
            author.setText(vo.author);
            date.setText(vo.pubDate);

            // 이미지가 있으면 보여준다.
            if (vo.image != null) {
                // The bitmap is stored on the BlogVo itself, so once loaded it is shown directly
                // on later binds.
                ivImage.setImageBitmap(vo.image);
            }
            // 이미지가 없으면 일단 임시 이미지를 보여준다.
            else {
                // 이미지를 가져오지 못했던 항목은 임시 이미지만 보여준다.
                if (vo.isEmptyImage) {
                    // isEmptyImage is set after a failed download, so such rows keep the
                    // placeholder and start no further threads.
                    ivImage.setImageResource(R.drawable.image_temp);
                }
                // 그 외에는 썸네일 이미지를 가져온다.
                else {
                    ivImage.setImageResource(R.drawable.image_temp);
                    // The network work runs off the UI thread. If the row has no thumbnail URL,
                    // one is fetched through DaumOpenApiHelper and saved with updateBlogThumbnail,
                    // keyed by link, so later loads skip that lookup. Then the bitmap itself is
                    // fetched.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // 이미지 URL 가져오기
                                if (vo.thumbnail == null) {
                                    vo.thumbnail = DaumOpenApiHelper.getThumbnailUrl(vo);
                                    if (vo.thumbnail != null) {
                                        DatabaseHelper.updateBlogThumbnail(vo.link, vo.thumbnail);
                                    }
                                }

                                // 이미지 가져오기
                                vo.image = ImageHelper.getImage(vo.thumbnail);

                                if (position > 3) {
                                    ivImage.setImageBitmap(vo.image);
                                }
                            } catch (Exception e) {
                                // Any exception in the lookup or download marks the row, and the
                                // next getView then shows only the placeholder.
                                vo.isEmptyImage = true;
                            }

                            // The message is sent whether the download succeeded or failed, so the
                            // list redraws with either the image or the placeholder state.
                            Message msg = bitmapHandler.obtainMessage();
                            bitmapHandler.sendMessage(msg);
                        }
                    }.start();
                }
            }

            return v;
        }

        /**
         * The Handler is created while runSearchBlog builds the adapter on the UI thread, so
         * handleMessage runs there and can touch the ListView. It refreshes whichever BlogAdapter
         * the list holds at that moment, and if that lookup or cast fails the refresh is skipped.
         */
        Handler bitmapHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    BlogAdapter adapter = (BlogAdapter) lvBlog.getAdapter();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // 해당 객체를 찾지 못했을 때는 포기한다.
                }
            }
        };
    }

    /**
     * 유튜브 비디오 결과 정보
     */
    private class YouTubeAdapter extends ArrayAdapter<YouTubeVo> {
        public ArrayList<YouTubeVo> items;

        public YouTubeAdapter(Context context, int textViewResourceId, ArrayList<YouTubeVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.list_item_youtube, null);

            final YouTubeVo vo = items.get(position);
            final ImageView thumbnail = (ImageView) v.findViewById(R.id.iv_youtube);
            TextView title = (TextView) v.findViewById(R.id.tv_title);
            TextView content = (TextView) v.findViewById(R.id.tv_content);
            TextView name = (TextView) v.findViewById(R.id.tv_name);
            TextView durationText = (TextView) v.findViewById(R.id.tv_duration);

            // 가로해상도 구하기
            WindowManager wm = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
            Display display = wm.getDefaultDisplay();

            // 이미지 크기 설정
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumbnail.getLayoutParams();
            // The thumbnail is half the display width with a 4:3 ratio; a 1080 px wide display
            // gives 540 by 405.
            layoutParams.width = (int) (display.getWidth() / 2d);
            layoutParams.height = (int) (layoutParams.width * 3d / 4d);

            // 데이터 설정
            title.setText(vo.title);
            content.setText(vo.content);
            name.setText(vo.name);

            // 재생시간 설정
            int min = vo.duration / 60;
            // Duration is in seconds; 125 gives min 2 and sec 5, shown as 02:05 by the two-digit
            // format.
            int sec = vo.duration % 60;
            DecimalFormat df = new DecimalFormat("00");
            durationText.setText(df.format(min) + ":" + df.format(sec));

            // 썸네일 이미지 설정
            Bitmap bitmap = bitmapMap.get(vo.thumbnailUrl);
            // Bitmaps are cached per adapter, keyed by thumbnail URL. On a miss nothing is set
            // here, so the ImageView keeps what the inflated layout gives it until the handler
            // redraws the list.
            if (bitmap != null) {
                thumbnail.setImageBitmap(bitmap);
            } 
            else {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // getView can run several times for a row before its first download
                            // ends, so the cache is checked again inside the thread, and a thread
                            // that finds the key already stored skips the download.
                            if (bitmapMap.containsKey(vo.thumbnailUrl) == true) {
                                return;
                            } 
                            else {
                                Bitmap bitmap = ImageHelper.getImage(vo.thumbnailUrl);
                                // If getImage returns null, the key is still stored: containsKey
                                // then stops later downloads, while get yields null and the row
                                // keeps its layout image.
                                bitmapMap.put(vo.thumbnailUrl, bitmap);

                                Message msg = bitmapHandler.obtainMessage();
                                bitmapHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {

                        }
                    }
                }.start();
            }

            return v;
        }

        /**
         * Wrapped in a synchronized map because download threads write it while getView reads it
         * on the UI thread.
         */
        final Map<String, Bitmap> bitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
        Handler bitmapHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Refreshes whatever YouTubeAdapter the list holds now, which may be a newer one
                // after a delete. If the list holds something else, the message is ignored.
                ListAdapter adapter = lvYouTube.getAdapter();
                if (adapter instanceof YouTubeAdapter) {
                    ((YouTubeAdapter) adapter).notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * 이미지 결과 어텝터.
     */
    private class FlickrAdapter extends ArrayAdapter<FlickrVo> {
        private ArrayList<FlickrVo> items;

        public FlickrAdapter(Context context, int textViewResourceId, ArrayList<FlickrVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused when given. Its size and image are always set again below,
            // so a previous bitmap never stays on the wrong cell.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.grid_item_flickr, null);
            }

            final FlickrVo vo = items.get(position);
            Bitmap bitmap = bitmapMap.get(vo.imageUrl);
            ImageView image = (ImageView) v.findViewById(R.id.iv_image);
            // Each bind forces the cell to an imageSize square, so three cells span the screen
            // width.
            image.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));

            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                // The placeholder shows while the download runs and also replaces any bitmap left
                // on a recycled cell.
                image.setImageResource(R.drawable.image_temp);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Same guard as the YouTube adapter: a URL already in bitmapMap is not
                            // downloaded twice by threads that start after it is stored.
                            if (bitmapMap.containsKey(vo.imageUrl) == true) {
                                return;
                            } else {
                                Bitmap bitmap = ImageHelper.getImage(vo.imageUrl);
                                bitmapMap.put(vo.imageUrl, bitmap);

                                Message msg = bitmapHandler.obtainMessage();
                                bitmapHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {

                        }
                    }
                }.start();
            }

            return v;
        }

        final Map<String, Bitmap> bitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
        Handler bitmapHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The cast is not checked; runSearchFlickr only ever sets a FlickrAdapter on
                // gvFlickr.
                FlickrAdapter adapter = (FlickrAdapter) gvFlickr.getAdapter();
                adapter.notifyDataSetChanged();
            }
        };

    }

}
