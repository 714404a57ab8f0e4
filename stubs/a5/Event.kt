// Stand-in for a Maps SDK map event.
package a5

class l_2
