// Stand-in for the material NavigationView class, over the framework android.widget.ScrollView.
// The menu named by the layout attribute app:menu is inflated into a framework PopupMenu's Menu,
// and each item is shown as a clickable text row.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds one text row per visible item of the app:menu menu, once, in the constructor. Unlike the
 * material NavigationView, items added later through getMenu() get no row, and rows show no icons
 * or checked state.
 */
public class NavigationView extends ScrollView {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final PopupMenu popupMenu;
    private final LinearLayout rows;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);

        popupMenu = new PopupMenu(context, this);
        popupMenu.setOnMenuItemClickListener(
                item -> listener != null && listener.onNavigationItemSelected(item));

        int menuRes = readMenuResource(context, attrs);
        if (menuRes != 0) {
            popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
            addRows(popupMenu.getMenu());
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public Menu getMenu() {
        return popupMenu.getMenu();
    }

    private static int readMenuResource(Context context, AttributeSet attrs) {
        int attr = context.getResources().getIdentifier("menu", "attr", context.getPackageName());
        if (attrs == null || attr == 0) {
            return 0;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int menuRes = a.getResourceId(0, 0);
        a.recycle();
        return menuRes;
    }

    /** Adds a row per visible item; an item with a submenu becomes a plain heading over its items. */
    private void addRows(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            rows.addView(row);
            if (item.hasSubMenu()) {
                addRows(item.getSubMenu());
            } else {
                // Unlike the material view, a true result from the listener marks no item as
                // checked here.
                row.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onNavigationItemSelected(item);
                    }
                });
            }
        }
    }
}
