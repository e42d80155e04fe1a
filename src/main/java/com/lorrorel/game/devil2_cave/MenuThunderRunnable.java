/*
 * Thunder loop for the menu. It runs every 200 ms on the UI thread through View.postDelayed and
 * reposts itself at the end of each run. Its counters and flags are MenuActivity fields.
 */
package com.lorrorel.game.devil2_cave;

import android.view.View;

// thunder
final  class  MenuThunderRunnable implements Runnable {

	final MenuActivity activity;
	MenuThunderRunnable(MenuActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		if (!activity.paused){
			if(activity.thunderView !=null){
	    		
	    		activity.flashTicks++;
	    		
	    		// Trace with flashCycle 9 and flashCycles 2: runs 1 to 8 keep thunder hidden. Run
	    		// 9 shows it and plays thunder (count 1), run 10 hides it, and run 11 shows it
	    		// again (count 2), resetting ticks and count. The next run then hides it, and the
	    		// 11-run, 2.2 s cycle repeats.
	    		if (activity.flashTicks >= activity.flashCycle){
	    			
	    			if(!activity.thunderVisible) {
	    				activity.flashCount++;
	    				activity.thunderView.setVisibility(View.VISIBLE);
	    				activity.thunderVisible=true;
	    				
	    				activity.musicPlayer.playThunder();
	    			} else {
	    				activity.thunderView.setVisibility(View.INVISIBLE);
	    				activity.thunderVisible=false;
	    			}
	    			
	    			if (activity.flashCount >= activity.flashCycles){
	    				activity.flashCount =0;
	    				activity.flashTicks = 0 ;
	    			}
	    		} else {
	    			 activity.flashCount = 0;
	    			 activity.thunderVisible=false;
	    			 activity.thunderView.setVisibility(View.INVISIBLE);
	    		}
	    	}
		}
		// Reposting on every run keeps the loop alive while paused, so flashes resume once
		// onResume clears paused.
		activity.thunderView.postDelayed(this, 200);		 
	}
}
