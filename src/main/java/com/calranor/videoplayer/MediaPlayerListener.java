/*
 * Forwards media playback and frame-availability callbacks to native code. Each MediaPlayer or
 * SurfaceTexture callback becomes one call to the native postMediaPlayerEvent, which gets the
 * stored queue handle and a small integer event ID. The listener keeps no other state, and
 * release() zeroes the handle that later callbacks pass along.
 */
package com.calranor.videoplayer;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;

class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, SurfaceTexture.OnFrameAvailableListener
{
    /**
     * These IDs are the integers native code receives, one per kind of callback, so changing a
     * value changes what the native side is told.
     */
    private static final int EVENT_PLAYBACK_COMPLETED = 0;
    private static final int EVENT_ERROR = 1;
    private static final int EVENT_BUFFERING_START = 2;
    private static final int EVENT_BUFFERING_END = 3;
    private static final int EVENT_PREPARED = 4;
    private static final int EVENT_SEEK_COMPLETE = 5;
    private static final int EVENT_FRAME_AVAILABLE = 6;

    /**
     * Opaque native handle passed unchanged with every posted event; release() sets it to 0 and
     * callbacks keep posting whatever value is stored.
     */
    private long m_eventQueue;

    public MediaPlayerListener(long eventQueue)
    {
        m_eventQueue = eventQueue;
    }

    public void release()
    {
        m_eventQueue = 0;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        postMediaPlayerEvent(m_eventQueue, EVENT_PLAYBACK_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        postMediaPlayerEvent(m_eventQueue, EVENT_ERROR);
        return true; // Error has been handled
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra)
    {
        // Only the two buffering info codes are turned into events; MediaPlayer reports many other
        // info codes through this same callback.
        switch (what)
        {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                postMediaPlayerEvent(m_eventQueue, EVENT_BUFFERING_START);
                return true;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                postMediaPlayerEvent(m_eventQueue, EVENT_BUFFERING_END);
                return true;
        }
        // Returning false for any other code tells MediaPlayer this listener did not handle that
        // info.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        postMediaPlayerEvent(m_eventQueue, EVENT_PREPARED);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer)
    {
        postMediaPlayerEvent(m_eventQueue, EVENT_SEEK_COMPLETE);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        postMediaPlayerEvent(m_eventQueue, EVENT_FRAME_AVAILABLE);
    }

    private native void postMediaPlayerEvent(long eventQueue, int eventID);
}
