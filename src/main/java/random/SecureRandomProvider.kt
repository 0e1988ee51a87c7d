/*
 * Supplies a Kotlin Random by overriding b to return what vf.a_2 builds.
 */
package random

import kotlin.random.Random

open class SecureRandomProvider : of.a_2() {
    override fun b(): Random {
        return vf.a_2()
    }
}
