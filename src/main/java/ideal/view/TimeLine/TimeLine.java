/*
 * Draws a horizontal timeline at a fixed height of 35dp. It draws a solid line with gaps around
 * the markers, and a dashed lead-in before each emphasized point after the first. On top of that
 * it draws a ring, an optional centred label and an optional icon for each TimePoint. onDraw draws
 * the line first and then the points, so the markers sit over the line ends. Each x position comes
 * from TimeLineLayout.toX. That mapping is filled in only when onSizeChanged passes it the view
 * size and padding. setPointData replaces the list and asks for a redraw.
 */
package ideal.view.TimeLine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import ideal.pet.R;
import ideal.pet.api.AppUtil;

public class TimeLine extends View {

	private Context context;
	protected TimeLineLayout layout;
	protected Paint textPaint;
	protected Paint.FontMetricsInt fontMetrics;
	private Path linePath = new Path();
	private Paint linePaint = new Paint();
	private Paint dashPaint = new Paint();
	private Paint pointPaint = new Paint();
	/**
	 * This is the colour for the solid line, the dashes, the type 1 and other rings, and the inner
	 * dot of type 1 points.
	 */
	private int lineColor = getResources().getColor(R.color.brown);
	private int highlightColor = Color.WHITE;
	/**
	 * Starts empty, so a draw before setPointData produces an empty path and no markers.
	 */
	private PointList pointData = new PointList();

	public TimeLine(Context context) {
		this(context, null);
	}

