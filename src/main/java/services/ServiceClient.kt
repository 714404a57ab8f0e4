/*
 * A client interface whose Listener receives each configuration update.
 */
package services

import config.ConfigUpdate

interface ServiceClient {
  fun interface Listener { fun onConfigChanged(configUpdate: ConfigUpdate) }
}
