/*
 * Feeds the viewer's thumbnail gallery: the count comes from the activity, and each cell maps its
 * position to an image index and decodes that thumbnail from the module's files into an ImageView,
 * reusing passed-in views.
 */
package app.viewer2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fensator.library.activities.ViewerActivity;
import fensator.library.exceptions.MissingExternalStorageException;
import fensator.library.exceptions.DataAccessException;

import net.ixrivan.vetanatomy.R;

import app.main.ResourceMappers;
import app.support.ModuleFiles;

public final class ViewerGalleryAdapter extends BaseAdapter {
   public final ViewerActivity activity;

   public ViewerGalleryAdapter(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final int getCount() {
      return this.activity.thumbnailCount;
   }

   @Override
   public final Object getItem(int position) {
      return position;
   }

   @Override
   public final long getItemId(int position) {
      // Every item reports id 0, so ids cannot tell items apart.
      return 0L;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      ViewerActivity activity = this.activity;
      int[] indices = activity.thumbnailIndices;
      int imageIndex;
      // Without an index array, positions run on from firstThumbnailIndex: with 10 as first index,
      // position 3 shows image 13; with the array, position 3 shows indices[3].
      if (indices == null) {
         imageIndex = activity.firstThumbnailIndex + position;
      } else {
         imageIndex = indices[position];
      }

      Bitmap bitmap = null;
      ImageView imageView;
      Drawable drawable;
      if (convertView != null && convertView instanceof ImageView) {
         imageView = (ImageView)convertView;
         drawable = imageView.getDrawable();
      } else {
         imageView = (ImageView)ResourceMappers.inflateLayout(parent, R.layout.viewer_gallery_item, parent, false);
         drawable = null;
      }

      try {
         int moduleId = activity.moduleId;
         String moduleCode = activity.moduleCode;
         String thumbsPath = activity.seriesName + "#thumbs";
         // The recycled view's bitmap is handed to the loader
         Bitmap recycled = drawable instanceof BitmapDrawable ? ((BitmapDrawable)drawable).getBitmap() : null;
         bitmap = ModuleFiles.decodeImage(recycled, moduleId, moduleCode, thumbsPath, "#images-", imageIndex, ".jpg", 0, 0);
      } catch (MissingExternalStorageException | DataAccessException e) {
      }

      // If storage is missing or the data can't be read, bitmap stays null and the cell is shown
      // empty instead of keeping the recycled image.
      imageView.setImageBitmap(bitmap);
      // The tag records the image index so the cell can be mapped back to its image.
      imageView.setTag(Integer.valueOf(imageIndex));
      return imageView;
   }
}
