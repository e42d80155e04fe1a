/*
 * Main menu screen: it lays out six buttons with slide-in animations, a banner ad, and looping
 * rain, boss and thunder animations. Clicks lead to the tips, high score, options, share and
 * more-games screens, or to AdSplash on exit. Sound and vibrate flags come from a shared
 * preferences file that Prefs writes. onResume re-reads these flags, pushes them into
 * ActionLogger, and starts or releases the rain music through MusicPlayer. The runnables it posts
 * read its package-private fields directly, and paused, set in onPause, halts the thunder flashes.
 */
package com.lorrorel.game.devil2_cave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gamead.util.AdUtil;
import com.lorrorel.game.devil2_cave.logic.ActionLogger;
import com.lorrorel.game.devil2_cave.logic.AdBanner;

import java.util.Timer;
import java.util.TimerTask;

public class MenuActivity extends Activity implements View.OnClickListener {

	MusicPlayer musicPlayer;
	private SharedPreferences prefs ;
	private Display display;


    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

    	// swallow the back key
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		// Returning true marks the event as handled, so the default Back handling, which would
    		// finish the activity, never runs.
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    	
    }
    
    private ImageView rainView;
    
    /**
     * Set in onPause and cleared in onResume; while it is true, MenuThunderRunnable keeps
     * rescheduling but leaves the thunder image untouched.
     */
    boolean paused=false;
    
        
    /**
     * Thunder timing is counted in runs of MenuThunderRunnable, one every 200 ms. Flashes start
     * once flashTicks reaches flashCycle, and a burst ends after flashCycles shows have been
     * counted in flashCount.
     */
    int flashCycle = 9;
    int flashTicks = 0;
    int flashCycles = 2;
    int flashCount = 0;
    private int counter = 0;
    
    // timer task that starts the rain and boss animations
	Timer timer = new Timer();
	TimerTask timerTask = new MenuTimerTask(this);
    
	 ImageView thunderView;
	/**
	 * Whether the thunder image is currently shown; MenuThunderRunnable toggles it on each run of
	 * a burst.
	 */
	boolean thunderVisible=false;
	
	
	AnimationDrawable rainAnim;
	AnimationDrawable bossAnim;

    /**
     * Releases ActionLogger and calls App.exit after the activity is marked finishing; the Exit
     * button reaches this after launching AdSplash.
     */
    @Override
    public void finish() {
        super.finish();
        ActionLogger.release();
        App.exit();
    }

    /**
     * Plays sound 1 for every click, then routes by button id. Only play, high score and options
     * leave intent set for the single startActivity at the end; share, more and exit start their
     * own activities.
     */
    @Override
	public void onClick(View v) {
    	Intent intent = null;
    	ActionLogger.playSound(1);
    	
		switch(v.getId()) {
    	case R.id.btn_play: //play
    		intent = new Intent(this, TipsActivity.class);
    		break;
    	case R.id.btn_highsocre: //high score
    		intent = new Intent(this, HighScoreActivity.class);
    		break;
    	case R.id.btn_share: //share
    		Intent shareIntent = new Intent(Intent.ACTION_SEND);
    		shareIntent.setType("text/plain");
    		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Game");
    		shareIntent.putExtra(Intent.EXTRA_TEXT, "I enjoy this game 'Devil Ninja2-Cave' , https://market.android.com/details?id=" + this.getPackageName());
    		startActivity(Intent.createChooser(shareIntent, "Complete action using"));
    		break;
    	case R.id.btn_more: //more
    		Intent moreGamesIntent = new Intent();
            String moreGamesUrl =AdUtil.getMoreGamesUrl();
            // When AdUtil supplies a valid URL, the package name is appended as the p query
            // parameter and the page opens in AdWebMoreGame under the gamead.webview.url extra.
            // Otherwise the market URL opens through an ACTION_VIEW intent.
            if(AdUtil.isValidUrl(moreGamesUrl)){
                moreGamesUrl += "?p=" + this.getPackageName();
                moreGamesIntent.setClass(this, AdWebMoreGame.class);	
                Log.v("MenuActivity", "url="+ moreGamesUrl);
                moreGamesIntent.putExtra("gamead.webview.url", moreGamesUrl);
            } else {
            	moreGamesIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdUtil.getMarketUrl()));
            }            
    		startActivity(moreGamesIntent);
        	break;
    	case R.id.btn_options: //options
    		intent = new Intent(this, Prefs.class);
    		break;
    	case R.id.btn_exit: //exit
    		// AdSplash is started before finish, so it comes up as the menu closes.
    		startActivity(new Intent(this, AdSplash.class));
    		finish();
    		break;    		
    	default:
    		break;    		
        }
		
    	if(intent!=null) startActivity(intent);    	
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 屏幕一直亮，在程序中不变灰
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 

        // get screen dimensions
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE); //获取WINDOW_SERVICE
        this.display = wm.getDefaultDisplay(); 
        int screenHeight = display.getHeight();
        
        setContentView(R.layout.menu_activity);

        LinearLayout adLayout;
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);

        Configuration config = getResources().getConfiguration();
        String country = config.locale.getCountry();
        if(1 == 1){
	        new AdBanner(this, adLayout, 1, App.getAdSetting());
        }
        
        
        Button play = (Button)findViewById(R.id.btn_play);
        play.setOnClickListener(this);
        
        Button highscore = (Button)findViewById(R.id.btn_highsocre);
        highscore.setOnClickListener(this);

        Button more = (Button)findViewById(R.id.btn_more);
        more.setOnClickListener(this);

        Button options = (Button)findViewById(R.id.btn_options);
        options.setOnClickListener(this);

        Button exit = (Button)findViewById(R.id.btn_exit);
        exit.setOnClickListener(this);

        Button share = (Button)findViewById(R.id.btn_share);
        share.setOnClickListener(this);

        // The same file name and keys are used by Prefs and TipsActivity.
        prefs = getBaseContext().getSharedPreferences("com.ningo.game.action.stick", MODE_PRIVATE);
        // Sound counts as on when the isSound key has never been written.
        boolean music = isSoundOn();
        
        
        musicPlayer = new MusicPlayer(this);
        // musicOn must be set before playRain, which does nothing while it is false.
        musicPlayer.setMusicOn(music);
        musicPlayer.playRain();
        ActionLogger.init(getBaseContext());
        
        //animation effect
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        // The play button gets its own left-slide animation, lasting 800 ms.
        animation.setStartTime(2500);
        animation.setDuration(800);
        play.startAnimation(animation);
        
        // One right-slide Animation instance is shared by four buttons, so changing its timing
        // changes all four.
        animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);        
        animation.setStartTime(700);
        animation.setDuration(500);        
        highscore.startAnimation(animation);
        more.startAnimation(animation);
        options.startAnimation(animation);
        exit.startAnimation(animation);
        
        // boss head animation
        ImageView imgBoss = (ImageView) findViewById(R.id.img_bosshead);                
        // The cast requires img_bosshead's background to be an AnimationDrawable; any other
        // drawable type throws ClassCastException here.
        bossAnim = (AnimationDrawable) imgBoss.getBackground();
        // The boss animation starts 1200 ms from here and the rain at 1500 ms; the thunder loop
        // first runs after 200 ms and then reposts itself.
        imgBoss.postDelayed(new MenuBossRunnable(this), 1200);
        
        //rain
        rainView = (ImageView) findViewById(R.id.img_rain);
        rainAnim = (AnimationDrawable) rainView.getBackground();
        rainView.postDelayed(new MenuRainRunnable(this), 1500);
        
        // thunder
        thunderView = (ImageView) findViewById(R.id.img_thunder);
        // Thunder starts hidden; MenuThunderRunnable shows it only during a flash burst.
        thunderView.setVisibility(View.INVISIBLE);                
        thunderView.postDelayed(new MenuThunderRunnable(this), 200);
        
        Log.v("MenuActivity","onCreate()...ok!");
	}

    
    /**
     * The rain player is paused rather than released, so onResume can restart the same player. The
     * thunder loop keeps posting but stays idle while paused is true.
     */
    @Override
	protected void onPause() {
        super.onPause();
        if ((musicPlayer.rainPlayer != null) &&
        	musicPlayer.rainPlayer.isPlaying()) {
            //stop
        	musicPlayer.rainPlayer.pause();
        }
        
        paused=true;
	}
    
    /**
     * Reads the isSound flag that Prefs' sound checkbox writes, defaulting to true.
     */
    private boolean isSoundOn(){
    	return prefs.getBoolean("isSound", true);
    }

    
    /**
     * Re-reads the sound and vibrate flags on every return, so changes made on the Prefs screen
     * take effect here; both default to true.
     */
    @Override
	protected void onResume() {
        super.onResume();    
        
        paused=false;
        
        boolean sound = isSoundOn();
        ActionLogger.setSoundEnabled(sound);
        
        boolean vibrate = prefs.getBoolean("isVibrate", true);
        ActionLogger.setVibrateEnabled(vibrate);
        if(vibrate) Log.v("MenuActivity", "SoundManager.vibrate=true");
        else Log.v("MenuActivity", "SoundManager.vibrate=flase");
        
        if (musicPlayer == null) return;
        
    	musicPlayer.setMusicOn(sound);
    	// musicOn equals sound at this point. With sound on, a rain player paused in onPause
    	// restarts in place, and a missing one is created by playRain. With sound off, stopRain
    	// releases the player so it is rebuilt later.
    	if(sound){
    	    if(musicPlayer.rainPlayer != null) {
    	        if(musicPlayer.musicOn && !musicPlayer.rainPlayer.isPlaying())
    	                               musicPlayer.rainPlayer.start();
    	    }
    	    else {
    		    if(musicPlayer.musicOn) musicPlayer.playRain();
    	    }
    	} else {
    		musicPlayer.stopRain();
    	}       
        
        int gameCounter = prefs.getInt("playCounter", 0);
	}
    

}
