package app.viewer2;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;
import fensator.library.views.LabelTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.ixrivan.vetanatomy.R;

import app.support.DrawableUtils;
import app.support.UserSession;
import androidx.core.content.ContextCompat;
import mathutils.Interpolator;

import model.TextOverlay;
import unnamed.AccessLevel;
import app.database.DatabaseGateway;
import app.database.SqlCipherGateway;
import webdialog.ClickAction;

public final class LabelLayoutTask extends AsyncTask<Void, Object, Bitmap> {

	public boolean wasCancelled = false;
	public final ViewerActivity activity;
	public Bitmap overlayBitmap = null;
	public Canvas overlayCanvas = null;
	public ArrayList<LabelViewInfo> imageItems  = new ArrayList<LabelViewInfo>();    // list with the info for the point views to be created
	public ArrayList<LabelSlot> labelItems      = new ArrayList<LabelSlot>();        // list with the info for the label views to be created
	public ArrayList<LabelPoint> visiblePoints  = new ArrayList<LabelPoint>();       // list with the info of the visible points, to show on the label list panel
	public ArrayList<IsolateButton> isolateButtons = new ArrayList<IsolateButton>();

	public final Matrix imageMatrix = new Matrix();
	public final float[] pointBuffer = new float[2];
	public final TextPaint labelPaint = new TextPaint();
	public Paint strokePaint = null;

	public Path linePath = null;

	// set up before the run
	public int bitmapWidth;
	public int bitmapHeight;
	public int drawableHeight;
	public boolean showImages = true;
	public float zoneLeft;
	public float zoneTop;
	public float zoneWidth;
	public float zoneHeight;

	// set during the run
	public boolean hasSelection = false;

	public static final int INITIAL_STATE = 0;
	public ArrayList<TextOverlay> textOverlays;


	//CONSTRUCTOR
	public LabelLayoutTask(ViewerActivity activity, boolean showImages) {
		this.activity = activity;
		this.showImages = true;
		hasSelection = false;
		this.showImages = showImages;
	}

	@Override
	public final void onPreExecute() {
		if (showImages) {
			activity.clearPointViews();
			activity.pointsImageView.setImageBitmap(null);
			activity.textOverlayView.setTextOverlays(null);
		} else {
			activity.resetPointsLayer();
		}
		activity.linesImageView.setImageBitmap(null);
		activity.clearLabelViews();
		// Sizes, matrix and zone bounds are read here on the UI thread, because doInBackground
		// runs on a worker thread and uses only these copies.
		this.bitmapWidth = activity.pointsContainer.getWidth();
		this.bitmapHeight = activity.pointsContainer.getHeight();
		this.imageMatrix.set(activity.sliceImageView.getImageMatrix());
		this.drawableHeight = activity.sliceImageView.getDrawable() != null ? activity.sliceImageView.getDrawable().getIntrinsicHeight() : 0;
		this.zoneLeft = activity.labelingView.getX() + activity.labelingView.getViewZoneRectBounds().left;
		this.zoneTop = activity.labelingView.getY() + activity.labelingView.getViewZoneRectBounds().top;
		this.zoneWidth = activity.labelingView.getViewZoneRectBounds().width();
		this.zoneHeight = activity.labelingView.getViewZoneRectBounds().height();
		if (!activity.fontSizeFixed) {
			// Unless fixed, the font size restarts at 20 dp on every run and the fitting loops in
			// layoutLabels shrink it from there.
			activity.labelFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
			activity.fontSizeText = Integer.toString((int) activity.labelFontSize);
			activity.fontSizeView.setmText(new SpannableString(activity.fontSizeText));
		}
	}

	@Override
	public final Bitmap doInBackground(Void... params) {
		float[] buffer = this.pointBuffer;

		System.gc();
		// A container that has not been laid out yet has zero size. wasCancelled makes
		// onPostExecute do nothing.
		if (bitmapWidth < 1 || bitmapHeight < 1) {
			cancel(true);
			wasCancelled = true;
			return null;
		}
		if (this.isCancelled()) {
			return null;
		}

		final ViewerActivity activity = this.activity;
		// Points are in series slice units; the shown bitmap may have another size (as for the
		// thumbnail markers), so the matrix first scales slice units to bitmap pixels.
		Cursor sc = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2("SELECT se.slice_height FROM slice s JOIN series se ON se._id = s.series_id WHERE s._id = ?", new String[]{String.valueOf(activity.sliceId)});
		if (sc.moveToFirst() && sc.getInt(0) > 0 && drawableHeight > 0) this.imageMatrix.preScale(drawableHeight / (float) sc.getInt(0), drawableHeight / (float) sc.getInt(0));
		sc.close();
		final float scale = activity.getResources().getDisplayMetrics().density;
		// Each side is capped at 4096 px, so a wider container gets an overlay covering only its
		// first 4096 px.
		bitmapWidth = Math.min(bitmapWidth, 4096);
		bitmapHeight = Math.min(bitmapHeight, 4096);
		final int margin = Math.round(5 * scale);
		// Width available to each label section. Example: margin 10, labelZoneLeft 300 gives 290.
		// A width of 1200 with labelZoneRight 900 gives 1200 - 900 - 10 = 290.
		int leftMarginPlusLabelMargin = Math.round(activity.labelZoneLeft) - margin;
		int rightMarginMinusLabelMargin = bitmapWidth - Math.round(activity.labelZoneRight) - margin;
		overlayBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		overlayCanvas = new Canvas(overlayBitmap);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		linePath = new Path();

		Paint pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.STROKE);
		pointPaint.setStrokeCap(Paint.Cap.ROUND);
		pointPaint.setStrokeWidth(activity.pointSize);

