/*
 * A settings row with a title, an optional top divider, and a right-hand area inflated from a
 * ViewStub. stubType picks the area's layout: 0 arrow, 1 value and arrow, 2 value, red dot and
 * arrow, 3 value with the arrow hidden, 4 toggle. The attribute constructor reads styled
 * attributes into fields, inflates the base layout, and then applyAttributes pushes those fields
 * into views and inflates the stub. The type-specific setters touch their view only when the
 * current stubType created it. The enabled flag chooses between titleColor and titleColorDisable
 * for the title.
 */
package com.aliyun.iotx.linkvisual.page.ipc.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.iotx.linkvisual.page.ipc.R;

public class NItemView extends RelativeLayout {
	public static final String TAG = NItemView.class.getSimpleName();

	public View rootView;

	public ViewStub rightStub;
	public View stubView;
	public View topLineView;
	public View redDotView;

	public TextView titleView;
	public TextView subInfoView;

	public ImageView arrowView;
	public ImageView switchView;

	public String title;
	public int stubType;
	public boolean showTopLine = true;
	public boolean enabled;
	public String subInfoText;
	public boolean switchChecked;
	public int topLineMarginLeft;
	public int titleColor;
	public int titleColorDisable;
	public int subInfoColor;

	/**
	 * Built from code, the row gets the default colours and the base layout, but applyAttributes
	 * is not called, so no right-hand area exists until it is.
	 */
	public NItemView(Context context) {
		super(context);
		titleColor = Color.parseColor("#4A4F53");
		titleColorDisable = Color.parseColor("#DCDDE2");
		enabled = true;

		findViews();
	}

