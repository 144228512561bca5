package app.photo.data

import android.graphics.Bitmap
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * A photo landscape being made: the photo, its sky mask (non-zero where the sky is), both at a
 * reduced size that scale turns back into photo pixels, and the landscape's info.
 */
class PhotoData(var photo: Bitmap?, var mask: Bitmap?, var scale: Float, var landscapeInfo: LandscapeInfo?)
