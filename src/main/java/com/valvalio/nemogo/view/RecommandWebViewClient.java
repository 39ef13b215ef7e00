/*
 * Reports each page load to its holder once. An error reports false with its code and marks the
 * load failed, so the finish that follows it reports nothing. A finish without an error reports
 * true with 0. mFailed is reset at each page start, and after cancel no callback reaches the
 * holder.
 */
package com.valvalio.nemogo.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvalio.nemogo.utility.WebViewHolder;

/**
 * Tells its holder how the recommend page's load ended, until cancel().
 */
public class RecommandWebViewClient extends WebViewClient {
	private WebViewHolder mHolder;
	private boolean mFailed = false;

	public RecommandWebViewClient(WebViewHolder holder) {
		mHolder = holder;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mFailed = false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (mHolder != null && !mFailed) {
			mHolder.response(true, 0);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mFailed = true;
		if (mHolder != null) {
			mHolder.response(false, errorCode);
		}
	}

	public void cancel() {
		mHolder = null;
	}
}
