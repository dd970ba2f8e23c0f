package com.hp.hp12cpt;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

/**
 * The LCD View class is responsible for rendering the LCD text stored in the
 * View.
 * 
 */
public class LcdView extends View {
	private final static String TAG = "HPCalculator12CP.LcdView";

	/**
	 * This stays null until setControl runs; onDraw draws nothing before then, and setText throws.
	 */
	private calculator mApplicationInstance = null;
	private String lcdData = new String();
	/**
	 * The segment and status strings are static, so every LcdView instance shares the same last
	 * text.
	 */
	private static String segmentData = new String();
	private static String statusData = new String();

	private Point[] segmentPosition = new Point[1];
	private Point[] statusPosition = new Point[11];

	DisplayMetrics dm_ = calculator.dm_;
	Display d_ = calculator.display_;
	int newWidth = 0;
	int newHeight = 0;

	int topBar = 25;
	int yadjust = 5;

	Paint paintDigits = new Paint();// Contans the font and text size for digits
	Paint paintUndo = new Paint();// Contans the font and text size for digits
									// an undo paint
	Paint paintLabels = new Paint();// Contans the font and text size for
									// labels

	String[] statusLabels = new String[11];// For holding labels

	int posDigitSpace;
	int posStartPancuation_Dot_X;
	int posStartPancuation_Dot_Y;
	int posStartPancuation_Comma_X;
	int posStartPancuation_Comma_Y;
	/** Redraws the running display, which shows the other blink frame. */
	private final Runnable blink = new Runnable() {
		public void run() {
			invalidate();
		}
	};

	/**
	 * Constructor for the LCD View class which is called from the XML layout.
	 * 
	 * @param context
	 * @param as
	 */
	public LcdView(Context context, AttributeSet as) {
		super(context, as);

	}

	/**
	 * The set Text method splits the LCD text into the segment and the status
	 * data and redraws the view.
	 * 
	 * @param lcdText
	 */
	public void setText(final String lcdText) {
		this.lcdData = lcdText;
		// The last 11 characters are the status flags and everything before them is the segment
		// text, so lcdText must have at least 11 characters.
		int statusStart = lcdData.length() - 11;
		statusData = lcdData.substring(statusStart, lcdData.length());
		segmentData = lcdData.substring(0, statusStart);
		Log.d(TAG, "Received data: "+segmentData);
		// The text "running" turns on the blinking display in onDraw.
		if(segmentData.trim().equalsIgnoreCase("running"))
		{
			mApplicationInstance.setRunningFlag(true);
		}
		else
		{
			mApplicationInstance.setRunningFlag(false);
		}
		invalidate();
	}

	/**
	 * The get Status Indicator method returns one of the 11 indictor values as
	 * set in the parameter.
	 * 
	 * @param Indicator
	 * @return
	 */
	boolean getStatusIndicator(final LcdStatusIndicators Indicator) {
		// A '1' at the indicator's ordinal means it is lit; any other character means it is off.
		return statusData.charAt(Indicator.ordinal()) == '1';
	}

