/*
 * Sets an ImageView's height so the image keeps its aspect ratio across the display width minus
 * 32dp of padding, using a 960 by 400 banner ratio unless other sizes are passed.
 */
package net.lanranor.util

import android.content.Context
import android.graphics.Point
import android.util.TypedValue
import android.view.WindowManager
import android.widget.ImageView

object ImageViewUtils {
    private val BANNER_IMAGE_SIZE_WIDTH = 960f
    private val BANNER_IMAGE_SIZE_HEIGHT = 400f

    @JvmOverloads
    fun applyProportion (imageView : ImageView, context: Context, imageHeight: Float = BANNER_IMAGE_SIZE_HEIGHT, imageWidth: Float = BANNER_IMAGE_SIZE_WIDTH) {
        val holderPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, context.resources.displayMetrics)
        val displaySize =  Point()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        display.getSize(displaySize)

        // For example, a 1080px-wide display at density 3 has 96px of padding, so the height is
        // (1080 - 96) * (400 / 960) = 410px.
        val screenOrientationProportion = (displaySize.x - holderPadding) * (imageHeight/imageWidth)
        imageView.layoutParams.height = screenOrientationProportion.toInt()
        // Changing layoutParams does not re-measure the view by itself, so requestLayout is needed
        // to apply the new height.
        imageView.requestLayout()
    }
}
