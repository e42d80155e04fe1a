/*
 * Handles messages posted for GameView by reading an int stored under gameStatus in the message's
 * bundle. Statuses 3 and 4 show the game-over screen with the current score and then finish the
 * activity. Status 5 asks the activity to switch ads. Any other value, or a null activity, does
 * nothing.
 */
package com.lorrorel.game.devil2_cave;

import android.os.Handler;
import android.os.Message;

final class GameViewHandler extends Handler {
    final GameView view;

    GameViewHandler(GameView view) {
        this.view=view; 
    }

    @Override
    public final void handleMessage(Message message) {
        int event = message.getData().getInt("gameStatus");

        if(this.view.activity != null){
            
        // Both end states take the same path; only the status value passed to showGameOver
        // differs.
        if(event == 4 || event== 3){
	    	
	    	int score = view.game.getScore(); 
        	GameView.showGameOver(this.view, event, score);
        	GameView.finishActivity(this.view);
        	
            } else if(event == 5){
            	
	    	this.view.activity.switchAd(event);
	    	
            }

        }

    }
}
