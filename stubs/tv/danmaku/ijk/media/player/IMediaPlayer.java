// Stand-in for ijkplayer-java (tv.danmaku.ijk, not served): the members this app calls.
package tv.danmaku.ijk.media.player;

/** A media player, as its info and error listeners see it. */
public interface IMediaPlayer {
    /** The first video frame has been drawn (same value as Android's MediaPlayer constant). */
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
