// Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry here serves: a plain
// ImageView that layouts can inflate, without the pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
