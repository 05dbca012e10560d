/*
 * Stateless long-click listener shared through one instance.
 */
package app.homework.remarks;

import android.view.View;

public final class ConsumeLongClick implements View.OnLongClickListener {
   public static final ConsumeLongClick INSTANCE = new ConsumeLongClick();

   private ConsumeLongClick() {
   }

   @Override
   public final boolean onLongClick(View it) {
      // True marks each long click consumed.
      return true;
   }
}
