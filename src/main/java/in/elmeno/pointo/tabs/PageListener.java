package in.elmeno.pointo.tabs;

import android.graphics.Bitmap;

import in.elmeno.pointo.view.PageView;

public interface PageListener {

	void onPageSelected(PageView newView);
	void onPageLoaded(PageView tab, boolean success);
	void onPageProgress(int progress);
	void onUrlChanged(String url);
	void onTitleChanged(String title);
	Bitmap getThumbnail();
	
}
