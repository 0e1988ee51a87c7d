/*
 * A key whose transform returns a resource reworked for the requested output width and height.
 */
package option;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

public interface Transformation<T> extends Key {

    Resource<T> transform(Context context,
                     Resource<T> resource, int outWidth, int outHeight);
}
