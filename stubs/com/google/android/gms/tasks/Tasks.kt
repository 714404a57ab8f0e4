// Stand-in for Play services Tasks: a task that really completes once and calls its listeners.
package com.google.android.gms.tasks

fun interface OnCompleteListener<T> { fun onComplete(task: Task<T>) }
fun interface OnFailureListener { fun onFailure(e: Exception) }
fun interface OnSuccessListener<T> { fun onSuccess(result: T) }
fun interface SuccessContinuation<T, R> { fun then(value: T): Task<R> }

class Task<T> {
  private var done = false
  private var value: T? = null
  private val listeners = ArrayList<OnCompleteListener<T>>()
  var exception: Exception? = null
    private set
  val isSuccessful get() = synchronized(this) { done && exception == null }
  val result: T? get() = synchronized(this) { exception?.let { throw RuntimeException(it) }; value }

  /**
   * Listeners run at once on the thread that adds them or completes the task; Play services posts
   * listeners added without an executor to the main thread.
   */
  fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
    synchronized(this) { if (!done) { listeners.add(listener); return this } }
    listener.onComplete(this)
    return this
  }

  internal fun complete(result: T?, error: Exception?): Boolean {
    synchronized(this) { if (done) return false; done = true; value = result; exception = error }
    listeners.forEach { it.onComplete(this) }
    return true
  }
}

class TaskCompletionSource<T> {
  val task = Task<T>()
  fun setResult(result: T?) = check(task.complete(result, null)) { "Task is already complete" }
  fun trySetResult(result: T?) = task.complete(result, null)
  fun setException(e: Exception) = check(task.complete(null, e)) { "Task is already complete" }
}
