/*
 * Source of still pictures: it reports readiness, returns a snapshot bitmap or writes one to a
 * file.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

public interface PicCapturable {
	boolean saveTo(File picFile) throws IOException;

	boolean isReady();

	Bitmap getSnapshot();
}
