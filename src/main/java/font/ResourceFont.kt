/*
 * Describes a font by an integer resource id plus a weight and a style, with value equality, so
 * two instances naming the same resource, weight and style compare and hash alike.
 */
package font

class ResourceFont(
    val resId: Int,
    override val weight: FontWeight,
    override val style: FontStyle,
) : Font {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResourceFont) return false

        if (resId != other.resId) return false
        if (weight != other.weight) return false
        if (style != other.style) return false

        return true
    }

    /**
     * This hash uses a 31 multiplier over the same three fields that equals compares, which keeps
     * it consistent with equals.
     */
    override fun hashCode(): Int {
        var result = resId
        result = 31 * result + weight.hashCode()
        result = 31 * result + style.hashCode()
        return result
    }

    override fun toString(): String {
        return "ResourceFont(resId=$resId, weight=$weight, style=$style)"
    }
}