	// scale the status values
	int getScaleValueX(int px) {
		float d = dm_.density;
		float xdpi = dm_.densityDpi;
		int i = 0;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the offset scales by a third of the width in inches, in portrait by
			// half, and the density factor turns dp into pixels.
			i = (int) (px * d * (newWidth / xdpi / 3));
		} else {
			i = (int) (px * d * (newWidth / xdpi / 2));
		}
		return i;

	}

	// scale the status values
	int getScaleValueY(int px) {
		float d = dm_.density;
		float ydpi = dm_.densityDpi;
		int i = 0;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Heights are scaled against 320 or 480 dp minus the 25 dp top bar, at 160 dpi per
			// inch.
			i = (int) (px * d * (newHeight / ydpi / ((double) (320 - topBar) / 160)));
		} else {
			i = (int) (px * d * (newHeight / ydpi / ((double) (480 - topBar) / 160)));
		}
		return i;

	}

	/**
	 * The link the this.gui allows this view to gain access to the calculator
	 * and its relative display mode.
	 * 
	 * @param calc
	 */
	public void setControl(final calculator calc) {
		mApplicationInstance = calc;
		
		Log.d(TAG, "newHeight: " + newHeight+" newWidth: "+newWidth);
		// The sizes must be read before any getScaleValue call, since scaling with a width or
		// height of zero gives 0 for every position.
		newHeight = mApplicationInstance.getNewHeight();
		newWidth = mApplicationInstance.getNewWidth();
		Log.d(TAG, "newHeight: " + newHeight+" newWidth: "+newWidth);
		
		// Create the custom HP-12c Digit Font
		Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/HP-15C_Simulator_Font.ttf");
		paintDigits.setTypeface(myTypeface);// set the typeface
		paintDigits.setTextSize(getScaleValueX(29));// set the text paint
														// size
		paintDigits.setAntiAlias(true);// smooth the paint
		paintDigits.setColor(Color.rgb(40, 40, 40));// set the back ground color
													// of the text
		paintDigits.setShadowLayer(2.0f, 1.0f, 1.0f, Color.rgb(100, 100, 100));// add
																				// a
																				// shadow
																				// layer
		paintUndo.setTypeface(myTypeface);// set the typeface
		paintUndo.setTextSize(getScaleValueX(40));// set the text paint size
		paintUndo.setAntiAlias(true);// smooth the paint
		paintUndo.setColor(Color.rgb(40, 40, 40));// set the back ground color
													// of the text

		paintLabels.setTextSize(getScaleValueX(7));// set the text
														// paint size
		paintLabels.setAntiAlias(true);// smooth the paint
		paintLabels.setShadowLayer(1.0f, 1.0f, 1.0f, Color.rgb(100, 100, 100));// add
																				// a
																				// shadow
																				// layer
		
		// Init the position points
		int i;
		// segmentPosition holds only one point; every digit is placed from it, moved right by
		// posDigitSpace.
		for (i = 0; i < 1; i++) {
			segmentPosition[i] = new Point();
		}
		for (i = 0; i < 11; i++) {
			statusPosition[i] = new Point();
		}

		if (mApplicationInstance.getDisplayMode() == eDisplayMode.Landscape) {

			posDigitSpace = this.getScaleValueX(21);
			posStartPancuation_Dot_X = this.getScaleValueX(31);
			posStartPancuation_Dot_Y = this.getScaleValueY(35);
			posStartPancuation_Comma_X = this.getScaleValueX(31);
			posStartPancuation_Comma_Y = this.getScaleValueY(35);

			// Set the positions
			// Top left (0,0). To adjust the positions use the platform value
			// decimals will replace commas and vise verse when the settings
			// option is used in the configuration
			segmentPosition[0].set(this.getScaleValueX(17),
					this.getScaleValueY(35));

			// Top Row
			statusPosition[0].set(this.getScaleValueX(1),
					this.getScaleValueY(35));// "-"
			statusPosition[1].set(this.getScaleValueX(1),
					this.getScaleValueY(45));// "|"
			statusPosition[2].set(this.getScaleValueX(13),
					this.getScaleValueY(47));// "RPN"
			statusPosition[3].set(this.getScaleValueX(36),
					this.getScaleValueY(47));// "ALG"
			statusPosition[4].set(this.getScaleValueX(59),
					this.getScaleValueY(47));// "( )"
			statusPosition[5].set(this.getScaleValueX(82),
					this.getScaleValueY(47));// "f"
			statusPosition[6].set(this.getScaleValueX(105),
					this.getScaleValueY(46));// "g"
			statusPosition[7].set(this.getScaleValueX(128),
					this.getScaleValueY(47));// "BEGIN"
			statusPosition[8].set(this.getScaleValueX(162),
					this.getScaleValueY(47));// "D.MY"
			statusPosition[9].set(this.getScaleValueX(186),
					this.getScaleValueY(47));// "C"
			statusPosition[10].set(this.getScaleValueX(197),
					this.getScaleValueY(47));// "PRGM"
		} else {
			// In portrait every row is lowered by yadjust, and the indicator row by a further 7.
			int y = this.yadjust + 2;
			int sy = this.yadjust + 7;
			posDigitSpace = this.getScaleValueX(22);
			posStartPancuation_Dot_X = this.getScaleValueX(31);
			posStartPancuation_Dot_Y = this.getScaleValueY(this.yadjust + 33);
			posStartPancuation_Comma_X = this.getScaleValueX(31);
			posStartPancuation_Comma_Y = this.getScaleValueY(this.yadjust + 33);

			// Set the positions
			// Top left (0,0). To adjust the positions use the platform value
			// decimals will replace commas and vise verse when the settings
			// option is used in the configuration
			segmentPosition[0].set(this.getScaleValueX(17),
					this.getScaleValueY(y + 31));

			// Top Row
			statusPosition[0].set(this.getScaleValueX(1),
					this.getScaleValueY(this.yadjust + 33));// "-"
			statusPosition[1].set(this.getScaleValueX(1),
					this.getScaleValueY(this.yadjust + 43));// "|"
			statusPosition[2].set(this.getScaleValueX(23),
					this.getScaleValueY(sy + 39));// "RPN"
			statusPosition[3].set(this.getScaleValueX(46),
					this.getScaleValueY(sy + 39));// "ALG"
			statusPosition[4].set(this.getScaleValueX(69),
					this.getScaleValueY(sy + 39));// "( )"
			statusPosition[5].set(this.getScaleValueX(92),
					this.getScaleValueY(sy + 39));// "f"
			statusPosition[6].set(this.getScaleValueX(115),
					this.getScaleValueY(sy + 38));// "g"
			statusPosition[7].set(this.getScaleValueX(138),
					this.getScaleValueY(sy + 39));// "BEGIN"
			statusPosition[8].set(this.getScaleValueX(172),
					this.getScaleValueY(sy + 39));// "D.MY"
			statusPosition[9].set(this.getScaleValueX(196),
					this.getScaleValueY(sy + 39));// "C"
			statusPosition[10].set(this.getScaleValueX(207),
					this.getScaleValueY(sy + 39));// "PRGM"

		}

		// Labels line up by index with statusPosition and with the LcdStatusIndicators order.
		statusLabels[0] = "-";
		statusLabels[1] = "|";
		statusLabels[2] = "RPN";
		statusLabels[3] = "ALG";
		statusLabels[4] = "( )";
		statusLabels[5] = "f";
		statusLabels[6] = "g";
		statusLabels[7] = "BEGIN";
		statusLabels[8] = "D.MY";
		statusLabels[9] = "C";
		statusLabels[10] = "PRGM";
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// The view always asks for 270 by 60 scaled units and ignores the sizes offered by the
		// parent.
		this.setMeasuredDimension(this.getScaleValueX(270),
				this.getScaleValueY(60));
	}

	/**
	 * This method draws only the Digits on the LCD screen
	 * 
	 * @param canvas
	 */
	private void drawText(Canvas canvas) {

		
			int digitpos = 0;
			for (int i = 0; i < segmentData.length(); i++) {

				// At most 10 positions are drawn, and any further text is cut off.
				if (digitpos == 10)// draw up to 10 digits
				{
					return;
				}
				char digit = segmentData.charAt(i);
				switch (digit) {
				// a punctuation mark without a preceding digit takes its own position
				case '.':
					canvas.drawText(".", posStartPancuation_Dot_X+(posDigitSpace * digitpos),
							posStartPancuation_Dot_Y, paintDigits);
					digitpos++;
					continue;
				case ';':
					canvas.drawText(".", posStartPancuation_Dot_X+(posDigitSpace * digitpos),
							posStartPancuation_Dot_Y, paintDigits);
					canvas.drawText(";", posStartPancuation_Comma_X+(posDigitSpace * digitpos),
							posStartPancuation_Comma_Y, paintDigits);
					digitpos++;
					continue;
				}
				canvas.drawText(String.valueOf(digit), segmentPosition[0].x
						+ (posDigitSpace * digitpos), segmentPosition[0].y,
						paintDigits);// draw all the single digits
				// A '.' or ';' right after a digit is drawn in that digit's position and skipped,
				// so "1.5" takes two positions, not three.
				if (i + 1 < segmentData.length())// check the next digit for
													// uncharacterized
													// punctuation
				{
					char next = segmentData.charAt(i + 1);
					switch (next) {
					// a following punctuation mark shares the digit's position
					case '.':
						canvas.drawText(".",
								posStartPancuation_Dot_X+(posDigitSpace *digitpos),
								posStartPancuation_Dot_Y, paintDigits);
						digitpos++;
						i++;
						continue;
					case ';':
						canvas.drawText(";",
								(posStartPancuation_Comma_X+(posDigitSpace * digitpos)),
								posStartPancuation_Comma_Y, paintDigits);
						digitpos++;
						i++;
						continue;
					}
				}
				digitpos++;
			}
	}

	/**
	 * This method draws the digits and all the indictors on the LCD screen
	 * 
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mApplicationInstance != null) {
			// commas are drawn as ';'
			segmentData = segmentData.replace(',', ';');
			// if the program is not running and an "r" character exists replace it with "R"
			if(segmentData.contains("r")&&!mApplicationInstance.getRunningFlag())
			{
				segmentData=segmentData.replace('r', 'R');
			}
			// if the program is running then show the running text in lower case
			else if(mApplicationInstance.getRunningFlag()&&!segmentData.trim().equalsIgnoreCase("")&&!segmentData.trim().equalsIgnoreCase("runnin9"))
			{
				segmentData=segmentData.replace('R', 'r');
				segmentData=segmentData.replace('U', 'u');
				segmentData=segmentData.replace('I', 'i');
				segmentData=segmentData.replace('N', 'n');
				segmentData=segmentData.replace('G', '9');
			}
			Log.d(TAG, "Display on LCD: "+segmentData);
			
			// Drawing text corresponding to the bit array values
			// if the program is running then set the LCD on toggle
			if(mApplicationInstance.getRunningFlag())
			{
				// draw all the the text
				drawText(canvas);
				 // The first running text is stored so that the blank frame can switch back to it.
				 if(mApplicationInstance.getSegmentData()==null)
				 {
					 mApplicationInstance.setSegmentData(segmentData);
				 }
				// switch the LCD value iterations
				 segmentData= segmentData.length()==0? mApplicationInstance.getSegmentData():"";
				 // refresh the display in 500 ms, which gives the blink rate without holding up the UI
				 // thread; a redraw that comes sooner starts the 500 ms again
				removeCallbacks(blink);
				postDelayed(blink, 500);
			}
			else
			{
				// draw all the the text
				drawText(canvas);
			}
			
			// Indicators are drawn only when the status string is exactly 11 characters long.
			if (11 == statusData.length()) {
				// Loop through annunciators
				for (int h = 0; h < 11; h++) {
					// If annunciator is on
					if (statusData.charAt(h) == '1') {
						// If UNDO
						if (h == 1) {
							// Draw undo
							canvas.drawText(statusLabels[h],
									statusPosition[h].x, statusPosition[h].y,
									paintUndo);
								Log.d(TAG, "x:"+statusPosition[h].x+" y:"+statusPosition[h].y);
						}
						// If NEG
						else if (h == 0) {
							// Draw negative sign
							canvas.drawText(statusLabels[h],
									statusPosition[h].x, statusPosition[h].y,
									paintDigits);
						}
						// If not UNDO
						else if(h != 1) {	// Draw text
							canvas.drawText(statusLabels[h],
									statusPosition[h].x, statusPosition[h].y,
									paintLabels);
						} 
					}
				}
				
			}
		}
	}

}
