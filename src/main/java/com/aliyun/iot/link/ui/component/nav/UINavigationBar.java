/*
 * Builds a page title bar in code: a 48dp horizontal row with a back button, a centred title and a
 * right-hand item container, plus a 1px divider below. The back button runs whatever action
 * setNavigationBackAction stored, or nothing. Items live in a list of UIBarButtonItem; each add,
 * set or remove rebuilds every item view from that list through renderItems, which shows an icon
 * when the item has one and a text otherwise. Clicks check the item's enable flag at click time.
 */
package com.aliyun.iot.link.ui.component.nav;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The title bar of a page: a back button (icon and/or text), the title (app:title in a layout),
 * the items on the right, and a divider below.
 */
public class UINavigationBar extends LinearLayout {

    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_ACTION = 0xFF0079FF;
    private static final int COLOR_DISABLED = 0xFFBBBBBB;
    private static final int COLOR_DIVIDER = 0xFFE5E5E5;

    private final TextView navigationBack;
    private final TextView titleView;
    private final LinearLayout itemContainer;
    private final View divider;
    /**
     * The source for renderItems; getItems() returns this list itself, so edits made through it
     * show only after a call that renders again.
     */
    private final List<UIBarButtonItem> items = new ArrayList<>();
    private UIBarItem.Action navigationBackAction;

    /**
     * An item of the bar: a text or an icon button.
     */
    public static class UIBarButtonItem extends UIBarItem {
        private Drawable icon;

        public UIBarButtonItem(String title, Action action) {
            // Makes an enabled text item with id 0.
            this(0, title, true, action);
        }

        /**
         * Leaves the title null, the id 0 and enable at its default of true; renderItems still
         * uses the title as the icon's content description.
         */
        public UIBarButtonItem(Drawable icon, Action action) {
            this.icon = icon;
            this.action = action;
        }

        public UIBarButtonItem(int id, String title, boolean enable, Action action) {
            this.id = id;
            this.title = title;
            this.enable = enable;
            this.action = action;
        }

        public Drawable getIcon() {
            return icon;
        }
    }

    public UINavigationBar(Context context) {
        this(context, null);
    }

    public UINavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UINavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        navigationBack = new TextView(context);
        navigationBack.setId(R.id.ui_nav_bar_nav_back);
        navigationBack.setGravity(Gravity.CENTER_VERTICAL);
        navigationBack.setPadding(dp(12), 0, dp(12), 0);
        navigationBack.setTextColor(COLOR_TEXT);
        navigationBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The default back glyph; setNavigationIcon removes it when an icon arrives, unless other
        // text has replaced it first.
        navigationBack.setText("\u2039");
        navigationBack.setContentDescription("back");
        navigationBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no action set, pressing back does nothing.
                if (navigationBackAction != null) {
                    navigationBackAction.invoke(v);
                }
            }
        });
        row.addView(navigationBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setId(R.id.ui_nav_bar_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(COLOR_TEXT);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // the title a layout gives the bar (app:title)
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{R.attr.title});
        // With attrs null, as from the one-argument constructor, getText(0) gives null and the
        // title starts empty.
        titleView.setText(attributes.getText(0));
        attributes.recycle();
        // Width 0 with weight 1 lets the title take the room the back button and items leave, so a
        // long title is cut with an ellipsis instead of pushing the items off.
        row.addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        itemContainer = new LinearLayout(context);
        itemContainer.setId(R.id.ui_nav_bar_items);
        itemContainer.setOrientation(HORIZONTAL);
        itemContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        row.addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        divider = new View(context);
        divider.setBackgroundColor(COLOR_DIVIDER);
        // One pixel high, not 1dp, whatever the density.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    private int dp(int value) {
        // For example, 12 dp at density 3.0 gives 36 px of padding.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setNavigationBackAction(UIBarItem.Action action) {
        navigationBackAction = action;
    }

    public TextView getNavigationBack() {
        return navigationBack;
    }

    public void setDisplayNavBackEnabled(boolean enabled) {
        // INVISIBLE rather than GONE keeps the back button's width, so the title does not shift.
        navigationBack.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    /**
     * null leaves the back button without an icon.
     */
    public void setNavigationIcon(Drawable icon) {
        navigationBack.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        // Only the default glyph is cleared; text from setNavigationText stays beside the icon.
        if (icon != null && "\u2039".contentEquals(navigationBack.getText())) {
            navigationBack.setText(null);
        }
    }

    /**
     * null leaves the back button without a text.
     */
    public void setNavigationText(String text) {
        navigationBack.setText(text);
    }

    public void setDisplayDividerEnable(boolean enable) {
        divider.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setDivider(int color) {
        divider.setBackgroundColor(color);
    }

    public void addItem(UIBarButtonItem item) {
        if (item == null) {
            return;
        }
        items.add(item);
        renderItems();
    }

    public void setItem(UIBarButtonItem item, int index) {
        if (item == null) {
            return;
        }
        // An index outside 0 to size - 1 appends the item instead, e.g. index 5 on 2 items adds a
        // third.
        if (index >= 0 && index < items.size()) {
            items.set(index, item);
        } else {
            items.add(item);
        }
        renderItems();
    }

    public void removeItemAt(int index) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            renderItems();
        }
    }

    public void removeItem(UIBarButtonItem item) {
        // Matching uses the item's equals, and nothing is rendered again when the item is not
        // found.
        if (items.remove(item)) {
            renderItems();
        }
    }

    public List<UIBarButtonItem> getItems() {
        return items;
    }

    /**
     * Shows again the items with this id after their title or enable changed.
     */
    public void updateItem(int id) {
        // Rebuilds all item views, so any item's new title or enable state shows.
        renderItems();
    }

    private void renderItems() {
        // Clears and recreates every view each time, so views taken from the container earlier are
        // no longer shown.
        itemContainer.removeAllViews();
        for (final UIBarButtonItem item : items) {
            final View view;
            // An icon takes precedence over the title, which then serves only as the content
            // description.
            if (item.getIcon() != null) {
                ImageView image = new ImageView(getContext());
                image.setImageDrawable(item.getIcon());
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setContentDescription(item.getTitle());
                view = image;
            } else {
                TextView text = new TextView(getContext());
                text.setText(item.getTitle());
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // Disabled text items show in grey; icon items get only the setEnabled below.
                text.setTextColor(item.isEnable() ? COLOR_ACTION : COLOR_DISABLED);
                view = text;
            }
            view.setPadding(dp(12), 0, dp(12), 0);
            view.setEnabled(item.isEnable());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enable is read at click time; setEnabled(false) above already stops clicks
                    // on the view, and this check also covers items whose flag changed without a
                    // new render.
                    if (item.isEnable() && item.getAction() != null) {
                        item.getAction().invoke(v);
                    }
                }
            });
            itemContainer.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }
}
