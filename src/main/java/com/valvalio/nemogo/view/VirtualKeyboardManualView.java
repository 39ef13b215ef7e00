/*
 * Shows an in-app manual panel whose horizontal scroller plays a one-time demo before the user can
 * touch it. start() looks up the child views and sizes the spacers around the scroller from the
 * screen height, then calls scroll(). scroll() slides the content to its right end, and
 * ManualAnimListener slides it back; when that return slide ends, touches are unblocked, the
 * progress view is shown and the first page is restyled. The host activity's
 * mStopVKManualScrolling flag is checked before each slide and ends the sequence early. The
 * constructor casts the context to Activity, and later steps cast it to BaseMIDPActivity.
 */
package com.valvalio.nemogo.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.nemogo.jam.JAM;
import com.valvalio.nemogo.midp.BaseMIDPActivity;
import com.valvalio.nemogo.utility.Config;

public class VirtualKeyboardManualView extends RelativeLayout
{
	ManualAnimListener manualAnimListener = null;
	private Thread animThread = null;
	private boolean mJamMode;
	private int manualCurPage = 0;
	/**
	 * Page count handed to ManualHScrollView.initialize in start().
	 */
	private int manualMaxPage = 5;
	private Animation animToHead = null;
	private Animation animToTail = null;
	/**
	 * Pixels by which the content is wider than the viewport, set in scroll() and reused by the
	 * return slide so both slides cover the same distance.
	 */
	private int manualOffset = 0;
	private ManualHScrollView manualScrollView = null;
	private RelativeLayout manualScrollProgress = null;
	private RelativeLayout manualLayout = null;
	private RelativeLayout mRoot;
	public boolean mNeedStartMidlet = false;
	private boolean mAsDialog = false;
	private View mStartPageView = null;
	private View vScrollingTopSpace = null;
	private TableRow trScrollingImageSpace = null;
	private View vScrollingBottomSpace = null;
	private Activity mRootActivity;

	public VirtualKeyboardManualView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		// In JAM mode, start() does not wire up the checkbox toggle.
		mJamMode = (context instanceof JAM);
		
		mRootActivity = (Activity)context;
		mRoot = this;
		
