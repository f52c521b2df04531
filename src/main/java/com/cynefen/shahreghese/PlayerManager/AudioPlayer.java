/*
 * Lazily loads one MP3 from the app's assets into a MediaPlayer. It also offers start, pause and
 * seek calls that act on whichever player the caller passes in. getAudio builds and prepares the
 * player on its first call and returns that same instance afterwards. If the asset cannot be
 * opened, it logs the error and returns null, and the other methods then do nothing when handed
 * that null.
 */
package com.cynefen.shahreghese.PlayerManager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    private static final String AudioName = "audio.mp3";

    private MediaPlayer audio = null;

    private Context context;

    public AudioPlayer(Context _context) {
        context = _context;
    }


    /**
     * The start offset and length of the descriptor are passed because an asset sits inside the
     * APK rather than in a file of its own.
     */
    public MediaPlayer getAudio() {
        if (this.audio == null) {
            try {
                AssetFileDescriptor afd = context.getAssets().openFd("raw/" + AudioName);
                audio = new MediaPlayer();
                audio.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // prepare is synchronous, so the returned player can be started at once.
                audio.prepare();
            } catch (IOException e) {
                Log.e(TAG, "couldn't find the raw file");
            }
        }
        return audio;
    }

    public void start(MediaPlayer audio) {
        if (audio != null)
            audio.start();
    }

    public void pause(MediaPlayer audio) {
        if (audio != null)
            audio.pause();
    }

    /**
     * time is in milliseconds; this only moves the position and does not start playback.
     */
    public void playAtEspecificTime(MediaPlayer audio, int time) {
        if (audio != null)
            audio.seekTo(time);
    }
}
