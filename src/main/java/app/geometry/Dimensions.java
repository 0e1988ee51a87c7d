/*
 * Holds an immutable width and height that compare, print and hash by value.
 */
package app.geometry;

public final class Dimensions {
	private final int width;
	private final int height;

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		else if (this == obj)
			return true;
		else if (obj instanceof Dimensions) {
			Dimensions other = (Dimensions) obj;
			return this.width == other.width && this.height == other.height;
		} else
			return false;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(width).append('x').append(height);
		return sb.toString();
	}

	public Dimensions(int w, int h) {
		width = w;
		height = h;
	}

	/** Returns the height */
	public int getHeight() {
		return height;
	}

	/** Returns the width */
	public int getWidth() {
		return width;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// Swaps the width's 16-bit halves before the XOR with height, so 3x4 hashes to 196608 ^ 4
		// = 196612 and 4x3 to 262144 ^ 3 = 262147, keeping these swapped sides apart.
		return (width << 16 | width >>> 16) ^ height;
	}

}
