package tv.cove.ui

import android.content.Context
import android.widget.HorizontalScrollView

/**
 * Only a Context constructor, so it cannot be inflated from XML.
 */
private class HorizontalScrollViewCompat(c: Context) : HorizontalScrollView(c)
