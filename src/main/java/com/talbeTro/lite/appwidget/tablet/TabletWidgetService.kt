package com.talbeTro.lite.appwidget.tablet

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Serves the grid of a widget: the cells of its label's items.
 */
class TabletWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        TabletWidgetViewsFactory(applicationContext, intent)
}
