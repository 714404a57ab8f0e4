// Stand-in for the Maps SDK object that owns map events.
package g7

class b_2