		labelPaint.density = scale; // Use the scale defined above

		final boolean leftZone = activity.labelZoneLeft > 0;
		final boolean rightZone = activity.labelZoneRight < bitmapWidth;
		final ArrayList<IntPair> sortedLabels = new ArrayList<IntPair>();

		// labels objects
		final SparseArray<LabelPoint> pointsSparseArray = new SparseArray<LabelPoint>();

		final Canvas imageCanvas = new Canvas();

		// points of this slice with their colors, label texts and icons
		int idIndex, xPixelIndex, yPixelIndex, colorIndex, filterIdIndex, priorityIndex, taxonIdIndex, taIdIndex, structureIdIndex, valueIndex, iconIndex;

		String query = "SELECT "
				          + "p._id,"
				          + "p.priority,"
				          + "p.x_pixel,"
				          + "p.y_pixel,"
				          + "c.value AS color,"
				          + "p.filter_id,"
				          + "p.priority,"
				          + "p.taxon_id,"
				          + "p.ta_id, "
				          + "s.structure_id,"
				          + "t.value AS value,"
				          + "i.name AS icon "
				          + "FROM anatomical_point p "
				          + "INNER JOIN color c ON (c._id = p.color_id) "
				          + "LEFT JOIN taxon s ON (s._id = p.taxon_id AND s.ta_id = p.ta_id) "
				          + " LEFT JOIN translation t ON (t.ixrivan_key = s.name_id AND t.lang_id = ?) "
				          + "LEFT JOIN icon i ON (i._id = s.icon_id) "
				          + "WHERE p.slice_id = ? "
				          + "ORDER BY p.priority";
		// run the queries
		final int languageId = FensaTorApplication.getAnatomyLangId();
		final DatabaseGateway database = FensaTorApplication.getDatabase();
		// Argument order must follow the placeholders: the language id binds the first ?, and the
		// slice id binds the second.
		Cursor c = ((SqlCipherGateway) database).rawQuery2(query, new String[]{String.valueOf(languageId), String.valueOf(activity.sliceId)});
		try {
			idIndex = c.getColumnIndex("_id");
			xPixelIndex = c.getColumnIndex("x_pixel");
			yPixelIndex = c.getColumnIndex("y_pixel");
			colorIndex = c.getColumnIndex("color");
			filterIdIndex = c.getColumnIndex("filter_id");
			taxonIdIndex = c.getColumnIndex("taxon_id");
			taIdIndex = c.getColumnIndex("ta_id");
			structureIdIndex = c.getColumnIndex("structure_id");
			valueIndex = c.getColumnIndex("value");
			iconIndex = c.getColumnIndex("icon");
			priorityIndex = c.getColumnIndex("priority");

			// check if the selected structure has points on this slice
			if (activity.selectedStructureId != null) {
				int strucId;
				// Pre-scan so hasSelection is already known when the main loop colors points that
				// come before the selected row. The scan stops at the first match.
				while (!hasSelection && c.moveToNext()) {
					strucId = c.getInt(structureIdIndex);
					if (activity.selectedStructureId.equals(strucId)) {
						hasSelection = true;
					}
				}
				// Rewind to before the first row so the next moveToNext starts at row 0.
				c.moveToPosition(-1);
			}

			// build a point image and a label point for each shown point
			while (c.moveToNext()) {
				if (this.isCancelled()) {
					return null;
				}
				int filter_id = c.getInt(filterIdIndex);
				int taxon_id = c.getInt(taxonIdIndex);
				int ta_id = c.getInt(taIdIndex);
				int strKey = c.getInt(structureIdIndex);
				int priority = c.getInt(priorityIndex);
				// check if we're overriding the point priority
				if (activity.priorityOverrides.containsKey(strKey)) {
					priority = activity.priorityOverrides.get(strKey);
				}
				// unless zoomed in, skip filtered out or hidden points that are not selected
				if (!activity.zoomedIn && (!activity.enabledFilters.contains(filter_id) || activity.hiddenStructures.contains(strKey)) && (activity.selectedStructureId == null || !activity.selectedStructureId.equals(strKey))) {
					continue;
				}

				int id = c.getInt(idIndex);

				// get the position
				int x_pixel = c.getInt(xPixelIndex);
				int y_pixel = c.getInt(yPixelIndex);
				// get color of the point
				String colorStr = c.getString(colorIndex);

				// get the label text and icon
				final String labelText = c.getString(valueIndex);
				final String icon = c.getString(iconIndex);

				int colFill = 0x0;
				int colStrk = 0x0;

				if (activity.pointStyle == 1) {
					int TempCol = 0;

					try {
						TempCol = Color.parseColor("#" + colorStr);
					} catch (Exception exept) {
						exept.printStackTrace();
					}
					// Alpha is forced to opaque, so an 8-digit ARGB value such as 80FF0000 becomes
					// 0xFFFF0000. If parsing fails, TempCol stays 0 and the point is drawn opaque
					// black.
					TempCol &= 0x00FFFFFF;
					TempCol |= 0xFF000000;

					colStrk = TempCol;
					colFill = 0xFF000000;

				} else {
					int TempCol = 0;

					try {
						TempCol = Color.parseColor("#" + colorStr);
					} catch (Exception exept) {
						exept.printStackTrace();
					}
					TempCol &= 0x00FFFFFF;
					TempCol |= 0xFF000000;
					colFill = TempCol;

					colStrk = 0x66000000;

				}

				// with a selection, stroke the selected points in red and fade the others
				if (hasSelection && (activity.selectedStructureId != null)) {
					if (activity.selectedStructureId.equals(strKey)) {
						colStrk = 0xFFFF0000;
					} else {
						// Non-selected points keep their RGB and get alpha 0x66, about 40%
						// opacity.
						colFill &= 0x00FFFFFF;
						colFill |= 0x66000000;
						colStrk &= 0x00FFFFFF;
						colStrk |= 0x66000000;
					}
				}

				Bitmap imagePoint = Bitmap.createBitmap(activity.pointSize, activity.pointSize, Bitmap.Config.ARGB_8888);
				imageCanvas.setBitmap(imagePoint);

				if (activity.numberedLabels) {
					if (activity.pointStyle == 1) {
						colStrk = Color.WHITE;
					} else {
						colStrk = Color.BLACK;
					}
				}

				pointPaint.setStrokeWidth(activity.pointSize);
				pointPaint.setColor(colStrk);
				// these lookups leave the point colors unchanged
				if (activity.autoIsolate) {
					if (activity.isolatedLabels != null && activity.isolatedLabels.containsKey(id)) {
					}
				}
				if (activity.highlightedStructures.contains(strKey)) {
				}
				if (activity.isolatedLabels != null) {
					activity.isolatedLabels.size();
				}
				if (activity.isolatedLabels.containsKey(id)) {
				}

				// Drawn twice with a round cap: first the stroke color at full size, then the fill
				// at pointSize - pointBorderWidth on top. Example: size 20 and border 4 give a 2
				// px ring.
				imageCanvas.drawPoint(activity.pointCenter, activity.pointCenter, pointPaint);

				if (activity.numberedLabels) {
					if (activity.pointStyle == 1) {
						colFill = Color.BLACK;
					} else {
						colFill = Color.WHITE;
					}
				}

				pointPaint.setStrokeWidth(activity.pointSize - activity.pointBorderWidth);
				pointPaint.setColor(colFill);
				imageCanvas.drawPoint(activity.pointCenter, activity.pointCenter, pointPaint);


				final LabelPoint point = new LabelPoint(id,
						colFill,
						labelText,
						icon,
						taxon_id,
						ta_id,
						strKey,
						x_pixel,
						y_pixel,
						priority);
				// Map the point's pixel coordinate with the image view affine transformation, so we get the pixel coordinate of the point drawn on the image view
				// For efficiency, we use a float array buffer.
				buffer[0] = x_pixel;
				buffer[1] = y_pixel;
				this.imageMatrix.mapPoints(buffer);
				point.screenX = buffer[0];
				point.screenY = buffer[1];
				sortedLabels.add(new IntPair(id, priority));
				pointsSparseArray.put(id, point);
				// remember the points of the selected structure
				if (activity.selectedStructureId != null && activity.selectedStructureId.equals(strKey)) {
					activity.selectedPointIds.add(id);
				}
				if (showImages) {
					final LabelViewInfo info = new LabelViewInfo(point, new RelativeLayout.LayoutParams(activity.pointSize, activity.pointSize), imagePoint);
					imageItems.add(info);
				}
			}
		} finally {
			c.close();
		}
		if (this.isCancelled()) {
			return null;
		}

