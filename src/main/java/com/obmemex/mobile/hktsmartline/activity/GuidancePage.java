/*
 * Shows a full-screen guidance picture and lets the user page between its images with arrow
 * buttons or horizontal flings. onCreate picks a set of drawables from the screen's
 * width-to-height ratio, and index chooses the image within that set. onClick and the fling
 * listener both move index by two and swap which arrow is visible. The screen finishes itself on
 * the close button and whenever it is paused.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class GuidancePage extends CustomActivity implements View.OnClickListener {
	
	private ImageButton guidanceClose = null;
	private ImageView guidanceView = null;
	private Button nextButton = null;
	private Button previousButton = null;
	private ImageButton nextArrow = null;
	private ImageButton previousArrow = null;
	
	
	private SharedPreferences sp = null;
	
	private String currentMode = null;
	/**
	 * Only 0 and 2 are reachable: next moves 0 to 2 and previous moves 2 to 0.
	 */
	private int index = 0;
	/**
	 * Because index steps by two, the check index < totalIndex - 1 allows the step from 0 but not
	 * from 2.
	 */
	private int totalIndex = 3;
	/**
	 * Set to 0, 1 or 2 by ratioOfDeviceScreen; any other value leaves the image unset.
	 */
	private int screenRatioIndex = -1;
	/**
	 * A fling must travel more than 120 px along its axis, at more than 200 px/s along that same
	 * axis.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidance_page);
		
		index = 0;
		// Measured before the first image is set, because setImageResourceInImageView reads it.
		screenRatioIndex = ratioOfDeviceScreen();
		sp = this.getSharedPreferences("com.obmemex.mobile.onecomm", Context.MODE_PRIVATE);
		guidanceClose = (ImageButton)findViewById(R.id.btn_guidance_close);
		guidanceClose.setOnClickListener(this);
		
		guidanceView = (ImageView)findViewById(R.id.imageView1);
		setImageResourceInImageView(index);
		nextArrow = (ImageButton)findViewById(R.id.guidance_arrow_right);
		nextArrow.setOnClickListener(this);
		previousArrow = (ImageButton)findViewById(R.id.guidance_arrow_left);
		previousArrow.setOnClickListener(this);
		// Starts on the first image, where there is nothing to go back to.
		previousArrow.setVisibility(View.INVISIBLE);
		
		guidanceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                    // Every touch on the image goes to the gesture detector; returning true keeps
                    // the rest of the gesture coming, which onFling needs.
                    gdt.onTouchEvent(event);
                    return true;
            }
		});	
	}
	
	/**
	 * Chooses a drawable first by ratio group and then by index; an index outside 0 to 3 leaves
	 * the current image in place.
	 */
	public void setImageResourceInImageView(int indexNum) {
		
		if(!Constants.release)Log.d("OneComm", "Ratio is in range " + screenRatioIndex);
		if(!Constants.release)Log.d("OneComm", "Image Index is " + indexNum);
		
		if (screenRatioIndex == 0) {
			if (indexNum == 0) {
				guidanceView.setImageResource(R.drawable.guidance_internet_call_640_1);
			} else if (indexNum == 1) {
				guidanceView.setImageResource(R.drawable.guidance_call_back_640_1);
			} else if (indexNum == 2) {
				guidanceView.setImageResource(R.drawable.guidance_internet_call_640_2);
			} else if (indexNum == 3) {
				guidanceView.setImageResource(R.drawable.guidance_call_back_640_2);
			}
		} else if (screenRatioIndex == 1) {
			if (indexNum == 0) {
				guidanceView.setImageResource(R.drawable.guidance_internet_call_720_1);
			} else if (indexNum == 1) {
				guidanceView.setImageResource(R.drawable.guidance_call_back_720_1);
			} else if (indexNum == 2) {
				guidanceView.setImageResource(R.drawable.guidance_internet_call_720_2);
			} else if (indexNum == 3) {
				guidanceView.setImageResource(R.drawable.guidance_call_back_720_2);
			}
		} else if (screenRatioIndex == 2) {
			if (indexNum == 0) {
				guidanceView.setImageResource(R.drawable.guidance_internet_call_800_1);
			} else if (indexNum == 1) {
				guidanceView.setImageResource(R.drawable.guidance_call_back_800_1);
			} else if (indexNum == 2) {
				guidanceView.setImageResource(R.drawable.guidance_internet_call_800_2);
			} else if (indexNum == 3) {
				guidanceView.setImageResource(R.drawable.guidance_call_back_800_2);
			}
		}
		
	}
	
	/**
	 * Groups the display by width divided by height: 0.75 or more gives 0, 0.60 or less gives 2,
	 * and anything between gives 1. For example, 480 by 800 gives 0.6 (group 2), 640 by 960 gives
	 * about 0.667 (group 1), and 768 by 1024 gives 0.75 (group 0). The current metrics are used,
	 * so a landscape screen yields a ratio above 1 and group 0.
	 */
	private int ratioOfDeviceScreen() {
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
		if(!Constants.release)Log.d("OneComm", "Screen Height is = " + screenHeight);
		if(!Constants.release)Log.d("OneComm", "Screen width is = " + screenWidth);
		
		// The cast makes the division floating point; integer division would give 0 for any
		// portrait screen.
		double divRatio = (double)screenWidth / screenHeight;
		if(!Constants.release)Log.d("OneComm", "Screen Ratio is = " + divRatio);
		
		if (divRatio >= 0.75) {
			if(!Constants.release)Log.d("OneComm", "Ratio is in range 0");
			return 0;
		} else if (divRatio <= 0.60) {
			if(!Constants.release)Log.d("OneComm", "Ratio is in range 2");
			return 2;
		} else {
			if(!Constants.release)Log.d("OneComm", "Ratio is in range 1");
		}
		return 1;
	}
	
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.guidance_arrow_right:
	    	// Moves from the first image to the second and swaps the arrows; pressing next again
	    	// on the second image does nothing.
	    	if(index < this.totalIndex - 1) {
				index += 2;
				setImageResourceInImageView(index);
				this.nextArrow.setVisibility(View.INVISIBLE);
				this.previousArrow.setVisibility(View.VISIBLE);
			}
	    	if(!Constants.release)Log.d("OneComm", "Next Arrow current Index = " + index);
	        break;
	    	
	    case R.id.guidance_arrow_left:
	    	// Only index 2 passes this check, so it returns to 0 and hides the previous arrow.
	    	if(index > 1) {
	    		index = index - 2;
	    		setImageResourceInImageView(index);
	    		this.nextArrow.setVisibility(View.VISIBLE);
				this.previousArrow.setVisibility(View.INVISIBLE);
			}
	    	if(!Constants.release)Log.d("OneComm", "Previous Arrow current Index = " + index);
	    	break;
	    	
		case R.id.btn_guidance_close:
			this.finish();
			break;
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Finishing on pause closes the guidance as soon as another activity or the home screen
		// covers it.
		this.finish();
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
	    @Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, 
		        float velocityX, float velocityY) {
		    
	    	// A positive x distance means the finger moved right to left, which advances the same
	    	// way as the next arrow.
	    	if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		        // left
	    		if(!Constants.release)Log.d("OneComm", "Right to left");
	    		if(index < totalIndex - 1) {
	    			index += 2;
	    			setImageResourceInImageView(index);
	    			nextArrow.setVisibility(View.INVISIBLE);
	    			previousArrow.setVisibility(View.VISIBLE);
	    		}
	    		
		        return false;
		    }  
		    else if
		    
		    (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {   
		        // right
		    	if(!Constants.release)Log.d("OneComm", "Left to right");
		    	if(index > 1) {
		    		index = index - 2;
		    		setImageResourceInImageView(index);
		    		nextArrow.setVisibility(View.VISIBLE);
	    			previousArrow.setVisibility(View.INVISIBLE);
	    			
				}
		    	return false;
		    } 
		    else if
		    
		    (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {   
		        // up
		    	return false;
		    }  
		    else if
		    (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {   
		        // down
		    	return false;
		    }
		    else {
		    // The touch listener ignores this return value and always reports the touch as
		    // handled.
		    return false;
		    }
		}
	}
	
	/**
	 * Initialized along with the instance, before onCreate runs, so the touch listener set there
	 * can use it at once.
	 */
	private final GestureDetector gdt = new GestureDetector(new GestureListener());
}
