// Stand-in for Guava's listenable future: a task run once, whose result is read with get().
package l5

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

class e_2<V>(callable: Callable<V>) : FutureTask<V>(callable)