		manualAnimListener = new ManualAnimListener();
	}

	public VirtualKeyboardManualView(Context context, AttributeSet attrs) 
	{
		// Falls back to the keyboardViewStyle attribute as the default style.
		this(context, attrs, R.attr.keyboardViewStyle);
	}
	
	public void start(Activity rootActivity, boolean needStartMidlet)
	{
		// Any exception thrown during setup is caught here, so the steps after the failing one do
		// not run.
		try
		{
			mNeedStartMidlet = needStartMidlet;

			mAsDialog = true;
			this.bringToFront();
			
			vScrollingTopSpace = findViewById(R.id.vk_manual_space_top);
			trScrollingImageSpace = (TableRow)findViewById(R.id.vk_manual_space_image);
			vScrollingBottomSpace = findViewById(R.id.vk_manual_space_bottom);
			manualScrollProgress = (RelativeLayout)findViewById(R.id.vk_manual_scrollview_progress);	
			manualScrollView = (ManualHScrollView)findViewById(R.id.vk_manual_scrollview);			
			mStartPageView = mRootActivity.findViewById(R.id.vk_manual_page0);
			manualScrollView.initialize(manualMaxPage, mRootActivity, mStartPageView);

			// block touches until the demo scrolling has finished
			manualScrollView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			manualLayout =  (RelativeLayout)findViewById(R.id.vk_manual_scrollview_content);

			if (!mJamMode)
	    	{
				LinearLayout ll = (LinearLayout)findViewById(R.id.vk_manual_checkboxbg);
				ll.setOnClickListener(new OnClickListener(){
	    	    	public void onClick(View v) {
	    				
	    	    		// Flips the global preference; the checkbox image and the saved
	    	    		// "showVirtualKeypadManual" setting are then updated to match the new
	    	    		// value.
	    	    		Config.UserShowVKManual = !Config.UserShowVKManual;
	    	    		
	    	    		ImageView iv = (ImageView)findViewById(R.id.vk_manual_checkbox);
	    	    		try
	    	    		{
	    	    			if (Config.UserShowVKManual)
	    	    				iv.setBackgroundResource(R.layout.style10);
	    	    			else
	    	    				iv.setBackgroundResource(R.layout.style9);
	    	    			
	    	    			((BaseMIDPActivity)(mRootActivity)).mGeneralSettings.edit().putBoolean("showVirtualKeypadManual", Config.UserShowVKManual).commit();
	    	    		}
	    	    		catch (Exception e)
	    	    		{
	    	    		}
	    	    	}
				});
	    	}
			
			//1. get virtual keyboard manual text height
			int MANUAL_HEIGHT_MAX = 360;
			TextView tv = (TextView)mRootActivity.findViewById(R.id.vk_manual_title);
			// Measuring with zero specs (UNSPECIFIED) gives the text's natural height before
			// layout has run.
			tv.measure(0, 0); 
			int titleHeight = tv.getMeasuredHeight();
			tv = (TextView)mRootActivity.findViewById(R.id.vk_manual_description_1);
			tv.measure(0, 0); 
			int minHeight = tv.getMeasuredHeight();
			
			// 360 dip converted to pixels; at a density of 2.0 this is 720 px.
			int maxHeight = (int)getPixel(MANUAL_HEIGHT_MAX);
					
			// The text area is never allowed to be shorter than one description's height.
			if (maxHeight <= minHeight)
			{
				maxHeight = minHeight;
			}
			
			int screenHeight = mRootActivity.getResources().getDisplayMetrics().heightPixels;
			// Height left after the title and a 100 dip margin.
			int restHeight = screenHeight - titleHeight - (int)getPixel(100);
					
			if (restHeight > maxHeight)
			{
				//2. adjust space
				int base = (restHeight - maxHeight) / 4;
				vScrollingTopSpace.getLayoutParams().height = base * 3;
				vScrollingBottomSpace.getLayoutParams().height = base;
			}
			
			scroll();
		}
		catch (Exception e)
		{
		}
	}

	 /**
	  * Converts dip to pixels with the activity's display metrics.
	  */
	 float getPixel(int dip) {

	        Resources r = mRootActivity.getResources();

	        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());

	}
	 
	public void scroll()
	{
		// The worker thread only posts the slide to the UI thread, where the views may be measured
		// and animated.
		animThread = new Thread(
				new Runnable(){
					public void run()
					{
						mRootActivity.runOnUiThread(
								new Runnable()
								{
									public void run()
									{
										if (((BaseMIDPActivity)(mRootActivity)).mStopVKManualScrolling)
										{
											return; 
										}

										try
										{
											//Start the scrolling
											manualOffset = manualLayout.getMeasuredWidth() - manualScrollView.getWidth();

											animToTail = new TranslateAnimation(0, -manualOffset, 0, 0);
											animToTail.setDuration(4000);
											// Fill-after keeps the content at its final position,
											// so the return slide starts where this one stopped.
											animToTail.setFillAfter(true);
											animToTail.setAnimationListener(manualAnimListener);   	
											manualLayout.startAnimation(animToTail);	 
										}
										catch (Exception e)
										{
										}
									}
								}
						);
					}
				}
		);
		
		animThread.start();
	}	

    class ManualAnimListener implements Animation.AnimationListener
    {
		@Override
		public void onAnimationStart(Animation animation) 
		{
		}
		
		@Override
		public void onAnimationEnd(Animation animation)
		{
			// Both slides share this listener, so the instance comparison tells which one has just
			// finished.
			if (animation == animToTail)
	    	 {
	    		 if (((BaseMIDPActivity)(mRootActivity)).mStopVKManualScrolling)
	    		 {
	    			 return;
	    		 } 	    		 
	    		 
	    		 animToHead = new TranslateAnimation(-manualOffset, 0, 0, 0);
	    		 animToHead.setDuration(1000);
	    		 animToHead.setFillAfter(true);  
	    		 animToHead.setAnimationListener(manualAnimListener);
	    		 manualLayout.startAnimation(animToHead);
	    	 }
	    	 else if (animation == animToHead)
	    	 {
	    		 // Removing the blocking listener lets the user scroll the pages freely.
	    		 manualScrollView.setOnTouchListener(null);
	    		 manualScrollProgress.setVisibility(View.VISIBLE);
	    		 mStartPageView.setBackgroundResource(R.layout.style14); 
	    	 }  
		}

		@Override
		public void onAnimationRepeat(Animation animation) 
		{
		}    	
    }
}
