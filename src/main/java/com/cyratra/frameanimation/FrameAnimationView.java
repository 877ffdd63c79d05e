/*
 * Lists the file names of an assets folder, sorts them and shows one decoded file per tick. A
 * Runnable on a main-thread Handler decodes the frame at index, advances index, invalidates the
 * view and posts itself again after frameInterval ms. The playing flag and the pending Runnable
 * are the shared state: start, onPause, stop and detaching from the window all clear the pending
 * Runnable. The view never calls onPause and onResume itself; the host calls them.
 */
package com.cyratra.frameanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Plays a frame animation whose frames are the image files of one assets folder, in name order,
 * one frame every frameInterval ms.
 */
public class FrameAnimationView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Rect dst = new Rect();
    /**
     * Null by default, so unless it is set to INFINITE the animation stops after the last frame.
     */
    private FrameAnimation.RepeatMode repeatMode;
    private FrameAnimation.ScaleType scaleType = FrameAnimation.ScaleType.FIT_XY;
    private int frameInterval = 100;
    private boolean restoreEnable;
    private boolean autoRelease;
    private boolean supportInBitmap;
    private String folder;
    private String[] frames = new String[0];
    /**
     * Index of the next frame to decode, not of the one shown.
     */
    private int index;
    private Bitmap current;
    private boolean playing;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!playing || frames.length == 0) {
                return;
            }
            // With three frames, ticks show frames 0, 1 and 2; the fourth tick finds index 3 and
            // either stops or, for INFINITE, starts again at 0 in the same tick.
            if (index >= frames.length) {
                if (repeatMode != FrameAnimation.RepeatMode.INFINITE) {
                    stop();
                    return;
                }
                index = 0;
            }
            current = decode(folder + "/" + frames[index]);
            index++;
            invalidate();
            handler.postDelayed(this, frameInterval);
        }
    };

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRepeatMode(FrameAnimation.RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setScaleType(FrameAnimation.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
    }

    /** true: onResume goes on from the frame onPause stopped at; false: from the first frame. */
    public void setRestoreEnable(boolean restoreEnable) {
        this.restoreEnable = restoreEnable;
    }

    /** true: the frame bitmap is recycled when the animation stops or the view is detached. */
    public void setAutoRelease(boolean autoRelease) {
        this.autoRelease = autoRelease;
    }

    /** true: each frame is decoded into the previous frame's bitmap memory. */
    public void setSupportInBitmap(boolean supportInBitmap) {
        this.supportInBitmap = supportInBitmap;
    }

    public void playAnimationFromAssets(String assetsFolder) {
        folder = assetsFolder;
        try {
            String[] names = getContext().getAssets().list(assetsFolder);
            // A missing folder or a read error leaves no frames; playing still becomes true, but
            // the Runnable returns at once and nothing is drawn.
            frames = names == null ? new String[0] : names;
        } catch (IOException e) {
            frames = new String[0];
        }
        // Plain string order, so "f10.png" comes before "f2.png"; frame numbers need equal length
        // to play in sequence.
        Arrays.sort(frames);
        index = 0;
        start();
    }

    public void onResume() {
        if (folder != null && !playing) {
            if (!restoreEnable) {
                index = 0;
            }
            start();
        }
    }

    public void onPause() {
        playing = false;
        // The current bitmap is kept, so the paused view still shows its last frame.
        handler.removeCallbacks(next);
    }

    private void start() {
        playing = true;
        // Removing the pending Runnable first keeps a single chain of posts; two chains would run
        // frames at double speed.
        handler.removeCallbacks(next);
        handler.post(next);
    }

    private void stop() {
        playing = false;
        handler.removeCallbacks(next);
        if (autoRelease) {
            release();
        }
    }

    private void release() {
        if (current != null) {
            current.recycle();
            current = null;
        }
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bitmap must be mutable to serve later as inBitmap for the next decode.
        options.inMutable = true;
        if (supportInBitmap && current != null && !current.isRecycled()) {
            options.inBitmap = current;
        }
        try (InputStream in = getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | IllegalArgumentException e) {
            Log.w("FrameAnimationView", "frame " + path + ": " + e);
            // On a read or decode error the previous frame is returned and stays on screen.
            return current;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (current != null && !current.isRecycled()) {
            // FIT_XY: the frame fills the whole view
            dst.set(0, 0, getWidth(), getHeight());
            // A null source rectangle draws the whole bitmap, stretched to dst without keeping its
            // aspect ratio.
            canvas.drawBitmap(current, null, dst, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without removing the callback, the Handler would keep posting frames for a detached
        // view.
        playing = false;
        handler.removeCallbacks(next);
        if (autoRelease) {
            release();
        }
    }
}
