/*
 * Lists module sections as gallery rows, each with a name, a distinct image count, and a thumbnail
 * of the section's middle slice with quick-link pins drawn over it. One trailing offer row is
 * added unless the user's access level is 3. Sections come from an insertion-ordered map of
 * section id to slice indices, so row order follows map order. Binding queries the module database
 * for names, codes, pin coordinates and slice size, and composes pins and image on two same-sized
 * bitmaps. On any failure it clears both images.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.module.db.ModuleDatabase;
import app.support.ModuleFiles;
import app.support.UserSession;

import app.cache.CacheConfig;

import fensator.library.application.FensaTorApplication;
import fensator.library.exceptions.DataAccessException;
import fensator.library.exceptions.MissingExternalStorageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.ixrivan.vetanatomy.R;

public final class GalleryAdapter extends RecyclerView.Adapter {
    public final FragmentActivity activity;
    /**
     * Section id mapped to a list of slice sort indices, in insertion order. Duplicate indices are
     * counted once for the image count.
     */
    public final LinkedHashMap sections;
    public final LayoutInflater inflater;
    public final SubscriptionHandler listener;
    /**
     * This section's row shows the in_this_module string instead of its name; null disables that.
     */
    public final Integer highlightedSection;
    public final int sortOrder;

    @Override
    public final int getItemCount() {
        // Access level 3 hides the offer row. Any other level adds one row after the sections,
        // e.g. 4 sections give 5 rows.
        int accessLevel = UserSession.computeAction(UserSession.getCurrent());
        return accessLevel == 3
                        ? this.sections.size()
                        : this.sections.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the position just past the last section is the offer row (type 2); every other
        // position is a section (type 1).
        return position == this.sections.size() ? 2 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            GalleryModuleViewHolder moduleHolder = (GalleryModuleViewHolder) holder;
            int sectionId = 0;
            ArrayList sectionSlices = new ArrayList();
            // Walks the map in insertion order to the entry at this adapter position. If none
            // matches, section id 0 and an empty slice list are used.
            Iterator iter = this.sections.entrySet().iterator();

            int i = 0;

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if (i == holder.getAdapterPosition()) {
                    sectionId = (Integer) entry.getKey();
                    sectionSlices = (ArrayList) entry.getValue();
                    break;
                }

                ++i;
            }

            // A new listener per bind carries this row's section id.
            holder.itemView.setOnClickListener(new LabelClickListener(this, sectionId));
            TextView nameView = moduleHolder.nameView;
            Integer highlighted = this.highlightedSection;
            if (highlighted != null && sectionId == highlighted.intValue()) {
                nameView.setText(FensaTorApplication.instance.getString(R.string.in_this_module));
            } else {
                nameView.setText(ModuleDatabase.getShortName(FensaTorApplication.getDatabase(), FensaTorApplication.getDbLangId(), sectionId));
            }

            // Duplicate slice indices count once, e.g. [3, 5, 5] shows 2 images.
            HashSet uniqueSliceIds = new HashSet();
            uniqueSliceIds.addAll(sectionSlices);
            int imageCount = uniqueSliceIds.size();
            String imageCountText = String.format(FensaTorApplication.instance.getString(R.string.nb_of_images), String.valueOf(imageCount));
            moduleHolder.imageCountView.setText(imageCountText);

            try {
                String moduleCode = ModuleDatabase.getModuleCode(FensaTorApplication.getDatabase(), sectionId);

                int sectionSliceId = sectionSlices.size();
                ImageView imageView = moduleHolder.iconView;
                // if there is no slice, display module icon
                if (sectionSliceId == 0) {
                    imageView.setImageBitmap(ModuleFiles.loadIcon(ModuleDatabase.getModuleCode(FensaTorApplication.getDatabase(), sectionId)));
                } else {
                // else display the middle slice of the module
                    int medianIndex = (Integer) sectionSlices.get(sectionSlices.size() / 2);

                    // list of quick links on that slice
                    Cursor quickLinksCursor = ModuleDatabase.queryAnatomicalPoints(FensaTorApplication.getDatabase(), sectionId, medianIndex, sortOrder);
                    // Pin anchor points in slice pixel coordinates. In this loop canvasWidth holds
                    // each point's x before it is reassigned the canvas width below.
                    ArrayList quickLinkCoordinates = new ArrayList();

                    int canvasWidth;
                    while(quickLinksCursor.moveToNext()) {
                        canvasWidth = quickLinksCursor.getInt(quickLinksCursor.getColumnIndex("x_pixel"));
                        int quickLinkYCoordinate = quickLinksCursor.getInt(quickLinksCursor.getColumnIndex("y_pixel"));
                        quickLinkCoordinates.add(new Pair(canvasWidth, quickLinkYCoordinate));
                    }

                    quickLinksCursor.close();

                    // slice dimensions
                    Cursor sliceCursor = ModuleDatabase.querySeriesInfo(FensaTorApplication.getDatabase(), sectionId, medianIndex);
                    String bgColorHex = "";
                    int widthPixel = 0;
                    int heightPixel = 0;
                    // If several rows match, the last one's colour and size win. With no row,
                    // width and height stay 0.
                    while(sliceCursor.moveToNext()){
                        sliceCursor.getInt(sliceCursor.getColumnIndex("_id"));
                        bgColorHex = sliceCursor.getString(sliceCursor.getColumnIndex("background_color"));
                        widthPixel = sliceCursor.getInt(sliceCursor.getColumnIndex("slice_width"));
                        heightPixel = sliceCursor.getInt(sliceCursor.getColumnIndex("slice_height"));
                    }
                    sliceCursor.close();

                    // A null or empty colour leaves the background unchanged. A malformed one
                    // makes parseColor throw, and the catch below clears both images.
                    if (bgColorHex != null && !bgColorHex.equals("")) {
                        bgColorHex = "#" + bgColorHex;
                        imageView.setBackgroundColor(Color.parseColor(bgColorHex));
                    }

                    canvasWidth = (int) FensaTorApplication.instance.getResources().getDimension(R.dimen.module_pin_canvas_width);
                    int canvasHeight = (int)FensaTorApplication.instance.getResources().getDimension(R.dimen.module_pin_canvas_height);
                    int pinBoxEdge = (int)FensaTorApplication.instance.getResources().getDimension(R.dimen.module_pin_margin);
                    int pinWidth = (int)FensaTorApplication.instance.getResources().getDimension(R.dimen.pin_width);
                    int pinHeight = (int)FensaTorApplication.instance.getResources().getDimension(R.dimen.pin_height);
                    // Pins go on their own transparent bitmap, shown in pinView over the slice
                    // image. Both bitmaps use the canvas dimension resources.
                    Bitmap canvas = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvasDrawer = new Canvas(canvas);
                    Drawable pinImage = AppCompatResources.getDrawable(FensaTorApplication.instance, R.drawable.ic_pin_new);
                    // The pin drawable is rasterised once and reused for every point.
                    Bitmap pinBitmap = Bitmap.createBitmap(pinWidth, pinHeight, Bitmap.Config.ARGB_8888);
                    Canvas pin = new Canvas(pinBitmap);
                    pinImage.setBounds(0, 0, pinWidth, pinHeight);
                    pinImage.draw(pin);
                    // The larger ratio fits the whole slice inside the canvas. For a 1000 x 500
                    // slice on a 200 x 200 canvas, the ratios are 5 and 2.5, so scale is 5. The
                    // drawn height is then 100, and centeredAt = (200 - 100) / 2 = 50 px of
                    // vertical letterbox.
                    float scaledWidth = (float)widthPixel / (float)canvasWidth;
                    float scaledHeight = (float)heightPixel / (float)canvasHeight;
                    float scale = Math.max(scaledWidth, scaledHeight);
                    float centeredAt = ((float)canvasHeight - (float)heightPixel / scale) / (float)2;
                    float halfPinWidth_ = (float)pinWidth / (float)2;
                    int top = 0;
                    int right = 0;
                    Iterator bottom = quickLinkCoordinates.iterator();

                    // find how far the pins overflow the canvas at the top and at the right
                    while(bottom.hasNext()) {
                        Pair center = (Pair)bottom.next();
                        float pinWidthDelta_ = (float)(Integer)center.first / scale;
                        // Each pin's bottom sits on its point. For example, y 0 with pin height 60
                        // and centeredAt 50 puts the pin's top at -10, so with a margin of 4, top
                        // becomes 14. Only the largest overflow is kept.
                        float pinHeightDelta_ = (float)(Integer)center.second / scale - (float)pinHeight + centeredAt;
                        if (pinHeightDelta_ < 0.0F) {
                            float pinHeightDeltaPadding = -1.0F * pinHeightDelta_ + (float)pinBoxEdge;
                            if ((float)top < pinHeightDeltaPadding) {
                                top = (int)pinHeightDeltaPadding;
                            }
                        }

                        // Right overflow compares the pin's right edge (x/scale plus half the pin
                        // width) with the canvas width. pinHeightDelta_ is reused here to hold
                        // that overflow.
                        pinWidthDelta_ += halfPinWidth_;
                        if (pinWidthDelta_ > (float)canvasWidth) {
                            pinHeightDelta_ = pinWidthDelta_ - (float)canvasWidth;
                            if ((float)right < pinHeightDelta_) {
                                right = (int)pinHeightDelta_;
                            }
                        }
                    }

                    for (Object o : quickLinkCoordinates) {
                        Pair center = (Pair) o;
                        // Pins are centred horizontally on their points and shifted down by top
                        // and left by right, so the widest overflow is pulled back inside the
                        // canvas.
                        float pinWidthDelta = (float) (Integer) center.first / scale - halfPinWidth_ - (float) right;
                        float pinHeightDelta = (float) (Integer) center.second / scale - (float) pinHeight + centeredAt + (float) top;
                        canvasDrawer.drawBitmap(pinBitmap, pinWidthDelta, pinHeightDelta, (Paint) null);
                    }

                    Set ll = CacheConfig.getLocalSlices(FensaTorApplication.getLocalStore(), moduleCode);
                    Bitmap originalImage;
                    // Slices absent from the local store are loaded as a 128 x 128 scaled image
                    // from the thumbnail set. Local ones are loaded in full.
                    if (!ll.contains(medianIndex)) {
                        originalImage = ModuleFiles.loadScaledImage(sectionId, moduleCode, "contraste_#thumbs", medianIndex, 128, 128);
                    } else {
                        originalImage = ModuleFiles.loadImage(sectionId, moduleCode, "contraste_", medianIndex);
                    }

                    Bitmap thumbnail = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                    Canvas thumbnailCanvas = new Canvas(thumbnail);
                    // The whole source image is scaled into this rectangle. It runs from the top
                    // letterbox plus the top overflow down to the bottom letterbox, and from the
                    // left edge to the width less the right overflow. In the example above with no
                    // overflow, that is (0, 50) to (200, 150).
                    Rect destination = new Rect(0, (int)((float)top + centeredAt), canvasWidth - right, (int)((float)canvasHeight - centeredAt));
                    Rect source = (Rect)null;
                    thumbnailCanvas.drawBitmap(originalImage, source, destination, (Paint)null);
                    moduleHolder.pinView.setImageBitmap(canvas);
                    imageView.setImageBitmap(thumbnail);
                }
            } catch (Exception e) {
                // loadIcon throws its IOException undeclared.
                e.printStackTrace();
                // Clear what a recycled row may still show from an earlier section.
                moduleHolder.iconView.setImageBitmap(null);
                moduleHolder.pinView.setImageBitmap(null);
            }
            // Section rows stop here; only the offer row reaches the code below.
            return;
        }

        DiscoverOfferViewHolder offerViewHolder = (DiscoverOfferViewHolder) holder;
        TextView offerTextView = offerViewHolder.discoverOfferText;
        // Keeps the existing paint flags and adds underlining.
        offerTextView.setPaintFlags(offerTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ClickDispatcher dispatcher = new ClickDispatcher(this, 4);
        offerViewHolder.discoverOfferText.setOnClickListener(dispatcher);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = this.inflater;
        View moduleItem;
        // View type 1 inflates a section row, and every other type inflates the offer row,
        // matching getItemViewType.
        if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.module_gallery_image_item, parent, false);
            moduleItem = view;

            return new GalleryModuleViewHolder(moduleItem);
        } else {
            View view = layoutInflater.inflate(R.layout.premium_module_gallery_image_item, parent, false);
            moduleItem = view;

            return new DiscoverOfferViewHolder(moduleItem);
        }
    }

    /**
     * The context only supplies the LayoutInflater. The sections map is held by reference, so the
     * rows read its current contents.
     */
    public GalleryAdapter(Context context, FragmentActivity activity, LinkedHashMap sections, Integer highlightedSection, int sortOrder, SubscriptionHandler listener) {
        this.sections = sections;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.highlightedSection = highlightedSection;
        this.sortOrder = sortOrder;
        this.activity = activity;
    }
}
