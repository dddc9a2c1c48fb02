/*
 * Looks up the system default sound for a RingtoneManager type and either returns it or plays it
 * once through a MediaPlayer that releases itself when playback ends.
 */
package com.norvebex.base.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class RingtoneUtil {

    /**
     * 获取系统默认铃声的Uri
     */
    public static Uri getDefaultRingtoneUri(Context context, int type) {
        Uri sound = null;
        sound = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        return sound;
    }

    /**
     * 获取系统默认铃声
     */
    public Ringtone getDefaultRingtone(Context context, int type) {
        return RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context, type));
    }


    /**
     * 播放
     */
    public static void playRingTone(Context context, int type) {
        Uri ringtone = getDefaultRingtoneUri(context, type);
        // create returns null if the player cannot be prepared, and in that case nothing plays.
        MediaPlayer mp = MediaPlayer.create(context, ringtone);
        if (mp != null) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Releasing on completion frees the player, so the caller does not need to
                    // keep a reference to it.
                    player.release();
                }
            });
            mp.start();
        }
    }
}
