package app.request

import java.util.UUID
import target.Target

/**
 * Request that holds its target; the request id is accepted but not kept.
 */
class PendingRequest(requestId: UUID, private val target: Target<*>) : Request {
}
