package math

object Lerp {
    // Linear interpolation between start and stop by fraction.
    fun lerp(start: Float, stop: Float, fraction: Float): Float {
        // Fraction 0 gives start and 1 gives stop; 0.25 between 0 and 8 gives 2. Values outside
        // 0..1 extrapolate.
        return (1f - fraction) * start + fraction * stop
    }
}
