// Stand-in for DataTransport's synchronization guard and its critical section.
package t3

interface b_2 {
  fun interface a_2<T> { fun e(): T }
}
