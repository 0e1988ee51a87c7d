package kotlinx.coroutines

/**
 * Completion node of a [JobSupport]; disposing it removes it from its job.
 */
internal abstract class z1_2 : d0_2(), DisposableHandle, o1_2 {
    /**
     * Must be assigned before use; dispose and toString throw if it was never set.
     */
    lateinit var job: JobSupport

    override fun a(): Boolean = true
    override fun g(): d2_2? = null
    override fun dispose() { job.removeNode(this) }
    override fun toString(): String = "$classSimpleName@$hexAddress[job@${job.hexAddress}]"
}
