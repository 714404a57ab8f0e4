// Stand-in for AndroidX's photo picker request.
package mediarequest

import contracts.PickMediaContract.MediaFilter

class MediaRequest { var mediaType = MediaFilter.IMAGE_AND_VIDEO }
