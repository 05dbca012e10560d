package com.bradenor.marksharks.interaction.g07.s02.l04.t04.sc12;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.AppLogger;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.bradenor.marksharks.activity.ScreenBrowseActivity;
import com.bradenor.marksharks.cbse.g10.R;
import com.bradenor.marksharks.util.MSConstants;

public class CustomView extends FrameLayout 
{
	public ScreenBrowseActivity activity=null;
	public MediaPlayer mp = null;
	public RelativeLayout rootContainer;		//defines the custom layout for libgdx activity 
	public LayoutInflater mInflater;
	public DisplayMetrics metrics=null;
	public TransferOfHeat app;
	
	public CustomView(ScreenBrowseActivity activity)
	{
		super(activity.getApplicationContext());
		this.activity=activity;
		
		mInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the layout parameters set on the XML root are not applied.
		rootContainer = (RelativeLayout)mInflater.inflate(R.layout.libgdx_activity, null);//inflates the custom layout for libgdx
		
		
		//libgdx
		AndroidApplicationConfiguration cfg=AppLogger.createConfiguration(this, rootContainer);
		// Asks for two samples per pixel, giving multisample antialiasing on the libgdx surface.
		cfg.numSamples=2;
		// Runs before initializeForView creates the libgdx view.
		activity.onPrepareGdxScreen();
	    MSConstants.gdxScreenActive=true;
		app=new TransferOfHeat();
		View gdxView=activity.initializeForView(app, cfg);
		
		// Searches only this view's own hierarchy; if no child has this id, layout is null and
		// addView throws.
		LinearLayout layout=findViewById(R.id.rollingvsslidingactivity);
		layout.addView(gdxView);
	}

	

}
