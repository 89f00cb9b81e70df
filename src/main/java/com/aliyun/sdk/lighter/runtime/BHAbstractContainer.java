/*
 * Hosts one web page inside an activity, attaching the page fragment either straight from the
 * launch URI or after a manifest request answers. The constructor reads launch timestamps, the
 * page URI and a manifest key from the intent and decides whether manifest mode applies; onCreate
 * then either attaches the page at once or shows a preload view, subscribes to the pageRenderEnd
 * event and waits for the manifest callback, with a five-second task that downgrades if no success
 * was recorded. Timings collected along the way are reported in onStart and onDestroy, and
 * onDestroy then drops the activity, model and manifest references. Many lifecycle and bridge
 * hooks are left empty here.
 */
package com.aliyun.sdk.lighter.runtime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.sdk.lighter.R;
import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.enhance.preloadUI.loading.BHAPreloadView;
import com.aliyun.sdk.lighter.enhance.preloadUI.loading.BoneTransitionHolder;
import com.aliyun.sdk.lighter.enhance.preloadUI.loading.ImageInfo;
import com.aliyun.sdk.lighter.protocol.IBHADataCallback;
import com.aliyun.sdk.lighter.protocol.IBHALoggerHandler;
import com.aliyun.sdk.lighter.runtime.activity.BHAPageFragment;
import com.aliyun.sdk.lighter.runtime.activity.BHARootActivity;
import com.aliyun.sdk.lighter.runtime.activity.BHASplashFragment;
import com.aliyun.sdk.lighter.utils.BHACommonUtils;
import com.aliyun.sdk.lighter.utils.StatusBarUtil;
import com.aliyun.tg.runtime.event.IRuntimeEventSubscriber;
import com.aliyun.tg.runtime.event.RuntimeEvent;
import com.aliyun.tg.runtime.event.RuntimeEventCenter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * As the click listener of the preload view, a tap on that view finishes the host activity.
 */
public abstract class BHAbstractContainer implements View.OnClickListener, IBHAContainer {
  private static final String TAG = "BHAbstractContainer";

  /**
   * Model passed to the page fragment under "key_bha_model"; set by the manifest callback, merged
   * by setAppManifest, or created from the URI in attachInitialPage, and set to null in onDestroy.
   */
  public BHAContainerModel containerModel;

  /**
   * Becomes null in onDestroy, which is why most methods here check it or getContext() before
   * touching views or fragments.
   */
  public BHARootActivity hostActivity;

  /**
   * Built from the intent extras in initPreloadView; applyBackground reads it directly, so it must
   * be set before that call, which initPreloadView does.
   */
  public BoneTransitionHolder transitionHolder;

  /**
   * This class only ever assigns SUCCESS (attachManifestPage) and FAIL (initial value and
   * downgradeManifest); the timeout task downgrades whenever the state is anything but SUCCESS.
   */
  public enum LoadState {
    /**
     * 超时
     */
    TIMEOUT,
    /**
     * 加载失败
     */
    FAIL,
    /**
     * 加载成功
     */
    SUCCESS
  }

  /**
   * Both flags are derived from the page URI query in applyNavigationBarFlags; immersive is only
   * re-evaluated when the bar is hidden or transparent.
   */
  public boolean immersive = false;
  public boolean navigationBarHidden = false;

  /**
   * Set only by resolveManifestMode; it stays false when the intent carries no hierarchical URI.
   */
  public boolean manifestEnabled = false;
  /**
   * Read from the "bha_manifest_key" extra, -1 when absent; used to fetch the manifest and again
   * to release it in onDestroy.
   */
  public int manifestKey = -1;

  public BHAManifest manifest;
  public Uri pageUri;
  /**
   * Stays null unless the intent data is a hierarchical URI.
   */
  public String pageUrlKey;
  /**
   * Created in onCreate with the no-argument Handler constructor, so it posts to the looper of the
   * thread that runs onCreate.
   */
  public Handler mainHandler;
  public Runnable timeoutRunnable;

  /**
   * Both timestamps come from intent extras and are 0 when the extra is missing; 0 is treated as
   * "not set" everywhere they are stored.
   */
  public long pageNavigationStartUTC;
  public long pageNavigationStart;

