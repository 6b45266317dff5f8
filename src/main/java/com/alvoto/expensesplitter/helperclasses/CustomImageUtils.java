package com.alvoto.expensesplitter.helperclasses;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.ByteArrayOutputStream;

public class CustomImageUtils {

  /**
   * The largest centred circle of the picture, on a transparent square. The callers hand in a
   * freshly decoded bitmap; with recycleSource it is recycled once the circle is drawn.
   */
  public static Bitmap getCircularBitmap(Bitmap source, boolean recycleSource) {
    int size = Math.min(source.getWidth(), source.getHeight());
    Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
    if (recycleSource)
      source.recycle();
    return output;
  }

  /**
   * The picture scaled to width x height and compressed as JPEG at the given quality (0-100).
   */
  public static byte[] compressToByteArray(Bitmap bitmap, int width, int height, int quality) {
    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    return stream.toByteArray();
  }
}
