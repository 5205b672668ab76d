/*
 * Steps through a fixed sequence of tutorial images. The previous and next buttons, and horizontal
 * flings on the image, move currentImgIndex while keeping it inside the array bounds. A skip
 * button is hidden when the activity is launched with the extra FROM set to "MORE". Otherwise,
 * skip asks for confirmation. Yes opens PhoneNoAddActivity and raises the static
 * addAndBackToKeypad flag, while No opens the main tab screen. In both cases the tutorial then
 * finishes. Touches on the image view are passed to a GestureDetector whose listener holds the
 * swipe rules.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.IFMCMainTabActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class TutorialActivity extends CustomActivity {

	private ImageView tutorialImgs;
	private Button previous, next, skip;
	
    private int[] imgIds;
    private int currentImgIndex;
    
    /**
     * Boxed static flag that is set to true only on the skip-confirmed Yes path; this class never
     * resets it.
     */
    public static Boolean addAndBackToKeypad = false;
    
    /**
     * This is built as a field initialiser, before onCreate runs. It receives events only from the
     * image view's touch listener set at the end of onCreate.
     */
    private final GestureDetector gdt=new GestureDetector(new GestureListener());
    
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.hideTitle(this);
        
        setContentView(R.layout.tutorial);
        
        tutorialImgs = (ImageView) findViewById(R.id.tutorial_imgs);
        previous = (Button) findViewById(R.id.tutorial_previous);
        next = (Button) findViewById(R.id.tutorial_next);
        skip = (Button) findViewById(R.id.tutorial_skip);
        
        
        // Valid indexes run from 0 to 13. Every bounds check uses imgIds.length, so changing the
        // tutorial only means editing this array.
        imgIds = new int[]{R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3, R.drawable.tutorial_4, R.drawable.tutorial_5, R.drawable.tutorial_6, R.drawable.tutorial_7, R.drawable.tutorial_8, R.drawable.tutorial_9, R.drawable.tutorial_10, R.drawable.tutorial_11, R.drawable.tutorial_12, R.drawable.tutorial_13, R.drawable.tutorial_14};
        
        tutorialImgs.setImageResource(imgIds[0]);
        currentImgIndex = 0;
        
        String from = getIntent().getStringExtra("FROM");
        // The null-or-empty test runs first, so a missing extra never reaches equals. GONE removes
        // the button from the layout entirely, not just from view.
        if (!AppUtil.isNullOrEmpty(from) && from.equals("MORE")) {
        	skip.setVisibility(View.GONE);
        } else {
        	skip.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {

        			new AlertDialog.Builder(TutorialActivity.this) 
        			.setMessage(R.string.add_oversea_phone_no_confirm_msg)  
        			.setPositiveButton(R.string.common_yes,   
        					new DialogInterface.OnClickListener() {  
        						public void onClick (DialogInterface dialog, int which)  {  
        							// Yes opens the phone-number screen and sets the static flag.
        							// finish removes the tutorial, so Back does not return to it.
        							startActivity(new Intent(TutorialActivity.this, PhoneNoAddActivity.class));
        							addAndBackToKeypad = true;
        							finish();
        						}
        					} )  
        					.setNegativeButton(R.string.common_no,   
        							new DialogInterface.OnClickListener() {  
        								public void onClick (DialogInterface dialog, int which)  {  
        									// No goes to the main tab screen instead, and
        									// addAndBackToKeypad is left as it was.
        									startActivity(new Intent(TutorialActivity.this, IFMCMainTabActivity.class));
        									finish();
        								}
        							} )  
        							.show();  
            	}
            });
        }
        
    	
    	
	    previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// At the first image this does nothing (index 0 stays 0); there is no wrap-around.
            	if (currentImgIndex > 0) {
            		currentImgIndex--;
            		tutorialImgs.setImageResource(imgIds[currentImgIndex]);
            	}
            }
        });
	    
	    next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// At the last image (index 13 of 14) this does nothing, so there is no wrap to the
            	// first image.
            	if (currentImgIndex < imgIds.length-1) {
            		currentImgIndex++;
            		tutorialImgs.setImageResource(imgIds[currentImgIndex]);
            	}
            }
        });
	    
	    tutorialImgs.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	// Returning true consumes ACTION_DOWN. Without it the view would not be sent the
            	// later MOVE and UP events, and the detector could never see a fling.
            	gdt.onTouchEvent(event);
            	return true;
            }
        });
	    
    }

    
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
    	/**
    	 * These are compared with raw pixel distances and velocityX/velocityY in pixels per
    	 * second, so the needed finger travel does not scale with screen density.
    	 */
    	private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	// Example: a fling from x=400 to x=250 covers 150 pixels, which is more than 120. At
        	// 300 px/s, which is more than 200, it advances one image. A 100-pixel fling does
        	// nothing, whatever its speed.
        	if (e1.getX()-e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {//right to left
        		if (!Constants.release)
        			Log.d("OneComm", "Right to left");
        		if (currentImgIndex < imgIds.length-1) {
        			currentImgIndex++;
        			// The slide-in animation is attached before the image is swapped, so the new
        			// image animates in. This direction uses the app's own animation, while the
        			// opposite direction uses the platform's.
        			tutorialImgs.setAnimation(AnimationUtils.loadAnimation(TutorialActivity.this, R.anim.slide_in_right));
        			tutorialImgs.setImageResource(imgIds[currentImgIndex]);
        		}
        		// Every branch returns false, so a fling is never reported as consumed. The touch
        		// listener ignores the result anyway.
        		return false;
        	} else if (e2.getX()-e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {//left to right
        		if (!Constants.release)
        			Log.d("OneComm", "Left to right");
        		if (currentImgIndex > 0) {
	                currentImgIndex--;
	                tutorialImgs.setAnimation(AnimationUtils.loadAnimation(TutorialActivity.this, android.R.anim.slide_in_left));
            		tutorialImgs.setImageResource(imgIds[currentImgIndex]);
        		}
            	return false;
        	} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {//bottom to top
        		return false;
        	} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {//top to bottom
        		return false;
        	}
			return false;
        }
    }
	
}
