// Stand-in for AndroidX's photo picker request under its short name.
package g

import mediarequest.MediaRequest

class h_2 : MediaRequest() {
  var a by ::mediaType
}
