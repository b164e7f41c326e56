/*
 * Text view that applies the bundled asset font abc.ttf when it is constructed, typically during
 * layout XML inflation.
 */
package torvevio.algerianRap.mp3.free.UI.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyFont extends AppCompatTextView {
      public MyFont(Context context, AttributeSet attr) {
            super(context, attr);
          // Each instance loads the font file again, and a missing asset makes construction throw.
          setTypeface(Typeface.createFromAsset(context.getAssets(), "abc.ttf"));
      }

}
