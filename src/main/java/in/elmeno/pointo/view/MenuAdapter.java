/*
 * A plain ArrayAdapter of strings; the layout resource passed in renders each item, and no
 * behaviour is added.
 */
package in.elmeno.pointo.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The long-press menu's list: one text row per item.
 */
public class MenuAdapter extends ArrayAdapter<String> {

    public MenuAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}