	public TimeLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		textPaint = new Paint();
		fontMetrics = new Paint.FontMetricsInt();
		layout = new TimeLineLayout();
		// Scales text against a 1080x1920 reference and takes the smaller ratio so text fits both
		// axes. For example, 720x1280 gives min(0.667, 0.667), so the text size is about 21.3px.
		float density = Math.min(
				AppUtil.getDisplayMetrics2(this.context).widthPixels / 1080f,
				AppUtil.getDisplayMetrics2(this.context).heightPixels / 1920f);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Style.FILL);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(density * 32f);
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textPaint.setColor(Color.WHITE);
	}

	private void refresh() {
		invalidate();
	}

	/**
	 * Builds one path for the whole row. The first point and each emphasized point start a new
	 * subpath just right of the marker with moveTo. Every other point ends the current subpath
	 * just left of its marker with lineTo and restarts it just right of it. This leaves a gap of
	 * 2*padding around each ordinary marker. Because an emphasized point only moves, the solid
	 * segment leading into it is skipped and a dashed one is drawn instead.
	 */
	private void drawLine(Canvas canvas) {

		int index = 0;
		float prevX = 0;
		setupLinePaint();

		for (TimePoint timePoint : pointData.getPoints()) {
			int padding;

			float pointX = layout.toX(timePoint.getPosition());
			float pointY = AppUtil.dpToPx(context, 35);

			// The gap is 7dp beside the first point and 5dp beside emphasized points.
			if (index == 0 || timePoint.isEmphasized()) {
				padding = AppUtil.dpToPx(context, 5);
				if (index == 0) {
					padding = AppUtil.dpToPx(context, 7);
				}
				float lineX = pointX + padding;
				linePath.moveTo(lineX, pointY);

				if (timePoint.isEmphasized()) {
					Path dashPath = new Path();
					// The first point has no preceding marker, so it gets no dashed lead-in even
					// when emphasized.
					if(index > 0){
						setupDashPaint();
						// The dash starts at the preceding marker's x plus padding. It ends at
						// lineX - 2*padding, which is pointX - padding, just before this marker.
						dashPath.moveTo(prevX + padding, pointY);
						dashPath.lineTo(lineX - 2 * padding, pointY);
						canvas.drawPath(dashPath, dashPaint);
					}

				}
			} else {
				padding = AppUtil.dpToPx(context, 5);
				// The last ordinary point uses a 7dp gap. The moveTo that follows it adds nothing
				// visible, so the line stops just left of the last marker.
				if (index == pointData.getPoints().size() - 1) {
					padding = AppUtil.dpToPx(context, 7);
				}
				float lineX = pointX - padding;
				linePath.lineTo(lineX, pointY);
				linePath.moveTo(lineX + 2 * padding, pointY);
			}

			// The next point's dash starts from this x.
			prevX = pointX;
			index++;
		}
		// The path is drawn once after the loop and then reset, so the next onDraw does not append
		// to the old segments.
		canvas.drawPath(linePath, linePaint);
		linePath.reset();
	}

	private void drawLabel(Canvas canvas, PointList pointlist, TimePoint timePoint, float pointX,
			float pointY, float line_length) {
		// A label that is null or has no characters draws nothing.
		if (timePoint.getLabel() == null)
			return;

		char[] labelArray = timePoint.getLabel().toCharArray();

		if (labelArray.length == 0)
			return;

		float labelWidth = textPaint.measureText(labelArray, 0,
				labelArray.length);

		int labelHeight = Math.abs(fontMetrics.ascent);
		float labelX = pointX + labelWidth / 2f;
		// The baseline sits 20dp below the point centre, which is 35dp + 20dp from the view top.
		float labelY = pointY + AppUtil.dpToPx(context, 20);

		// the label is centred below the point
		labelX = pointX - labelWidth / 2f;

		drawText(canvas, labelArray, 0, labelArray.length, labelX, labelY);
	}

	private void drawIcon(Canvas canvas, TimePoint timePoint, float pointX,
			float pointY) {
		// An icon resource of 0 means the point has no icon.
		if (timePoint.getIconRes() == 0)
			return;

		// The icon is decoded from resources on every draw.
		Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(),
				timePoint.getIconRes());

		if (iconBitmap != null) {
			// The icon's bottom edge sits 8dp above the point centre and is centred horizontally
			// on the point.
			float iconY = pointY - iconBitmap.getHeight() - AppUtil.dpToPx(context, 8);
			
			canvas.drawBitmap(iconBitmap, pointX - iconBitmap.getWidth() / 2, iconY, null);
		}

	}

	/**
	 * Draws the outer ring with pointPaint, so setPointPaint(type) must run first. Type 0 adds a
	 * white 4dp filled dot, type 1 adds a line-coloured dot, and other types get only the ring.
	 */
	private void drawPoint(Canvas canvas, TimePoint timePoint, float pointX,
			float pointY, float radius, int type) {
		canvas.drawCircle(pointX, pointY, radius, pointPaint);
		if(type == 0){
			Paint innerPaint = new Paint();
			innerPaint.setAntiAlias(true);
			innerPaint.setStyle(Paint.Style.FILL);
			innerPaint.setColor(highlightColor);
			canvas.drawCircle(pointX, pointY, AppUtil.dpToPx(context, 4), innerPaint);
		}else if(type == 1){
			Paint innerPaint = new Paint();
			innerPaint.setAntiAlias(true);
			innerPaint.setStyle(Paint.Style.FILL);
			innerPaint.setColor(lineColor);
			canvas.drawCircle(pointX, pointY, AppUtil.dpToPx(context, 4), innerPaint);
		}
	}

	private void setupLinePaint() {

		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(AppUtil.dpToPx(context, 2.5f));
		linePaint.setColor(lineColor);
	}
	
	/**
	 * Uses the same 35dp y as drawLine so the markers land on the line. For each point it draws
	 * the ring, then the label, then the icon, so a later item can cover an earlier one.
	 */
	private void drawPoints(Canvas canvas) {
		int index = 0;
		for (TimePoint timePoint : pointData.getPoints()) {

			int radius;

			// Types 0 and 1 get a 7dp radius and all other types get 5dp.
			if (timePoint.getType() == 0 || timePoint.getType() == 1) {
				radius = AppUtil.dpToPx(context, 7);
			} else {
				radius = AppUtil.dpToPx(context, 5);
			}

			setPointPaint(timePoint.getType());

			float pointX = layout.toX(timePoint.getPosition());
			float pointY = AppUtil.dpToPx(context, 35);
			
			drawPoint(canvas, timePoint, pointX, pointY, radius, timePoint.getType());
			
			drawLabel(canvas, pointData, timePoint, pointX, pointY, 0);
			drawIcon(canvas, timePoint, pointX, pointY);
			
			index++;
		}
	}

	private void setupDashPaint() {
		dashPaint.setStyle(Style.STROKE);
		dashPaint.setStrokeWidth(AppUtil.dpToPx(context, 1));
		dashPaint.setColor(lineColor);
		// The dash lengths are raw pixels (5 on, 5 off, phase 1) and are not converted from dp,
		// unlike the stroke width.
		float[] pattern = { 5, 5, 5, 5 };
		DashPathEffect effects = new DashPathEffect(pattern, 1);
		dashPaint.setPathEffect(effects);
	}

	private void setPointPaint(int type) {

		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Style.STROKE);

		// Types 0 and 1 use a 1dp stroke, white for type 0 and line colour for type 1. Other types
		// use a thicker 1.5dp line-coloured stroke.
		if(type == 0){
			pointPaint.setStrokeWidth(AppUtil.dpToPx(context, 1));
			pointPaint.setColor(highlightColor);
			
		}else if(type == 1){
			pointPaint.setStrokeWidth(AppUtil.dpToPx(context, 1));
			pointPaint.setColor(lineColor);
		}else{
			pointPaint.setColor(lineColor);
			pointPaint.setStrokeWidth(AppUtil.dpToPx(context, 1.5f));
		}
		
		
	}

	/**
	 * Under EXACTLY it returns the spec size. Otherwise it converts defaultSize from dp with
	 * AppUtil.dpToPx and, under AT_MOST, caps the result at the spec size. For example, if the
	 * conversion gives 120px and the AT_MOST limit is 100, the result is 100; under UNSPECIFIED it
	 * stays 120.
	 */
	public int measureSize(int defaultSize, int measureSpec) {

		int mSpecMode = MeasureSpec.getMode(measureSpec);
		int mSpecSize = MeasureSpec.getSize(measureSpec);

		int size;
		if (mSpecMode == MeasureSpec.EXACTLY) {
			size = mSpecSize;
		} else {
			size = AppUtil.dpToPx(context, defaultSize);
			if (mSpecMode == MeasureSpec.AT_MOST) {
				size = Math.min(size, mSpecSize);
			}
		}
		return size;
	}

	protected void drawText(Canvas canvas, char[] text, int offset,
			int length, float x, float y) {
		canvas.drawText(text, offset, length, x, y, textPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int saveCount = canvas.save();
		drawLine(canvas);
		canvas.restoreToCount(saveCount);

		drawPoints(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This replaces the size chosen by super.onMeasure, defaulting to 40dp on each axis.
		setMeasuredDimension(measureSize(40, widthMeasureSpec),
				measureSize(40, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		// Gives toX the new content area inside the padding.
		layout.update(getWidth(), getHeight(), getPaddingLeft(), getPaddingTop(),
				getPaddingRight(), getPaddingBottom());
	}

	/**
	 * Keeps the caller's list by reference, so later edits to that list show only after another
	 * invalidate.
	 */
	public void setPointData(PointList ponitData) {
		this.pointData = ponitData;
		refresh();
	}
}
