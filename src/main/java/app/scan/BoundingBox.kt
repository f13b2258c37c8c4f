package app.scan

import com.google.zxing.ResultPoint
import kotlin.math.max
import kotlin.math.min

/**
 * The image rows a PDF417 symbol spans (zxing keeps its BoundingBox package-private): from the
 * higher of the two top corners to the lower of the two bottom corners.
 */
class BoundingBox(@JvmField val minY: Int, @JvmField val maxY: Int) {

    constructor(topLeft: ResultPoint, bottomLeft: ResultPoint, topRight: ResultPoint, bottomRight: ResultPoint) :
        this(min(topLeft.y, topRight.y).toInt(), max(bottomLeft.y, bottomRight.y).toInt())

    /** A copy of [boundingBox]. */
    constructor(boundingBox: BoundingBox) : this(boundingBox.minY, boundingBox.maxY)
}
