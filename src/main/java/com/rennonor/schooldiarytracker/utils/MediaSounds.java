/*
 * Plays a bundled sound once, starting playback as soon as the object is constructed.
 */
package com.rennonor.schooldiarytracker.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.rennonor.schooldiarytracker.R;

public class MediaSounds {
	public static final int SOUND_POP_UP_FAILS = 2;
	
	Context context;
	MediaPlayer mediaPlayer;
	public MediaSounds(Context context, int selectedSound) {
		this.context = context;
		if (selectedSound == SOUND_POP_UP_FAILS){
			mediaPlayer = MediaPlayer.create(context, R.raw.pop_up_fail);
		}
		
		// Only SOUND_POP_UP_FAILS creates a player. Any other value leaves mediaPlayer null, so
		// start throws and the catch just prints the trace.
		try{
			mediaPlayer.start();
			// Each sound has its own player, which is released once it has played.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		   }catch(Exception e){
			   e.printStackTrace();
		   }
	}
}
