/*
 * Builds a new Android MediaPlayer bound to the given Context on every call.
 */
package app.media;

import android.content.Context;
import android.media.MediaPlayer;

public abstract class MediaPlayerFactory {
   public static MediaPlayer createMediaPlayer(Context context){
      return new MediaPlayer(context);
   }
}
