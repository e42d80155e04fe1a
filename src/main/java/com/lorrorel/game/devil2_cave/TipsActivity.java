/*
 * Tips screen shown before a game. It pages through three tips, each a background plus a text
 * image chosen by country, using Prev and Next buttons and slide animations. Choosing classic or
 * advanced stores playMode 0 or 1 in the shared preferences file, starts MainActivity and closes
 * this screen. A one-shot timer can turn to the next tip after five seconds, and any click or
 * onDestroy cancels it. A banner ad and an interstitial ad are set up in onCreate.
 */
package com.lorrorel.game.devil2_cave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorel.game.devil2_cave.logic.ActionLogger;
import com.lorrorel.game.devil2_cave.logic.AdBanner;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class TipsActivity extends Activity implements View.OnClickListener {

	/**
	 * Index of the tip on screen, from 0 to 2; hiding Prev at 0 and Next at 2 keeps clicks inside
	 * that range.
	 */
	private int tipIndex;


	private Button prevButton;
	private Button nextButton;
	private ImageView bgView;
	private ImageView textView;
	
	private Animation slideInLeft;
	private Animation slideInRight;

    /**
     * Created and loaded once in onCreate; its events go to TipsAdListener.
     */
    InterstitialAd interstitialAd;
    
	private SharedPreferences prefs;
	 
    /**
     * Sets the background and the localized text image together. Index 1 and 2 pick the second and
     * third tip, and any other value, 0 included, falls back to the first.
     */
    private void showTip(int index){
    	
    	int bgid ;
    	int tipid;
   	 
    	if(index ==1){
    		bgid = R.drawable.tips_desc_2;
    		tipid = getTipImage(1);
   	 	}else if(index ==2){
   	 		bgid = R.drawable.tips_desc_3;
   	 		tipid = getTipImage(2);
   	 	}else {
   	 		bgid = R.drawable.tips_desc_1;
   	 		tipid = getTipImage(0);
   	 	}
   	 
   	 	bgView.setBackgroundResource(bgid);
   	 	textView.setBackgroundResource(tipid);
    }
    
    /**
     * Maps a tip index to the text image for the country code from App.getCountry. PT and BR share
     * one set, MX and ES another, and unmatched codes get the English set. An index outside 0 to 2
     * leaves imgid at 0. The country must be non-null because equals is called on it.
     */
    private static int getTipImage(int index){

    	String  country = App.getCountry();
    	int imgid=0;
    	
    	if (country.equals("CN")){
    		if (index == 0){   
    	        imgid = R.drawable.tips_desc_1_cn;
    		} else if(index ==1){
    	        imgid = R.drawable.tips_desc_2_cn;
    		}else if(index ==2){
    	        imgid = R.drawable.tips_desc_3_cn;
    	    }
    	}
    	else if(country.equals("ID")){
    		//Indonesian
    		if (index == 0){   
    	        imgid = R.drawable.tips_desc_1_id;
    		} else if(index ==1){
    	        imgid = R.drawable.tips_desc_2_id;
    		}else if(index ==2){
    	        imgid = R.drawable.tips_desc_3_id;
    	    }
    		
    	}
    	else if(country.equals("VN")){
    		if (index == 0){   
    	        imgid = R.drawable.tips_desc_1_vn;
    		} else if(index ==1){
    	        imgid = R.drawable.tips_desc_2_vn;
    		}else if(index ==2){
    	        imgid = R.drawable.tips_desc_3_vn;
    	    }
    	}
    	else if(country.equals("PT") || country.equals("BR")){
    		if (index == 0){   
    	        imgid = R.drawable.tips_desc_1_pt;
    		} else if(index ==1){
    	        imgid = R.drawable.tips_desc_2_pt;
    		}else if(index ==2){
    	        imgid = R.drawable.tips_desc_3_pt;
    	    }
    	}
    	else if(country.equals("MX") || country.equals("ES")){
    		if (index == 0){   
    	        imgid = R.drawable.tips_desc_1_mx;
    		} else if(index ==1){
    	        imgid = R.drawable.tips_desc_2_mx;
    		}else if(index ==2){
    	        imgid = R.drawable.tips_desc_3_mx;
    	    }
    	}
    	else if(country.equals("IN")){
    		if (index == 0){   
    	        imgid = R.drawable.tips_desc_1_in;
    		} else if(index ==1){
    	        imgid = R.drawable.tips_desc_2_in;
    		}else if(index ==2){
    	        imgid = R.drawable.tips_desc_3_in;
    	    }
    	}
    	else if(country.equals("PH")){
    		if (index == 0){   
    	        imgid = R.drawable.tips_desc_1_ph;
    		} else if(index ==1){
    	        imgid = R.drawable.tips_desc_2_ph;
    		}else if(index ==2){
    	        imgid = R.drawable.tips_desc_3_ph;
    	    }
    	}    	
    	else if(country.equals("RU")){
    		if (index == 0){   
    	        imgid = R.drawable.tips_desc_1_ru;
    		} else if(index ==1){
    	        imgid = R.drawable.tips_desc_2_ru;
    		}else if(index ==2){
    	        imgid = R.drawable.tips_desc_3_ru;
    	    }
    	}       	
    	else if(country.equals("IT")){
    		if (index == 0){   
    	        imgid = R.drawable.tips_desc_1_it;
    		} else if(index ==1){
    	        imgid = R.drawable.tips_desc_2_it;
    		}else if(index ==2){
    	        imgid = R.drawable.tips_desc_3_it;
    	    }
    	}        	
    	else {
    	//Other,English
    		if (index == 0){   
    	        imgid = R.drawable.tips_desc_1_en;
    		} else if(index ==1){
    	        imgid = R.drawable.tips_desc_2_en;
    		}else if(index ==2){
    	        imgid = R.drawable.tips_desc_3_en;
    	    }
    	}
    	

    	return imgid;
	}    
    
    
    @Override
	public void onClick(View v) {
    	int gameMode = 0 ;
    	switch(v.getId()) {
    	// Classic falls through into the advanced case. gameMode stays 0 only when the clicked id
    	// is btn_classic, so the advanced button stores 1.
    	case R.id.btn_classic: //play
    		gameMode =0;
    	case R.id.btn_advanced: //play
    		
    		ActionLogger.playSound(1);
    	    Intent intent = new Intent(this, MainActivity.class);
    	    if(v.getId() !=R.id.btn_classic) gameMode =1; 
    	    
    	    // commit finishes the write before MainActivity starts.
    	    prefs.edit().putInt("playMode", gameMode ).commit();
    	    
    	    startActivity(intent);  
		    // finish takes the tips screen off the back stack before the game runs.
		    finish();
    	break;
    	
    	// Next falls into the Prev case; both play sound 27, and the id check picks the direction
    	// and the slide animation.
    	case R.id.btn_next:
    	    
    	case R.id.btn_prev:
    		ActionLogger.playSound(27);
    		Animation animation;
    		
    		if (v.getId() == R.id.btn_next){
    			tipIndex++; 
    			animation = slideInRight;      
    		}
    		else{
    			tipIndex--;
    			animation = slideInLeft;
    		}
    		
    		// Example: from index 1, Next gives 2, so Prev shows and Next hides; Prev then returns
    		// to 1, and another Prev reaches 0 and hides Prev.
    		if (tipIndex == 0){
    			prevButton.setVisibility(View.GONE);
    			nextButton.setVisibility(View.VISIBLE);            	
    		}else if (tipIndex == 2){
    			prevButton.setVisibility(View.VISIBLE);
    			nextButton.setVisibility(View.GONE);            	
    		} else {
    			prevButton.setVisibility(View.VISIBLE);
    			nextButton.setVisibility(View.VISIBLE);            	
    		}
    		showTip(tipIndex);
            textView.startAnimation(animation);
            break;
    	
        }
    	
    	// Any click, whether a mode button or paging, cancels the auto-advance timer. Nulling it
    	// makes later clicks and onDestroy skip the cancel.
    	if(timer !=null){
    		timer.cancel() ;
    	    timer=null;
    	}
	}

    // timer, cancelled on the first click or when the screen goes
	Timer timer = new Timer();
	TimerTask timerTask = new TipsTimerTask(this);

	@Override
	protected void onDestroy() {
		// Left without a click, the timer still runs; it goes with the screen.
		if(timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	// Runs on the timer thread: turns to the next tip as btn_next does, on the UI thread.
	static void onTimerElapsed(TipsActivity a) {
		// nextButton is assigned in onCreate before the timer is scheduled, so it is set here.
		// Since any click cancels the timer, a timed call comes before any paging and moves tip 0
		// to 1.
		a.runOnUiThread(() -> a.onClick(a.nextButton));
	}

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // hide the title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 屏幕一直亮，在程序中不变灰
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
        WindowManager  windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE); //获取WINDOW_SERVICE
        Display display = windowManager.getDefaultDisplay();
        // The layout is chosen by screen width in pixels: over 480 uses tips, exactly 480 uses
        // tips_480, and below 480 uses tips_320. For example, a width of 720 picks tips and 320
        // picks tips_320.
        int deviceWidth = display.getWidth();
        
        if(deviceWidth > 480) {
        	setContentView(R.layout.tips);
        } else {
           if(deviceWidth ==480){
        	   setContentView(R.layout.tips_480);
           } else if(deviceWidth < 480){
        	   setContentView(R.layout.tips_320);
           }
        }

            
        //ad
        LinearLayout adLayout;
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
    
        Configuration config = getResources().getConfiguration();
        String country = config.locale.getCountry();
        new AdBanner(this, adLayout, 1, App.getAdSetting());
        

        // get preferences
        prefs = getBaseContext().getSharedPreferences("com.ningo.game.action.stick", MODE_PRIVATE);

        // The screen always opens on the first tip with Prev hidden, matching the index-0 rule in
        // onClick.
        tipIndex =0;
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        // Both slide animations last 800 ms and are reused for the mode buttons here and for every
        // tip change.
        slideInRight.setDuration(800);

        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideInLeft.setDuration(800);
        
        
        bgView  = (ImageView)findViewById(R.id.image_tips_bg);
        textView  = (ImageView)findViewById(R.id.image_tips_text);
        // bgView and textView must be found before this call, since showTip sets both.
        showTip(0);

        Button btnClassic = (Button)findViewById(R.id.btn_classic);
        btnClassic.setOnClickListener(this);
        btnClassic.startAnimation(slideInLeft);        
        
        
        Button btnAMode = (Button)findViewById(R.id.btn_advanced);
        btnAMode.setOnClickListener(this);
        btnAMode.startAnimation(slideInRight);
 
        nextButton = (Button)findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        
        prevButton = (Button)findViewById(R.id.btn_prev);
        prevButton.setVisibility(View.GONE);
        prevButton.setOnClickListener(this);
        // One-shot schedule: the task runs once after 5000 ms unless a click or onDestroy cancels
        // the timer first.
        timer.schedule(timerTask, 5000);
        
        
        // Built only when none exists; the ad request is sent here, and TipsAdListener receives
        // the ad's callbacks.
        if (interstitialAd==null){
	        interstitialAd = new InterstitialAd(this);
	        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        AdRequest adRequest = new AdRequest.Builder().build();
	        interstitialAd.loadAd(adRequest);
	        interstitialAd.setAdListener(new TipsAdListener(this));
	        
        }
	}
    
}
