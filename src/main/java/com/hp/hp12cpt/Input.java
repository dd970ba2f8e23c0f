/*
 * Turns touches on the calculator's background image, and hardware keys in landscape, into key
 * codes for the calculation thread, and draws a grey highlight over the pressed button. The
 * constructor scales the background bitmap to fit the screen first. It then builds a pixel
 * rectangle for every button from fixed design coordinates scaled to that size, and adds a
 * transparent ViewDrawing overlay that receives touches. A press is hit-tested against the
 * rectangles for the current orientation and stored in mButtonPressed and mImageRect.
 * onLayoutKeyPressDown and onLayoutKeyPressUp turn that index into a keylayout code and notify
 * mThreadCacl, while onDraw uses the shared mDrwMode to show and then clear the highlight.
 */
package com.hp.hp12cpt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Input {
	
	private static final String TAG = "HPCalculator12CP.Input";
	
	/**
	 * Set on a hardware key press and cleared on its release, so that auto-repeated ACTION_DOWN
	 * events for a held key queue only one press. Only the key listener reads or writes it; touch
	 * input ignores it.
	 */
	boolean	mKeypadButtonDown		 = false;
	boolean mSoundEnabled 			 = false;
	boolean mVibrationEnabled 		 = false;
	/**
	 * Index of the active button in mPortriteRect or mLandscapeRect, whichever matches the display
	 * mode, or -1 when none is pressed. Hit-testing and the key listener write it;
	 * onLayoutKeyPressDown and onLayoutKeyPressUp read it, so a release is always sent for the
	 * last index that was pressed.
	 */
	int			mButtonPressed       = -1;
	float       mTouch_X,mTouch_Y;
	/**
	 * Handshake between the input listeners and ViewDrawing.onDraw. A press sets DrawImage; each
	 * onDraw then moves it one step, DrawImage to EraseImage to None, so whichever redraw comes
	 * next after a press paints the highlight.
	 */
	DrawingMode mDrwMode             = DrawingMode.None;
	/**
	 * Hit area tested before the landscape buttons; a touch inside it calls showBackImage instead
	 * of sending a key. backRectPortrait plays the same role in portrait and opens the settings
	 * dialog.
	 */
	Rect 		backRect 	= new Rect();
	Rect 		backRectPortrait 	= new Rect();
	
	/**
	 * One pixel rectangle per button, filled by InitialiseBtnArray for the current orientation
	 * only. Array positions are the portriteLayout and landscapeLayout constants (24 and 39
	 * entries), so a lookup with the other orientation's index finds an unfilled slot.
	 */
	Rect[] 	 mPortriteRect    = new Rect[24];
	Rect[]	 mLandscapeRect   = new Rect[39]; 
	/**
	 * Pixel bounds of the button being highlighted, copied from the matched rectangle on each
	 * press. The release path reuses these bounds to invalidate exactly the area the highlight
	 * covered.
	 */
	RectF       mImageRect       = new RectF(0,0,0,0);
	calculator  mApplicationInstance        = null;
	FrameLayout mMainCalcLayout = null;
	/**
	 * Copied once from the static calculator.dm_ when the object is built; getRectangle and the
	 * scale helpers read its density and densityDpi, and setBackGround uses its density for the
	 * status-bar height.
	 */
	DisplayMetrics dm_			= calculator.dm_;
	
	/**
	 * Handles hardware keys, and is attached only in landscape, so every key maps to a
	 * landscapeLayout index and its rectangle in mLandscapeRect. Keys outside the switch leave
	 * keyPressed at -1 and are ignored. Left Shift and left Alt stand in for the f and g prefix
	 * buttons. Returning false in every case lets the event carry on to other handlers.
	 */
	View.OnKeyListener mKeyListener = new View.OnKeyListener(){

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			int keyPressed = -1;
            
            // hardware keys map to landscape button indices
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_0: keyPressed = landscapeLayout.Button_0; break;
                case KeyEvent.KEYCODE_1: keyPressed = landscapeLayout.Button_1; break;
                case KeyEvent.KEYCODE_2: keyPressed = landscapeLayout.Button_2; break;
                case KeyEvent.KEYCODE_3: keyPressed = landscapeLayout.Button_3; break;
                case KeyEvent.KEYCODE_4: keyPressed = landscapeLayout.Button_4; break;
                case KeyEvent.KEYCODE_5: keyPressed = landscapeLayout.Button_5; break;
                case KeyEvent.KEYCODE_6: keyPressed = landscapeLayout.Button_6; break;
                case KeyEvent.KEYCODE_7: keyPressed = landscapeLayout.Button_7; break;
                case KeyEvent.KEYCODE_8: keyPressed = landscapeLayout.Button_8; break;
                case KeyEvent.KEYCODE_9: keyPressed = landscapeLayout.Button_9; break;
                   
                case KeyEvent.KEYCODE_A:     keyPressed = landscapeLayout.Button_YX; break;
                case KeyEvent.KEYCODE_B:     keyPressed = landscapeLayout.Button_SST; break;
                case KeyEvent.KEYCODE_D:     keyPressed = landscapeLayout.Button_Percent_T; break;
                case KeyEvent.KEYCODE_E:     keyPressed = landscapeLayout.Button_PV; break;
                case KeyEvent.KEYCODE_F:     keyPressed = landscapeLayout.Button_DELTA_Percent; break;
                case KeyEvent.KEYCODE_G:     keyPressed = landscapeLayout.Button_PERCENT; break;
                case KeyEvent.KEYCODE_H:     keyPressed = landscapeLayout.Button_CHS; break;
                case KeyEvent.KEYCODE_I:     keyPressed = landscapeLayout.Button_MINUS; break;
                case KeyEvent.KEYCODE_J:     keyPressed = landscapeLayout.Button_EEX; break;
                case KeyEvent.KEYCODE_K:     keyPressed = landscapeLayout.Button_STO; break;
                case KeyEvent.KEYCODE_L:     keyPressed = landscapeLayout.Button_RCL; break;
                case KeyEvent.KEYCODE_M:     keyPressed = landscapeLayout.Button_XY; break;
                case KeyEvent.KEYCODE_N:     keyPressed = landscapeLayout.Button_R; break;
                case KeyEvent.KEYCODE_O:     keyPressed = landscapeLayout.Button_PLUS; break;
                case KeyEvent.KEYCODE_P:     keyPressed = landscapeLayout.Button_SIGMA; break;
                case KeyEvent.KEYCODE_Q:     keyPressed = landscapeLayout.Button_N; break;
                case KeyEvent.KEYCODE_R:     keyPressed = landscapeLayout.Button_PMT; break;
                case KeyEvent.KEYCODE_S:     keyPressed = landscapeLayout.Button_1BYX; break;
                case KeyEvent.KEYCODE_T:     keyPressed = landscapeLayout.Button_FV; break;
                case KeyEvent.KEYCODE_U:     keyPressed = landscapeLayout.Button_MUL; break;
                case KeyEvent.KEYCODE_V:     keyPressed = landscapeLayout.Button_RS; break;
                case KeyEvent.KEYCODE_W:     keyPressed = landscapeLayout.Button_I; break;
                case KeyEvent.KEYCODE_Y:     keyPressed = landscapeLayout.Button_DIV; break;
                case KeyEvent.KEYCODE_COMMA: keyPressed = landscapeLayout.Button_CLX; break;
                case KeyEvent.KEYCODE_PERIOD: 
                	keyPressed = landscapeLayout.Button_DOT; break;         
                case KeyEvent.KEYCODE_ALT_LEFT:   keyPressed = landscapeLayout.Button_G; break;
                case KeyEvent.KEYCODE_SHIFT_LEFT: keyPressed = landscapeLayout.Button_F; break;
                case KeyEvent.KEYCODE_ENTER: keyPressed = landscapeLayout.Button_ENTER; break;

            }
            
            // On a mapped key, a press copies its button rectangle into the shared highlight state
            // and queues the key-down code. A release clears the highlight, and queues the key-up
            // code only when it is the release of the button last recorded.
            if (keyPressed != -1)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                	// A held key sends repeated ACTION_DOWN events; this guard lets only the first
                	// one highlight, click, vibrate and queue a press until the matching release
                	// clears the flag.
                	if (!mKeypadButtonDown) 
                	{
                	// mImageRect and mButtonPressed have to be set before invalidating and before
                	// onLayoutKeyPressDown, since onDraw and the key translation both read them.
                	mImageRect.set(mLandscapeRect[keyPressed]); 
                	mButtonPressed = keyPressed;
                	mDrwMode = DrawingMode.DrawImage;
					// invalidate takes an integer Rect, so the float bounds are truncated; for
					// example 49.7 becomes 49.
					Rect r = new Rect(0,0,0,0);
					r.bottom = (int)mImageRect.bottom;
					r.right = (int)mImageRect.right;
					r.left = (int)mImageRect.left;
					r.top = (int)mImageRect.top;
					v.invalidate(r);
					playSound(v);
					doVibration();
                	onLayoutKeyPressDown();
	                mKeypadButtonDown = true;
                	}
                } else if (event.getAction() == KeyEvent.ACTION_UP)
                {
   	               	// Setting EraseImage and redrawing the same area makes onDraw paint with a
   	               	// fully transparent colour and return to None, so the region shows only what
   	               	// lies beneath the overlay.
   	               	mDrwMode = DrawingMode.EraseImage;
					Rect r = new Rect(0,0,0,0);
					r.bottom = (int)mImageRect.bottom;
					r.right = (int)mImageRect.right;
					r.left = (int)mImageRect.left;
					r.top = (int)mImageRect.top;
					v.invalidate(r);
					// The down flag is cleared only when a button index is recorded.
					if (mButtonPressed != -1) {
					mKeypadButtonDown = false;
					if (keyPressed == mButtonPressed)
   	               	onLayoutKeyPressUp();
					}
                }
            }
			// Not consuming the key means the default handling for it still runs after this
			// listener.
			return false;
		}};
		
		/**
		 * Touch handler for the overlay. ACTION_DOWN hit-tests the touch point and, on a hit,
		 * highlights, clicks, vibrates and queues the key-down code. ACTION_UP always redraws the
		 * last highlight area, and queues the release code only if a button was hit; a gesture that
		 * the system cancels is released the same way. Other actions such as ACTION_MOVE are
		 * ignored, so sliding a finger off a button does not cancel it.
		 */
		View.OnTouchListener mTouchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				{
					// The coordinates go into fields, not parameters, because IsPointInRect reads
					// mTouch_X and mTouch_Y directly. They are in the overlay view's own pixel
					// space, the same space the scaled rectangles use.
					mTouch_X = event.getX();
					mTouch_Y = event.getY();
					// checkForInput also sets mImageRect, mButtonPressed and mDrwMode on a hit. If
					// the touch lands on the back or settings area it has already acted on it and
					// returns false, so no key is sent.
					if (checkForInput()) {
						Rect r = new Rect(0,0,0,0);
						r.bottom = (int)mImageRect.bottom;
						r.right = (int)mImageRect.right;
						r.left = (int)mImageRect.left;
						r.top = (int)mImageRect.top;
						v.invalidate(r);
						playSound(v);
						doVibration();
						onLayoutKeyPressDown();
					}
				}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{	
					// This redraw runs even when the press hit nothing; with EraseImage and the
					// previous mImageRect, onDraw only paints a transparent rectangle.
					mDrwMode = DrawingMode.EraseImage;
					Rect r = new Rect(0,0,0,0);
					r.bottom = (int)mImageRect.bottom;
					r.right = (int)mImageRect.right;
					r.left = (int)mImageRect.left;
					r.top = (int)mImageRect.top;
					v.invalidate(r);
					// A touch that missed every button, or hit the back area, left mButtonPressed
					// at -1, so no release code is queued for it.
					if (mButtonPressed != -1)
					{
						onLayoutKeyPressUp();
					}
				}
					break;
				
				}
				
				// Returning false lets the view's own onTouchEvent run as well. Because the
				// overlay has a click listener it counts as clickable, so it keeps receiving the
				// gesture and the later ACTION_UP still reaches this listener.
				return false;
			}

		};
		
        /**
         * An empty handler. Registering it marks the overlay as clickable, which is what keeps
         * ACTION_UP events arriving at the touch listener above.
         */
        private View.OnClickListener mClickListener = new View.OnClickListener() {
	       
	       public void onClick(View v) {
	       }
        };
		
	
	/**
	 * Transparent overlay added on top of the calculator layout. It draws nothing except the press
	 * highlight, and each onDraw advances mDrwMode one step.
	 */
	public class ViewDrawing extends View
	{
		
		public ViewDrawing(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// With mode None, as after a release has been drawn, the view draws nothing of its
			// own.
			if (mDrwMode == DrawingMode.DrawImage
				|| mDrwMode == DrawingMode.EraseImage) {
			Paint p = new Paint();
			RectF drawRect = new RectF(mImageRect);
			if (mDrwMode == DrawingMode.DrawImage)
			{
				// A grey of 38 on each channel with alpha 180 out of 255 (about 70% opaque)
				// darkens the pressed button while still showing it. The state advances to
				// EraseImage at once, so the next redraw of this view, whatever caused it, is the
				// one that clears the highlight.
				int gray_color = 38;
				p.setColor(Color.argb(180,gray_color,gray_color,gray_color));
				mDrwMode = DrawingMode.EraseImage;
			}else
			{
				// Alpha 0 leaves the canvas unchanged, so this pass only resets the state to None.
				// The highlight disappears because the invalidated region is repainted without it.
				p.setColor(Color.argb(0,0,0,0xff));
				mDrwMode = DrawingMode.None;
			}	
				
			// Both radii of 5 are in pixels and are not scaled by density.
			canvas.drawRoundRect(drawRect, 5, 5, p);
			}
		}
	}
	
	
	
	/**
	 * Setup order matters. The container is looked up first, because setBackGround sizes it and
	 * both it and the overlay hang off it. setBackGround must run before InitialiseBtnArray,
	 * because getRectangle scales by newWidth and newHeight, which stay 0 until setBackGround sets
	 * them; every rectangle would otherwise be empty.
	 */
	Input(calculator calc) 
	{
		mApplicationInstance = calc;
		// Landscape and portrait each use their own FrameLayout, mainLayout and mainLayout2. The
		// same choice is repeated in setBackGround.
		if (mApplicationInstance.getDisplayMode() == eDisplayMode.Landscape)
			mMainCalcLayout = (FrameLayout) (mApplicationInstance.findViewById(R.id.mainLayout));
		else
			mMainCalcLayout = (FrameLayout) (mApplicationInstance.findViewById(R.id.mainLayout2));
		mVibrator	   = (Vibrator) mApplicationInstance.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Hardware keys are handled in landscape only, since the key table maps them to
		// landscapeLayout indices.
		if (mApplicationInstance.getDisplayMode() == eDisplayMode.Landscape)
			mMainCalcLayout.setOnKeyListener(mKeyListener);
		
		setBackGround();
		InitialiseBtnArray();
		// The overlay is added last, so it sits above the calculator image inside the FrameLayout
		// and receives touches first.
		childView_ = new ViewDrawing(mApplicationInstance);
		mMainCalcLayout.addView(childView_);
		childView_.setOnTouchListener(mTouchListener);
		childView_.setOnClickListener(mClickListener);
	}
	
	void setSoundEnabled(boolean soundEnabled)
	{
		mSoundEnabled = soundEnabled;
	}
	
	void setVibrationEnabled(boolean vibrationEnabled)
	{
		mVibrationEnabled = vibrationEnabled;
	}
	
	/**
	 * Plays the click only when the application's sound setting is on, reading it through
	 * getSoundEnabled rather than from the mSoundEnabled field. The view's sound effects are
	 * switched on only for the duration of playButtonClick and switched back off afterwards.
	 */
	void playSound(View v)
	{
		if (mApplicationInstance.getSoundEnabled())
		{
			v.setSoundEffectsEnabled(true);
			mApplicationInstance.playButtonClick();
			v.setSoundEffectsEnabled(false);
		}
	}
	
	/**
	 * Vibrator.vibrate takes milliseconds, so each press gives a 30 ms pulse, and only when
	 * getVibrationEnabled reports true.
	 */
	void doVibration()
	{
		if (mApplicationInstance.getVibrationEnabled()) {
		mVibrator.vibrate(30);
		}
	}
	
	/**
	 * Detaches the overlay and drops the layout reference. After this, any call that reaches
	 * mMainCalcLayout, such as a second cleanup, throws a NullPointerException.
	 */
	public void cleanup() {
		mMainCalcLayout.removeView(childView_);
		mMainCalcLayout = null;
	}
	
	/**
	 * Sends a press for index 22 through the normal path without any touch. In landscape that
	 * index is Button_ENTER, so KEYPAD_KEY_EQUALS is queued; in portrait it is Button_MINUS, so
	 * KEYPAD_KEY_SUB is queued. Only the press is queued; no release follows from this method.
	 */
	public void doAbortCalculation() {
		mButtonPressed = landscapeLayout.Button_ENTER;
		onLayoutKeyPressDown();
	}
	
	
	/**
	 * Converts a button rectangle from fixed design units into pixels of the scaled background.
	 * Android defines density as densityDpi / 160, so density/dpi is 1/160 and the formulas reduce
	 * to x * newWidth / 480 and y * newHeight / 295 in landscape, and x * newWidth / 320 and y *
	 * newHeight / 455 in portrait. Each edge is truncated separately.
	 */
	Rect getRectangle(int left,int top,int right,int bottom) {
		
		float density     = dm_.density;
		float dpi		  = dm_.densityDpi;
    	int scaledLeft = 0, scaledRight = 0;
    	int scaledTop  = 0, scaledBottom = 0;
       	if (mApplicationInstance.getDisplayMode() == eDisplayMode.Landscape) {
       		// Landscape example: with newWidth 1072, left 22 becomes 22 * 1072 / 480 ≈ 49.1,
       		// truncated to 49. Right 59 becomes about 131.8, truncated to 131.
       		scaledLeft = (int)((left)*density*(newWidth/dpi/3));
       		// Uses the class field topBar (25), not the pixel value computed in setBackGround.
       		// This gives 295 / 160 = 1.84375, so with newHeight 670 a top of 86 becomes 86 * 670 /
       		// 295 ≈ 195.
       		double mScaleFactor_h = (320-topBar)/160.0;
       		
       		scaledTop  = (int)((top)*density*((newHeight)/dpi/mScaleFactor_h));
       		
       		scaledRight= (int)((right)*density*(newWidth/dpi/3));
       		scaledBottom= (int)((bottom)*density*((newHeight)/dpi/mScaleFactor_h));
       		
       		
    	} else {
    		
       		// Portrait divides by 455 / 160 = 2.84375 vertically and by 2 (a width of 320 units)
       		// horizontally. For example, with newWidth 640 and newHeight 910, the ENTER rectangle
       		// (14, 328, 66, 443) becomes (28, 656, 132, 886).
       		double mScaleFactor_h = (480-topBar)/160.0;
    		scaledLeft = (int)((left)*density*(newWidth/dpi/2));
    		scaledTop  = (int)((top)*(density)*((newHeight)/dpi/mScaleFactor_h));	
    		
    		scaledRight = (int)((right)*(density)*((newWidth)/dpi/2));
    		scaledBottom = (int)((bottom)*(density)*((newHeight)/dpi/mScaleFactor_h));
    
    	}
		return new Rect(scaledLeft,scaledTop,scaledRight,scaledBottom);
	}

	
	/**
	 * Status-bar height in dp used by the vertical scale divisor. setBackGround declares a local
	 * of the same name holding pixels, which shadows this field inside that method.
	 */
	int topBar = 25; // in dp
	/**
	 * Pixel size of the scaled background, set by setBackGround. Every rectangle and scaled value
	 * is derived from newWidth and newHeight, so both must be set before InitialiseBtnArray runs.
	 */
	int newWidth = 0;
	/**
	 * marginWidth and marginHeight are the equal gaps that centre the scaled image on the screen,
	 * each clamped at 0.
	 */
	int marginWidth = 0;
	
	int newHeight = 0;
	int marginHeight = 0;
	
	/**
	 * Scales the orientation's background bitmap to the largest size that fits the usable screen
	 * without changing its aspect ratio, then sizes and centres the layout to match. For example,
	 * on a non-fullscreen 1280x720 screen at density 2, the height drops to 670; a 960x600 bitmap
	 * gives ratios 1.333 and 1.117, so it is scaled by 1.117 to 1072x670, with side margins of 104
	 * and no vertical margin.
	 */
	public void setBackGround() {
        DisplayMetrics metrics = new DisplayMetrics();
        mApplicationInstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        int height = metrics.heightPixels;
        int width  = metrics.widthPixels;
        // A local pixel height for the 25 dp status bar, separate from the dp field of the same
        // name.
        int topBar 	= (int)(this.topBar * dm_.density);
        
        // When not full screen, the status bar's height is taken off the usable height so the
        // image fits below it.
        if (!mApplicationInstance.fullScreen)
        	height -= topBar;
       
        
        View iView = null;
        if (mApplicationInstance.getDisplayMode() == eDisplayMode.Landscape)
        	iView = mApplicationInstance.findViewById(R.id.mainLayout);
        else
        	iView = mApplicationInstance.findViewById(R.id.mainLayout2);
        
        // The cast assumes both drawables are bitmaps; the bitmap's pixel size is what the fit
        // ratio is computed from.
        BitmapDrawable bmap = null;
        if (mApplicationInstance.getDisplayMode() == eDisplayMode.Landscape)
        	bmap = (BitmapDrawable)mApplicationInstance.getResources().getDrawable(R.drawable.horizontal);
        else
        	bmap = (BitmapDrawable)mApplicationInstance.getResources().getDrawable(R.drawable.verticalcal);
        
        float bmapWidth =  bmap.getBitmap().getWidth();
        float bmapHeight =  bmap.getBitmap().getHeight();
        float wRatio = width/bmapWidth;
        float hRatio = height/bmapHeight;
        
        // Taking the smaller of the two ratios makes the limiting dimension fill the screen
        // exactly and the other dimension fit inside it.
        float ratioMultiplier = wRatio;
        if (hRatio < wRatio) 
        	ratioMultiplier = hRatio;
        // Truncating to int can lose up to one pixel in each dimension.
        int 	newBmapWidth = (int)(bmapWidth * ratioMultiplier);
        int 	newBmapHeight = (int)(bmapHeight * ratioMultiplier);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(newBmapWidth,newBmapHeight);
        iView.setLayoutParams(layoutParam);
        
        newWidth = newBmapWidth;
        
        // Both orientation branches below compute the vertical margin the same way, as half the
        // leftover height.
        marginWidth = (width - newBmapWidth)/2;
        newHeight = newBmapHeight;
        if (mApplicationInstance.getDisplayMode() == eDisplayMode.Portrite)
           marginHeight = (height - newBmapHeight)/2;
        else
           marginHeight = (height - newBmapHeight)/2;
        
        // A negative margin can only come from rounding, so it is clamped to 0.
        marginWidth = (marginWidth < 0)?0:marginWidth;
        marginHeight = (marginHeight < 0)?0:marginHeight;
        // The application receives the same scaled size that the button rectangles are built from.
        mApplicationInstance.setNewWidthHeight(newWidth,newHeight);
        Log.d(TAG,"marginWidth:marginHeight --"+marginWidth+":"+marginHeight);
        // Equal left and right margins, and equal top and bottom margins, centre the image inside
        // its parent.
        setMargins(iView,marginWidth, marginHeight, marginWidth, marginHeight);
        
    }
	
	/**
	 * Applies margins only when the view's layout params support them. FrameLayout.LayoutParams
	 * extends MarginLayoutParams, so the params set in setBackGround always qualify. requestLayout
	 * is needed for the new margins to take effect.
	 */
	public void setMargins (View v, int l, int t, int r, int b) {
	    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
	        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
	        p.setMargins(l, t, r, b);
	        v.requestLayout();
	    }
	}
	
	/**
	 * Scales a single horizontal design value the same way as getRectangle: px * newWidth / 480 in
	 * landscape and px * newWidth / 320 in portrait, truncated. It returns 0 before setBackGround
	 * has set newWidth.
	 */
	int getScaleValueX(int px) 
	{
		int scaledValue = 0;
		float density     = dm_.density;
		float dpi 		  = dm_.densityDpi;
		if (mApplicationInstance.getDisplayMode() == eDisplayMode.Landscape)
			scaledValue  = (int)((px)*density*((newWidth)/dpi/3));
		else
			scaledValue  = (int) ((px)*density*((newWidth)/dpi/2));
	
		return scaledValue;
	}
	
	/**
	 * Vertical counterpart of getScaleValueX, using the topBar field: px * newHeight / 295 in
	 * landscape and px * newHeight / 455 in portrait, truncated.
	 */
	int getScaleValueY(int px) 
	{
		int scaledValue = 0;
		float density     = dm_.density;
		float dpi 		  = dm_.densityDpi;
       	if (mApplicationInstance.getDisplayMode() == eDisplayMode.Landscape) {
       		
       		double mScaleFactor_h = (320-topBar)/160.0;
       		scaledValue  = (int)((px)*density*((newHeight)/dpi/mScaleFactor_h));
       	} else {
       		double mScaleFactor_h = (480-topBar)/160.0;
    		scaledValue  = (int)(px*density*(newHeight/dpi/mScaleFactor_h));
    	}
    	
		return scaledValue;
	}
	
	

	
	/**
	 * Fills the rectangle array and the back or settings hit area for the current orientation
	 * only, in design units scaled by getRectangle. Each array slot matches a constant in
	 * portriteLayout or landscapeLayout, so moving a rectangle to a new slot also changes which
	 * key code it sends.
	 */
	void InitialiseBtnArray()
	{
		if (mApplicationInstance.getDisplayMode() == eDisplayMode.Portrite) {
			// Portrait column left edges, offset by vcorrection so the whole grid can be shifted
			// at once. The matching right edges (66, 126, 186, 247, 307) are written as literals
			// in each case and do not shift with it.
			int vcorrection = -1;
			int l1 = vcorrection + 15;
			int l2 = vcorrection + 75;
			int l3 = vcorrection + 135;
			int l4 = vcorrection + 196;
			int l5 = vcorrection + 256;
			
			// Portrait row top edges, shifted down by 19 units. For example, h1 is 129 and h4 is
			// 328; the bottoms (177, 244, 310, 376, 442/443) are literals.
			int hcorrection = 19;
			int h1 = hcorrection + 110;
			int h2 = hcorrection + 177;
			int h3 = hcorrection + 243;
			int h4 = hcorrection + 309;
			int h5 = hcorrection + 375;
			
			// The settings hit area is tested before any button in checkForInput, so it takes
			// priority where the two overlap.
			backRectPortrait = getRectangle(270,10,310,75);//back
			
			// The loop index selects the switch case, so each case writes its own slot once; the
			// comments name the button each slot stands for.
			for(int i = 0 ;i < mPortriteRect.length;i++)
			{
				switch(i)
				{
				// ENTER spans from h4 (328) down to 443, covering two rows in the first column; g
				// occupies the row above it.
				case  0: mPortriteRect[i] = getRectangle(l1,h4,66,443);	 break;	// ENTER
				case  1: mPortriteRect[i] = getRectangle(l1,h3,66,310);  break; // g
				case  2: mPortriteRect[i] = getRectangle(l1,h1,66,177);  break;	// STO
				case  3: mPortriteRect[i] = getRectangle(l2,h1,126,177); break;	// RCL
				case  4: mPortriteRect[i] = getRectangle(l3,h1,186,177); break;	// R
				case  5: mPortriteRect[i] = getRectangle(l5,h1,307,177); break;	// CLX
				case  6: mPortriteRect[i] = getRectangle(l2,h2,126,244); break;	// 7
				case  7: mPortriteRect[i] = getRectangle(l2,h3,126,310); break;	// 4
				case  8: mPortriteRect[i] = getRectangle(l2,h4,126,376); break;	// 1
				case  9: mPortriteRect[i] = getRectangle(l2,h5,126,442); break;	// 0
				case 10: mPortriteRect[i] = getRectangle(l1,h2,66,244);  break;	// 1bx
				case 11: mPortriteRect[i] = getRectangle(l3,h2,186,244); break;	// 8
				case 12: mPortriteRect[i] = getRectangle(l3,h3,186,310); break;	// 5
				case 13: mPortriteRect[i] = getRectangle(l3,h4,186,376); break;	// 2
				case 14: mPortriteRect[i] = getRectangle(l3,h5,186,442); break;	// dp
				case 15: mPortriteRect[i] = getRectangle(l4,h1,247,177); break;	// x<>y
				case 16: mPortriteRect[i] = getRectangle(l4,h2,247,244); break;	// 9
				case 17: mPortriteRect[i] = getRectangle(l4,h3,247,310); break;	// 6
				case 18: mPortriteRect[i] = getRectangle(l4,h4,247,376); break;	// 3
				case 19: mPortriteRect[i] = getRectangle(l4,h5,247,442); break;	// CHS
				case 20: mPortriteRect[i] = getRectangle(l5,h2,307,244); break;	// /
				case 21: mPortriteRect[i] = getRectangle(l5,h3,307,310); break;	// x
				case 22: mPortriteRect[i] = getRectangle(l5,h4,307,376); break;	// -
				case 23: mPortriteRect[i] = getRectangle(l5,h5,307,442); break; // +
				}
			}
		}
		else
		if (mApplicationInstance.getDisplayMode() == eDisplayMode.Landscape) {

			// Ten landscape column left edges about 44 units apart. Each case gives its right edge
			// as a literal, for example 59 for l1 = 22.
			int vcorrection = 0;
			int l1 = vcorrection + 22   ;
			int l2 = vcorrection + 66;
			int l3 = vcorrection + 111;
			int l4 = vcorrection + 155;
			int l5 = vcorrection + 199;
			int l6 = vcorrection + 243;
			int l7 = vcorrection + 287;
			int l8 = vcorrection + 331;
			int l9 = vcorrection + 376;
			int l10= vcorrection + 419;
			
			// Four landscape rows, shifted up 12 units: h1 = 86, h2 = 138, h3 = 191 and h4 = 243.
			// The bottoms 121, 173, 226 and 278 are literals.
			int hcorrection = -12;
			int h1 = hcorrection + 98;
			int h2 = hcorrection + 150;
			int h3 = hcorrection + 203;
			int h4 = hcorrection + 255;
			
			
			
			// The back-image hit area spans design x 410 to 470 and y 0 to 50. It is tested before
			// the buttons.
			backRect = getRectangle(410,0,470,50);//back
			
			for(int i = 0 ;i < mLandscapeRect.length;i++)
			{
				switch(i)
				{
				// Columns one to five each take four consecutive slots, top row first, so slot =
				// column * 4 + row for slots 0 to 19.
				case 0: mLandscapeRect[i] = getRectangle(l1,h1,59,121); break;
				case 1: mLandscapeRect[i] = getRectangle(l1,h2,59,173); break;
				case 2: mLandscapeRect[i] = getRectangle(l1,h3,59,226); break;
				case 3: mLandscapeRect[i] = getRectangle(l1,h4,59,278); break;
				case 4: mLandscapeRect[i] = getRectangle(l2,h1,103,121); break;
				case 5: mLandscapeRect[i] = getRectangle(l2,h2,103,173); break;
				case 6: mLandscapeRect[i] = getRectangle(l2,h3,103,226); break;
				case 7: mLandscapeRect[i] = getRectangle(l2,h4,103,278); break;
				case 8: mLandscapeRect[i] = getRectangle(l3,h1,148,121); break;
				case 9: mLandscapeRect[i] = getRectangle(l3,h2,148,173);break;
				case 10: mLandscapeRect[i] = getRectangle(l3,h3,148,226);break;
				case 11: mLandscapeRect[i] = getRectangle(l3,h4,148,278);break;
				case 12: mLandscapeRect[i] = getRectangle(l4,h1,192,121);break;
				case 13: mLandscapeRect[i] = getRectangle(l4,h2,192,173);break;
				case 14: mLandscapeRect[i] = getRectangle(l4,h3,192,226);break;
				case 15: mLandscapeRect[i] = getRectangle(l4,h4,192,278);break;
				case 16: mLandscapeRect[i] = getRectangle(l5,h1,236,121);break;
				case 17: mLandscapeRect[i] = getRectangle(l5,h2,236,173);break;
				case 18: mLandscapeRect[i] = getRectangle(l5,h3,236,226);break;
				case 19: mLandscapeRect[i] = getRectangle(l5,h4,236,278);break;
				case 20: mLandscapeRect[i] = getRectangle(l6,h1,280,121);break;
				case 21: mLandscapeRect[i] = getRectangle(l6,h2,280,173);break;
				// Slot 22 (Button_ENTER) runs from h3 down to 278, covering rows three and four.
				// Column six therefore has only three slots, 20 to 22.
				case 22: mLandscapeRect[i] = getRectangle(l6,h3,280,278);break;
				// From slot 23, the four-per-column order resumes for columns seven to ten, so
				// slot = 23 + (column - 7) * 4 + row; for example, column eight, row two is slot
				// 28.
				case 23: mLandscapeRect[i] = getRectangle(l7,h1,324,121);break;
				case 24: mLandscapeRect[i] = getRectangle(l7,h2,324,173);break;
				case 25: mLandscapeRect[i] = getRectangle(l7,h3,324,226);break;
				case 26: mLandscapeRect[i] = getRectangle(l7,h4,324,278);break;
				case 27: mLandscapeRect[i] = getRectangle(l8,h1,368,121);break;
				case 28: mLandscapeRect[i] = getRectangle(l8,h2,368,173);break;
				case 29: mLandscapeRect[i] = getRectangle(l8,h3,368,226);break;
				case 30: mLandscapeRect[i] = getRectangle(l8,h4,368,278);break;
				case 31: mLandscapeRect[i] = getRectangle(l9,h1,413,121);break;
				case 32: mLandscapeRect[i] = getRectangle(l9,h2,413,173);break;
				case 33: mLandscapeRect[i] = getRectangle(l9,h3,413,226);break;
				case 34: mLandscapeRect[i] = getRectangle(l9,h4,413,278);break;
				case 35: mLandscapeRect[i] = getRectangle(l10,h1,456,121);break;
				case 36: mLandscapeRect[i] = getRectangle(l10,h2,456,173);break;
				case 37: mLandscapeRect[i] = getRectangle(l10,h3,456,226);break;
				case 38: mLandscapeRect[i] = getRectangle(l10,h4,456,278);break;
				}
			}
		}
	}

	/**
	 * Slot indices into mLandscapeRect, named by button. The key listener, checkForInput and the
	 * two onLayoutKeyPress methods all go through these, so a value must match the slot whose
	 * rectangle lies over that button in the image.
	 */
	public static final class landscapeLayout {
    	
    	// 1st column
    	public static final int Button_N     		  = 0;				
    	public static final int Button_YX   		  = 1;
    	public static final int Button_RS     		  = 2;
    	/**
    	 * Slot 3 sends no key code. Its release calls showSettings, and its press matches no case
    	 * in onLayoutKeyPressDown.
    	 */
    	public static final int Button_Help   		  = 3;
        
    	// 2nd column
    	public static final int Button_I 	 		  = 4;
    	public static final int Button_1BYX	 		  = 5;
    	public static final int Button_SST	 		  = 6;
    	public static final int Button_F	 		  = 7;
        
    	// 3rd column
    	public static final int Button_PV			  = 8;
    	public static final int Button_Percent_T	  = 9;
    	public static final int Button_R			  = 10;
    	public static final int Button_G	 		  = 11;
        
    	// 4th column
    	public static final int Button_PMT			  = 12;
    	public static final int Button_DELTA_Percent  = 13;
    	public static final int Button_XY			  = 14;
    	public static final int Button_STO			  = 15;
        
    	// 5th column
    	public static final int Button_FV			  = 16;
    	public static final int Button_PERCENT		  = 17;
    	public static final int Button_CLX			  = 18;
    	public static final int Button_RCL			  = 19;
        
    	public static final int Button_CHS			  = 20;
    	public static final int Button_EEX  		  = 21;
    	public static final int Button_ENTER		  = 22;
    	/**
    	 * From here the values follow column-major slot order, not digit order. For example, 7, 4,
    	 * 1 and 0 fill column seven as slots 23 to 26.
    	 */
    	public static final int Button_7			  = 23;
        
    	public static final int Button_8			  = 27;
    	public static final int Button_9			  = 31;
    	public static final int Button_0			  = 26;
    	public static final int Button_1			  = 25;
    	
    	public static final int Button_2			  = 29;
    	public static final int Button_3			  = 33;
    	public static final int Button_DOT			  = 30;
    	public static final int Button_4			  = 24;
    	
    	public static final int Button_5			  = 28;
    	public static final int Button_6			  = 32;
    	public static final int Button_MUL			  = 36;
    	public static final int Button_DIV			  = 35;
    	public static final int Button_PLUS	  		  = 38;
    	public static final int Button_MINUS 		  = 37;
        public static final int Button_SIGMA          = 34;
	    
	}
	
	/**
	 * Slot indices into mPortriteRect, in the same order as the cases in InitialiseBtnArray.
	 */
	public static final class portriteLayout {
		
		public static final int Button_ENTER	= 0;
		public static final int Button_G		= 1;
		public static final int Button_STO 		= 2;
		public static final int Button_RCL		= 3;
		public static final int Button_R		= 4;
		public static final int Button_CLX		= 5;
		public static final int Button_7		= 6;
		public static final int Button_4	    = 7;
		public static final int Button_1		= 8;
		public static final int Button_0	    = 9;
		public static final int Button_1BYX		= 10;
		public static final int Button_8		= 11;
		public static final int Button_5		= 12;
		public static final int Button_2		= 13;
		public static final int Button_DOT		= 14;
		public static final int Button_XY		= 15;
		public static final int Button_9		= 16;
		public static final int Button_6		= 17;
		public static final int Button_3		= 18;
		public static final int Button_CHS		= 19;
		public static final int Button_DIV		= 20;
		public static final int Button_MUL		= 21;
		public static final int Button_MINUS	= 22;
		public static final int Button_PLUS		= 23;
	    
	}

	/**
	 * Codes passed to mThreadCacl.AddKeyInBuffer. A press sends the bare code; a release sends it
	 * ORed with KEYFLAG_UP. All key codes are below 0x40, so they never overlap the flag bits.
	 */
	public static final class keylayout {
		
		public static final int KEYPAD_NOKEY          = 0;
		
		public static final int KEYPAD_KEY_F_PLUS     = 1;
		public static final int KEYPAD_KEY_F_SUB      = 2;
		public static final int KEYPAD_KEY_ON_MUL     = 3;
		public static final int KEYPAD_KEY_ON_DIV     = 4;
		public static final int KEYPAD_KEY_ON_PLUS    = 5;
		public static final int KEYPAD_KEY_ON_SUB     = 6;
		public static final int KEYPAD_KEY_ON_g_ENTER = 7;
		public static final int KEYPAD_KEY_ON_DECIMAL = 8;
		public static final int KEYPAD_KEY_ON         = 9;
		public static final int KEYPAD_KEY_N          = 10;
		public static final int KEYPAD_KEY_Y_X        = 11;
		public static final int KEYPAD_KEY_R_S        = 12;
		public static final int KEYPAD_KEY_I          = 14;
		public static final int KEYPAD_KEY_1_X		  = 15;
		public static final int KEYPAD_KEY_EEX        = 31;
		public static final int KEYPAD_KEY_SST        = 16;
		public static final int KEYPAD_KEY_CHS        = 30;
		public static final int KEYPAD_KEY_f          = 17;
		public static final int KEYPAD_KEY_PV         = 18;
		public static final int KEYPAD_KEY_PERCENT_T  = 19;
		public static final int KEYPAD_KEY_R          = 20;
		public static final int KEYPAD_KEY_g          = 21;
		public static final int KEYPAD_KEY_PMT        = 22;
		public static final int KEYPAD_KEY_DELTA_PERCENT = 23;
		public static final int KEYPAD_KEY_X_NOTEQUAL_Y  = 24;
		public static final int KEYPAD_KEY_STO           = 25;
		public static final int KEYPAD_KEY_FV            = 26;
		public static final int KEYPAD_KEY_PERCENT       = 27;
		public static final int KEYPAD_KEY_CLX       	 = 28;
		public static final int KEYPAD_KEY_RCL			 = 29;
		public static final int KEYPAD_KEY_EQUALS		 = 32;
		public static final int KEYPAD_KEY_DECIMALSEP	 = 41;
		
		/**
		 * Bit flags rather than key codes. KEYPAD_SHIFTED_BOTTOM has the same value, 0x80, as
		 * KEYFLAG_UP.
		 */
		public static final int KEYPAD_SHIFTED_TOP    = 0x00000040;
		public static final int KEYPAD_SHIFTED_BOTTOM = 0x00000080;
		
		/**
		 * The digit codes are not in numeric order; for example, 1 is 36 and 0 is 37.
		 */
		public static final int KEYPAD_KEY_0   = 37;	
		public static final int KEYPAD_KEY_1   = 36;	
		public static final int KEYPAD_KEY_2   = 40;	
		public static final int KEYPAD_KEY_3   = 44;	
		public static final int KEYPAD_KEY_4   = 35;	
		public static final int KEYPAD_KEY_5   = 39;	
		public static final int KEYPAD_KEY_6   = 43;	
		public static final int KEYPAD_KEY_7   = 34;	
		public static final int KEYPAD_KEY_8   = 38;	
		public static final int KEYPAD_KEY_9   = 42;
		
		public static final int KEYPAD_KEY_DIV    = 46;
		public static final int KEYPAD_KEY_MUL    = 47;
		public static final int KEYPAD_KEY_SUB    = 48;
		public static final int KEYPAD_KEY_PLUS   = 49;
		public static final int KEYPAD_KEY_ON_PMT = 50;
		public static final int KEYPAD_KEY_red	  = 51;

		public static final int KEYPAD_KEY_SIGMA_PLUS    = 45;
		
		/**
		 * The high bit marks a release. For example, releasing 7 sends 0x80 | 34 = 162.
		 */
		static final int KEYFLAG_UP = 0x00000080;
		
		public static final int KEYPAD_SHIFTED_PORTRAIT = 0x00000100;
		
	}
	
	
	/**
	 * Translates mButtonPressed into a key-press code for the current orientation, queues it, then
	 * wakes whatever is waiting on mThreadCacl. Being synchronized on this Input keeps concurrent
	 * callers, such as a listener and doAbortCalculation, from interleaving. An index with no
	 * case, such as -1 or landscape slot 3, queues nothing but still sends the notify.
	 */
	public synchronized void onLayoutKeyPressDown()
	{
		if (mApplicationInstance.getDisplayMode() == eDisplayMode.Portrite) {
			switch (mButtonPressed)
			{
			case Input.portriteLayout.Button_ENTER 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_EQUALS); break;
			// Portrait sends KEYPAD_KEY_red (51) for its g button; landscape Button_G sends
			// KEYPAD_KEY_g (21).
			case Input.portriteLayout.Button_G 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_red); break;
		    case Input.portriteLayout.Button_STO 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_STO); break;
		    case Input.portriteLayout.Button_RCL 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_RCL); break;
		    case Input.portriteLayout.Button_R 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_R); break;
		    case Input.portriteLayout.Button_CLX 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_CLX); break;
		    case Input.portriteLayout.Button_7 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_7); break;
		    case Input.portriteLayout.Button_4 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_4); break;
		    case Input.portriteLayout.Button_1 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_1); break;
		    case Input.portriteLayout.Button_0 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_0); break;
		    case Input.portriteLayout.Button_1BYX      : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_1_X); break;
		    case Input.portriteLayout.Button_8          : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_8); break;
		    case Input.portriteLayout.Button_5            : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_5); break;
		    case Input.portriteLayout.Button_2              : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_2); break;
		    case Input.portriteLayout.Button_DOT         : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_DECIMALSEP); break;
		    case Input.portriteLayout.Button_XY         : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_X_NOTEQUAL_Y); break;
		    case Input.portriteLayout.Button_9             : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_9); break;
		    case Input.portriteLayout.Button_6        : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_6); break;
		    case Input.portriteLayout.Button_3            : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_3); break;
		    case Input.portriteLayout.Button_CHS            :mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_CHS); break;
		    case Input.portriteLayout.Button_DIV        : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_DIV); break;
		    case Input.portriteLayout.Button_MUL        : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_MUL); break;
		    case Input.portriteLayout.Button_MINUS  : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_SUB); break;
		    case Input.portriteLayout.Button_PLUS  : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_PLUS); break;

		    	
			}
		} else if (mApplicationInstance.getDisplayMode() == eDisplayMode.Landscape)
		{
			switch (mButtonPressed) {
				case Input.landscapeLayout.Button_N:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_N);break;
				case Input.landscapeLayout.Button_YX:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_Y_X);break;
				case Input.landscapeLayout.Button_RS:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_R_S);break;
				case Input.landscapeLayout.Button_I:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_I);break;
				case Input.landscapeLayout.Button_1BYX:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_1_X);break;
				case Input.landscapeLayout.Button_SST:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_SST);break;
				case Input.landscapeLayout.Button_F:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_f);break;
				case Input.landscapeLayout.Button_PV:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_PV);break;
				case Input.landscapeLayout.Button_Percent_T:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_PERCENT_T);break;
				case Input.landscapeLayout.Button_R:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_R);break;
				case Input.landscapeLayout.Button_G:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_g);break;
				case Input.landscapeLayout.Button_PMT:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_PMT);break;
				case Input.landscapeLayout.Button_DELTA_Percent:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_DELTA_PERCENT);break;
				case Input.landscapeLayout.Button_XY:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_X_NOTEQUAL_Y);break;
				case Input.landscapeLayout.Button_STO:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_STO);break;
				case Input.landscapeLayout.Button_FV:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_FV);break;
				case Input.landscapeLayout.Button_PERCENT:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_PERCENT);break;
				case Input.landscapeLayout.Button_CLX:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_CLX);break;
				case Input.landscapeLayout.Button_RCL:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_RCL);break;
				case Input.landscapeLayout.Button_CHS:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_CHS);break;
				case Input.landscapeLayout.Button_EEX:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_EEX);break;
				case Input.landscapeLayout.Button_ENTER:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_EQUALS);break;
				case Input.landscapeLayout.Button_7:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_7);break;
				case Input.landscapeLayout.Button_4:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_4);break;
				case Input.landscapeLayout.Button_1:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_1);break;
				case Input.landscapeLayout.Button_0:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_0);break;
				case Input.landscapeLayout.Button_8:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_8);break;
				case Input.landscapeLayout.Button_5:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_5);break;
				case Input.landscapeLayout.Button_2:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_2);break;
				case Input.landscapeLayout.Button_DOT:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_DECIMALSEP);break;
				case Input.landscapeLayout.Button_9:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_9);break;
				case Input.landscapeLayout.Button_6:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_6);break;
				case Input.landscapeLayout.Button_3:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_3);break;
				case Input.landscapeLayout.Button_SIGMA:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_SIGMA_PLUS);break;
				case Input.landscapeLayout.Button_DIV:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_DIV);break;
				case Input.landscapeLayout.Button_MUL:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_MUL);break;
				case Input.landscapeLayout.Button_MINUS:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_SUB);break;
				case Input.landscapeLayout.Button_PLUS:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYPAD_KEY_PLUS);break;
		
			}
			
		}
		// Java requires holding an object's monitor to call notify on it; calling it without the
		// synchronized block throws IllegalMonitorStateException.
		if (mApplicationInstance.mThreadCacl != null) 
		{
			synchronized (mApplicationInstance.mThreadCacl) {
				mApplicationInstance.mThreadCacl.notify();
			}
		}

	}
	
	
	/**
	 * Release counterpart of onLayoutKeyPressDown: the same mapping with KEYFLAG_UP ORed in,
	 * followed by the same notify. It relies on mButtonPressed still holding the index from the
	 * press.
	 */
	public synchronized void onLayoutKeyPressUp()
	{
		
		if (mApplicationInstance.getDisplayMode() == eDisplayMode.Portrite) {
			switch (mButtonPressed)
			{
			// For example, releasing portrait ENTER sends 0x80 | 32 = 160.
			case Input.portriteLayout.Button_ENTER 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_EQUALS); break;
			case Input.portriteLayout.Button_G 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_red); break;
		    case Input.portriteLayout.Button_STO 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_STO); break;
		    case Input.portriteLayout.Button_RCL 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_RCL); break;
		    case Input.portriteLayout.Button_R 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_R); break;
		    case Input.portriteLayout.Button_CLX 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_CLX); break;
		    case Input.portriteLayout.Button_7 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_7); break;
		    case Input.portriteLayout.Button_4 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_4); break;
		    case Input.portriteLayout.Button_1 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_1); break;
		    case Input.portriteLayout.Button_0 		: mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_0); break;
		    case Input.portriteLayout.Button_1BYX      : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_1_X); break;
		    case Input.portriteLayout.Button_8          : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_8); break;
		    case Input.portriteLayout.Button_5            : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_5); break;
		    case Input.portriteLayout.Button_2              : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_2); break;
		    case Input.portriteLayout.Button_DOT         : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_DECIMALSEP); break;
		    case Input.portriteLayout.Button_XY         : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_X_NOTEQUAL_Y); break;
		    case Input.portriteLayout.Button_9             : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_9); break;
		    case Input.portriteLayout.Button_6        : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_6); break;
		    case Input.portriteLayout.Button_3            : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_3); break;
		    case Input.portriteLayout.Button_CHS            : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_CHS); break;
		    case Input.portriteLayout.Button_DIV        : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_DIV); break;
		    case Input.portriteLayout.Button_MUL        : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_MUL); break;
		    case Input.portriteLayout.Button_MINUS  : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_SUB); break;
		    case Input.portriteLayout.Button_PLUS  : mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_PLUS); break;

		    	
			}
			
		}else if (mApplicationInstance.getDisplayMode() == eDisplayMode.Landscape)
		{
			switch (mButtonPressed) {
			case Input.landscapeLayout.Button_N:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_N);break;
			case Input.landscapeLayout.Button_YX:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_Y_X);break;
			case Input.landscapeLayout.Button_RS:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_R_S);break;
			// Landscape slot 3 acts on release only, and opens the settings through the
			// application instead of queuing a code.
			case Input.landscapeLayout.Button_Help:mApplicationInstance.showSettings();break;
			case Input.landscapeLayout.Button_I:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_I);break;
			case Input.landscapeLayout.Button_1BYX:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_1_X);break;
			case Input.landscapeLayout.Button_SST:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_SST);break;
			case Input.landscapeLayout.Button_F:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_f);break;
			case Input.landscapeLayout.Button_PV:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_PV);break;
			case Input.landscapeLayout.Button_Percent_T:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_PERCENT_T);break;
			case Input.landscapeLayout.Button_R:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_R);break;
			case Input.landscapeLayout.Button_G:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_g);break;
			case Input.landscapeLayout.Button_PMT:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_PMT);break;
			case Input.landscapeLayout.Button_DELTA_Percent:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_DELTA_PERCENT);break;
			case Input.landscapeLayout.Button_XY:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_X_NOTEQUAL_Y);break;
			case Input.landscapeLayout.Button_STO:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_STO);break;
			case Input.landscapeLayout.Button_FV:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_FV);break;
			case Input.landscapeLayout.Button_PERCENT:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_PERCENT);break;
			case Input.landscapeLayout.Button_CLX:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_CLX);break;
			case Input.landscapeLayout.Button_RCL:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_RCL);break;
			case Input.landscapeLayout.Button_CHS:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_CHS);break;
			case Input.landscapeLayout.Button_EEX:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_EEX);break;
			case Input.landscapeLayout.Button_ENTER:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_EQUALS);break;
			case Input.landscapeLayout.Button_7:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_7);break;
			case Input.landscapeLayout.Button_4:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_4);break;
			case Input.landscapeLayout.Button_1:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_1);break;
			case Input.landscapeLayout.Button_0:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_0);break;
			case Input.landscapeLayout.Button_8:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_8);break;
			case Input.landscapeLayout.Button_5:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_5);break;
			case Input.landscapeLayout.Button_2:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_2);break;
			case Input.landscapeLayout.Button_DOT:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_DECIMALSEP);break;
			case Input.landscapeLayout.Button_9:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_9);break;
			case Input.landscapeLayout.Button_6:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_6);break;
			case Input.landscapeLayout.Button_3:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_3);break;
			case Input.landscapeLayout.Button_SIGMA:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_SIGMA_PLUS);break;
			case Input.landscapeLayout.Button_DIV:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_DIV);break;
			case Input.landscapeLayout.Button_MUL:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_MUL);break;
			case Input.landscapeLayout.Button_MINUS:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_SUB);break;
			case Input.landscapeLayout.Button_PLUS:mApplicationInstance.mThreadCacl.AddKeyInBuffer(keylayout.KEYFLAG_UP | keylayout.KEYPAD_KEY_PLUS);break;
	
		}
	  } 
		// call notify to process the key press.
		if (mApplicationInstance.mThreadCacl != null) 
		{
			// Same monitor rule as on press: the notify must be made while holding mThreadCacl's
			// lock.
			synchronized (mApplicationInstance.mThreadCacl) {
				mApplicationInstance.mThreadCacl.notify();
			}
		}
	}
	
    
	
	
	/**
	 * Hit-tests mTouch_X and mTouch_Y against the current orientation's special area first, then
	 * against its buttons. On a button hit it records the rectangle, the index and DrawImage, and
	 * returns true. The special area acts immediately and returns false with index -1, as does a
	 * miss.
	 */
	boolean checkForInput()
	{
		if (mApplicationInstance.getDisplayMode() == eDisplayMode.Portrite) {
			// In portrait, the top-right area opens the settings dialog during the touch-down,
			// before any release.
			if (IsPointInRect(backRectPortrait)) { mApplicationInstance.displaySettingsDlg();mButtonPressed = -1;return false;} // show setting dialog and return
			// Scanning stops at the first hit, so if rectangles overlap, the lower index wins.
			for(int i = 0 ;i< mPortriteRect.length;i++)
			{
				if (IsPointInRect(mPortriteRect[i]))
				{
					mImageRect.set(mPortriteRect[i]); 
					mButtonPressed = i;
					mDrwMode = DrawingMode.DrawImage;
					return true;
				}
			}
		}else if (mApplicationInstance.getDisplayMode() == eDisplayMode.Landscape)
		{
			// In landscape, the equivalent area shows the back image instead of opening settings.
			if (IsPointInRect(backRect)) { mApplicationInstance.showBackImage();mButtonPressed = -1;return false;}// show back Image in case of landscape mode.
			for(int i = 0 ;i< mLandscapeRect.length;i++)
			{
				if (IsPointInRect(mLandscapeRect[i]))
				{
					mImageRect.set(mLandscapeRect[i]); 
					mButtonPressed = i;
					mDrwMode = DrawingMode.DrawImage;
					return true;
				}
			}
		}
			
		// A miss leaves -1, so the following ACTION_UP queues no release code.
		mButtonPressed = -1;
		return false;
	}
	
	/**
	 * Strict comparisons on all four sides, so a touch exactly on an edge counts as outside. For
	 * example, with r = (49, 195, 131, 274), x = 49 misses and x = 50 hits.
	 */
	boolean IsPointInRect(Rect r)
	{
		return (mTouch_X > r.left && (mTouch_X < r.right) && mTouch_Y > r.top && mTouch_Y < r.bottom);
	}
	

	/**
	 * The overlay created in the constructor; cleanup removes it from the layout.
	 */
	private View childView_;
	/**
	 * Looked up from the system service in the constructor; doVibration uses it only when
	 * vibration is enabled.
	 */
	Vibrator mVibrator;
	
}
