/*
 * Lets a WebView show content full screen. The view that WebView hands over is placed in a black,
 * touch-absorbing frame on top of the activity's decor view, and that frame is removed again when
 * WebView asks to hide it. The show and hide calls pair up through mCustomView: a show while one
 * is already up is refused with onCustomViewHidden, and hide does nothing when nothing is shown.
 * isShowCustomView tells the owning activity whether full screen is active. JavaScript alerts are
 * confirmed at once.
 */
package com.rallevio.gunplablog;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public final class ChromeClient extends WebChromeClient {
    Activity mActivity;
    public ChromeClient(Activity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        result.confirm();
        return super.onJsAlert(view, url, message, result);
    }

    public boolean isShowCustomView = false;
    private View  mCustomView;
    private FullscreenHolder mFullscreenContainer;
    private CustomViewCallback mCustomViewCallback;
    private int mOriginalOrientation;

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if(mCustomView != null){
            callback.onCustomViewHidden();
            return;
        }

        mOriginalOrientation = mActivity.getRequestedOrientation();
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        mFullscreenContainer = new FullscreenHolder(mActivity);
        mFullscreenContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
        decor.addView(mFullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT);
        mCustomView = view;
        mCustomViewCallback = callback;
        mActivity.setRequestedOrientation(mOriginalOrientation);
        isShowCustomView = true;
    }

    /**
     * Returning true from onTouchEvent consumes touches that reach the frame, so they do not fall
     * through to the views beneath it.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null)
            return;

        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        // The callback saved in onShowCustomView tells WebView the full-screen view is gone.
        // mCustomView is already cleared at this point, so a later show is accepted.
        mCustomViewCallback.onCustomViewHidden();
        mActivity.setRequestedOrientation(mOriginalOrientation);
        isShowCustomView = false;

    }
}
