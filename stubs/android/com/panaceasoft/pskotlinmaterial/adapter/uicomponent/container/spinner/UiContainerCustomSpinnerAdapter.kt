// Stand-in for a UI-kit spinner adapter (not served by any registry here), written from the app's
// callers only: a spinner adapter showing one title (and its subtitle, where it differs) per item.
package com.panaceasoft.pskotlinmaterial.adapter.uicomponent.container.spinner

import android.content.Context
import android.widget.ArrayAdapter

class UiContainerCustomSpinnerAdapter(context: Context, titles: Array<String>, subtitles: Array<String>) :
    ArrayAdapter<String>(
        context,
        android.R.layout.simple_spinner_item,
        titles.zip(subtitles) { t, s -> if (s == t) t else "$t - $s" }
    ) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
