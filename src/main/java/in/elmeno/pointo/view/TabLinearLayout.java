/*
 * Gives the home-page layout a switcher preview so it can sit in the tab stack beside web tabs.
 * The static createTabView builds that preview for both kinds of tab. setBrowserController must
 * run before any title, URL or activation call, because those calls write into the preview it
 * creates.
 */
package in.elmeno.pointo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.elmeno.pointo.R;
import in.elmeno.pointo.tabs.PageListener;

/**
 * The home tab, root of res/layout/home.xml.
 */
public class TabLinearLayout extends LinearLayout implements PageView {
    /**
     * Stays null until setBrowserController runs, so the setters and onActivate throw if they are
     * called earlier.
     */
    private View tabView;

    public TabLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a tab's preview for the switcher: a tap switches to the tab, the close control closes
     * it. Home and web tabs share it.
     */
    public static View createTabView(Context context, PageListener listener, PageView tab) {
        // Inflated without a parent, so no layout parameters are taken from a root here.
        View tabView = LayoutInflater.from(context).inflate(R.layout.tab_view, null, false);
        ((ImageView) tabView.findViewById(R.id.tab_thumbnail)).setImageBitmap(listener.getThumbnail());
        tabView.setOnClickListener(v -> listener.selectTab(tab, true));
        tabView.findViewById(R.id.tab_close).setOnClickListener(v -> listener.closeTab(tab));
        return tabView;
    }

    public void setBrowserController(PageListener listener) {
        // Passes this layout as the tab, so a tap on the preview selects the home tab and its
        // close control closes it.
        tabView = createTabView(getContext(), listener, this);
    }

    public void setTabTitle(String title) {
        ((TextView) tabView.findViewById(R.id.tab_title)).setText(title);
    }

    public void setUrl(String url) {
        ((TextView) tabView.findViewById(R.id.tab_url)).setText(url);
    }

    @Override
    public View getTabView() {
        return tabView;
    }

    /**
     * The selected state is what highlights the current tab's preview; the switcher test checks
     * that only one preview is selected.
     */
    @Override
    public void onActivate() {
        tabView.setSelected(true);
    }

    @Override
    public void onDeactivate() {
        tabView.setSelected(false);
    }
}
