/*
 * Callbacks a page uses to report tab close or selection, load progress, URL changes and link-menu
 * requests, and to obtain a thumbnail Bitmap.
 */
package in.elmeno.pointo.tabs;

import android.graphics.Bitmap;

import in.elmeno.pointo.view.PageView;

public interface PageListener {

	void closeTab(PageView tab);
	void selectTab(PageView tab, boolean showMainView);
	void onPageProgress(int progress);
	void onUrlChanged(String url);
	void showLinkMenu(String url);
	Bitmap getThumbnail();
	
}
