package com.cysaren.cz.columns.ganhuo;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener
{

	public final int mode;

	public final classMain player;

	public CompletionListener(classMain player,int i)
	{
		super();
		mode = i;
		this.player = player;
	}

	//播放完成事件
	@Override
	public final void onCompletion(MediaPlayer mediaplayer)
	{
		// In mode 0, after a stop nothing happens. The end of the starter clip starts main
		// playback. Any later completion sets playPending and calls updateTimeLabels with the duration
		// for both arguments. Other modes only clear playPending.
		switch (mode)
		{
	    case 0:  
	    	if(!this.player.stopped)
	    	{
	    		if(this.player.starterPlaying)	    		
		    	{
	    			this.player.starterPlaying = false;	
	    			this.player.startPlayback();
		    	}
		    	else
		    	{
		    		player.playPending = true;
		    		int duration = player.duration;
		    		player.updateTimeLabels(duration, duration);
		    	}
	    	}
	    	break;
		default:
			player.playPending = false;
			break;
		}
	}

}