		boolean autoIsolateOn = activity.autoIsolate;//on off

		// filter labels outside the label zone
		ArrayList<LabelPoint> labelItemsToUse = new ArrayList<LabelPoint>();
		float zoneCenterX = 0;
		float textZoneLeft = activity.labelZoneLeft;
		float textZoneRight = activity.labelZoneRight;
		float textZoneTop = 0;
		float textZoneBottom = bitmapHeight;
		LabelPoint point;
		// When zoomed in, labels are limited to points inside both the label zone and the view
		// zone.
		if (activity.zoomedIn) {
			textZoneLeft = Math.max(textZoneLeft, this.zoneLeft);
			textZoneTop = Math.max(textZoneTop, this.zoneTop);
			textZoneRight = Math.min(textZoneRight, this.zoneLeft + this.zoneWidth);
			textZoneBottom = Math.min(textZoneBottom, this.zoneTop + this.zoneHeight);
		}

		// if there is a selection add it first
		if (activity.selectedStructureId != null) {
			// Selected points are added first, so they are the first to get slots when space runs
			// out.
			if (activity.selectedPointIds.size() > 0) {
				final Iterator<Integer> iterator = activity.selectedPointIds.iterator();
				while (iterator.hasNext()) {
					final int structureKey = iterator.next();
					if (!activity.zoomedIn && autoIsolateOn && !activity.isolatedLabels.containsKey(structureKey)) {
						continue;
					}
					point = pointsSparseArray.get(structureKey);
					if (point != null) {
						final float x = point.screenX;
						// Bounds are strict, so a point exactly on a zone edge gets no label.
						if (x > textZoneLeft && x < textZoneRight) {
							final float y = point.screenY;
							if (y > textZoneTop && y < textZoneBottom) {
								labelItemsToUse.add(point);
								zoneCenterX += point.screenX;
							}
						}
					}
				}
			}
		}
		// if we have to autoSelect as well
		if (activity.autoIsolate && !activity.zoomedIn) {
			final LinkedList<Integer> ai = new LinkedList<Integer>(activity.isolatedLabels.keySet());
			final Iterator<Integer> iterator = ai.descendingIterator();
			while (iterator.hasNext()) {
				if (this.isCancelled()) {
					return null;
				}
				final int labelToShow = iterator.next();
				point = pointsSparseArray.get(labelToShow);
				if (point == null || activity.hiddenStructures.contains(point.structureId)) {
					continue;
				}
				// do not add the selected item again, as it was added before
				if (activity.selectedStructureId != null && activity.selectedStructureId.equals(point.structureId))
					continue;
				final float x = point.screenX;
				if (x > textZoneLeft && x < textZoneRight) {
					final float y = point.screenY;
					if (y > textZoneTop && y < textZoneBottom) {
						labelItemsToUse.add(point);
						zoneCenterX += point.screenX;
					}
				}
			}
		} else {
			// the list is sorted by priority
			Collections.sort(sortedLabels, new SortComparator(this, 1));
			for (IntPair idAndPriority : sortedLabels) {
				if (this.isCancelled()) {
					return null;
				}
				int pointId = idAndPriority.first;
				point = pointsSparseArray.get(pointId);
				if (activity.zoomedIn || !activity.hiddenStructures.contains(point.structureId)) {
					// do not add the selected item again, as it was added before
					if (activity.selectedPointIds.contains(pointId))
						continue;
					if (point == null) continue;
					final float x = point.screenX;
					if (x > textZoneLeft && x < textZoneRight) {
						final float y = point.screenY;
						if (y > textZoneTop && y < textZoneBottom) {
							labelItemsToUse.add(point);
							zoneCenterX += point.screenX;
						}
					}
				}
			}
		}

