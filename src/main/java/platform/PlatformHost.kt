/*
 * A host interface whose Callback disposes of something and may return a value.
 */
package platform

interface PlatformHost {
  fun interface Callback { fun dispose(): Any? }
}
