/*
 * Declares a frame-by-frame decoder whose callers step with advance and rewind, read its size and
 * frame count, and fetch bitmaps, plus a BitmapPool for obtaining and releasing bitmaps and byte
 * or int arrays.
 */
package app.image;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface FrameDecoder {

  public ByteBuffer getFrameData();

  public int getFrameCount();

  public int getCurrentFrame();

  public void advance();

  public void rewind();

  public int getWidth();

  public int getHeight();

  public void clear();

  public void setBitmapConfig(Bitmap.Config bitmapConfig);

  public Bitmap getNextFrame();

  public interface BitmapPool {

    Bitmap obtainBitmap(int width, int height, Bitmap.Config config);

    void releaseBitmap(Bitmap bitmap);

    byte[] obtainByteArray(int size);

    void releaseByteArray(byte[] bytes);

    int[] obtainIntArray(int size);

    void releaseIntArray(int[] array);
  }
}
