// Stand-in for the i18n test tool's client (debug builds): keeps its settings and handlers. The tool's own page
// capture and its reports to the given URLs are not there; switchLanguage and jumpByUrl hand on to the app's handlers.
package android.alibaba.karelu;

import android.alibaba.karelu.handler.JumpHandler;
import android.alibaba.karelu.handler.SwitchLanguageHandler;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KareluClient {

    private final Context context;
    private final List<String> urlList;
    private final Map<String, String> parameterMap;
    private final SwitchLanguageHandler switchLanguageHandler;
    private final JumpHandler jumpHandler;
    private boolean initialized;

    private KareluClient(Builder builder) {
        this.context = builder.context;
        this.urlList = builder.urlList;
        this.parameterMap = builder.parameterMap;
        this.switchLanguageHandler = builder.switchLanguageHandler;
        this.jumpHandler = builder.jumpHandler;
    }

    public void init() {
        if (context == null) {
            throw new IllegalStateException("KareluClient needs a context");
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void switchLanguage(String language) {
        if (switchLanguageHandler != null) {
            switchLanguageHandler.onSwitchLanguage(language);
        }
    }

    public void jumpByUrl(String url) {
        if (jumpHandler != null) {
            jumpHandler.jumpByUrl(url);
        }
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public Map<String, String> getParameterMap() {
        return parameterMap;
    }

    public static class Builder {
        private Context context;
        private List<String> urlList = new ArrayList<>();
        private Map<String, String> parameterMap = new HashMap<>();
        private SwitchLanguageHandler switchLanguageHandler;
        private JumpHandler jumpHandler;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setUrlList(List<String> urlList) {
            this.urlList = urlList;
            return this;
        }

        public Builder setParameterMap(Map<String, String> parameterMap) {
            this.parameterMap = parameterMap;
            return this;
        }

        public Builder setSwitchLanguageHandler(SwitchLanguageHandler handler) {
            this.switchLanguageHandler = handler;
            return this;
        }

        public Builder setJumpHandler(JumpHandler handler) {
            this.jumpHandler = handler;
            return this;
        }

        public KareluClient build() {
            return new KareluClient(this);
        }
    }
}
