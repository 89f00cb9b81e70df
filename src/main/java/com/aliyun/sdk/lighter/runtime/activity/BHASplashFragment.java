/*
 * Shows a splash screen with an app name, the first icon from the arguments, a back button that
 * finishes the activity, and three dots that cycle their backgrounds. onCreateView reads the name
 * and icon list stored under the two argument key constants, loads the icon through the global
 * image loader, and builds an endlessly repeating animator. onResume starts the animator and
 * onPause cancels it, so the dots move only while the fragment is resumed.
 */
package com.aliyun.sdk.lighter.runtime.activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aliyun.sdk.lighter.R;
import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.protocol.IBHAImageLoader;
import com.aliyun.sdk.lighter.runtime.BHAContainerModel;

import java.io.Serializable;
import java.util.ArrayList;

public class BHASplashFragment extends Fragment {

    public static final String FRAGMENT_TAG = "BHASplashFragment";
    public static final String FRAGMENT_ARGS_SPLASH_VIEW_NAME = "BHA_container_splash_view_name";
    public static final String FRAGMENT_ARGS_SPLASH_VIEW_ICONS = "BHA_container_splash_view_icons";

    /**
     * Built in onCreateView but started only in onResume.
     */
    public ValueAnimator animator;
    public TextView circleView1;
    public TextView circleView2;
    public TextView circleView3;

    public BHASplashFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bha_splash, container, false);
        ImageView iconView = v.findViewById(R.id.splash_icon);
        TextView nameView = v.findViewById(R.id.splash_name);
        circleView1 = v.findViewById(R.id.circle1);
        circleView2 = v.findViewById(R.id.circle2);
        circleView3 = v.findViewById(R.id.circle3);
        ImageView backView = v.findViewById(R.id.splash_back);
        TextView titleView = v.findViewById(R.id.splash_title);

        // Arguments are required; the name and icon are read from them without a null check.
        Bundle args = getArguments();
        String name = args.getString(FRAGMENT_ARGS_SPLASH_VIEW_NAME);
        Serializable icons = args.getSerializable(FRAGMENT_ARGS_SPLASH_VIEW_ICONS);
        // Only the first list entry is used, and only when it is an icon model with a non-empty
        // src and an image loader is registered; otherwise the layout's default icon stays.
        if (icons instanceof ArrayList) {
            ArrayList list = (ArrayList) icons;
            if (list.size() > 0) {
                Object icon = list.get(0);
                if (icon instanceof BHAContainerModel.BHAIconModel) {
                    BHAContainerModel.BHAIconModel iconModel = (BHAContainerModel.BHAIconModel) icon;
                    IBHAImageLoader imageLoader = BHAGlobal.instance().imageLoader();
                    if (imageLoader != null && !TextUtils.isEmpty(iconModel.src)) {
                        imageLoader.setImageUrl(getContext(), iconView, iconModel.src, null);
                    }
                }
            }
        }
        // A non-empty name fills both the name and the title; an empty one leaves the layout text.
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
            titleView.setText(name);
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes the host activity.
                getActivity().finish();
            }
        });

        // Produces the values 0 to 3 every 1000 ms and then restarts. Each step rotates the three
        // backgrounds by one position: step 0 gives circles 1, 2, 3; step 1 gives 3, 1, 2; steps 2
        // and 3 both fall into the else branch and give 2, 3, 1.
        animator = ValueAnimator.ofInt(0, 3);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int step = (int) animation.getAnimatedValue();
                if (step == 0) {
                    circleView1.setBackgroundResource(R.drawable.bha_shape_circle1);
                    circleView2.setBackgroundResource(R.drawable.bha_shape_circle2);
                    circleView3.setBackgroundResource(R.drawable.bha_shape_circle3);
                } else if (step == 1) {
                    circleView1.setBackgroundResource(R.drawable.bha_shape_circle3);
                    circleView2.setBackgroundResource(R.drawable.bha_shape_circle1);
                    circleView3.setBackgroundResource(R.drawable.bha_shape_circle2);
                } else {
                    circleView1.setBackgroundResource(R.drawable.bha_shape_circle2);
                    circleView2.setBackgroundResource(R.drawable.bha_shape_circle3);
                    circleView3.setBackgroundResource(R.drawable.bha_shape_circle1);
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only drops the reference; the animator was already cancelled in onPause.
        if (animator != null) {
            animator = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animator != null) {
            // Cancelling stops the infinite repeat; start in onResume begins again from step 0.
            animator.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (animator != null) {
            animator.start();
        }
    }
}
