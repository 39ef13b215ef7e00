package com.valvalio.nemogo.utility;

/**
 * Told how a page load ended: result true when the page finished, false with the error code.
 */
public interface WebViewHolder {
	void response(boolean result, int msg);
}
