/*
 * A vertical block that inflates its own title, add button and list, and gives the list a vertical
 * LinearLayoutManager. The title comes from the sceneBlockTitle XML attribute and can be replaced
 * later. The setters only hand listeners and an adapter to the inner views.
 */
package com.aliyun.iot.ilop.page.scene.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.scene.R;

/**
 * A block of a create page (the conditions, the tasks): its title (sceneBlockTitle), its list and the button that adds to it.
 */
public class CreateSceneLinearLayout extends LinearLayout {
    public TextView titleTextView;
    public View addButton;
    public RecyclerView recyclerView;

    public CreateSceneLinearLayout(Context context) {
        // With no attribute set, the title attribute reads as null and the title shows empty.
        this(context, null);
    }

    public CreateSceneLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaches the layout's children to this view, so the lookups below must come after it.
        LayoutInflater.from(context).inflate(R.layout.scene_create_linear_layout, this, true);
        titleTextView = findViewById(R.id.scene_csl_title);
        addButton = findViewById(R.id.scene_csl_add);
        recyclerView = findViewById(R.id.scene_csl_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CreateSceneLinearLayout);
        setTitle(attributes.getString(R.styleable.CreateSceneLinearLayout_sceneBlockTitle));
        // The TypedArray must be recycled once the title has been read.
        attributes.recycle();
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setTitleOnClickListener(OnClickListener listener) {
        titleTextView.setOnClickListener(listener);
    }

    public void setAddBtnOnClickListener(OnClickListener listener) {
        addButton.setOnClickListener(listener);
    }

    /**
     * The raw type accepts any adapter; the list already has its layout manager from construction.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
