package com.seldezo.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.ResourceIds
import com.seldezo.platform.AppGlobals
import net.beltator.R

/**
 * Row 0 is the feature header; every later row shows one item taken from the three parallel arrays
 * at the same index.
 */
class FeatureUpsellAdapter : BaseAdapter() {
    private val headerCount = 1

    var title: String? = null
    var featureName: String? = null
    var subtitle: String? = null
    var featureImageName: String? = null
    var itemTitles : Array<String?>? = null
    var itemSubtitles : Array<String?>? = null
    var itemImageNames : Array<String?>? = null


    override fun getCount(): Int {
        // Row count follows itemSubtitles only: three subtitles give four rows, and a null array
        // gives zero rows even when titles are set.
        return itemSubtitles?.size?.plus(headerCount) ?: 0
    }

    override fun getView(position: Int, rootView: View?, parent: ViewGroup?): View {
        // A recycled view can come from either a header or an item row, so every call below resets
        // visibility for both layouts.
        val view = rootView ?: (parent?.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.feature_upsell_item, null)

        // The first row is the header describing the feature
        val isHeader = position == 0

        view.findViewById<ImageView>(ResourceIds.itemImageView).visibility = if (isHeader) View.GONE else View.VISIBLE
        view.findViewById<LinearLayout>(ResourceIds.itemTextLayout).visibility = if (isHeader) View.GONE else View.VISIBLE
        view.findViewById<LinearLayout>(ResourceIds.titleLayout).visibility = if (isHeader) View.VISIBLE else View.GONE
        if (isHeader) {
            view.findViewById<TextView>(ResourceIds.title).text = title
            view.findViewById<TextView>(ResourceIds.featureName).text = featureName
            view.findViewById<TextView>(ResourceIds.featureName).setTextColor(SeldezoBase.get().resources.getColor(
                    if (AppGlobals.getConfig().lightTheme().value as Boolean)
                        R.color.text_tertiary_light
                    else
                        R.color.text_tertiary_dark))

            val resources = SeldezoBase.get().resources
            // getIdentifier returns 0 when no drawable has that name, so the image and subtitle
            // are then left as they were.
            val resourceId = resources.getIdentifier(featureImageName, "drawable", SeldezoBase.get().packageName)
            if (resourceId > 0) {
                try {
                    val drawable = SeldezoBase.get().resources.getDrawable(resourceId)
                    view.findViewById<ImageView>(ResourceIds.featureImage).setImageDrawable(drawable)
                } catch (ex: Throwable) {
                }
                view.findViewById<TextView>(ResourceIds.subtitle).text = subtitle
            }
        }
        else {
            // Shifts past the header: position 1 maps to item 0.
            val idx = position - headerCount
            if (itemImageNames != null && itemSubtitles != null) {
                // The row is filled only when all three arrays reach idx; otherwise the view keeps
                // its inflated or recycled content.
                if (itemTitles != null && itemTitles!!.size - 1 >= idx) {
                    val itemTitle = itemTitles?.get(idx)
                    if (itemSubtitles!!.size - 1 >= idx) {
                        val itemSubtitle = itemSubtitles?.get(idx)
                        if (itemImageNames!!.size - 1 >= idx) {
                            val itemImageName = itemImageNames?.get(idx)

                            view.findViewById<TextView>(ResourceIds.title).text = title
                            view.findViewById<TextView>(ResourceIds.itemTitle).text = itemTitle
                            view.findViewById<TextView>(ResourceIds.itemSubtitle).text = itemSubtitle
                            val resources = SeldezoBase.get().resources
                            val resourceId = resources.getIdentifier(itemImageName, "drawable", SeldezoBase.get().packageName)
                            if (resourceId > 0) {
                                try {
                                    val drawable = SeldezoBase.get().resources.getDrawable(resourceId)
                                    view.findViewById<ImageView>(ResourceIds.itemImageView).setImageDrawable(drawable)
                                } catch (ex: Throwable) {
                                    // If the drawable fails to load, the texts stay set but the
                                    // image is left as it was.
                                    return view
                                }
                            }
                        }
                    }
                }
            }
        }
        return view
    }

    /**
     * Rows are display-only, so none can be clicked or selected.
     */
    override fun isEnabled(position: Int): Boolean {
        return false
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun isEmpty(): Boolean {
        // Empty means no item image names or no subtitles, even though the header row would still
        // be counted.
        return itemImageNames == null || itemSubtitles == null || itemImageNames!!.count() < 1 || itemSubtitles!!.count() < 1
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }
}
