/*
 * TextureView whose measured size follows the video's aspect ratio. setVideoDimension stores the
 * video size. onMeasure runs doMeasure to fit that ratio inside the space the parent offers, then
 * applies the result with setMeasuredDimension. A changed video size takes effect on the next
 * measure pass.
 */
package io.pelvator.ads;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

import io.pelvator.ads.base.log.PubLog;

/**
 * 自定义 TextureView，按视频宽高比计算测量尺寸，实现视频缩放
 */
public final class VideoTextureView extends TextureView {

    /**
     * These hold the result of the last doMeasure and keep their previous values if doMeasure
     * fails before assigning them.
     */
    public int measuredWidth;    //视图的宽
    public int measuredHeight;   //视图的高
    public int videoWidth;       //视频的宽
    public int videoHeight;      //视频的高
    public int scaleMode = 3;   //缩放模式 默认为 3

    public VideoTextureView(Context context) {
        super(context);
    }

    /**
     * 按视频宽高比计算测量尺寸
     *
     * @param targetWidth  onMeasure方法接收的宽度测量规则
     * @param targetHeight onMeasure方法接收的高度测量规则
     */
    public final void doMeasure(int targetWidth, int targetHeight) {
        try {
            //保存要用于显示视频的布局尺寸
            int width = View.getDefaultSize(videoWidth, targetWidth);
            int height = View.getDefaultSize(videoHeight, targetHeight);
            if (PubLog.debugEnabled) {
                PubLog.logMessage( "PubSurfaceView doMeasure layoutScaleMode = " + scaleMode + "  width= " + width + "  height= " + height+" mVideoWidth="+videoWidth+"  mVideoHeight=="+videoHeight);
            }
            // If either video dimension is zero or below, the space given by the parent is used
            // unchanged.
            if (videoWidth > 0 && videoHeight > 0) {
                boolean isWidthLarge = false;
                float specAspectRatio = 0;
                // A zero height leaves the spec ratio at 0, so any positive video ratio takes the
                // width branch.
                if (height > 0) {
                    specAspectRatio = (float) width / (float) height;
                }
                float displayAspectRatio = (float) videoWidth / (float) videoHeight;
                isWidthLarge = displayAspectRatio > specAspectRatio;
                if (PubLog.debugEnabled) {
                    PubLog.logMessage( "PubSurfaceView doMeasure displayAspectRatio = " + displayAspectRatio + "  specAspectRatio= " + specAspectRatio);
                }
                // Example: a 1080x1920 space with 1920x1080 video gives ratios 0.5625 and about
                // 1.78, so height becomes 1080*1080/1920 = 607 by integer division. A 1080x600
                // space with 640x480 video gives 1.8 and 1.33, so width becomes 640*600/480 = 800.
                if (isWidthLarge) {
                    //根据原始比例按画布宽度进行缩放
                    height = videoHeight * width / videoWidth;
                } else {
                    //根据原始比例按画布高度进行缩放
                    width = videoWidth * height / videoHeight;
                }
            }

            measuredWidth = width;
            measuredHeight = height;
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }



    /**
     * 设置视频宽度和高度
     *
     * @param videoWidth  视频宽度
     * @param videoHeight 视频高度
     */
    public final void setVideoDimension(int videoWidth, int videoHeight) {
        try {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            if (PubLog.debugEnabled) {
                PubLog.logMessage( "PubSurfaceView  setVideoDimension mVideoWidth= " + this.videoWidth + "  mVideoHeight= " + this.videoHeight);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            doMeasure(widthMeasureSpec, heightMeasureSpec);
            if (PubLog.debugEnabled) {
                PubLog.logMessage( "PubSurfaceView  onMeasure mMeasuredWidth= " + measuredWidth + "  mMeasuredHeight " + measuredHeight);
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    public void setMeasuredDimensionListener(MeasuredDimensionListener measuredDimensionListener) {
    }

    /**
     * 设置缩放类型
     *
     * @param scaleMode
     */
    public void setVideoScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }
}
