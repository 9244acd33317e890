/*
 * Defers resolving screen text until a Context is available: LiteralText ignores the context, and
 * ResourceText looks up its id in it. Both are data classes, so equal texts compare equal.
 */
package de.rendavia.mobility.core.ui

import android.content.Context
import androidx.annotation.StringRes

/**
 * A text for the screen, either given as it is or as a string resource read with the screen's
 * context.
 */
sealed interface DisplayableText {
    fun getText(context: Context): String
}

data class LiteralText(val text: String) : DisplayableText {
    override fun getText(context: Context): String = text
}

data class ResourceText(@param:StringRes val resId: Int) : DisplayableText {
    /**
     * Resolved on every call, so the string follows the context's current resources.
     */
    override fun getText(context: Context): String = context.getString(resId)
}
