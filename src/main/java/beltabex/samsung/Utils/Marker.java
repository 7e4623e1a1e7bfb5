/*
 * Decodes a drawable resource into a Bitmap through a Context.
 */
package beltabex.samsung.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Marker {

    /**
     * The drawable resource as a bitmap.
     */
    public static Bitmap getDrawable(Context context, int id) {
        // Null when the resource can't be decoded.
        return BitmapFactory.decodeResource(context.getResources(), id);
    }
}
