/*
 * Lets the tab stack handle home and web tabs alike: each supplies its preview and reacts to
 * becoming current or not.
 */
package in.elmeno.pointo.view;

import android.view.View;

/**
 * A browser tab: a home tab or a web tab. Its preview in the tab switcher is the same view every
 * time.
 */
public interface PageView {

    View getTabView();

    void onActivate();

    void onDeactivate();
}
