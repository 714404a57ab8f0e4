/*
 * A filter interface whose Matcher answers true or false for a given View.
 */
package viewfilter

import android.view.View

interface ViewFilter {
  fun interface Matcher { fun matchesAnyClass(imageView: View): Boolean }
}