	public NItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);
		findViews();
		applyAttributes();
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		titleColor = Color.parseColor("#4A4F53");
		titleColorDisable = Color.parseColor("#DCDDE2");
		enabled = true;

		Resources.Theme theme = context.getTheme();
		TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.NItemView, defStyle, 0);
		showTopLine = array.getBoolean(R.styleable.NItemView_ni_show_top_line, true);
		// getDimension returns pixels; the value is truncated to int.
		topLineMarginLeft = (int) array.getDimension(R.styleable.NItemView_ni_top_line_margin_left, 0);
		title = array.getString(R.styleable.NItemView_ni_title);
		titleColor = array.getColor(R.styleable.NItemView_ni_title_color, titleColor);
		titleColorDisable = array.getColor(R.styleable.NItemView_ni_title_color_disable, titleColorDisable);
		subInfoText = array.getString(R.styleable.NItemView_ni_stub_type_title);
		// When no colour is given, the sub-info colour falls back to a colour resource.
		subInfoColor = array.getColor(R.styleable.NItemView_ni_stub_type_title_color, getResources().getColor(R.color.ipc_txt_light));
		stubType = array.getInt(R.styleable.NItemView_ni_stub_type, 0);
		switchChecked = array.getBoolean(R.styleable.NItemView_ni_stub_toggle_checked, false);
		enabled = array.getBoolean(R.styleable.NItemView_ni_enable, true);
		array.recycle();
	}

	private void findViews() {
		// Inflating with this view as root attaches the layout and returns the root, so rootView
		// is this view itself.
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.ipc_view_nitem, this);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		rightStub = (ViewStub) rootView.findViewById(R.id.vs_right);
		topLineView = rootView.findViewById(R.id.v_line_top);
	}

	public void applyAttributes() {
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		setEnabled(enabled);
		// Applies the colour without overwriting either stored colour, so both survive later
		// enable changes.
		setTitleoColorWithoutStorage(enabled ? titleColor : titleColorDisable);
		setShowTopLine(showTopLine);

		switch (stubType) {
		case 0:
			// just arrow
			setStubLayoutId(R.layout.ipc_view_nitem_vs_arrow);
			break;
		case 1:
			// value and arrow
			setStubLayoutId(R.layout.ipc_view_nitem_vs_val_arrow);
			arrowView = (ImageView) stubView.findViewById(R.id.iv_arrow);
			subInfoView = (TextView) stubView.findViewById(R.id.tv_info);
			subInfoView.setText(subInfoText);
			subInfoView.setTextColor(subInfoColor);
			break;
		case 2:
			// value,point and arrow
			setStubLayoutId(R.layout.ipc_view_nitem_vs_val_point_arrow);
			redDotView = stubView.findViewById(R.id.v_red_dot);
			// The red dot starts hidden.
			setDotVisiable(false);
			arrowView = (ImageView) stubView.findViewById(R.id.iv_arrow);
			subInfoView = (TextView) stubView.findViewById(R.id.tv_info);
			subInfoView.setText(subInfoText);
			subInfoView.setTextColor(subInfoColor);
			break;
		case 3:
			// value with the arrow hidden
			setStubLayoutId(R.layout.ipc_view_nitem_vs_val_arrow);
			arrowView = (ImageView) stubView.findViewById(R.id.iv_arrow);
			// Must follow the arrowView lookup, because setViewVisible ignores a null view.
			hideArrow();
			subInfoView = (TextView) stubView.findViewById(R.id.tv_info);
			subInfoView.setText(subInfoText);
			subInfoView.setTextColor(subInfoColor);
			break;
		case 4:
			// switch
			setStubLayoutId(R.layout.ipc_view_nitem_vs_toggle);
			switchView = (ImageView) stubView.findViewById(R.id.switch_);
			setSwitchChecked(switchChecked);
			break;
		default:
			break;
		}
	}

	public void hideArrow() {
		switch (stubType) {
		case 0:
		case 1:
		case 2:
		case 3:
			setViewVisible(arrowView, false);
			break;
		default:
			break;
		}
	}

	/**
	 * A ViewStub replaces itself when inflated, so this can succeed only once per row. A second
	 * applyAttributes call would find the stub detached from its parent.
	 */
	private void setStubLayoutId(int id) {
		rightStub.setLayoutResource(id);
		stubView = rightStub.inflate();
	}

	private void setViewVisible(View view, boolean visible) {
		if (view != null) {
			// Uses INVISIBLE rather than GONE, so hidden views keep their space in the layout.
			view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public boolean isSwitchChecked() {
		switch (stubType) {
		case 4:
			// The toggle state is the ImageView's selected state, which its selector drawable
			// shows.
			return switchView != null ? switchView.isSelected() : false;
		default:
			return false;
		}
	}

	public int getStubType() {
		return stubType;
	}

	public String getSubInfo() {
		return subInfoView != null ? subInfoView.getText().toString() : null;
	}

	public String getTitle() {
		return title;
	}

	public void setDotVisiable(boolean isVisibale) {
		switch (stubType) {
		case 2:
			if (redDotView != null) {
				setViewVisible(redDotView, isVisibale);
			}
			break;
		default:
			break;
		}
	}

	public void setNEnable(boolean isEnabled) {
		// An unchanged value returns early, skipping the re-apply.
		if (enabled == isEnabled) {
			return;
		}
		enabled = isEnabled;
		setEnabled(enabled);
		setTitleoColorWithoutStorage(enabled ? titleColor : titleColorDisable);
	}

	public void setShowTopLine(boolean showTopLine) {
		this.showTopLine = showTopLine;
		// A margin of zero leaves the layout's own margin in place.
		if (topLineMarginLeft != 0) {
			((RelativeLayout.LayoutParams) topLineView.getLayoutParams()).setMargins(topLineMarginLeft, 0, 0, 0);
		}
		setViewVisible(topLineView, this.showTopLine);

	}

	/**
	 * Only stores the colour; the view picks it up when applyAttributes next sets the sub-info
	 * colour.
	 */
	public void setSubInfoColor(int color) {
		subInfoColor = color;
	}

	public void setSubInfoVal(String info) {
		switch (stubType) {
		case 1:
		case 2:
		case 3:
			if (subInfoView != null) {
				subInfoView.setText(info);
			}
			break;
		default:
			break;
		}
	}

	public void setSwitchChecked(boolean isChecked) {
		// The field is stored for every type, but the view changes only for type 4.
		switchChecked = isChecked;
		switch (stubType) {
		case 4:
			if (switchView != null) {
				switchView.setSelected(isChecked);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The title is stored only when titleView exists, and setting it also makes a hidden title
	 * visible.
	 */
	public void setTitle(String title) {
		if (titleView != null) {
			this.title = title;
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}

	/**
	 * While disabled, the colour is only stored and shows once setNEnable(true) runs.
	 */
	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
		if (titleView != null && enabled) {
			titleView.setTextColor(this.titleColor);
		}
	}

	public void setTitleColorDisable(int titleColorDisable) {
		this.titleColorDisable = titleColorDisable;
		if (titleView != null && !enabled) {
			titleView.setTextColor(this.titleColorDisable);
		}
	}

	public void setTitleoColorWithoutStorage(int titleoColor) {
		if (titleView != null) {
			titleView.setTextColor(titleoColor);
		}
	}

	/**
	 * Takes visible effect only on the next setShowTopLine call.
	 */
	public void setTopLineMarginLeft(int left) {
		this.topLineMarginLeft = left;
		this.showTopLine = true;
	}

	/**
	 * Changes which branch the type-specific methods take. The right-hand layout follows the new
	 * type only if this is set before applyAttributes.
	 */
	public void setType(int stubType) {
		this.stubType = stubType;
	}

}
