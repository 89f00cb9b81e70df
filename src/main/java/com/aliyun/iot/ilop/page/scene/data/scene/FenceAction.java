/*
 * Declares a fence action as a subtype of TCA with no members of its own.
 */
package com.aliyun.iot.ilop.page.scene.data.scene;

public class FenceAction extends TCA {
}
