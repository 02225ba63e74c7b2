package app.display;

import android.content.Context;

import app.theme.ThemeAttributes;

import app.util8.CoreUtils;

public class ScreenConfig {
   public final boolean enabled;
   public final int maxCount;
   public final int minCount;
   public final float density;

   /**
    * Values are read once at construction; later theme or configuration changes do not reach this
    * instance.
    */
   public ScreenConfig(Context context) {
      this.enabled = ThemeAttributes.resolveBoolean(context, 2130903339, false);
      this.maxCount = CoreUtils.resolveThemeInt(context, 2130903338, 0);
      this.minCount = CoreUtils.resolveThemeInt(context, 2130903241, 0);
      this.density = context.getResources().getDisplayMetrics().density;
   }
}
