/*
 * Runs an account-linking consent screen that gets an OAuth2 authorization code from the IoT cloud
 * and hands it back to whoever launched the screen. handleIntent picks the Scope from the
 * launching intent and captures client id, state, redirect URI and scopes in a click listener: a
 * console action gives Scope.Google, and an app link whose path has an oauth2 or alexa segment
 * gives Scope.Alexa. initView builds the screen. Pressing OK, or the automatic click for alexa
 * links, calls accountAuth2CodeGet, whose callback posts to the main thread into reportAuthSuccess
 * or reportAuthFailure. Scope.Google gets its answer through setResult and Scope.Alexa through a
 * view intent on the redirect URI, and both paths then finish the activity.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.base.BaseApplication;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.page_third_party_service.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.utils.SpUtil;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Objects;

/**
 * initView and both report methods switch on mScope, so onCreate builds the view only after
 * handleIntent has set it, and finishes the activity otherwise.
 */
public class AuthActivity extends AppCompatActivity {
    public static final String TAG = "AuthActivity";
    /**
     * Package name that validateCallingApp accepts, compared ignoring case.
     */
    public static final String GOOGLE_CALLING_APP_PACKAGE_NAME = "com.aliyun.iot.living";
    /**
     * Expected SHA-256 certificate fingerprint of that package, written as colon-separated
     * uppercase hex pairs, the same form byte2HexFormatted produces, and compared ignoring case.
     */
    public static final String GOOGLE_CALLING_APP_FINGERPRINT = "C3:62:5C:77:7B:90:DD:F1:FD:F5:6F:B9:C2:B1:5F:B9:9A:BC:06:87:6F:D2:CA:2F:7B:0D:70:15:07:D1:DD:EF";
    public static final String GOOGLE_SIGNATURE_DIGEST_ALGORITHM = "SHA-256";
    /**
     * Set only for app links with an alexa path segment; when true the OK button is clicked in
     * code, so the code request starts without a tap. Reset to false at the start of every
     * handleIntent.
     */
    public boolean needKeepUserClick = false;
    /**
     * Null until handleIntent recognises an intent; a later intent it does not recognise leaves
     * the earlier value in place.
     */
    public Scope mScope;
    /**
     * Null until initView runs, which is why handleIntent checks it before attaching the listener.
     */
    public TextView buttonOK;
    /**
     * Built by handleIntent from the parsed values; initView attaches it because the first
     * handleIntent call happens before the view exists.
     */
    public View.OnClickListener mClickListener = null;

    /**
     * Sends the parameters to the oauth2 code endpoint with IoT auth over HTTPS. It shows the
     * loading indicator first, and the report methods dismiss it. Every callback outcome ends in
     * onAuthFailed or onAuthSucceed.
     */
    private void accountAuth2CodeGet(@NonNull final String clientId, @NonNull final String state, @NonNull final String redirectUri, @Nullable List<String> scopes) {
        showLoading();
        final JSONObject obj = new JSONObject();
        obj.put("clientId", clientId);
        obj.put("state", state);
        obj.put("redirectUri", redirectUri);
        // The scope key is left out only for a null list; callers here always pass a list, so an
        // empty list is still sent.
        if (scopes != null) {
            obj.put("scope", scopes);
        }
        IoTRequest request = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setApiVersion("1.0.0")
                .setPath("/living/account/oauth2/code/get")
                .setParams(obj.getInnerMap())
                .setScheme(Scheme.HTTPS)
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.w(TAG, "onFailure: " + (e == null ? "" : e.getMessage()));
                // Prefers getMessage and falls back to the localized message; if both are null,
                // onAuthFailed substitutes "Auth Failed".
                String errorMessage = e == null ? null : e.getMessage();
                if (errorMessage == null) {
                    errorMessage = e == null ? null : e.getLocalizedMessage();
                }
                onAuthFailed(errorMessage, redirectUri, state);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Success needs all three: a response, non-null data and code 200. Any other case
                // goes the failure path with the server message or its localized form. For
                // example, code 401 with data still fails.
                if (ioTResponse == null || ioTResponse.getData() == null || ioTResponse.getCode() != 200) {
                    String errorMessage = ioTResponse == null ? null : ioTResponse.getMessage();
                    if (errorMessage == null) {
                        errorMessage = ioTResponse == null ? null : ioTResponse.getLocalizedMsg();
                    }
                    ALog.d(TAG, "onResponse error; " + errorMessage);
                    onAuthFailed(errorMessage, redirectUri, state);
                } else {
                    ALog.d(TAG, "onResponse succeed");
                    // The data's string form is the authorization code handed to the caller.
                    String response = ioTResponse.getData().toString();
                    onAuthSucceed(response, redirectUri, state);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent runs before initView, so it can only store the click listener, not attach
        // it; it may also finish the activity itself.
        if (getIntent() != null) {
            handleIntent(getIntent());
        } else {
            ALog.e(TAG, "null intent");
        }
        // mScope is null here when the intent was missing or not recognised. It is also null for
        // an oauth2 or alexa link that already carried a code and was forwarded to
        // TmallGenieActivity. The close is done without a transition animation.
        if (mScope == null) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            initView();
        }
    }

