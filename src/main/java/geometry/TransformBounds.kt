package geometry

/**
 * Grows the bounds [minX, maxX, minY, maxY] (minMax) to hold a point of a box after the 4x4
 * column-major matrix is applied; affine says the matrix has no perspective row.
 */
class TransformBounds(val affine: Boolean, val matrix: DoubleArray, val minMax: DoubleArray) {
    fun include(x: Double, y: Double) {
        val w = if (affine) 1.0 else 1.0 / (matrix[3] * x + matrix[7] * y + matrix[15])
        val tx = (matrix[0] * x + matrix[4] * y + matrix[12]) * w
        val ty = (matrix[1] * x + matrix[5] * y + matrix[13]) * w
        if (tx < minMax[0]) {
            minMax[0] = tx
        } else if (tx > minMax[1]) {
            minMax[1] = tx
        }
        if (ty < minMax[2]) {
            minMax[2] = ty
        } else if (ty > minMax[3]) {
            minMax[3] = ty
        }
    }
}
