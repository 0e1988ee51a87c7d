/*
 * Subclasses build the path an element follows from (x0, y0) to (x1, y1).
 */
package transition;

import android.graphics.Path;

public abstract class PathProvider {

    public abstract Path createPath(float x0, float y0, float x1, float y1);
}
