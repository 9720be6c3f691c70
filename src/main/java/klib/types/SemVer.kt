package klib.types

/**
 * A semantic version MAJOR.MINOR.PATCH, ordered by major, then minor, then patch.
 */
class SemVer(val major: Int, val minor: Int, val patch: Int) : Comparable<SemVer> {

    /**
     * Compares numbers, not text, so 3.10.0 is newer than 3.6.0.
     */
    override fun compareTo(other: SemVer) = compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch })

    override fun toString() = "$major.$minor.$patch"

    companion object {
        /**
         * Parses "MAJOR.MINOR.PATCH", such as "3.7.0".
         */
        fun parse(version: String): SemVer {
            // Needs three numeric parts: "3.7" throws IndexOutOfBoundsException and "v3.7.0"
            // throws NumberFormatException.
            val (major, minor, patch) = version.split(".").map { it.toInt() }
            return SemVer(major, minor, patch)
        }
    }
}
