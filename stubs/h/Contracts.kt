// Stand-in for AndroidX's photo picker contracts under their short names.
package h

import contracts.PickMediaContract
import contracts.PickMultipleMediaContract

class c_2 : PickMediaContract() {
  object c_3 { @JvmField val a = MediaFilter.IMAGE_ONLY }
}

class b_2(maxItems: Int) : PickMultipleMediaContract(maxItems)
