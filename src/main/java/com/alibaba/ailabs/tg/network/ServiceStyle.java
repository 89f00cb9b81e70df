package com.alibaba.ailabs.tg.network;

/**
 * How GeniusNetwork sends a service's calls.
 */
public enum ServiceStyle {
    MTOP
}
