/*
 * Hosts a web view inside a fragment. onCreate reads the container model from the arguments and
 * asks the global container adaptor's factory for a web view. onCreateView wraps that web view in
 * a full-screen frame and loads the model's URL. Lifecycle, back and activity-result calls are
 * then forwarded to the web view, and show, hide, resume and pause publish "pageAppear" or
 * "pageDisappear" runtime events that carry the page URL and type "web". The web view reference is
 * shared by all of these methods; destroy clears it, and the forwarding methods check it for null
 * and then do nothing.
 */
package com.aliyun.sdk.lighter.runtime.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.sdk.lighter.R;
import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.context.adaptor.BHAContainerAdaptor;
import com.aliyun.sdk.lighter.protocol.IBHAWebViewFactory;
import com.aliyun.sdk.lighter.runtime.BHAContainerModel;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;
import com.aliyun.tg.runtime.event.RuntimeEvent;
import com.aliyun.tg.runtime.event.RuntimeEventCenter;

/**
 * 包含 webview 的 fragment
 */
public class BHAPageFragment extends Fragment implements IBHAPageFragment {


    /**
     * Built once in onCreateView and kept when the view is requested again, so the loaded page
     * survives view recreation.
     */
    public ViewGroup rootView;
    /**
     * Set only by initWebView when the factory returns an instance; it stays null when no adaptor
     * or factory is configured, and the page is then an empty frame.
     */
    public IBHAWebView webView;
    /**
     * Read from the arguments under "key_bha_model"; it stays null when the bundle lacks that key,
     * and then no URL is ever loaded.
     */
    public BHAContainerModel containerModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("key_bha_model")) {
                containerModel = (BHAContainerModel) bundle.getSerializable("key_bha_model");
            }
        }
        // The model's title is applied first; onReceivedTitle later replaces it with the page's
        // own title.
        if (containerModel != null && !TextUtils.isEmpty(containerModel.title) && getActivity() != null) {
            getActivity().setTitle(containerModel.title);
        }

        // 默认运行时初始化
        BHAContainerAdaptor adaptor = BHAGlobal.instance().containerAdapter();
        // Without a global adaptor or factory, webView stays null and onCreateView returns only
        // the bare root frame.
        if (adaptor != null) {
            IBHAWebViewFactory factory = adaptor.getWebViewFactory();
            if (factory != null) {
                initWebView(factory);
            }
        }
    }

    /**
     * The factory receives the model, which may be null; of the listener callbacks, only the title
     * one acts, and the rest keep the default behaviour.
     */
    public final void initWebView(IBHAWebViewFactory factory) {
        IBHAWebView newWebView = factory.newInstance(containerModel);
        if (newWebView != null) {
            this.webView = newWebView;
            newWebView.setWebViewListener(new IBHAWebView.BHAAbstractWebViewListener() {
                @Override
                public void onPageStarted(View webView, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(View webView, String url) {

                }

                @Override
                public void onReceivedError(View webView) {

                }

                @Override
                public void onProgressChanged(View webView, int progress) {

                }

                // A non-empty page title overwrites both the model's title and the activity title;
                // it is skipped while the fragment has no activity.
                @Override
                public void onReceivedTitle(String title) {
                    if (getActivity() != null && !TextUtils.isEmpty(title)) {
                        containerModel.title = title;
                        getActivity().setTitle(title);
                    }
                }

                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    return super.dispatchTouchEvent(event);
                }

                @Override
                public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
                    return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // When the view is requested again, the existing root is detached from its old parent and
        // returned instead of being rebuilt. endViewTransition first ends any pending transition
        // so the removal takes effect; removeAllViews clears every child of that parent, not only
        // the root.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) parent;
                vg.endViewTransition(rootView);
                vg.removeAllViews();
            }
            return rootView;
        }

        // root view
        rootView = new FrameLayout(getContext());
        rootView.setId(R.id.bha_view_page_root_view);
        ViewGroup.LayoutParams lpRoot = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lpRoot);

        if (webView != null) {
            long cur = System.currentTimeMillis();
            // webview
            String scheme = null;
            if (containerModel != null) {
                scheme = containerModel.url;
            }
            String tag = "main";
            boolean usePreload = true;
            // The model URL is passed as both URL arguments, with tag "main" and preloading on;
            // the returned view is the one embedded below.
            View webViewView = webView.instanceWebView(getContext(), scheme, scheme, tag, usePreload);
            Bundle bundle = getArguments();
            // The activity's intent extras are merged into the fragment arguments before they
            // become the web view options, so an extra overwrites an argument with the same key.
            if (bundle != null && getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
                bundle.putAll(getActivity().getIntent().getExtras());
            }
            webView.setOptions(bundle);
            ALog.i("BHAPageFragment", "PageFragment init webView cost =" + (System.currentTimeMillis() - cur));
            // The view is added and loaded only when a model exists; without one, the web view is
            // created and configured but never shown.
            if (containerModel != null) {
                rootView.addView(webViewView);
                webView.loadUrl(containerModel.url);
            }
        }
        return rootView;
    }

    @Override
    public IBHAWebView getWebView() {
        return webView;
    }

    public BHAContainerModel getContainerModel() {
        return containerModel;
    }

    @Override
    public void onDestroy() {
        // Tears the web view down before the base onDestroy; afterwards the reference is null, so
        // later callbacks skip it.
        destroy();
        super.onDestroy();
        ALog.i("BHAPageFragment", "Page Fragment destroy");
    }

    @Override
    public void destroy() {
        if (webView != null) {
            webView.onDestroy();
            webView = null;
        }
    }

    public void evaluateSourceCodeToPage(String code) {
        if (webView != null) {
            webView.evaluateJavascript(code);
        }
    }

    /**
     * Returns true only when the web view consumed the back press; with no web view it returns
     * false and leaves handling to the caller.
     */
    public boolean onBackPressed() {
        if (webView != null) {
            return webView.onBackPressed();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The payload is rebuilt through toString and parseObject, so each event gets its own
        // object. On show, the view becomes visible before "pageAppear" is sent; on hide,
        // "pageDisappear" is sent before the view is hidden.
        JSONObject data = new JSONObject();
        if(containerModel != null){
            data.put("url",containerModel.url);
        }
        data.put("type", "web");
        if (!hidden) {
            setWebViewVisible();
            RuntimeEvent runtimeEvent = new RuntimeEvent();
            runtimeEvent.setType("pageAppear");
            runtimeEvent.setData(JSON.parseObject(data.toString()));
            RuntimeEventCenter.getInstance().sendEvent(runtimeEvent);
        } else {

            RuntimeEvent runtimeEvent = new RuntimeEvent();
            runtimeEvent.setType("pageDisappear");
            //这⾥传⼊的是当前webview的url
            runtimeEvent.setData(JSON.parseObject(data.toString()));
            RuntimeEventCenter.getInstance().sendEvent(runtimeEvent);
            setWebViewInVisible();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Visibility follows start and stop. INVISIBLE keeps the view's layout space, unlike GONE.
        setWebViewVisible();
    }

    @Override
    public void onStop() {
        super.onStop();
        setWebViewInVisible();
    }

    @Override
    public void onPause() {
        // The web view is paused before the base class. The event is sent only when the fragment
        // is user-visible and not hidden, so a hidden fragment, whose disappearance
        // onHiddenChanged already reported, sends nothing here.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
        if (getUserVisibleHint() && !isHidden()) {
            JSONObject data = new JSONObject();
            if(containerModel != null){
                data.put("url",containerModel.url);
            }
            data.put("type", "web");
            RuntimeEvent runtimeEvent = new RuntimeEvent();
            runtimeEvent.setType("pageDisappear");
            //这⾥传⼊的是当前webview的url
            runtimeEvent.setData(JSON.parseObject(data.toString()));
            RuntimeEventCenter.getInstance().sendEvent(runtimeEvent);
        }
    }

    @Override
    public void onResume() {
        // Mirrors onPause: the web view resumes first, and "pageAppear" is sent only for a
        // user-visible fragment that is not hidden.
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
        if (getUserVisibleHint() && !isHidden()) {
            JSONObject data = new JSONObject();
            if(containerModel != null){
                data.put("url",containerModel.url);
            }
            data.put("type", "web");
            RuntimeEvent runtimeEvent = new RuntimeEvent();
            runtimeEvent.setType("pageAppear");
            runtimeEvent.setData(JSON.parseObject(data.toString()));
            RuntimeEventCenter.getInstance().sendEvent(runtimeEvent);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs; visibility events come from the lifecycle and hidden-state callbacks.
        ALog.i("BHAPageFragment", "PageFragment setUserVisibleHint " + (isVisibleToUser));
    }


    @Override
    public void setWebViewVisible() {
        // Acts only when both the wrapper and its underlying view exist, so it is safe to call
        // before creation or after destroy.
        if (webView != null && webView.getWebView() != null) {
            ALog.i("BHAPageFragment", "PageFragment setWebViewVisible ");
            webView.getWebView().setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setWebViewInVisible() {
        if (webView != null && webView.getWebView() != null) {
            ALog.i("BHAPageFragment", "PageFragment setWebViewInVisible ");
            webView.getWebView().setVisibility(View.INVISIBLE);
        }
    }


}
