/*
 * Clickable text span whose color switches between a normal and a highlight color, both resolved
 * once from resources, and whose clicks go to an optional listener.
 */
package app.support;

import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

public final class ColorClickableSpan extends ClickableSpan {
   public final int normalColor;
   public final int highlightColor;
   public final View.OnClickListener clickListener;
   /**
    * Read on each draw; after changing it the text must be redrawn for the new color to show.
    */
   public boolean highlighted = false;

   public ColorClickableSpan(Resources res, int colorId, int highlightColorId, View.OnClickListener clickListener) {
      this.normalColor = ResourcesCompat.getColor(res, colorId, null);
      this.highlightColor = ResourcesCompat.getColor(res, highlightColorId, null);
      this.clickListener = clickListener;
   }

   @Override
   public final void onClick(View widget) {
      if (this.clickListener != null) {
         this.clickListener.onClick(widget);
      }
   }

   @Override
   public final void updateDrawState(TextPaint ds) {
      // Only the color is set, without calling super, so ClickableSpan's default underline and
      // link color are not applied.
      ds.setColor(this.highlighted ? this.highlightColor : this.normalColor);
   }
}
