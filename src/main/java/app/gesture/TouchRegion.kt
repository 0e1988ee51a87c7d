package app.gesture

import geometry.Bounds

// The rect is required but not kept; only the actions are stored
class TouchRegion(rect: Bounds = Bounds.empty(),
                  private var firstAction: (() -> Unit)?  = null,
                  private var secondAction: (() -> Unit)?  = null,
                  private var thirdAction: (() -> Unit)?  = null,
                  private var fourthAction: (() -> Unit)?  = null
)
