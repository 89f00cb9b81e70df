/*
 * Offers a two-item debug menu that opens a web page in a container activity looked up by class
 * name at run time. The first item shows a dialog for typing a URL. The second starts
 * WebScanActivity for a result, and the scanned text comes back through onActivityResult in the
 * "barCode" extra. Both paths turn the text into a Uri, replace an ilop hybrid link with the URL
 * in its page parameter, and start the container with that Uri as data.
 */
package com.aliyun.iot.aep.page.debug.web;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.page.util.ASlideDialog;
import com.aliyun.iot.ilop.BaseActivity;


public class WebActivity extends BaseActivity {
    public ListView lv_debug;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 is handled, which is the code WebScanActivity finishes with after a
        // decode, so a back press or any other result is ignored here.
        if (resultCode == 100) {
            String code = data.getStringExtra("barCode");
            if (!code.regionMatches(true, 0, "http", 0, 4) && !code.regionMatches(true, 0, "ilop", 0, 4) && !code.regionMatches(true, 0, "https", 0, 5)) {
                Toast.makeText(getApplicationContext(), "URL不正确", Toast.LENGTH_SHORT).show();
            } else {
                /**
                 * 通过类名反射获取BHARootActivity
                 */
                try {
                    // The container is resolved by name rather than imported; if the class is
                    // absent at run time, the catch below only prints the stack trace.
                    Class<?> cls = Class.forName("com.aliyun.sdk.lighter.runtime.activity.BHARootActivity");
                    Intent intent = new Intent(this, cls);
                    Uri uri = Uri.parse(code.toString().trim());

                    if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                        intent.setData(uri);
                    } else if ("ilop".equals(uri.getScheme()) && "hybrid".equals(uri.getHost()) && uri.getQueryParameter("page") != null) {
                        String pagePath = uri.getQueryParameter("page");
                        intent.setData(Uri.parse(pagePath));
                    }
                    startActivity(intent);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppBarColorWhite();
        setContentView(R.layout.activity_webswitch);

        ((ImageView) findViewById(R.id.topbar_back_imageview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.topbar_title_textview)).setText(R.string.web_debug);

        // The order of this array fixes the positions the click listener switches on: 0 is the
        // typed URL and 1 is the scanner.
        String web[] = {getResources().getString(R.string.url_debug), getResources().getString(R.string.scan_load_debug)};
        lv_debug = (ListView) findViewById(R.id.lv_debug);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, web);
        lv_debug.setAdapter(adapter);
        lv_debug.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        final Dialog webDialog = ASlideDialog.newInstance(WebActivity.this, ASlideDialog.Gravity.Center, R.layout.rncontainer_debug_ip_dialog);
                        final EditText webEditText = (EditText) webDialog.findViewById(R.id.rncontainer_debug_ip_edittext);
                        TextView textView = (TextView) webDialog.findViewById(R.id.tv_title);
                        textView.setText(R.string.input_web_address);
                        webDialog.findViewById(R.id.rncontainer_debug_ip_ok_textview).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Class<?> cls = Class.forName("com.aliyun.sdk.lighter.runtime.activity.BHARootActivity");
                                    Intent intent = new Intent(WebActivity.this, cls);
                                    Uri uri = Uri.parse(webEditText.getText().toString().trim());
                                    // The typed Uri is set before the scheme checks, so text with
                                    // any other scheme still reaches the container as typed; only
                                    // an ilop hybrid link with a page parameter is replaced.
                                    intent.setData(uri);

                                    if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                                        intent.setData(uri);
                                    } else if ("ilop".equals(uri.getScheme()) && "hybrid".equals(uri.getHost()) && uri.getQueryParameter("page") != null) {
                                        String pagePath = uri.getQueryParameter("page");
                                        intent.setData(Uri.parse(pagePath));
                                    }
                                    startActivity(intent);
                                    // The dialog is dismissed only after startActivity returns; if
                                    // the class lookup fails, the dialog stays open.
                                    webDialog.dismiss();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        webDialog.findViewById(R.id.rncontainer_debug_ip_cancel_textview).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                webDialog.dismiss();
                            }
                        });
                        webDialog.setCanceledOnTouchOutside(true);
                        webDialog.show();
                        break;
                    case 1:
                        Intent intent = new Intent(WebActivity.this, WebScanActivity.class);
                        // Request code 100 is passed here, but onActivityResult tests only the
                        // result code.
                        startActivityForResult(intent, 100);
                        break;
                }
            }
        });
    }
}
