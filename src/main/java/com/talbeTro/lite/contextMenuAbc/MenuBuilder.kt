package com.talbeTro.lite.contextMenuAbc

/**
 * Receives an item's actions, one call each: the menu item id, the title string of a menu entry,
 * the icon drawable and the text string of a button.
 */
interface MenuBuilder {
    fun add(itemId: Int, title: Int, icon: Int, text: Int)
}
