/*
 * A controller interface whose Listener receives each configuration update.
 */
package ui

import config.ConfigUpdate

interface Controller {
  fun interface Listener { fun onConfigChanged(configUpdate: ConfigUpdate) }
}