    private void onAuthFailed(@Nullable final String message, @NonNull final String redirectUri, @NonNull final String state) {
        // The posted Runnable runs on the main thread, so the toast and activity calls in
        // reportAuthFailure happen there whatever thread the network callback uses.
        final String m = (message == null ? "Auth Failed" : message);
        final Intent intent = new Intent();
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                reportAuthFailure(m, intent, redirectUri, state);
            }
        });
    }

    /**
     * Same hand-off to the main thread as onAuthFailed, here for the success report.
     */
    @MainThread
    private void onAuthSucceed(@NonNull final String authCode, @NonNull final String redirectUri, @NonNull final String state) {
        final Intent intent = new Intent();
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                reportAuthSuccess(intent, authCode, redirectUri, state);
            }
        });
    }

    private void reportAuthSuccess(final Intent intent, final String authCode, final String redirectUri, final String state) {
        // The response can arrive after the user has left the screen; returning here avoids
        // working on a finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        dismissLoading();
        // Scope.Google returns the code to the launching activity as a result. Scope.Alexa opens
        // the redirect URI with code, state and source appended, and only when some activity
        // resolves it. A launch error is only printed, and finish runs in every case.
        switch (mScope) {
            case Google:
                intent.putExtra("AUTHORIZATION_CODE", authCode);
                setResult(Activity.RESULT_OK, intent);
                break;
            case Alexa:
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = getAlexaSuccessfulUri(redirectUri, authCode, state);
                intent.setData(uri);
                try {
                    boolean resolved = (intent.resolveActivity(AApplication.getInstance().getPackageManager()) != null);
                    if (resolved) {
                        startActivity(intent);
                    } else {
                        ALog.d(TAG, "not systemAction->" + intent.getAction());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        finish();
    }

    private void reportAuthFailure(String message, final Intent intent, final String redirectUri, final String state) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        dismissLoading();
        // The message is shown for both scopes before the scope-specific report.
        LinkToast.makeText(this, message).show();

        switch (mScope) {
            // Result code -2 with ERROR_TYPE 2 and ERROR_CODE 6. onCancelClicked sends the same
            // shape with ERROR_CODE 12, so the caller can tell a request failure from a user
            // cancel.
            case Google:
                intent.putExtra("ERROR_TYPE", 2);
                intent.putExtra("ERROR_CODE", 6);
                intent.putExtra("ERROR_DESCRIPTION", message);
                setResult(-2, intent);
                break;
            case Alexa:
                // Unlike the success path, the failure intent also carries CATEGORY_BROWSABLE.
                // With an empty redirectUri the data becomes Uri.EMPTY.
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = getAlexaFailedUri(redirectUri, state, message);
                intent.setData(uri);
                try {
                    boolean resolved = (intent.resolveActivity(AApplication.getInstance().getPackageManager()) != null);
                    if (resolved) {
                        startActivity(intent);
                    } else {
                        ALog.d(TAG, "not systemAction->" + intent.getAction());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        finish();
    }

    /**
     * Parses one launch intent into request values. The console action reads them from extras. Any
     * other intent must carry data whose path has an oauth2 or alexa segment, and the values come
     * from its query parameters. Such a link that already has a code parameter is forwarded to
     * TmallGenieActivity with CLEAR_TOP and SINGLE_TOP, and parsing stops without touching mScope.
     */
    private void handleIntent(@NonNull final Intent intent) {
        needKeepUserClick = false;
        ALog.d(TAG, "action: " + intent.getAction());
        ALog.d(TAG, "data: " + (intent.getData() == null ? null : intent.getData().getPath()));

        final ArrayList<String> scopes = new ArrayList<>();
        String clientId;
        String state;
        String redirectUri;
        if (Objects.equals(intent.getAction(), "INTENT_ACTION_FROM_CONSOLE")) {
            mScope = Scope.Google;
            clientId = intent.getStringExtra("CLIENT_ID");
            redirectUri = intent.getStringExtra("REDIRECT_URI");
            state = intent.getStringExtra("state");
            // getStringArrayListExtra gives null when the extra is absent, and addAll then throws;
            // the catch leaves scopes empty.
            try {
                scopes.addAll(intent.getStringArrayListExtra("scope"));
            } catch (Exception e) {
                // a missing scope list is ignored
            }
        } else {
            final Uri uri = intent.getData();
            if (uri == null) {
                Log.w(TAG, "handleIntent: ", new Throwable("Cloud Intelligence: empty app link data"));
                finish();
                return;
            }
            // Matching is by whole path segment, so /a/oauth2 matches but /a/oauth2cb does not.
            if (uri.getPathSegments().contains("oauth2") || uri.getPathSegments().contains("alexa")) {
                if (uri.getPathSegments().contains("alexa")) {
                    needKeepUserClick = true;
                }
                // 判断授权码
                if (uri.getQueryParameter("code") != null) {
                    ALog.d(TAG, "code received");
                    //自动跳转上报页面
                    Intent intentTmall = new Intent(this, TmallGenieActivity.class);
                    // The link, code included, is passed on unchanged.
                    intentTmall.setData(intent.getData());
                    intentTmall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intentTmall);
                    return ;
                }
                mScope = Scope.Alexa;
                clientId = uri.getQueryParameter("client_id");
                state = uri.getQueryParameter("state");
                // Only one scope value is read from the link and added as a single element; it is
                // not split.
                String scope = uri.getQueryParameter("scope");
                if (scope != null) {
                    scopes.add(scope);
                }
                redirectUri = uri.getQueryParameter("redirect_uri");
            } else {
                // Values stay null here; on a first launch mScope is still null, so the check
                // below finishes the activity.
                Log.w(TAG, "handleIntent: ", new Throwable("Cloud Intelligence: unknown path segments"));
                clientId = null;
                state = null;
                redirectUri = null;
            }
        }
        if (mScope == null) {
            Log.w(TAG, "handleIntent: ", new Throwable("Cloud Intelligence: wrong scope"));
            finish();
            return;
        }
        // The lambda captures the values from this intent, so each new intent replaces the
        // listener with fresh values.
        mClickListener = view -> onAuthorizeClicked(clientId, state, redirectUri, scopes, view);
        if (buttonOK != null) {
            buttonOK.setOnClickListener(mClickListener);
        }
        // On onNewIntent the view already exists, so the auto click is posted to the button's
        // queue and runs after this call returns; on a first launch initView performs the click
        // instead.
        if (needKeepUserClick && buttonOK != null) {
            buttonOK.post(new Runnable() {
                @Override
                public void run() {
                    buttonOK.performClick();
                }
            });
        }
    }

    /**
     * Appends code, state and source=app to the redirect URI and keeps any query it already has.
     * For example, a redirect ending in ?a=1 with code C and state S becomes
     * ?a=1&code=C&state=S&source=app.
     */
    private Uri getAlexaSuccessfulUri(@NonNull final String redirectUri, @NonNull final String authCode, @NonNull final String state) {
        ALog.w(TAG, "getAlexaSuccessfulUri#code received");
        Uri uri = Uri.parse(redirectUri)
                .buildUpon()
                .appendQueryParameter("code", authCode)
                .appendQueryParameter("state", state)
                .appendQueryParameter("source", "app")
                .build();
        ALog.w(TAG, "getAlexaSuccessfulUri#uri:" + redirectUri);
        return uri;
    }

    /**
     * Needs mScope set; both texts are filled with the app name and the scope's enum name.
     */
    @SuppressLint("SetTextI18n")
    private void initView() {
        setContentView(R.layout.ilop_mine_tmall_act_google_auth);
        TextView buttonCancel = findViewById(R.id.btn_cancel);
        buttonOK = findViewById(R.id.btn_ok);

        View backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this::onBackClicked);

        TextView textContext1 = findViewById(R.id.tv_context1);
        TextView textContext2 = findViewById(R.id.tv_context2);
        View root = findViewById(R.id.root_view);

        String appName = getResources().getString(R.string.ilop_laucher_app_name);

        textContext1.setText(getString(R.string.yConnectYourCloud, appName, mScope.toString()));

        textContext2.setText(getResources().getString(R.string.yAfterAuthorizationThe)
                + "\n" + getString(R.string.authorizing_pressmissions, mScope.toString()));

        // Only Scope.Google reports a cancel result to its caller; other scopes just close.
        switch (mScope) {
            case Google:
                buttonCancel.setOnClickListener(this::onCancelClicked);
                break;
            default:
                buttonCancel.setOnClickListener(this::onCloseClicked);
                break;
        }

        buttonOK.setOnClickListener(mClickListener);
        // Fades the root view in from fully transparent over 300 ms.
        root.setAlpha(0.0f);
        root.setVisibility(View.VISIBLE);
        root.animate().alpha(1.0f).setDuration(300).setInterpolator(new FastOutSlowInInterpolator()).start();
        // The click runs at once here, so with an alexa link the request starts while the screen
        // is still fading in.
        if (needKeepUserClick) {
            buttonOK.performClick();
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * In the China region the request is never sent; only a toast is shown and the activity stays
     * open.
     */
    private void onAuthorizeClicked(final String clientId, final String state, final String redirectUri, final ArrayList<String> scopes, View v) {
        if (RegionManager.isChinaRegion()) {
            LinkToast.makeText(this, getString(R.string.yYourCountryDoes)).show();
        } else {
            accountAuth2CodeGet(clientId, state, redirectUri, scopes);
        }
    }

    private void onCancelClicked(View v) {
        Intent intent = new Intent();
        intent.putExtra("ERROR_TYPE", 2);
        intent.putExtra("ERROR_CODE", 12);
        intent.putExtra("ERROR_DESCRIPTION", "User Canceled");
        setResult(-2, intent);
        finish();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * With an empty redirect URI it returns Uri.EMPTY instead of building on it. Otherwise it
     * appends state, error=access_denied and the failure message as error_description.
     */
    private Uri getAlexaFailedUri(@NonNull final String redirectUri, @NonNull final String state, @NonNull final String message) {
        ALog.d(TAG, "getAlexaFailedUri: " + message);
        if (TextUtils.isEmpty(redirectUri)) {
            return Uri.EMPTY;
        }

        return Uri.parse(redirectUri)
                .buildUpon()
                .appendQueryParameter("state", state)
                .appendQueryParameter("error", "access_denied")
                .appendQueryParameter("error_description", message)
                .build();
    }

    /**
     * Hashes the DER encoding of the package's first signing certificate with SHA-256 and formats
     * it as colon-separated hex. Certificate or digest errors are logged and give null, while
     * NameNotFoundException reaches the caller.
     */
    @SuppressLint("PackageManagerGetSignatures")
    @Nullable
    private String getCertificateFingerprint(final Context context, String packageName) throws PackageManager.NameNotFoundException {
        final PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        final Signature[] signatures = packageInfo.signatures;
        // Only the first signature is used; any later ones are ignored.
        final ByteArrayInputStream certStream = new ByteArrayInputStream(signatures[0].toByteArray());

        try {
            final CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            final X509Certificate x509Cert = (X509Certificate) certificateFactory.generateCertificate(certStream);
            final MessageDigest messageDigest = MessageDigest.getInstance(GOOGLE_SIGNATURE_DIGEST_ALGORITHM);
            return byte2HexFormatted(messageDigest.digest(x509Cert.getEncoded()));
        } catch (CertificateException e) {
            ILog.e(TAG, "Failed to process the certificate", e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            ILog.e(TAG, "Failed to process the certificate", e);
            return null;
        }
    }

    /**
     * Accepts the caller only when both its package name and its certificate fingerprint match the
     * constants, each ignoring case. A null component, another package, an uninstalled package or
     * a null fingerprint all give false.
     */
    private boolean validateCallingApp(ComponentName callingApp) {
        if (callingApp == null) {
            return false;
        }

        String packageName = callingApp.getPackageName();
        if (!GOOGLE_CALLING_APP_PACKAGE_NAME.equalsIgnoreCase(packageName)) {
            return false;
        }

        try {
            String certificate = getCertificateFingerprint(getApplicationContext(), packageName);
            return GOOGLE_CALLING_APP_FINGERPRINT.equalsIgnoreCase(certificate);
        } catch (PackageManager.NameNotFoundException e) {
            ILog.e(TAG, "No such app is installed", e);
            return false;
        }
    }

    /**
     * Writes each byte but the last as two hex digits and a colon, writes the last byte without a
     * colon, then uppercases. For example, {0x0a, (byte) 0xff} gives "0a:ff" and then "0A:FF". The
     * array must hold at least one byte; a SHA-256 digest holds 32.
     */
    private String byte2HexFormatted(byte[] arr) {
        Formatter formatter = new Formatter();
        for (int i = 0; i < arr.length - 1; i++) {
            // Formatter prints a negative byte in its unsigned two-digit form, so (byte) 0xff
            // becomes ff, not a sign-extended value.
            formatter.format("%02x:", arr[i]);
        }
        formatter.format("%02x", arr[arr.length - 1]);
        return formatter.toString().toUpperCase();
    }

    private void showLoading() {
        LoadingCompact.showLoading(this);
    }

    private void dismissLoading() {
        LoadingCompact.dismissLoading(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            handleIntent(intent);
        } else {
            ALog.e(TAG, "null intent");
            finish();
        }
    }

    @Override
    public void onResume() {
        // Checked on every resume, not only at creation; one set flag is enough, but a logged-in
        // user is always required.
        super.onResume();
        //未同意协议和隐私政策或未登录,跳转欢迎页
        if ((SpUtil.getBoolean(getApplicationContext(), "commit_china_mainland_agreement", false)
                || SpUtil.getBoolean(getApplicationContext(), "commit_overseas_agreement", false)
                || SpUtil.getBoolean(getApplicationContext(), "is_init_sdk", false))
                && LoginBusiness.getLoginAdapter().isLogin()) {
            return;
        }

        BaseApplication.closeActivityToWelCome(this);
    }

    /**
     * Chooses the reporting channel, and its enum name also appears in the on-screen texts.
     */
    public enum Scope {
        Google, Alexa
    }
}
