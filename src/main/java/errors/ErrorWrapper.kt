package errors

object ErrorWrapper {
  fun wrapError(exc: Throwable): List<Any?> = q4.a_2.k(exc)
}
