/*
 * Lists the entries of LANGUAGES; tapping one calls choose. choose stores the choice through
 * AConfigure, and a manual language also as an EnvConfigure argument. It then has
 * LanguageHelper.setLanguageEnvConfig apply the choice. showCurrent then displays the language
 * IoTSmart reports and whether it follows the system or was set by hand.
 */
package com.aliyun.iot.aep.page.debug.language;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.aep.sdk.EnvConfigure;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;
import com.aliyun.iot.ilop.language.LanguageHelper;
import com.aliyun.iot.link.ui.component.nav.UIBarItem;
import com.aliyun.iot.link.ui.component.nav.UINavigationBar;
import com.aliyun.iot.utils.LanguageUtils;

/**
 * 多语言本地化测试: switches the program's language the way its language setting does (the manual
 * choice stored, or back to following the system) and shows the language now in force.
 */
public class LanguageActivity extends AppCompatActivity {

    /**
     * The first entry follows the system; the others are language codes as the cloud takes them.
     */
    public static final String[] LANGUAGES = {"auto", "zh-CN", "en-US", "fr-FR", "de-DE", "es-ES", "ja-JP", "ko-KR", "ru-RU"};

    public TextView currentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_language);
        UINavigationBar bar = findViewById(R.id.debug_language_top_bar);
        bar.setTitle(R.string.debug_language);
        bar.setNavigationBackAction(new UIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        currentView = findViewById(R.id.debug_language_current);
        ListView list = findViewById(R.id.debug_language_list);
        // The list shows the raw codes, so each item's position equals its index in LANGUAGES,
        // which onItemClick relies on.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, LANGUAGES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the array entry; e.g. position 2 is "en-US".
                choose(LANGUAGES[position]);
            }
        });
        showCurrent();
    }

    public void choose(String language) {
        if ("auto".equals(language)) {
            // "auto" stores an empty value under the AUTO_LANGUAGE key and leaves the
            // MINE_SP_KEY_LANGUAGE argument as it was.
            AConfigure.getInstance().updateSpConfig(LanguageUtils.AUTO_LANGUAGE, "");
        } else {
            // A manual choice is stored under both keys before it is applied.
            AConfigure.getInstance().updateSpConfig(LanguageUtils.AUTO_LANGUAGE, language);
            EnvConfigure.putEnvArg(LanguageUtils.MINE_SP_KEY_LANGUAGE, language);
        }
        // Runs only after the stores above, so it applies the new values.
        LanguageHelper.setLanguageEnvConfig();
        showCurrent();
    }

    public void showCurrent() {
        // The second value is "auto" or "manual", as LanguageUtils.isAutoLanguage reports after
        // the change.
        currentView.setText(getString(R.string.debug_language_current, IoTSmart.getLanguage(),
                LanguageUtils.isAutoLanguage() ? "auto" : "manual"));
    }
}
