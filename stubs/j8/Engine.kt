// Stand-in for the Flutter engine's message handler and reply types.
package j8

fun interface a_2<T> { fun a(reply: T?) }

interface b_2 {
  fun interface c_2<T> { fun f(message: T?, reply: a_2<T>) }
}
