/*
 * Builds a vertical signature panel with agreement text, time text, a drawing pad that takes the
 * leftover height, and a row of two equal-width buttons. The inner PaintPad adds touch points to
 * one Path, which onDraw paints and SaveAsBitmap copies onto a white bitmap. Touch handling and
 * SaveAsBitmap lock that same Path. The outer flags signed and locked are shared with the pad:
 * locking makes the pad ignore touches, and lifting a finger marks the panel signed.
 */
package com.pridalia.imobpay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 手写签名板: 上方是协议文字和时间, 中间记录手指的笔画, 下方左右两个按钮
 */
public class FingerPaintView extends LinearLayout {

	/**
	 * Callback for the two buttons; each button's OnClickListener passes the clicked View to it
	 * unchanged.
	 */
	public interface FingerPaintClickListener {
		void onClick(View v);
	}

	private TextView tv_agreement, tv_time;
	private PaintPad pad;
	private Button bt_left, bt_right;
	/**
	 * Set to true by the pad on each ACTION_UP and cleared only through setSigned(false);
	 * clearSign does not change it.
	 */
	private boolean signed = false;
	/**
	 * Checked by PaintPad.onTouchEvent before every event.
	 */
	private boolean locked = false;

	public FingerPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tv_agreement = new TextView(context);
		tv_time = new TextView(context);
		pad = new PaintPad(context);
		addView(tv_agreement);
		addView(tv_time);
		// Height 0 with weight 1 lets the pad fill whatever height the two texts and the button
		// row leave.
		addView(pad, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(context);
		bt_left = new Button(context);
		bt_right = new Button(context);
		buttons.addView(bt_left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(bt_right, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(buttons);
	}

	public void setMenuText(String agreement, String time, String left, String right, int leftBg, int rightBg) {
		tv_agreement.setText(agreement);
		tv_time.setText(time);
		bt_left.setText(left);
		bt_right.setText(right);
		bt_left.setBackgroundResource(leftBg);
		bt_right.setBackgroundResource(rightBg);
	}

	/**
	 * Replaces any earlier listener on the left button; the listener is called with no null check
	 * on each click.
	 */
	public void SetLeftClick(final FingerPaintClickListener listener) {
		bt_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	public void SetRightClick(final FingerPaintClickListener listener) {
		bt_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	public void SetRightClickable(boolean clickable) {
		bt_right.setEnabled(clickable);
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	/** 锁定后不再接受笔画 */
	public void setlockSignature(boolean lock) {
		locked = lock;
	}

	public void clearSign() {
		// Resetting the path drops every stroke, and invalidate repaints the pad as plain white.
		pad.path.reset();
		pad.invalidate();
	}

	/** 签名画到白底图片上, 可在子线程调用 */
	public Bitmap SaveAsBitmap() {
		// An unlaid-out pad reports size 0, so a 480 by 240 bitmap is used instead, because
		// createBitmap rejects a zero size.
		int width = pad.getWidth() > 0 ? pad.getWidth() : 480;
		int height = pad.getHeight() > 0 ? pad.getHeight() : 240;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		// Locks the same Path as onTouchEvent, so a copy made on a worker thread never sees a
		// half-added point.
		synchronized (pad.path) {
			canvas.drawPath(pad.path, pad.paint);
		}
		return bitmap;
	}

	/** 记录笔画的画板 */
	class PaintPad extends View {
		final Path path = new Path();
		/**
		 * Shared by onDraw and SaveAsBitmap, so the saved image uses the same 6 px black stroke as
		 * the screen.
		 */
		final Paint paint = new Paint();

		PaintPad(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
			paint.setAntiAlias(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning false leaves the gesture unconsumed, so the pad gets no further events of
			// that gesture.
			if (locked) {
				return false;
			}
			synchronized (path) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Each DOWN starts a new subpath, so separate strokes are not joined by a
					// line.
					path.moveTo(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					path.lineTo(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_UP:
					path.lineTo(event.getX(), event.getY());
					// Only lifting the finger counts as signing; a tap also sets it. Actions the
					// switch does not list, such as CANCEL, leave the path unchanged.
					signed = true;
					break;
				}
			}
			invalidate();
			return true;
		}
	}
}
