/*
 * Shows one device's album pictures full screen and lets the user delete, download or share the
 * current one. The picture list is passed through a static holder, not the intent; checkArguments
 * takes it and clears the holder. Delete asks for confirmation and calls the device's delete API.
 * On success it records the picture and drops it from the pager list. Download and share run an
 * AsyncTask that reuses an already saved file of the same name or fetches and saves the full-size
 * image, then shows the path or opens a share chooser. Tapping a photo slides the header and
 * footer away or back, and back returns the deleted pictures as the result.
 */
package com.aliyun.iotx.linkvisual.page.ipc.activity.album.shrinkView;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iotx.linkvisual.api.IPCManager;
import com.aliyun.iotx.linkvisual.page.ipc.ConfirmDialog2;
import com.aliyun.iotx.linkvisual.page.ipc.MediaUtils;
import com.aliyun.iotx.linkvisual.page.ipc.RotatePhotoView;
import com.aliyun.iotx.linkvisual.page.ipc.PhotoViewerActivity;
import com.aliyun.iotx.linkvisual.page.ipc.R;
import com.aliyun.iotx.linkvisual.page.ipc.bean.PicInfo;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * full screen activity to show album pics
 * may download, share or delete pics
 */
public class AlbumRotatePhotoActivity extends PhotoViewerActivity implements View.OnClickListener {

    /**
     * Shared by all instances; start ignores calls within 1000 ms of the last accepted one, so a
     * second tap 400 ms after the first opens nothing.
     */
    public static long lastClickTime;

    /**
     * Pictures deleted on the server in this session; created on the first deletion and returned
     * in onBackPressed.
     */
    public ArrayList<PicInfo> removedPics;
    /**
     * Holds only the latest download; executeDownload cancels any earlier task before starting a
     * new one.
     */
    public DownloadTask downloadTask;

    public ImageView deleteButton;
    public ImageView shareButton;
    public ImageView downloadButton;
    public LinearLayout footerLayout;

    public String iotId;

    /**
     * True while the header and footer are slid off screen; photo taps and back presses read it to
     * decide whether to hide or restore them.
     */
    public boolean footerHidden;
    /**
     * These heights are read from the views on the first animation and then kept; a value of zero
     * means they are read again next time.
     */
    public int topHeight;
    public int footerHeight;

    public static void start(Fragment fragment, ArrayList<PicInfo> pictures, int curIndex, String iotId) {
        if (fragment != null && System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
            // The list goes into the static holder rather than the intent; the new activity's
            // checkArguments picks it up and clears it.
            AlbumRotatePhotoActivity.PicListHolder.setPictures(pictures);
            Intent intent = new Intent(fragment.getContext(), AlbumRotatePhotoActivity.class)
                    .putExtra("iotId", iotId)
                    .putExtra("curIndex", curIndex);
            // The calling fragment gets the result under request code 0xff01, carrying a "removed"
            // extra when pictures were deleted.
            fragment.startActivityForResult(intent, 0xff01);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        footerLayout = (LinearLayout) findViewById(R.id.ll_footer);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        downloadButton = (ImageView) findViewById(R.id.iv_download);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipc_activity_rotate_photo;
    }

    @Override
    public boolean checkArguments(Bundle arguments) {
        // 获取到Items
        if (arguments == null) {
            return false;
        } else {
            // The list is read and the holder is then emptied, so the holder does not keep it
            // after the hand-off.
            items = PicListHolder.getPictures();
            PicListHolder.clearPictures();
            iotId = arguments.getString("iotId");
            return super.checkArguments(arguments);
        }
    }

    @Override
    public void loadPhoto(RotatePhotoView photoView, String url) {
        glide.load(url).apply(requestOptions).into(photoView);
        // Every loaded photo gets the same tap handler, which toggles the header and footer based
        // on footerHidden.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerHidden) {
                    animateFooterIn();
                } else {
                    animateFooterOut();
                }
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (R.id.iv_delete == id) {// 点击删除
            showDeleteDialog((PicInfo) getCurrentItem());
        } else if (R.id.iv_download == id) { // 点击下载
            saveCurrent();
        } else if (R.id.iv_share == id){ // 点击分享
            saveCurrent();
            shareCurrent();
        }
    }

    // =============================================================================================

