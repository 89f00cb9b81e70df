package com.aliyun.iotx.linkvisual.page.ipc;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Something that can hand out or save a still image of its content.
 */
public interface PicCapturable {
	boolean saveTo(File picFile);

	boolean isReady();

	Bitmap getSnapshot();
}
