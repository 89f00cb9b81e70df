/*
 * Wires a BHARootActivity into the shared container logic in BHAbstractContainer.
 */
package com.aliyun.sdk.lighter.runtime;

import com.aliyun.sdk.lighter.runtime.activity.BHARootActivity;

public class BHAContainerImpl extends BHAbstractContainer {


    public BHAContainerImpl(BHARootActivity activity) {
        super(activity);
    }

}
