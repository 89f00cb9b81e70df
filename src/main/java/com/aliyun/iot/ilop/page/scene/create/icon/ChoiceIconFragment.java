/*
 * Builds the colour picker rows when the view is created. It reads the icon index and the current
 * colour index from the arguments, then inflates one row per entry of the colour array. A tap
 * finishes the fragment with RESULT_OK, returning the icon index as received and the tapped row's
 * position as the colour index.
 */
package com.aliyun.iot.ilop.page.scene.create.icon;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.ilop.page.scene.condition.SceneBaseTcaFragment;
import com.aliyun.iot.ilop.scene.R;

/**
 * The colour of a scene's icon: one row per colour (its swatch and code); the row chosen goes back to the create page
 * (RESULT_OK with SELECT_ICON_INDEX_KEY and SELECT_COLOR_INDEX_KEY).
 */
public class ChoiceIconFragment extends SceneBaseTcaFragment {
    /**
     * Filled once in initView with one child per colour in array order, so a child's position
     * equals the colour index its row returns.
     */
    public LinearLayout colorListLayout;

    @Override
    public int getLayoutId() {
        return R.layout.scene_fragment_choice_icon;
    }

    @Override
    public void initView(View rootView) {
        getTopBar().setTitle(R.string.scene_choice_icon_title);
        colorListLayout = rootView.findViewById(R.id.scene_icon_color_list);
        // A negative icon index is raised to 0; otherwise it passes through to the result
        // unchanged.
        final int iconIndex = Math.max(0, getOrCreateArguments().getInt("SELECT_ICON_INDEX_KEY", 0));
        // Not clamped: an index outside the array leaves every row unselected.
        int selected = getOrCreateArguments().getInt("SELECT_COLOR_INDEX_KEY", 0);
        String[] colors = getResources().getStringArray(R.array.scene_icon_colors);
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        for (int i = 0; i < colors.length; i++) {
            final int colorIndex = i;
            TextView row = (TextView) inflater.inflate(R.layout.scene_property_value_item, colorListLayout, false);
            row.setText(colors[i]);
            // Color.parseColor throws IllegalArgumentException on text it cannot read, so every
            // array entry must be a colour code it accepts.
            row.setTextColor(Color.parseColor(colors[i]));
            // the colour's swatch before its code
            GradientDrawable swatch = (GradientDrawable) ContextCompat.getDrawable(row.getContext(), R.drawable.scene_icon_color_swatch).mutate();
            // The mutate() call above gives this row its own drawable state, so colouring it does
            // not recolour swatches of other rows loaded from the same resource.
            swatch.setColor(Color.parseColor(colors[i]));
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(swatch, null, null, null);
            // The gap between swatch and text reuses the row's left padding.
            row.setCompoundDrawablePadding(row.getPaddingLeft());
            row.setSelected(i == selected);
            // The listener captures the final copies iconIndex and colorIndex, so each row returns
            // its own position.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("SELECT_ICON_INDEX_KEY", iconIndex);
                    data.putInt("SELECT_COLOR_INDEX_KEY", colorIndex);
                    getAFManager().finishForResult(ChoiceIconFragment.this, Activity.RESULT_OK, data);
                }
            });
            colorListLayout.addView(row);
        }
    }
}
