/*
 * Groups a container's title bar handler and web view factory. The nested Builder fills a single
 * instance, and build() hands back that instance, with any handler that was never set left null.
 */
package com.aliyun.sdk.lighter.context.adaptor;

import com.aliyun.sdk.lighter.protocol.IBHATitleBarHandler;
import com.aliyun.sdk.lighter.protocol.IBHAWebViewFactory;

public class BHAContainerAdaptor {
    private IBHATitleBarHandler titleBarHandler;
    private IBHAWebViewFactory webViewFactory;

    public IBHATitleBarHandler getTitleBarHandler() {
        return titleBarHandler;
    }

    public IBHAWebViewFactory getWebViewFactory() {
        return webViewFactory;
    }

    public static class Builder {
        private BHAContainerAdaptor adaptor;

        public Builder() {
            adaptor = new BHAContainerAdaptor();
        }

        public Builder setTitleBar(IBHATitleBarHandler titleBarHandler) {
            adaptor.titleBarHandler = titleBarHandler;
            return this;
        }

        public Builder setWebViewFactory(IBHAWebViewFactory webViewFactory) {
            adaptor.webViewFactory = webViewFactory;
            return this;
        }

        /**
         * Returns the instance being filled, not a copy, so later setTitleBar or setWebViewFactory
         * calls on this builder still affect it.
         */
        public BHAContainerAdaptor build() {
            return adaptor;
        }
    }
}
