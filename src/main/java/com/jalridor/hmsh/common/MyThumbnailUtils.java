package com.jalridor.hmsh.common;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

public class MyThumbnailUtils extends ThumbnailUtils{
    /**
     *
     * @param filePath   本地的媒体路径
     * @param width      你期望得到图的宽
     * @param height     你期望得到图的高
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public  Bitmap createVideoThumbnail(String filePath, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Images.Thumbnails.MICRO_KIND;
        try {

            retriever.setDataSource(filePath);

            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int intDuration = Integer.valueOf(duration) / 1000;//毫秒转秒

            bitmap = retriever.getFrameAtTime();//取第一帧
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = extractThumbnail(bitmap, width, height,
                    OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
