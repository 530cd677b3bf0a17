/*
 * Builds StaticLayouts and tints drawables, using the newer platform API when the device supports
 * it and the older one otherwise, with the same visual result on both paths.
 */
package app.support;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import net.ixrivan.vetanatomy.R;

public abstract class DrawableUtils {
   /**
    * The given alignment is applied on all API levels.
    */
   public static StaticLayout createStaticLayout(CharSequence source, int start, int end, TextPaint paint, int width, Layout.Alignment alignment) {
      if (Build.VERSION.SDK_INT >= 23) {
         // setLineSpacing takes the added spacing first and the multiplier second, the old
         // constructor the reverse, so both branches use 1.0 times spacing with nothing added and
         // include padding.
         return StaticLayout.Builder.obtain(source, start, end, paint, width).setAlignment(alignment)
            .setLineSpacing(0.0F, 1.0F)
            .setIncludePad(true)
            .build();
      } else {
         return new StaticLayout(source, start, end, paint, width, alignment, 1.0F, 0.0F, true);
      }
   }

   public static StaticLayout createStaticLayout(String source, TextPaint paint, int width, Layout.Alignment alignment) {
      // Lays out the whole string.
      return createStaticLayout(source, 0, source.length(), paint, width, alignment);
   }

   public static void tintAccent(Context context, Drawable drawable) {
      if (drawable != null) {
         // mutate gives this drawable its own state so the filter does not tint other drawables
         // loaded from the same resource.
         drawable.mutate();
         // Uses the night accent color whatever the current theme.
         int accentColor = ContextCompat.getColor(context, R.color.color_accent_night);
         if (Build.VERSION.SDK_INT >= 29) {
            // SRC_ATOP paints the color only over the drawable's existing pixels, keeping its
            // shape and transparency.
            drawable.setColorFilter(new BlendModeColorFilter(accentColor, BlendMode.SRC_ATOP));
         } else {
            drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
         }
      }
   }

   public static void tint(Drawable drawable, int color) {
      if (drawable != null) {
         drawable.mutate();
         if (Build.VERSION.SDK_INT >= 29) {
            drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
         } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
         }
      }
   }
}
