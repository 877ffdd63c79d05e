// Stand-in for IjkPlayerView (com.dl7.player, not served): the members this app calls, playing through android.widget.VideoView.
package com.dl7.player.media;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video player view: a VideoView under a bar with a back button and the title. The source comes
 * from setVideoPath, or from setVideoSource by the quality chosen with setMediaQuality (0 smooth,
 * 1 medium, 2 high, 3 super, 4 blu-ray; the nearest given source when that one is missing).
 */
public class IjkPlayerView extends FrameLayout {
    public interface BackListener {
        void back();
    }

    private final VideoView videoView;
    private final LinearLayout controlBar;
    private final TextView titleView;
    private BackListener backListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private boolean live;
    private int mediaQuality = 1;
    private boolean fullScreen;
    private boolean playingBeforePause;
    private int positionAtPause;

    /**
     * Every info and error callback receives this empty player object rather than the VideoView's
     * MediaPlayer, whereas the library hands its listeners the ijk media player that is actually
     * playing.
     */
    private final IMediaPlayer player = new IMediaPlayer() {
    };

    public IjkPlayerView(Context context) {
        this(context, null);
    }

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controlBar = new LinearLayout(context);
        controlBar.setOrientation(LinearLayout.HORIZONTAL);
        controlBar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        TextView back = new TextView(context);
        back.setText("<");
        back.setTextColor(Color.WHITE);
        back.setPadding(pad, pad, pad, pad);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onBackPressed() && backListener != null) {
                    backListener.back();
                }
            }
        });
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        controlBar.addView(back);
        controlBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(controlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public IjkPlayerView init() {
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(player, what, extra);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.onError(player, what, extra);
            }
        });
        return this;
    }

    public IjkPlayerView isLive(boolean live) {
        this.live = live;
        return this;
    }

    public IjkPlayerView setMediaQuality(int quality) {
        this.mediaQuality = quality;
        return this;
    }

    public IjkPlayerView setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public IjkPlayerView setVideoPath(String url) {
        videoView.setVideoPath(url);
        return this;
    }

    public IjkPlayerView setVideoSource(String mediaSmooth, String mediaMedium, String mediaHigh,
                                       String mediaSuper, String mediaBd) {
        String[] sources = {mediaSmooth, mediaMedium, mediaHigh, mediaSuper, mediaBd};
        int wanted = Math.max(0, Math.min(sources.length - 1, mediaQuality));
        for (int distance = 0; distance < sources.length; distance++) {
            for (int index : new int[]{wanted - distance, wanted + distance}) {
                if (index >= 0 && index < sources.length && !TextUtils.isEmpty(sources[index])) {
                    return setVideoPath(sources[index]);
                }
            }
        }
        return this;
    }

    public void start() {
        videoView.start();
    }

    public void seekTo(int msec) {
        if (!live) {
            videoView.seekTo(msec);
        }
    }

    public int getCurPosition() {
        return videoView.getCurrentPosition();
    }

    public void reset() {
        videoView.stopPlayback();
    }

    public void onResume() {
        if (playingBeforePause) {
            videoView.seekTo(positionAtPause);
            videoView.start();
            playingBeforePause = false;
        }
    }

    public void onPause() {
        playingBeforePause = videoView.isPlaying();
        positionAtPause = videoView.getCurrentPosition();
        videoView.pause();
    }

    public void onDestroy() {
        videoView.stopPlayback();
    }

    /**
     * This only records whether the screen is now landscape, which onBackPressed reads; nothing is
     * resized or re-laid out here, unlike the library, which switches its own views between
     * full-screen and normal layout.
     */
    public void configurationChanged(Configuration newConfig) {
        fullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Volume keys change the music volume; returns whether the key was one of them. */
    public boolean handleVolumeKey(int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
        }
        return true;
    }

    /** Leaves full screen and returns true when in it; otherwise returns false. */
    public boolean onBackPressed() {
        if (!fullScreen) {
            return false;
        }
        Activity activity = activity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        fullScreen = false;
        return true;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void _setControlBarVisible(boolean visible) {
        controlBar.setVisibility(visible ? VISIBLE : GONE);
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
