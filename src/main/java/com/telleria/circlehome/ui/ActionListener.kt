/*
 * Two-callback contract for reacting when a user accepts or dismisses.
 */
package com.telleria.circlehome.ui

interface ActionListener {
    fun onAccept()
    fun onDismiss()
}