  /**
   * Reported under bhaWorkerDownloadStart in onStart and then reset to 0.
   */
  public long workerDownloadStart;

  public void setContainerModelByManifest(BHAContainerModel containerModel) {
    this.containerModel = containerModel;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Only a marker flag is written; no page or model state goes into the bundle here.
    if (null != outState) {
      outState.putBoolean("bha_save_instance", true);
    }
  }

  /**
   * 资源错误码
   */
  public int errorCode = -1;
  /**
   * Paired with errorCode, whose -1 default means no error; onDestroy reports this pair only when
   * errorCode is not -1, and since it is put after the manifest's error it replaces those keys.
   */
  public String errorMessage;

  /**
   * Collects timing entries keyed by stage name; onDestroy serializes it as the "values" measure
   * and derives the status from it.
   */
  public JSONObject performanceValues = new JSONObject();
  /**
   * These two copy the manifest's load times only when the manifest answers before onStart; after
   * onStart the callback reports the stages directly instead.
   */
  public long manifestStartTime;
  public long manifestFinishTime;
  public long pageCreateStart;
  public long workerEvaluateEndTime;

  /**
   * Set in onStart; the manifest callback uses it to choose between reporting timings now and
   * storing them.
   */
  public boolean started = false;


  /**
   * Each call returns a new handler whose three methods do nothing and never invoke the callbacks
   * they receive.
   */
  public IBHAContainer.IBHANavigationBarHandler getNavigationBarHandler() {
    return new IBHAContainer.IBHANavigationBarHandler() {
      @Override
      public void showMenu(IBHADataCallback<String> back) {
      }

      @Override
      public void setMoreItems(final Context context, String items, IBHADataCallback<String> back) {
      }

      @Override
      public void back(IBHADataCallback<String> back) {
      }
    };
  }

  /**
   * Order matters: pageUri must be assigned before resolveManifestMode, which reads the field, and
   * the manifest lookup needs both manifestKey and the manifestEnabled result.
   */
  public BHAbstractContainer(BHARootActivity rootActivity) {
    hostActivity = rootActivity;
    Intent intent = rootActivity != null ? rootActivity.getIntent() : null;
    if (intent != null && performanceValues != null) {
      // StartActivity起始时间
      pageNavigationStart = intent.getLongExtra("bha_timestamp", 0L);
      pageNavigationStartUTC = intent.getLongExtra("bha_timestamp_UTC", 0L);
      // A zero means the extra was missing, so nothing is stored; e.g. bha_timestamp=1500 stores
      // pageNavigationStart=1500, while an absent extra leaves the key out.
      if (0 != pageNavigationStart) {
        performanceValues.put("pageNavigationStart", pageNavigationStart);
      }
      if (0 != pageNavigationStartUTC) {
        performanceValues.put("pageNavigationStartUTC", pageNavigationStartUTC);
      }
    }
    if (intent != null && intent.getData() != null) {
      Uri pageUri = intent.getData();
      // Only hierarchical URIs are kept, because Uri.getQueryParameter throws on opaque URIs; an
      // opaque URI leaves pageUri null and manifest mode off.
      if (null != pageUri && pageUri.isHierarchical()) {
        this.manifestKey = intent.getIntExtra("bha_manifest_key", -1);
        this.pageUri = pageUri;
        this.pageUrlKey = BHACommonUtils.getUrlKey(pageUri);
      }
    }
    resolveManifestMode(pageUri, intent);
    if (manifestEnabled) {
      // May return null, in which case onCreate falls back to attaching the initial page.
      manifest = BHAManifestManager.getInstance().getManifest(manifestKey);
      if (null != manifest) {
        manifest.getContainerType();
      }
    }
  }

