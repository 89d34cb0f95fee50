/*
 * Draws a transparent overlay with two bubble levels, a vertical one near the left edge and a
 * horizontal one near the bottom, whose bubbles follow sensor values passed in through setEvent.
 * Creating the surface starts a thread that repaints in a loop; setting mThreadMove to null in
 * surfaceDestroyed ends that loop. surfaceChanged stores the surface size and computes the limits
 * the loop clamps to, so the bubbles stay within their background images.
 */
package jp.or.evnedor.scoopbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class OverlaySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private int mLineY;
	/**
	 * volatile so the drawing thread sees the null written by surfaceDestroyed and leaves its
	 * loop.
	 */
	private volatile Thread mThreadMove;
	private SurfaceHolder mHolder;
	private int mScrWidth;
	private int mScrHeight;
	private float mSensorX;
	private float mSensorY;
	private float mSensorZ;
	private int mRemainingBatteryLevel;

	private static final int MAX_FRAME_SKIPS = 5;
	private static final int ONE_FRAME_TICK = 40;
	private static final int LINE_STEP = 4;
	private static final int LINE_COUNT = 50;

	public OverlaySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHolder = getHolder();
		// A transparent format plus media-overlay z-order lets this view sit over another
		// SurfaceView, such as a camera preview, with everything outside the drawings see-through.
		mHolder.setFormat(PixelFormat.TRANSPARENT);
		mHolder.addCallback(this);
		setZOrderMediaOverlay(true);
	}

	public OverlaySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHolder = getHolder();
		mHolder.setFormat(PixelFormat.TRANSPARENT);
		mHolder.addCallback(this);
		setZOrderMediaOverlay(true);
	}

	public OverlaySurfaceView(Context context) {
		super(context);
		mHolder = getHolder();
		mHolder.setFormat(PixelFormat.TRANSPARENT);
		mHolder.addCallback(this);
		setZOrderMediaOverlay(true);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mScrWidth = w;
		mScrHeight = h;
		InitMaxRange();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mThreadMove = new Thread(this);
		mThreadMove.start();
	}

	public void start() {
		// Starts a drawing thread the same way surfaceCreated does; it loops until mThreadMove is
		// set to null.
		mThreadMove = new Thread(this);
		mThreadMove.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mThreadMove = null;
	}

	private int maxAngleLevelPositon;
	private int minAngleLevelPositon;

	private int maxSpiritLevelPosition;
	private int minSpiritLevelPosition;

	public void run() {
		Resources res = getResources();
		// Bitmaps are decoded once per thread, outside the loop, and reused for every frame.
		Bitmap bitmapH = BitmapFactory.decodeResource(res, R.drawable.spiritlevelbackgroud);
		Bitmap bitmapW = BitmapFactory.decodeResource(res, R.drawable.anglelevelbackgroud);
		Bitmap bubble = BitmapFactory.decodeResource(res, R.drawable.bubblelevel);

		Paint p = new Paint();
		p.setAlpha(200);

		while (mThreadMove != null) {
			Canvas canvas = null;

			try {
				canvas = mHolder.lockCanvas();
				// lockCanvas returns null while the surface is unavailable; the loop then retries
				// instead of drawing.
				if (canvas == null)
					continue;
				// CLEAR mode wipes the previous frame to full transparency rather than painting a
				// color over it.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(bitmapH, 80, (mScrHeight - bitmapH.getHeight()) / 2, p);
				canvas.drawBitmap(bitmapW, (mScrWidth - bitmapW.getWidth()) / 2, mScrHeight - 80, p);

				// Centered vertically, then moved by mSensorZ/10 times half the free travel; e.g.
				// Z = 5 with a 200px background and 40px bubble gives 0.5 * 80 = 40px below
				// center.
				float TopPosition = (mScrHeight - bubble.getHeight()) / 2.0f + (mSensorZ / 10) * ((bitmapH.getHeight() - bubble.getHeight()) / 2);
				// Clamped to the limits from InitMaxRange; the comparison truncates the float
				// position to int first.
				if ((int) TopPosition > maxSpiritLevelPosition) {
					TopPosition = maxSpiritLevelPosition;
				} else if ((int) TopPosition < minSpiritLevelPosition) {
					TopPosition = minSpiritLevelPosition;
				}

				canvas.drawBitmap(bubble, 80 + 2, TopPosition, p);

				// Same scheme horizontally with mSensorY, so Y = -10 shifts the bubble a full half
				// travel to the left before clamping.
				float LeftPosition = (mScrWidth - bubble.getWidth()) / 2.0f + (mSensorY / 10) * ((bitmapW.getWidth() - bubble.getWidth()) / 2);
				if ((int) LeftPosition > maxAngleLevelPositon) {
					LeftPosition = maxAngleLevelPositon;
				} else if ((int) LeftPosition < minAngleLevelPositon) {
					LeftPosition = minAngleLevelPositon;
				}

				canvas.drawBitmap(bubble, LeftPosition, mScrHeight - 80 + 2, p);

			} finally {
				// The finally also runs on the continue path, where canvas is null and nothing is
				// posted.
				if (canvas != null) {
					mHolder.unlockCanvasAndPost(canvas);
				}
			}
		}

	}

	// limits that keep the bubble inside the level backgrounds;
	private void InitMaxRange() {
		Resources res = getResources();
		Bitmap bitmapH = BitmapFactory.decodeResource(res, R.drawable.spiritlevelbackgroud);
		Bitmap bitmapW = BitmapFactory.decodeResource(res, R.drawable.anglelevelbackgroud);
		Bitmap bubble = BitmapFactory.decodeResource(res, R.drawable.bubblelevel);

		// Max is the centered spot plus half the background less half the bubble; e.g. width 800,
		// background 200, bubble 40: max = 380 + 100 - 20 = 460, min = 460 - 160 = 300.
		maxAngleLevelPositon = (mScrWidth - bubble.getWidth()) / 2 + bitmapW.getWidth() / 2 - bubble.getWidth() / 2;
		minAngleLevelPositon = maxAngleLevelPositon - bitmapW.getWidth() + bubble.getWidth();

		maxSpiritLevelPosition = (mScrHeight - bubble.getHeight()) / 2 + bitmapH.getHeight() / 2 - bubble.getHeight() / 2;
		minSpiritLevelPosition = maxSpiritLevelPosition - bitmapH.getHeight() + bubble.getHeight();
	}

	private void move() {
		mLineY += 20;
		if (mScrHeight + 200 < mLineY)
			mLineY = 0;
	}

	public void onDraw() {
		// Locks the surface, paints through draw(canvas) and posts the result in one call.
		Canvas canvas = mHolder.lockCanvas();
		draw(canvas);
		mHolder.unlockCanvasAndPost(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStrokeWidth(1f);
		// Draws LINE_COUNT lines LINE_STEP pixels apart above mLineY, each 5 alpha fainter, so the
		// 50th has alpha 255 - 49 * 5 = 10.
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(Color.argb(255 - i * 5, 127, 255, 127));
			canvas.drawLine(0, mLineY - i * LINE_STEP, mScrWidth, mLineY - i * LINE_STEP, paint);
		}
	}

	public void setEvent(float x, float y, float z) {
		// Stores the latest sensor values for the next frame; only y and z move the bubbles.
		mSensorX = x;
		mSensorY = y;
		mSensorZ = z;
	}

	public void setBatteryLevel(int level) {
		mRemainingBatteryLevel = level;

	}
}