		// finalize the center X coordinate of the label zone
		if (labelItemsToUse.size() > 0) {
			// Mean X of the chosen points. Example: 100, 300 and 500 give 300.
			zoneCenterX /= labelItemsToUse.size();
		}
		// allocate labels depending on the label zone
		// we will manage the labels separately, depending on the side
		final ArrayList<LabelPoint> leftLabels = new ArrayList<LabelPoint>();
		final ArrayList<LabelPoint> rightLabels = new ArrayList<LabelPoint>();
		// Both variables are reused here. textZoneRight becomes the midpoint of the label zone,
		// for example 300 and 900 give 600, and textZoneLeft now holds labelZoneRight.
		textZoneRight = activity.labelZoneLeft;
		textZoneLeft = activity.labelZoneRight;
		textZoneRight += (textZoneLeft - textZoneRight) / 2;
		// iterate the points adding them to the left or right array depending on the section of the label zone
		for (LabelPoint point_ : labelItemsToUse) {
			// Points on the mean X cannot be split by it (for example a single point, whose X is
			// the mean), so they are split by the zone midpoint instead.
			if (Math.abs(point_.screenX - zoneCenterX) < 0.1f) {
				//do not allow points go to right if we don't have a right section
				//do the same for left pane coincidentally placed points
				if ((point_.screenX < textZoneRight && leftZone) || !rightZone) {
					leftLabels.add(point_);
				} else {
					rightLabels.add(point_);
				}
			} else {
				if ((point_.screenX < zoneCenterX && leftZone) || !rightZone) {
					leftLabels.add(point_);
				} else {
					rightLabels.add(point_);
				}
			}
		}

		if (this.isCancelled()) {
			return null;
		}

		// allocate points to slots for laying out the labels
		// leave out the labels whose structure priority is overridden to 1000
		ArrayList<LabelPoint> toIsolationBuffer = new ArrayList<LabelPoint>();
		// These points keep their images but get no label or line.
		for (Map.Entry<Integer, Integer> map : activity.priorityOverrides.entrySet()) {
			for (LabelPoint l : leftLabels) {
				if (map.getValue() == 1000 && l.structureId == map.getKey())
					toIsolationBuffer.add(l);
			}

		}

