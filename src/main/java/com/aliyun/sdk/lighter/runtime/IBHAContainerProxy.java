package com.aliyun.sdk.lighter.runtime;

import androidx.fragment.app.FragmentManager;

/**
 * What hosts a container: the container itself and the fragment manager its pages go into.
 */
public interface IBHAContainerProxy {
    IBHAContainer getContainer();

    FragmentManager getContainerFragmentManager();
}