    public void showDeleteDialog(final PicInfo info) {
        if (info == null) {
            return;
        }
        // Two items are shown, the second in red; tapping outside does not close the dialog, and
        // confirming deletes the picture.
        ConfirmDialog2 confirmDialog = new ConfirmDialog2.ConfirmDialogBuilder()
                .setItems(new String[]{getString(R.string.ipc_album_delete), getString(R.string.ipc_delete)})
                .setItemColor(1, R.color.ipc_txt_red)
                .setShowCancel(true)
                .setCanceledOutside(false)
                .setListener(new ConfirmDialog2.ConfirmDialogListener() {

                    @Override
                    public void onConfirm(String selected) {
                        //删除图片
                        deletePicture(info);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        confirmDialog.showDialog(getSupportFragmentManager(), ConfirmDialog2.class.getSimpleName());
    }

    private void deletePicture(final PicInfo info) {
        showLoading(R.string.ipc_album_deleting);

        // Deletes the picture by id through the device's API. On failure the loading dialog is
        // closed and a failure toast is shown; a response goes to onDeleteResponse.
        IPCManager.getInstance().getDevice(iotId).deleteDevPictureFile(info.getPictureId(), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(tag, "deletePic ToC onFailure:" + e.toString());
                dismissLoading();
                showToast(getString(R.string.ipc_album_hint_del_fail));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                ALog.d(tag, "batchDeleteDevPictureFile ToC onResponse:" +
                        "  code:" + response.getCode() +
                        "  ID:" + response.getId() +
                        "  msg:" + response.getLocalizedMsg());
                onDeleteResponse(info, response);
            }
        });
    }

    /**
     * @param info     删除的图片
     * @param response 服务端response
     */
    private void onDeleteResponse(PicInfo info, IoTResponse response) {
        // Success needs code 200 and non-blank data. For example, code 200 with data "  " still
        // counts as a failure. The loading dialog is dismissed either way.
        if (response.getCode() == 200 && response.getData() != null && !"".equals(response.getData().toString().trim())) {
            addRemovedPic(info);
        } else {
            showToast(getString(R.string.ipc_album_hint_del_fail));
        }

        dismissLoading();
    }

    private void addRemovedPic(final PicInfo info) {
        if (removedPics == null) {
            removedPics = new ArrayList<>();
        }

        getTimeText(info);
        removedPics.add(info);

        // The pager list is changed and refreshed on the UI thread, then showCurrent redisplays
        // whichever item is now current.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items.remove(info);
                notifyDataChanged();
                showCurrent();
            }
        });
    }

    /**
     * 分享和下载图片监听
     */
    private void shareCurrent() {
        executeDownload(true);
    }

    private void saveCurrent() {
        executeDownload(false);
    }

    private void executeDownload(boolean isShared) {
        PicInfo currentItem = (PicInfo) getCurrentItem();

        // An AsyncTask can run only once, so a running task is cancelled (interrupting it if
        // needed) and always replaced by a fresh one.
        if (downloadTask == null) {
            downloadTask = new DownloadTask();
        } else {
            downloadTask.cancel(true);
            downloadTask = new DownloadTask();
        }

        // The file name comes from the picture time, with whitespace, colons and hyphens turned
        // into underscores; for example "a b-c:d" becomes "a_b_c_d.jpg".
        String title = currentItem.getPictureTime();
        title = title.replaceAll("\\s|:|-", "_");
        title += ".jpg";
        DownloadParams fileName = new DownloadParams(currentItem.getPictureUrl(), title, isShared);

        downloadTask.execute(fileName);
    }

    /**
     * 下载保存图片并分享
     */
    public class DownloadTask extends AsyncTask<DownloadParams, Void, String> {
        /**
         * Both flags are set inside downloadFile on the background thread; share decides how
         * onDownloadFinished uses the saved file.
         */
        public boolean share;
        public boolean cached;

        private DownloadTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Each task is new, so cached is still false here and the dialog appears before the
            // background step checks for a saved file.
            if (!cached) {
                showLoading(R.string.ipc_album_pic_downloading);
            }
        }

        @Override
        public String doInBackground(DownloadParams... url) {
            return downloadFile(url);
        }

        @Override
        public void onPostExecute(String fileName) {
            onDownloadFinished(fileName);
        }


        public String downloadFile(DownloadParams... url) {
            share = url[0].share;

            String path = MediaUtils.getLinkvisionFilePath(url[0].fileName);
            // A file already saved under the same name is returned as is, with no download.
            if (MediaUtils.isFileExists(path)) {
                cached = true;
                return path;
            }
            cached = false;
            try {
                // submit().get() blocks until Glide delivers the original-size bitmap, which is
                // fine because this runs on the background thread. An interrupt or a load failure
                // makes the method return null.
                Bitmap bitmap = glide.asBitmap()
                        .load(url[0].url)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
                String s = MediaUtils.saveImage(AlbumRotatePhotoActivity.this, bitmap, url[0].fileName);

                return s;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }

        public void onDownloadFinished(String fileName) {
            super.onPostExecute(fileName);

            dismissLoading();

            // A null or empty path, or a file that doesn't exist, gives the save-failure toast.
            if (TextUtils.isEmpty(fileName) || !new File(fileName).exists()) {
                showToast(getString(R.string.ipc_album_hint_save_fail));
            } else if (share) {
                // Shares the saved file as an image/jpeg stream through a content Uri, letting the
                // user pick the target app from a chooser.
                Uri uri = MediaUtils.getImageUri(AlbumRotatePhotoActivity.this, fileName);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, getString(R.string.ipc_album_share_pic)));
            } else {
                String hintSave = getString(R.string.ipc_album_hint_save_in_file);
                // The toast shows the save hint directly followed by the saved file's path.
                String path = hintSave + fileName;
                showToast(path);
            }
        }
    }

    // =============================================================================================

    public String getUrlText(PicInfo item) {
        return item.getPictureUrl();
    }

    public String getTimeText(PicInfo item) {
        return item.getPictureTime();
    }


    private void animateFooterOut() {
        footerHidden = true;

        if (topHeight == 0) {
            topHeight = header.getHeight();
        }
        if (footerHeight == 0) {
            footerHeight = footerLayout.getHeight();
        }

        // The background fades from white to black over 800 ms while, in 500 ms, the header slides
        // up by its height and the footer down by its height.
        ValueAnimator animatorBackground = ObjectAnimator.ofInt(container, "backgroundColor", Color.WHITE, Color.BLACK);
        animatorBackground.setEvaluator(new ArgbEvaluator());
        animatorBackground.setDuration(800);

        ObjectAnimator animatorHeader = ObjectAnimator.ofFloat(header, "translationY", -topHeight);
        ObjectAnimator animatorFooter = ObjectAnimator.ofFloat(footerLayout, "translationY", footerHeight);
        animatorHeader.setDuration(500);
        animatorFooter.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorBackground, animatorHeader, animatorFooter);
        set.start();
    }

    private void animateFooterIn() {
        footerHidden = false;

        if (topHeight == 0) {
            topHeight = header.getHeight();
        }
        if (footerHeight == 0) {
            footerHeight = footerLayout.getHeight();
        }

        // Reverses animateFooterOut: the background fades back to white and both bars return to
        // zero translation.
        ValueAnimator animatorBackground = ObjectAnimator.ofInt(container, "backgroundColor", Color.BLACK, Color.WHITE);
        animatorBackground.setEvaluator(new ArgbEvaluator());
        animatorBackground.setDuration(800);

        ObjectAnimator animatorHeader = ObjectAnimator.ofFloat(header, "translationY", 0);
        ObjectAnimator animatorFooter = ObjectAnimator.ofFloat(footerLayout, "translationY", 0);
        animatorHeader.setDuration(500);
        animatorFooter.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorBackground, animatorHeader, animatorFooter);
        set.start();
    }
    // =============================================================================================
    public class DownloadParams {
        public String url;
        public String fileName;
        public boolean share;

        public DownloadParams(String url, String fileName, boolean share) {
            this.url = url;
            this.fileName = fileName;
            this.share = share;
        }
    }

    @Override
    public String getTitle(Object object) {
        // The pager items are PicInfo objects: the title is the picture time and the photo URL is
        // the picture URL.
        return getTimeText((PicInfo) object);
    }

    @Override
    public String getPhotoUrl(Object object) {
        return getUrlText((PicInfo) object);
    }

    @Override
    public void onBackPressed() {
        // The first back press while the bars are hidden only brings them back; the next one
        // leaves the page.
        if (footerHidden) {
            animateFooterIn();
        } else {
            // A result is set only when something was deleted; otherwise the caller gets the
            // default result.
            if (removedPics != null && !removedPics.isEmpty()) {
                Intent intent = new Intent();
                intent.putExtra("removed", removedPics);
                setResult(RESULT_OK, intent);
            }
            // A pending download is cancelled so it does not finish after the viewer has closed.
            if (downloadTask != null) {
                downloadTask.cancel(true);
                downloadTask = null;
            }

            super.onBackPressed();
        }
    }

    /**
     * Carries the picture list from start to the new activity's checkArguments, which reads it
     * once and sets it to null.
     */
    public static class PicListHolder {
        public static List<PicInfo> pictures;

        public static List<PicInfo> getPictures() {
            return pictures;
        }

        public static synchronized void clearPictures() {
            pictures = null;
        }

        public static synchronized void setPictures(List<PicInfo> pics) {
            pictures = pics;
        }
    }
}
