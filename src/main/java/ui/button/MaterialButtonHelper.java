/*
 * Builds and maintains a MaterialButton's layered background. updateBackground wraps a stroke-only
 * shape and a tinted background shape in an InsetDrawable, then in a RippleDrawable with a white
 * mask, and keeps that as layerDrawable. The getters dig back into that fixed layer order, so
 * before updateBackground runs they return null and setShapeAppearance and updateTint skip their
 * work. The public styling fields are read only when the background is rebuilt, so they must be
 * set before updateBackground.
 */
package ui.button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import math.expr.MaterialShapeDrawable;
import math.expr.MaterialShapeLayer;
import math.expr.ShapeAppearanceModel;

import app.util8.CoreUtils;

import app.color.ColorUtils;

public class MaterialButtonHelper {
   /**
    * When true, the stroke shape gets a color resolved from the button's attributes; otherwise its
    * stroke color is 0.
    */
   public boolean checkable;
   public final MaterialButton button;
   public ShapeAppearanceModel shapeAppearance;
   public int insetRight;
   public int insetBottom;
   public int insetLeft;
   public int extraSize;
   public int strokeWidth;
   public ColorStateList backgroundTintList;
   public PorterDuff.Mode backgroundTintMode;
   public ColorStateList strokeTintList;
   public ColorStateList rippleColor;
   public Drawable maskDrawable;
   /**
    * Holds the RippleDrawable from updateBackground; findLayer and getShapeDrawable depend on its
    * layer layout.
    */
   public LayerDrawable layerDrawable;
   public int insetTop;
   public boolean shadowEnabled;
   public int elevation;

   /**
    * While this is false, updatePadding rebuilds the whole background after storing the new
    * insets.
    */
   public boolean initialized;
   public boolean pendingUpdate;



   public MaterialButtonHelper(MaterialButton button, ShapeAppearanceModel shapeAppearanceModel) {
      this.checkable = false;
      this.initialized = false;
      this.pendingUpdate = false;
      this.button = button;
      this.shapeAppearance = shapeAppearanceModel;
   }

   /**
    * Stores the model for later rebuilds and pushes it into whichever of the three shape drawables
    * exist; before updateBackground they are all null, and each is skipped.
    */
   public void setShapeAppearance(ShapeAppearanceModel model) {
      this.shapeAppearance = model;
      MaterialShapeDrawable drawable;
      if (this.getBackgroundDrawable() != null) {
         drawable = this.getBackgroundDrawable();
         drawable.g.a = model;
         drawable.invalidateSelf();
      }

      if (this.getStrokeDrawable() != null) {
         drawable = this.getStrokeDrawable();
         drawable.g.a = model;
         drawable.invalidateSelf();
      }

      if (this.getShapeDrawable() != null) {
         this.getShapeDrawable().setShapeAppearanceModel(model);
      }

   }

   public MaterialShapeLayer getShapeDrawable() {
      // Needs more than one layer; with three or more it takes index 2, otherwise index 1. The
      // ripple built below holds its content at 0 and its mask at 1.
      return this.layerDrawable != null && this.layerDrawable.getNumberOfLayers() > 1 ? (MaterialShapeLayer)(this.layerDrawable.getNumberOfLayers() > 2 ? this.layerDrawable.getDrawable(2) : this.layerDrawable.getDrawable(1)) : null;
   }

   public MaterialShapeDrawable getBackgroundDrawable() {
      return this.findLayer(false);
   }

   public final MaterialShapeDrawable findLayer(boolean stroke) {
      if (this.layerDrawable != null && this.layerDrawable.getNumberOfLayers() > 0) {
         // Layer 0 is the InsetDrawable, and the LayerDrawable inside it holds the stroke at 0 and
         // the background at 1, matching the array order in updateBackground; reordering that
         // array breaks both getters.
         return (MaterialShapeDrawable)((LayerDrawable)((InsetDrawable)this.layerDrawable.getDrawable(0)).getDrawable()).getDrawable(!stroke ? 1 : 0);
      } else {
         return null;
      }
   }

   public final MaterialShapeDrawable getStrokeDrawable() {
      return this.findLayer(true);
   }

   public final void updatePadding(int top, int bottom) {
      View view = this.button;
      int paddingStart = view.getPaddingStart();
      int paddingTop = this.button.getPaddingTop();
      int paddingEnd = this.button.getPaddingEnd();
      int paddingBottom = this.button.getPaddingBottom();
      int oldInsetTop = this.insetTop;
      int oldInsetBottom = this.insetBottom;
      this.insetBottom = bottom;
      this.insetTop = top;
      // The new insets are stored before the rebuild, so the fresh InsetDrawable uses them.
      if (!this.initialized) {
         this.updateBackground();
      }

      // Padding shifts by the change in inset, so the content keeps its place inside the inset
      // shape: with an old insetTop of 4, a padding of 10 and a new top of 6, the padding becomes
      // 12.
      this.button.setPaddingRelative(paddingStart, top + paddingTop - oldInsetTop, paddingEnd, bottom + paddingBottom - oldInsetBottom);
   }

   public final void updateBackground() {
      MaterialButton target = this.button;
      MaterialShapeDrawable background = new MaterialShapeDrawable(this.shapeAppearance);
      background.initializeElevationOverlay(this.button.getContext());
      background.setTintList(this.backgroundTintList);
      if (this.backgroundTintMode != null) {
         background.setTintMode(this.backgroundTintMode);
      }
      // The background shape carries the stroke from strokeTintList, while the separate stroke
      // shape below has tint 0, so only its outline shows.
      background.setStroke(this.strokeWidth, this.strokeTintList);
      MaterialShapeDrawable stroke = new MaterialShapeDrawable(this.shapeAppearance);
      stroke.setTint(0);
      stroke.setStroke(this.strokeWidth, this.checkable ? CoreUtils.resolveViewAttr(this.button, 2130903241) : 0);

      this.maskDrawable = new MaterialShapeDrawable(this.shapeAppearance);
      // -1 is opaque white, so the mask limits the ripple to the whole shape's area.
      this.maskDrawable.setTint(-1);

      ColorStateList backgroundTint = ColorUtils.fixColorStateList(this.rippleColor);

      LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{stroke, background});

      InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);



      // layerDrawable is assigned inline before getBackgroundDrawable runs, because findLayer
      // reads it to find the new background that receives the elevation.
      target.setInternalBackground(this.layerDrawable = new RippleDrawable(backgroundTint, insetDrawable, this.maskDrawable));
      MaterialShapeDrawable backgroundDrawable = this.getBackgroundDrawable();
      if (backgroundDrawable != null) {
         backgroundDrawable.o(this.elevation);
      }

   }

   /**
    * Reapplies both strokes with the current width and colors. The stroke shape is updated only
    * when a background exists, and both are null before updateBackground.
    */
   public final void updateTint() {
      MaterialShapeDrawable backgroundDrawable = this.getBackgroundDrawable();
      MaterialShapeDrawable strokeDrawable = this.getStrokeDrawable();
      if (backgroundDrawable != null) {
         backgroundDrawable.setStroke(this.strokeWidth, this.strokeTintList);
         if (strokeDrawable != null) {
            strokeDrawable.setStroke(this.strokeWidth, this.checkable ? CoreUtils.resolveViewAttr(this.button, 2130903241) : 0);
         }
      }

   }
}