  /**
   * Window features must be requested before content is set, so this has to run before onCreate
   * calls setContentView.
   */
  @Override
  public void onBeforeCreate(Bundle savedInstanceState) {
    if (getContext() != null) {
      applyNavigationBarFlags(pageUri);
      if (null != performanceValues) {
        if (0 != pageNavigationStartUTC) {
          performanceValues.put("pageNavigationStartUTC", pageNavigationStartUTC);
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    if (getContext() != null) {
      // The preload view and page container looked up later by id come from this layout, so every
      // later findViewById depends on this step.
      getContext().setContentView(R.layout.bha_container_main);
    }
    this.mainHandler = new Handler();
    // Three outcomes: manifest found (wait for callback), manifest mode without a manifest (attach
    // directly), or no manifest mode (attach directly).
    if (isBHAManifest()) {
      // 获取Manifest配置文件
      final BHAManifest manifest = getBHAManifest();
      if (null != manifest) {
        initPreloadView();
        // 注册PageRender事件监听器
        registerPageRenderListener();
        // 监听Manifest配置接口返回
        manifest.setManifestCallback(new BHAManifest.IManifestDataCallback() {
          @Override
          public void onManifestDataCallback(BHAContainerModel model) {
            // Before onStart the times are kept in fields; after it they are sent to the logger
            // right away because onStart has already reported its stages.
            if (BHAbstractContainer.this.started) {
              IBHALoggerHandler loggerHandler = BHAGlobal.instance().loggerHandler();
              if (null != loggerHandler) {
                Uri pageUri = BHAbstractContainer.this.getPageUri();
                String pageUrl = pageUri != null ? pageUri.toString() : "";
                Map<String, Object> params = new HashMap<>();
                params.put("bhaManifestUrl", pageUrl);
                loggerHandler.reportStage("bhaStartTime", params, manifest.manifestStartLoad);
                loggerHandler.reportStage("bhaManifestFinishedLoad", params, manifest.manifestFinishedLoad);
              }
            } else {
              BHAbstractContainer.this.manifestStartTime = manifest.manifestStartLoad;
              BHAbstractContainer.this.manifestFinishTime = manifest.manifestFinishedLoad;
            }
            if (null != model) {
              // getPageUri() cannot be null here: manifest mode is only enabled for a non-null URI
              // and setPageUri ignores null.
              model.url = BHAbstractContainer.this.getPageUri().toString();
              BHAbstractContainer.this.setContainerModelByManifest(model);
              // attachManifestPage marks the load SUCCESS, which turns the pending timeout task
              // into a no-op.
              BHAbstractContainer.this.attachManifestPage(model);
            } else {
              // manifest没有配置或返回的数据有误
              if (BHAbstractContainer.this.hostActivity != null) {
                BHAPreloadView preloadView = BHAbstractContainer.this.hostActivity.findViewById(R.id.bha_preload_view);
                if (null != preloadView) {
                  preloadView.showError("40005");
                }
              }
            }
          }
        });
        // 5s超时
        timeoutRunnable = new Runnable() {
          @Override
          public void run() {
            // The task is never removed from the handler; it checks the state instead. E.g.
            // manifest answers at 1.2 s, so state is SUCCESS and the task does nothing at 5 s;
            // with no answer it calls downgradeManifest.
            if (LoadState.SUCCESS != BHAbstractContainer.this.loadState) {
              IBHALoggerHandler loggerHandler = BHAGlobal.instance().loggerHandler();
              if (null != loggerHandler) {
                loggerHandler.reportAlarm(4, TAG, "manifest load timeout!");
              }
              BHAbstractContainer.this.downgradeManifest(BHAbstractContainer.this.getPageUri());
            }
          }
        };
        mainHandler.postDelayed(timeoutRunnable, 5000);
      }
      // Manifest mode was requested but no manifest object exists for the key, so the page is
      // attached without waiting.
      if (null != getPageUri() && null == manifest) {
        this.attachInitialPage(getPageUri());
        if (null != this.hostActivity) {
          BHAPreloadView preloadView = this.hostActivity.findViewById(R.id.bha_preload_view);
          // Nothing is being awaited, so the preload view is hidden at once.
          preloadView.setVisibility(View.INVISIBLE);
        }
      }
    } else {
      this.attachInitialPage(getPageUri());
      if (null != this.hostActivity) {
        BHAPreloadView preloadView = this.hostActivity.findViewById(R.id.bha_preload_view);
        preloadView.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * 判断是否通过Manifest加载页面.
   */
  public final void resolveManifestMode(Uri pageUri, Intent intent) {
    if (pageUri != null && pageUri.isHierarchical()) {
      boolean isGlobalEnabled = true;
      boolean isPageEnabled = true;
      if (intent != null) {
        isGlobalEnabled = intent.getBooleanExtra("bha_enable_manifest", true);
        isPageEnabled = intent.getBooleanExtra("bha_enable_manifest_preset", true);
      }
      // Reads the field pageUri, which the constructor sets to the same URI passed in.
      String manifestValue = this.pageUri.getQueryParameter("bha_manifest");
      boolean pageEnableOperationValue = intent.getBooleanExtra("bha_is_manifest", false);
      this.manifestEnabled = isGlobalEnabled && (pageEnableOperationValue || (isPageEnabled && null != manifestValue));
    }
  }

  public BHAContainerModel getContainerModel() {
    return containerModel;
  }

  public BHAManifest getBHAManifest() {
    return this.manifest;
  }

  public boolean isBHAManifest() {
    return this.manifestEnabled;
  }

  public Activity getContext() {
    return this.hostActivity;
  }

  public Uri getPageUri() {
    return pageUri;
  }

  public String getPageUrlKey() {
    return pageUrlKey;
  }

  public JSONObject getPerformanceData() {
    return null;
  }

  /**
   * Returns null once onDestroy has cleared hostActivity.
   */
  public FragmentManager getFragmentManager() {
    return null != hostActivity ? hostActivity.getContainerFragmentManager() : null;
  }

  /**
   * 合并Manifest数据到当前容器模型。
   */
  public void setAppManifest(String manifest) {
    try {
      BHAContainerModel base = JSON.toJavaObject(JSON.parseObject(manifest), BHAContainerModel.class);
      containerModel = mergeContainerModel(containerModel, base);
    } catch (JSONException e) {
    }
  }

  /**
   * 设置路由页面的scheme、query信息
   */
  public void setPageUri(Uri uri) {
    // A null URI is ignored, keeping the previous one.
    if (null != uri) {
      this.pageUri = uri;
    }
  }

  /**
   * 显示闪屏首页
   */
  public void checkAndShowSplashView() {
    FragmentManager fm = getFragmentManager();
    if (fm == null) {
      return;
    }
    if (null != containerModel && !TextUtils.isEmpty(containerModel.title) && containerModel.icons.size() > 0) {
      Fragment splashFragment = fm.findFragmentByTag("BHASplashFragment");
      if (splashFragment != null) {
        return; // 闪屏已经显示过
      }
      final FragmentTransaction ft = fm.beginTransaction();
      Bundle dataBundle = new Bundle();
      dataBundle.putString("BHA_container_splash_view_name", containerModel.title);
      dataBundle.putSerializable("BHA_container_splash_view_icons", containerModel.icons);
      Fragment splash = Fragment.instantiate(getContext(), BHASplashFragment.class.getName(), dataBundle);
      ft.add(android.R.id.content, splash, "BHASplashFragment").addToBackStack(null);
      // Allowing state loss keeps the commit from throwing if the activity state was already
      // saved.
      ft.commitAllowingStateLoss();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          hideSplashView();
        }
      }, containerModel.splashViewTimeout);
    }
  }

  @Override
  public void hideSplashView() {
    if (getContext() != null) {
      FragmentManager fm = getFragmentManager();
      if (fm == null) {
        return;
      }
      Fragment splashFragment = fm.findFragmentByTag("BHASplashFragment");
      if (splashFragment != null) {
        fm.beginTransaction().remove(splashFragment).commitAllowingStateLoss();
      }
    }
  }

  /**
   * The second model wins as a whole, except that it inherits the first model's offlineResources
   * when its own list is empty; model2 is modified in place. E.g. model1 has 3 resources and
   * model2 has 0, so model2 is returned holding model1's 3.
   */
  public final BHAContainerModel mergeContainerModel(BHAContainerModel model1, BHAContainerModel model2) {
    if (null == model2) {
      return model1;
    }
    if (null == model1) {
      return model2;
    }
    if (model2.offlineResources.size() == 0) {
      model2.offlineResources = model1.offlineResources;
    }
    return model2;
  }

  @Override
  public void onClick(View v) {
    if (null != this.hostActivity) {
      this.hostActivity.finish();
    }
  }

  @Override
  public void onPageRenderFinished() {

  }

  @Override
  public boolean isImmersiveStatus() {
    return immersive;
  }

  @Override
  public boolean isNavigationBarHidden() {
    return navigationBarHidden;
  }

  @Override
  public void callJS(Object data) {
  }

  /**
   * Manifest加载失败或超时后降级
   */
  public final void downgradeManifest(Uri pageUri) {
    ALog.e(TAG, "container downgrade for manifest!");
    if (getContext() != null) {
      this.loadState = LoadState.FAIL;
      if (pageUri != null) {
        downgrade(getContext(), pageUri.toString(), false, 1);
      }
    }
  }

  @Override
  public void downgrade(Context context, String uriString, boolean success) {
  }

  @Override
  public void downgrade(Context context, String uriString, boolean success, int type) {
  }

  @Override
  public void onCreateOptionsMenu(Menu menu) {

  }

  @Override
  public void evaluateJavaScript(String js) {

  }

  /**
   * The click listener is set before the intent check, so a tap can close the activity even when
   * no styling is applied; the rest styles the view from intent extras via BoneTransitionHolder.
   */
  public final void initPreloadView() {
    if (null == this.hostActivity) {
      return;
    }
    Intent intent = hostActivity.getIntent();

    final BHAPreloadView preloadView = hostActivity.findViewById(R.id.bha_preload_view);
    preloadView.setOnClickListener(this);

    if (intent == null) {
      return;
    }
    preloadView.showProgress();
    transitionHolder = new BoneTransitionHolder(intent.getExtras());
    if (transitionHolder.isImmersed()) {
      // 设置沉浸式预加载页面样式
      preloadView.setImmersed();
      StatusBarUtil.setTranslucentStatus(hostActivity);
    }
    preloadView.setTitle(transitionHolder.getTitle());
    preloadView.setTitleColor(transitionHolder.getTitleColor());
    int[] progressColors = transitionHolder.getProgressColors();
    // A null array keeps the view's own progress colors.
    if (progressColors != null) {
      preloadView.setProgressColors(progressColors);
    }
    preloadView.setBackArrowColor(transitionHolder.getBackArrowColor());
    preloadView.setErrorMessageColor(transitionHolder.getErrorMessageColor());
    applyErrorImage(preloadView, transitionHolder.getErrorIcon());
    applyBackground(preloadView);
  }

  /**
   * Color and Drawable backgrounds apply at once; an Image is loaded asynchronously and replaces
   * the background only on success, and a failure keeps the current one.
   */
  public final void applyBackground(final BHAPreloadView preloadView) {

    ImageInfo imageInfo = transitionHolder.getBackground();
    if (imageInfo == null) {
      return;
    }
    if (imageInfo.getType() == ImageInfo.Type.Color) {
      preloadView.setBackgroundColor(imageInfo.getColor());
    } else if (imageInfo.getType() == ImageInfo.Type.Drawable) {
      preloadView.setBackground(imageInfo.getDrawable());
    } else if (imageInfo.getType() == ImageInfo.Type.Image) {
      final int screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
      final int screenHeight = this.getContext().getResources().getDisplayMetrics().heightPixels;
      BHAGlobal.instance().imageLoader().setImageUrl(getContext(),
          preloadView.getBackgroundImageView(), imageInfo.getUri().toString(),
          new com.aliyun.sdk.lighter.protocol.IBHADataCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable data) {
              if (data != null) {
                preloadView.setBackground(data);
              }
            }

            @Override
            public void onFail(String errMSG) {
            }
          }
      );
    }
  }


  /**
   * Query flags: the bar counts as hidden when _ali_nav_bar_ is "false" or _ali_disable_nav_ is
   * "true". E.g. ?_ali_nav_bar_=false&_ali_status_bar_transparent_=true sets navigationBarHidden
   * and immersive, so the status bar turns translucent and the root view fits system windows.
   */
  public final void applyNavigationBarFlags(Uri u) {
    if (this.hostActivity instanceof AppCompatActivity) {
      AppCompatActivity activity = (AppCompatActivity) this.hostActivity;
      try {
        boolean isTransparent = TextUtils.equals(u.getQueryParameter("bha_navbar_transparent"),
            Boolean.toString(true));
        final String HIDE_TOP_BAR = "_ali_nav_bar_";
        String hideNavigationBar = u.getQueryParameter(HIDE_TOP_BAR);

        // 默认disableTopBar表示不显示导航条
        final String DISABLE_TOP_BAR = "_ali_disable_nav_";
        String disableTopBar = u.getQueryParameter(DISABLE_TOP_BAR);

        final String DARK_STATUS_BAR = "_ali_statusbar_dark_";
        boolean isLightBackground = TextUtils.equals(u.getQueryParameter(DARK_STATUS_BAR),
            Boolean.toString(true));

        navigationBarHidden = TextUtils.equals(hideNavigationBar, Boolean.toString(false))
            || "true".equals(disableTopBar);

        if (navigationBarHidden || isTransparent) {
          final String IMMERSIVE = "_ali_status_bar_transparent_";
          immersive = "true".equals(u.getQueryParameter(IMMERSIVE));
        }
        if (isImmersiveStatus()) {
          StatusBarUtil.setRootViewFitsSystemWindows(this.hostActivity, true);
          StatusBarUtil.setTranslucentStatus(this.hostActivity);
          // True for _ali_statusbar_dark_ is passed on as the dark-theme flag.
          StatusBarUtil.setStatusBarDarkTheme(this.hostActivity, isLightBackground);
        }

        // 109: 悬浮导航条, 108: 普通导航条
        if (isTransparent) {
          activity.supportRequestWindowFeature(109);
        } else {
          activity.supportRequestWindowFeature(108);
        }
      } catch (Exception e) {
        activity.supportRequestWindowFeature(108);
      } finally {
        // Runs in every case, so the window format is translucent whether or not the flags were
        // read.
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
      }
    }
  }

  /**
   * Handles the same three image forms as applyBackground; for a remote image the error image is
   * only set when loading succeeds.
   */
  public final void applyErrorImage(final BHAPreloadView preloadView, ImageInfo errorIcon) {
    if (errorIcon == null) {
      return;
    }
    if (errorIcon.getType() == ImageInfo.Type.Color) {
      preloadView.setErrorImage(new ColorDrawable(errorIcon.getColor()));
    } else if (errorIcon.getType() == ImageInfo.Type.Drawable) {
      preloadView.setErrorImage(errorIcon.getDrawable());
    } else if (errorIcon.getType() == ImageInfo.Type.Image) {
      BHAGlobal.instance().imageLoader().setImageUrl(getContext(),
          preloadView.getBackgroundImageView(), errorIcon.getUri().toString(),
          new com.aliyun.sdk.lighter.protocol.IBHADataCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable data) {
              if (data != null) {
                preloadView.setErrorImage(data);
              }
            }

            @Override
            public void onFail(String errMSG) {
            }
          }
      );
    }
  }

  /**
   * Kept in a field so onDestroy can unregister the same instance.
   */
  public IRuntimeEventSubscriber eventSubscriber;

  /**
   * Listens only for pageRenderEnd; on it the progress is hidden and the preload view made
   * invisible, unless the activity reference was already cleared.
   */
  public final void registerPageRenderListener() {
    eventSubscriber = new IRuntimeEventSubscriber() {
      @Override
      public List<String> getTypeList() {
        return Collections.singletonList("pageRenderEnd");
      }

      @Override
      public void onEvent(RuntimeEvent event) {
        if (null == hostActivity) {
          return;
        }
        final BHAPreloadView preloadView = hostActivity.findViewById(R.id.bha_preload_view);
        if (null != preloadView) {
          preloadView.hideProgress();
          preloadView.setVisibility(View.INVISIBLE);
        }
      }
    };
    RuntimeEventCenter.getInstance().registerEventSubscriber(eventSubscriber);
  }

  /*
   *  在BHAManifest调用manifest接口回调后调用.
   */
  @SuppressLint("ObjectAnimatorBinding")
  public final void attachManifestPage(BHAContainerModel manifest) {
    try {
      loadState = LoadState.SUCCESS;
      final Intent intent = null != this.hostActivity ? hostActivity.getIntent() : null;
      if (null != manifest && null != getContext()) {
        Fragment fragmentPage = new BHAPageFragment();
        // Launch extras are passed on with the model added, so the page fragment sees both.
        Bundle baseBundle = null != intent ? intent.getExtras() : new Bundle();
        baseBundle.putSerializable("key_bha_model", this.containerModel);
        fragmentPage.setArguments(baseBundle);
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
          FragmentTransaction ft = fm.beginTransaction();
          ft.add(R.id.bha_page_container, fragmentPage);
          // The manifest may arrive after the state was saved (the page left while loading);
          // the page is attached all the same.
          ft.commitAllowingStateLoss();
        }
      }
    } catch (Exception e) {
      Log.d(TAG, "buildPageFragmentWithManifestData: ex=" + e.getMessage());
      downgradeManifest(getPageUri());
    }
  }

  /**
   * Creates a model holding only the URL when none exists; any exception, including one from
   * committing after state was saved, is only logged and no downgrade follows.
   */
  public final void attachInitialPage(Uri pageUri) {
    try {
      if (getContext() != null) {
        Fragment fragmentPage = new BHAPageFragment();
        Bundle baseBundle = new Bundle();
        if (containerModel == null) {
          containerModel = new BHAContainerModel();
          containerModel.url = pageUri.toString();
        }
        baseBundle.putSerializable("key_bha_model", containerModel);
        fragmentPage.setArguments(baseBundle);
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
          FragmentTransaction ft = fm.beginTransaction();
          ft.add(R.id.bha_page_container, fragmentPage);
          ft.commit();
        }
      }
    } catch (Exception e) {
      Log.d(TAG, "buildPageFragmentWithInitialPage: ex=" + e.getMessage());
    }
  }

  /**
   * The four stages are reported, then zeroed, so a later onStart reports 0 for each instead of
   * repeating them; e.g. pageNavigationStart=1500 is reported once, then 0.
   */
  @Override
  public void onStart() {
    this.started = true;
    this.reportStage("bhaPageNavigationStart", pageNavigationStart);
    this.reportStage("bhaWorkerDownloadStart", workerDownloadStart);
    this.reportStage("bhaWorkerEvaluateEnd", workerEvaluateEndTime);
    this.reportStage("bhaPageCreateStart", pageCreateStart);
    pageNavigationStart = 0;
    workerDownloadStart = 0;
    workerEvaluateEndTime = 0;
    pageCreateStart = 0;
  }

  /**
   * Does nothing without a logger; the cache type is added only when a manifest exists.
   */
  public final void reportStage(String keyMessage, long stage) {
    IBHALoggerHandler loggerHandler = BHAGlobal.instance().loggerHandler();
    if (null != loggerHandler) {
      Uri uri = pageUri;
      String url = uri != null ? uri.toString() : "";
      Map<String, Object> params = new HashMap<>();
      params.put("mManifestUrl", url);
      if (null != manifest) {
        params.put("mManifestCacheType", this.manifest.manifestCacheType);
      }
      loggerHandler.reportStage(keyMessage, params, stage);
    }
  }


  /**
   * Starts as FAIL, so the timeout task downgrades unless attachManifestPage runs first.
   */
  public LoadState loadState = LoadState.FAIL;

  public void setPagePerformanceData(long workerDownloadStart, long workerEvaluateEnd, long pageCreateStart,
                                     String errorMessage, boolean pageCrashed, long pageLoadWithAllWebData,
                                     long pageNativeCreateFinishTime, long pageReadyStart, String nativeErrorMsg) {
  }

  public void onPause() {

  }

  public void onResume() {

  }

  public void onFPSCommitData() {
  }

  public long performanceReport(long pageFIRFinishTime, long nativePageRenderFinishTime) {
    return 0;
  }

  public View getRootView() {
    return null;
  }

  public boolean isActivityFinished() {
    return false;
  }

  public void onStop() {

  }

  @Override
  public void onBackPressed() {

  }

  /**
   * Forwards results to the page fragment's web view, so results of activities started from the
   * page reach it.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Fragment fragment = getFragmentManager().findFragmentById(R.id.bha_page_container);
    if (fragment instanceof BHAPageFragment) {
      BHAPageFragment bhaPageFragment = (BHAPageFragment) fragment;
      bhaPageFragment.getWebView().onActivityResult(requestCode, resultCode, data);
    }
  }


  /**
   * Order: unregister the event subscriber, destroy the page web view, report the performance
   * measure, release the manifest by key, then clear references so later callbacks see null.
   */
  @Override
  public void onDestroy() {
    if (null != eventSubscriber) {
      RuntimeEventCenter.getInstance().unRegisterEventSubscriber(eventSubscriber);
    }
    Fragment fragment = getFragmentManager().findFragmentById(R.id.bha_page_container);
    if (fragment instanceof BHAPageFragment) {
      BHAPageFragment bhaPageFragment = (BHAPageFragment) fragment;
      bhaPageFragment.getWebView().destroy();
    }
    IBHALoggerHandler loggerHandler = BHAGlobal.instance().loggerHandler();
    if (null != loggerHandler && null != performanceValues) {
      Map<String, String> measureSet = new HashMap<String, String>();
      if (null != this.manifest) {
        long manifestStartLoad = this.manifest.manifestStartLoad;
        // Zero timings are skipped, matching how the constructor treats missing timestamps.
        if (0 != manifestStartLoad) {
          performanceValues.put("manifestStartLoad", manifestStartLoad);
        }
        long manifestFinishedLoad = this.manifest.manifestFinishedLoad;
        if (0 != manifestFinishedLoad) {
          performanceValues.put("manifestFinishedLoad", manifestFinishedLoad);
        }
        long manifestParseStart = this.manifest.manifestParseStart;
        if (0 != manifestParseStart) {
          performanceValues.put("manifestParseStart", manifestParseStart);
        }
        long manifestParseEnd = this.manifest.manifestParseEnd;
        if (0 != manifestParseEnd) {
          performanceValues.put("manifestParseEnd", manifestParseEnd);
        }
        performanceValues.put("offlineResource", manifest.isOfflineResource ? 1 : 0);
        performanceValues.put("manifestCacheType", manifest.manifestCacheType);
        // The manifest's error is put first; a container error below overwrites the same keys.
        if (-1 != manifest.errorCode) {
          measureSet.put("errorCode", String.valueOf(manifest.errorCode));
          measureSet.put("errorMsg", manifest.errorMSG);
        }
      }
      if (-1 != this.errorCode) {
        measureSet.put("errorCode", String.valueOf(this.errorCode));
        measureSet.put("errorMsg", this.errorMessage);
      }
      measureSet.put("values", performanceValues.toJSONString());
      Uri pageUri = this.pageUri;
      measureSet.put("manifestUrl", pageUri != null ? pageUri.toString() : "");
      measureSet.put("isManifest", this.manifestEnabled ? "1" : "0");
      Map<String, Double> map = new HashMap<String, Double>();
      Double status = 0.0;
      try {
        // Status is 1.0 when performanceValues holds a non-zero workerEvaluateEnd and 0.0
        // otherwise; e.g. workerEvaluateEnd=1700 gives 1.0, while a missing key reads as 0 and
        // gives 0.0.
        status = performanceValues.getLongValue("workerEvaluateEnd") == 0 ? 0.0 : 1.0;
      } catch (Throwable ex) {
      }
      map.put("status", status);
      loggerHandler.reportMeasure(2, "performance", measureSet, map);
    }
    // Released by key even when no manifest was found or manifest mode was off, in which case the
    // key is -1.
    BHAManifestManager.getInstance().onDestroy(this.manifestKey);
    if (null != manifest) {
      this.manifest = null;
    }
    this.containerModel = null;
    this.hostActivity = null;
  }
}
