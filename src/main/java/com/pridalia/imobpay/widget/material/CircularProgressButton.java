/*
 * Button that shows a state chosen by the progress value: idle, in progress, complete, or error.
 * setProgress sets the matching text and background colour. onDraw then adds a white arc for
 * values from 1 to 99. In indeterminate mode the arc spins by repainting itself every 30 ms until
 * progress leaves that range.
 */
package com.pridalia.imobpay.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带进度状态的按钮: 0 空闲, 1~99 进行中(不确定模式下画转动的圆弧), 100 完成, -1 失败.
 * 每种状态各有文字和底色.
 */
public class CircularProgressButton extends Button {

	private static final int COLOR_IDLE = Color.rgb(0x1E, 0x88, 0xE5);
	private static final int COLOR_PROGRESS = Color.rgb(0x9E, 0x9E, 0x9E);
	private static final int COLOR_COMPLETE = Color.rgb(0x43, 0xA0, 0x47);
	private static final int COLOR_ERROR = Color.rgb(0xE5, 0x39, 0x35);

	private int progress;
	private boolean indeterminate;
	private String idleText;
	private String completeText = "登录成功";
	private String errorText = "登录失败";
	private float angle;
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The idle text is captured from the button's own text, such as the text set in XML;
		// appending "" turns the CharSequence into a String.
		idleText = getText() + "";
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		arcPaint.setColor(Color.WHITE);
		setTextColor(Color.WHITE);
		// Applies the idle text and colour right away, so a new button never shows without a state
		// colour.
		setProgress(0);
	}

	public void setIndeterminateProgressMode(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}

	public void setIdleText(String text) {
		idleText = text;
		// A new idle text is shown only while the button is idle; otherwise it waits for the next
		// setProgress(0).
		if (progress == 0) {
			setText(text);
		}
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		if (progress == 0) {
			setText(idleText);
			setBackgroundColor(COLOR_IDLE);
		} else if (progress == 100) {
			setText(completeText);
			setBackgroundColor(COLOR_COMPLETE);
		} else if (progress == -1) {
			setText(errorText);
			setBackgroundColor(COLOR_ERROR);
		} else {
			setText("");
			setBackgroundColor(COLOR_PROGRESS);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (progress > 0 && progress < 100) {
			// Radius is a third of the shorter side; a 300 by 120 button gives r = 40, centred at
			// (150, 60).
			float r = Math.min(getWidth(), getHeight()) / 3f;
			RectF oval = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
			if (indeterminate) {
				canvas.drawArc(oval, angle, 90, false, arcPaint);
				// Each frame moves the 90-degree arc 10 degrees, wrapping at 360.
				angle = (angle + 10) % 360;
				// Schedules the next frame, so the spin keeps itself going with no separate
				// animator.
				postInvalidateDelayed(30);
			} else {
				// Starts at the top (-90) and sweeps in proportion; progress 25 gives a 90-degree
				// arc.
				canvas.drawArc(oval, -90, 360 * progress / 100f, false, arcPaint);
			}
		}
	}
}
