/*
 * Options screen: it shows a banner ad and two checkboxes bound to the isVibrate and isSound flags
 * in the shared preferences file, both defaulting to true. VibrateToggleListener and
 * SoundToggleListener write each change as soon as it is made, and MenuActivity.onResume reads the
 * flags back. BackButtonListener closes the screen.
 */
package com.lorrorel.game.devil2_cave;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lorrorel.game.devil2_cave.logic.AdBanner;

public class Prefs extends Activity {


    /**
     * Opened in onCreate on the same file that MenuActivity and TipsActivity use; both toggle
     * listeners write through this field.
     */
    SharedPreferences prefs;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide the title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 屏幕一直亮，在程序中不变灰
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
		setContentView(R.layout.options);

        LinearLayout adLayout;
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);

        Configuration config = getResources().getConfiguration();
        String country = config.locale.getCountry();
        if(1 ==1){
	        new AdBanner(this, adLayout, 1, App.getAdSetting());
        }

		prefs = getBaseContext().getSharedPreferences("com.ningo.game.action.stick", MODE_PRIVATE);

        CheckBox vibrateCheckBox = (CheckBox) findViewById(R.id.options_vibrate_checkbox);
        boolean vibrate = prefs.getBoolean("isVibrate", true);
        // The stored value is applied before the listener is attached, so this initial setChecked
        // neither plays a sound nor rewrites the key.
        vibrateCheckBox.setChecked(vibrate);
        vibrateCheckBox.setOnCheckedChangeListener(new VibrateToggleListener(this));

        CheckBox musicCheckBox = (CheckBox) findViewById(R.id.options_sounds_checkbox);
        boolean music = prefs.getBoolean("isSound", true);
        // Same order as the vibrate box: the state is set first and the listener attached after.
        musicCheckBox.setChecked(music);
        musicCheckBox.setOnCheckedChangeListener(new SoundToggleListener(this));

        Button backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BackButtonListener(this));

	}	
}
