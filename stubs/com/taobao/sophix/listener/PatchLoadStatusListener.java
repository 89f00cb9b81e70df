// Stand-in for the hot-fix SDK's listener of patch loading (code 1: loaded, 12: loaded, needs a restart, others:
// not loaded).
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {

    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
