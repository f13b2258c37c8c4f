/*
 * Pairs an installer name with install details; in the hand-written hashCode a null installer
 * counts as 0.
 */
package app.scan

data class InstallInfo(val installDetails: ArrayList<Any?>, val installer: String?) {
    override fun hashCode(): Int {
        return (installer?.hashCode() ?: 0) * 31 + installDetails.hashCode()
    }

    override fun toString(): String {
        return "InstallInfo(installer=$installer, installDetails=$installDetails)"
    }

}