		leftLabels.removeAll(toIsolationBuffer);
		toIsolationBuffer = new ArrayList<LabelPoint>();
		for (Map.Entry<Integer, Integer> map : activity.priorityOverrides.entrySet()) {
			for (LabelPoint l : rightLabels) {
				if (map.getValue() == 1000 && l.structureId == map.getKey())
					toIsolationBuffer.add(l);
			}

		}


		rightLabels.removeAll(toIsolationBuffer);
		// layout the labels on the requested label zone
		this.layoutLabels(leftMarginPlusLabelMargin, margin, leftLabels, true);
		this.layoutLabels(rightMarginMinusLabelMargin, margin, rightLabels, false);

		if (showImages) {
			textOverlays = activity.buildTextOverlays(this);

			return activity.buildPointsBitmap(this);
		}
		return null;
	}

	public final void layoutLabels(int sectionThickness, int margin, ArrayList<LabelPoint> labels, boolean leftJustify) {
		UserSession session = UserSession.getCurrent();
		int ourLevel = AccessLevel.ordinalOf(UserSession.resolveAction(session, activity.moduleId));
		// Only access levels 1 and 2 keep the real texts. The replacement happens before
		// measuring, so widths use the replacement text.
		if (ourLevel != 1 && ourLevel != 2) {
			String nonPremiumtext = FensaTorApplication.instance.getResources().getString(R.string.non_premium_label);
			for (LabelPoint lP : labels) {
				lP.text = nonPremiumtext;
			}
		}
		// Example at density 2: labelMargin is 10 px and the padding is 20 px, so a 290 px section
		// leaves 270 px for text.
		final int labelMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.activity.getResources().getDisplayMetrics());
		final int paddingHorizontal = labelMargin << 1;
		final int labelZoneWidth = sectionThickness - paddingHorizontal;
		// Left labels align right so they sit against their lines, and right labels align left.
		final int gravity = (leftJustify
				                     ? Gravity.RIGHT
				                     : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
		// the reference line runs from lineStart to lineEnd, the labels start at labelX
		float lineStart;
		float lineEnd;
		float labelX;
		// Left side: the line runs from the section's inner edge outward by margin. Right side: it
		// runs from labelZoneRight + margin back to labelZoneRight, and labels start at
		// labelZoneRight + margin.
		if (leftJustify) {
			lineStart = sectionThickness + 0;
			lineEnd = margin + lineStart;
			labelX = 0;
		} else {
			float rightBase = this.activity.labelZoneRight;
			lineStart = rightBase + margin;
			lineEnd = lineStart - margin;
			labelX = lineStart;
		}
		final ViewerActivity activity = this.activity;
		int numLabels = labels.size();
		if (numLabels > 0) {
			final float paneHeight = activity.labelsContainer.getHeight();
			// A negative value means the preference has not been read yet. The default is 10 dp.
			if (FensaTorApplication.minLabelsFontSizeDp < 0) {
				FensaTorApplication.minLabelsFontSizeDp = FensaTorApplication.getPreferences().getInt("minLabelsFontSizeDp", 10);
			}
			final float minLabelsFontSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FensaTorApplication.minLabelsFontSizeDp, activity.getResources().getDisplayMetrics());

			String longestLabel = "";
			float longestLabelWidth = 0;

			final TextPaint textPaint = this.labelPaint;
			textPaint.setTextSize(activity.labelFontSize);

			for (LabelPoint point : labels) {
				float labelWidth = textPaint.measureText(point.text);
				if (labelWidth > longestLabelWidth) {
					longestLabel = point.text;
					longestLabelWidth = labelWidth;
				}
			}

			// A section narrower than its padding lays out nothing for this side.
			if (labelZoneWidth < 0) {
				return;
			}

			// lay out the longest label to measure the label height
			StaticLayout layout = DrawableUtils.createStaticLayout(longestLabel, textPaint, labelZoneWidth, Layout.Alignment.ALIGN_NORMAL);
			int maxVisibleLabels = (int) Math.floor(paneHeight / layout.getHeight());

			// shrink the text while not all labels fit or the longest label takes more than two lines, down to the minimum font size
			while (!activity.fontSizeFixed && (maxVisibleLabels < numLabels || layout.getLineCount() > 2) && activity.labelFontSize > minLabelsFontSizePx) {
				textPaint.setTextSize(activity.labelFontSize = activity.labelFontSize - 1);
				layout = DrawableUtils.createStaticLayout(longestLabel, textPaint, labelZoneWidth, Layout.Alignment.ALIGN_NORMAL);
				maxVisibleLabels = (int) Math.floor(paneHeight / layout.getHeight());
			}

			// when zoomed in or auto isolating, keep shrinking until all labels fit
			if ((activity.zoomedIn || activity.autoIsolate) && maxVisibleLabels < numLabels) {
				Rect actualBounds;
				while (maxVisibleLabels < numLabels && activity.labelFontSize > 0 && !activity.fontSizeFixed) {
					textPaint.setTextSize(activity.labelFontSize = activity.labelFontSize - 1);
					layout = DrawableUtils.createStaticLayout(longestLabel, textPaint, labelZoneWidth, Layout.Alignment.ALIGN_NORMAL);
					actualBounds = new Rect();
					layout.getLineBounds(layout.getLineCount() > 2
							                     ? 1
							                     : layout.getLineCount() - 1, actualBounds);
					maxVisibleLabels = (int) Math.floor(paneHeight / actualBounds.bottom);
				}
			}
			Rect actualBounds = new Rect();
			// Height is the bottom of the second line when the text wraps to more than two lines,
			// otherwise of the last line. This matches setMaxLines(2) on the label views.
			layout.getLineBounds(layout.getLineCount() > 2
					                     ? 1
					                     : layout.getLineCount() - 1, actualBounds);

			final int actualLabelHeight = actualBounds.bottom;
			final float actualLabelHeightPlusPadding = actualLabelHeight;
			// limit the number of labels allocated to the number of available slots
			maxVisibleLabels = (int) Math.floor(paneHeight / actualLabelHeightPlusPadding);
			List<LabelPoint> labels_ = null;
			float labelHeight = 0;
			float top = 0;

			if (maxVisibleLabels >= numLabels) {
				// labels_ is either the caller's list or a subList view of it, so the removals
				// below also empty or shorten the caller's list.
				labels_ = labels;
				float topLabelY = paneHeight;
				float bottomLabelY = 0;
				for (LabelPoint point : labels) {
					topLabelY = Math.min(point.screenY, topLabelY);
					bottomLabelY = Math.max(point.screenY, bottomLabelY);
				}
				final float maxSeparation = 2 * actualLabelHeight;
				float optimumSeparation = maxSeparation;
				// Tries separations from 2x the label height down in 10% steps and keeps the first
				// that fits. Example: height 50, 8 labels, pane 1000. At 100, (100+50)*8 = 1200 is
				// too much. At 90 it is 1120, at 80 it is 1040, and at 70 it is 960, which fits,
				// so labelHeight = min(125, 120) = 120.
				for (float step = 1; step > 0; step = (float) (step - 0.1)) {
					optimumSeparation = step * maxSeparation;
					if ((optimumSeparation + actualLabelHeightPlusPadding) * numLabels < paneHeight) {
						break;
					}
				}
				// drop the separation if even the smallest one doesn't fit
				if ((optimumSeparation + actualLabelHeightPlusPadding) * numLabels >= paneHeight) {
					optimumSeparation = 0;
				}
				labelHeight = Math.min(paneHeight / numLabels, optimumSeparation + actualLabelHeightPlusPadding);
				// center the labels vertically around the points, keeping them inside the pane
				float zoneCenterY = Interpolator.interpolate(bottomLabelY, topLabelY, 0.5f, topLabelY);
				float totalPaneSpaceNeeded = numLabels * labelHeight;
				// Centers the block on the points and then clamps it into the pane. Example:
				// center 100 with total 480 gives max(-140, 0) = 0. Center 900 in a pane of 1000
				// gives 660, and 660 + 480 > 1000, so top becomes 520.
				top = Math.max(zoneCenterY - totalPaneSpaceNeeded * 0.5f, 0);
				if (top + totalPaneSpaceNeeded > paneHeight) {
					top = paneHeight - totalPaneSpaceNeeded;
				}
			} else {
				// Only the first maxVisibleLabels entries get slots, in list order. That means
				// selected points first, then the isolation or priority order. The rest are
				// dropped for this side.
				labels_ = labels.subList(0, maxVisibleLabels);
				numLabels = maxVisibleLabels;
				labelHeight = paneHeight / (float) numLabels;
			}
			// place one label per slot
			final int slotHeight = (int) Math.ceil(labelHeight);
			final int labelVisibleHeight = slotHeight;

			final float translationY = slotHeight * 0.5f;
			for (int j = 0; j < numLabels; j++) {
				if (this.isCancelled()) {
					return;
				}
				// Offset of slot j below top. Example: slot 3 at 120 px spacing starts 360 px
				// below top.
				final float translationX = labelHeight * j;
				float slotY = top + translationX;
				float labelCenterY = slotY + translationY;
				// find the label to put in the current slot
				final int labelsSize = labels_.size();
				// Slots are filled top to bottom, and each one takes the remaining point whose
				// line leaves the slot at the most extreme slope. The slope is dy over dx,
				// measured from lineEnd. On the left side dx is positive and on the right side it
				// is negative, so the comparison below flips with leftJustify.
				LabelPoint mostGoodPointForLabelCurrentSlot = labels_.get(0);
				float pointXDiffY = mostGoodPointForLabelCurrentSlot.screenX - lineEnd;
				// we pick the point with the most extreme slope towards the slot (lowest on the left side, highest on the right side)
				float mostGoodPointAngle = (mostGoodPointForLabelCurrentSlot.screenY - labelCenterY) / pointXDiffY;
				int mostGoodPointPosition = 0;
				for (int kk = 1; kk < labelsSize; kk++) {
					if (this.isCancelled()) {
						return;
					}
					LabelPoint currentPoint = labels_.get(kk);
					pointXDiffY = currentPoint.screenX - lineEnd;
					float currentPointAngle = (currentPoint.screenY - labelCenterY) / pointXDiffY;
					final boolean compareAngles = leftJustify
							                              ? currentPointAngle < mostGoodPointAngle
							                              : currentPointAngle > mostGoodPointAngle;
					if (compareAngles) {
						// compare by angle direction
						mostGoodPointForLabelCurrentSlot = currentPoint;
						mostGoodPointAngle = currentPointAngle;
						mostGoodPointPosition = kk;
					}
				}
				// Removing the chosen point gives each point exactly one slot. The loop runs
				// numLabels times and labels_ starts with numLabels entries, so labels_ is never
				// empty at get(0).
				final LabelPoint point = labels_.remove(mostGoodPointPosition);

				// the label of the selected structure gets an isolate button beside it
				Integer currentSelection = activity.selectedStructureId;
				float separationX;
				int separationWidth;
				if (currentSelection != null && currentSelection.equals(point.structureId)) {

					// 28 dp, for example 56 px at density 2. On the left the button takes the
					// start of the slot and the label moves right. On the right the button takes
					// the end of the slot. Both labels lose the button's width.
					int dimensions = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, activity.getResources().getDisplayMetrics()));

					if (leftJustify) {
						// create the button point
						separationX = labelX + dimensions;
						separationWidth = sectionThickness - dimensions;
						// Centers the button vertically within the slot.
						IsolateButton btn = new IsolateButton(labelX, (labelVisibleHeight - dimensions) * 0.5f + slotY, dimensions, dimensions, point.color);

						isolateButtons.add(btn);
					} else {
						separationWidth = sectionThickness - dimensions;//abs_width
						IsolateButton btn = new IsolateButton(labelX + separationWidth, (labelVisibleHeight - dimensions) * 0.5f + slotY, dimensions, dimensions, point.color);
						isolateButtons.add(btn);
						separationX = labelX;

					}

				} else {
					separationWidth = sectionThickness;
					separationX = labelX;
				}

				// put the label in its position

				final LabelSlot slot = new LabelSlot(gravity, point, separationWidth, labelVisibleHeight, separationX, slotY, labelMargin, labelMargin);
				labelItems.add(slot);

				// draw the label path on the overlay, from the reference line to the point corresponding to the label
				linePath.reset();
				// A horizontal stub at the slot's center, then a diagonal line to the point.
				linePath.moveTo(lineStart, labelCenterY);
				linePath.lineTo(lineEnd, labelCenterY);
				linePath.lineTo(point.screenX, point.screenY);

				// paint the line
				int colStrk = 0x0;
				if (activity.numberedLabels) {
					if (activity.pointStyle == 1) {
						colStrk = 0xFF000000;
					} else {
						colStrk = 0xFFFFFFFF;
					}
				} else {
					colStrk = point.color;
				}

				if (hasSelection && (activity.selectedStructureId != null)) {
					//if we have selection
					if (!activity.selectedStructureId.equals(point.structureId)) {
						//if the current point is not selected in the interface do apropriate settings for stroke and paint
						colStrk &= 0x00FFFFFF;
						colStrk |= 0x66000000;
						strokePaint.setColor(colStrk);
						strokePaint.setStrokeWidth(2);
					} else {
						//if the current point is selected
						strokePaint.setColor(colStrk);
						strokePaint.setStrokeWidth(3);
					}

				} else {
					//if nothing is selected apply default
					strokePaint.setColor(colStrk);
					strokePaint.setStrokeWidth(2);
				}

				overlayCanvas.drawPath(linePath, strokePaint);
				// add the point to the list of points to put on the label panel
				visiblePoints.add(point);
			}
		}
	}

	@Override
	public final void onPostExecute(Bitmap result) {
		// Set when the container had no size. In that case nothing on screen is replaced.
		if (this.wasCancelled) {
			return;
		}
		final ViewerActivity activity = this.activity;
		if (this.showImages) {
			activity.clearPointViews();
			activity.pointsImageView.setImageBitmap(null);
			if (this.imageItems.size() > 0) {
				activity.pointsLayerView.setVisibility(View.VISIBLE);
			} else {
				activity.pointsLayerView.setVisibility(View.INVISIBLE);
			}
			for (LabelViewInfo info : imageItems) {
				ImageView newImage = activity.pointViewPool.poll();
				if (newImage == null) {
					newImage = new ImageView(activity);
				}
				newImage.setImageBitmap(info.bitmap);
				newImage.setLayoutParams(info.layoutParams);
				final LabelPoint point = info.point;

				// Offsets by pointCenter so the point image is centered on the mapped position.
				// Example: pointCenter 10 and screenX 250.4 give x = 240.
				int xPoint = Math.round(point.screenX - activity.pointCenter);
				int yPoint = Math.round(point.screenY - activity.pointCenter);
				newImage.setX(xPoint);
				newImage.setY(yPoint);
				newImage.setId(point.id);
				newImage.setTag(point);
				activity.pointsContainer.addView(newImage);
			}
			imageItems.clear();
			activity.pointsImageView.setImageMatrix(activity.sliceImageView.getImageMatrix());
			activity.pointsImageView.setImageBitmap(result);
			activity.textOverlayView.setTextOverlays(this.textOverlays);
		}
		activity.linesImageView.setImageBitmap(this.overlayBitmap);
		// create all the labels that we have left
		final LayoutInflater inflater = LayoutInflater.from(activity);
		activity.clearLabelViews();
		LabelTextView label;
		View newView;
		// traverse the labels, create the labels

		if (!activity.autoIsolate) {
			// When not auto isolating, isolatedLabels is rebuilt from the labels shown in this
			// run, keyed by point id with the structure id as value.
			activity.isolatedLabels.clear();
		}

		final int countLabels = labelItems.size();
		if (countLabels > 0) {
			for (int i = 0; i < countLabels; i++) {
				final LabelSlot slot = this.labelItems.get(i);
				final LabelPoint point = slot.point;
				SpannableString spannable;

				// the text as a CharSequence, to show
				String pointString = point.text;

				// remember the structure of each shown label
				if (!activity.autoIsolate) {
					activity.isolatedLabels.put(point.id, (int) point.structureId);
				}
				newView = activity.labelViewPool.poll();
				if (newView == null) {
					newView = inflater.inflate(R.layout.viewer_label_item, activity.labelsContainer, false);
					newView.setTag(R.id.TAG_LABEL_VIEW_CANDIDATE_FOR_POLLING, Boolean.TRUE);
					label = (LabelTextView) newView.findViewById(R.id.label_text);
					label.setOnClickListener(activity.labelClickListener);
					label.setOnLongClickListener(activity.labelLongClickListener);
				} else {
					label = (LabelTextView) newView.findViewById(R.id.label_text);
				}
				newView.setId(point.id);
				newView.setX(slot.x);
				newView.setY(slot.y);

				RelativeLayout.LayoutParams params;
				if ((params = (RelativeLayout.LayoutParams) newView.getLayoutParams()) == null) {
					params = new RelativeLayout.LayoutParams(slot.width, slot.height);
					newView.setLayoutParams(params);
				} else {
					params.width = slot.width;
					params.height = slot.height;
				}

				// set text to the view
				label.setGravity(slot.gravity);
				FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) label.getLayoutParams();
				labelParams.gravity = slot.gravity;
				// store the point in the view
				label.setTag(point);
				label.setText(pointString);
				spannable = new SpannableString(pointString);
				spannable.setSpan(activity.labelSpan, 0, spannable.toString().length(), 0);
				label.setTag(R.id.TAG_LABEL_VIEW_SPAN, spannable);
				label.setOnTouchListener(activity.labelTouchListener);
				// set the point color
				int colorToShow;

				// Numbers follow labelItems order: left side top to bottom, then right side.
				// Revealed labels show their text instead.
				if (activity.numberedLabels && !activity.toggledPointIds.contains(point.id)) {
					if (activity.pointStyle == 1) {
						colorToShow = Color.BLACK;
					} else {
						colorToShow = Color.WHITE;
					}
					label.setText("  " + (i + 1) + "  ");
				} else {
					colorToShow = point.color;
				}

				if (hasSelection && (activity.selectedStructureId != null)) {
					if (!activity.selectedStructureId.equals(point.structureId)) {
						colorToShow &= 0x00FFFFFF;
						colorToShow |= 0x66000000;
					}
				}


				label.setTextColor(colorToShow);
				label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.labelFontSize);
				label.setPadding(slot.paddingLeft, 0, slot.paddingRight, 0);
				label.setLineSpacing(0, 1);
				label.setMaxLines(2);
				label.ellipsize(slot.width, slot.height, 2);

				activity.labelsContainer.addView(newView);
			}

			// Isolate buttons are added only when at least one label was created.
			for (IsolateButton holder : isolateButtons) {
				ImageView imView = new ImageView(activity);

				imView.setLayoutParams(new RelativeLayout.LayoutParams(holder.width, holder.height));

				imView.setX(holder.x);
				imView.setY(holder.y);
				Drawable d = ContextCompat.getDrawable(activity, R.drawable.ic_close_isolate);

				imView.setColorFilter(new PorterDuffColorFilter(holder.color, PorterDuff.Mode.SRC_ATOP));
				imView.setImageDrawable(d);

				imView.setOnClickListener(new ClickAction(this, 5));
				imView.setOnTouchListener(new TintTouchListener(holder, 1));

				activity.labelsContainer.addView(imView);
			}
		}

		// add all the points we added to the canvas to the set of points to go on the label panel
		final ArrayList<LabelPoint> pointsBuffer = activity.visibleLabelPoints;
		// The panel list is replaced, not merged, with this run's points.
		pointsBuffer.clear();
		pointsBuffer.addAll(this.visiblePoints);

		activity.labelsLoading = false;
		// release the references until the next run
		this.overlayBitmap = null;
		this.overlayCanvas = null;
		imageItems = null;
		labelItems = null;
		isolateButtons = null;
		strokePaint = null;
		linePath = null;
		visiblePoints = null;
		activity.onLabelsReady();
	}

	@Override
	public final void onCancelled(Bitmap result) {
		overlayBitmap = null;
		overlayCanvas = null;
		imageItems = null;
		labelItems = null;
		isolateButtons = null;
		strokePaint = null;
		linePath = null;
	}
}
