package tv.cove.ui

import android.content.Context
import android.widget.HorizontalScrollView

/**
 * Only a Context constructor, so it cannot be inflated from XML.
 */
class HorizontalScrollViewCompat(c: Context) : HorizontalScrollView(c)
