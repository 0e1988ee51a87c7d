/*
 * Small extension helpers: word capitalizing, header and link styling on a TextView, JSON
 * pretty-printing, Moshi serialization, and toggling a CompoundButton with its listener detached.
 * Each function stands alone, and the Moshi helpers build a fresh Moshi instance on every call.
 */
package com.telleria.circlehome.extensions

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.widget.CompoundButton
import android.widget.TextView
import com.tornevan.circle.R
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.json.JSONObject

@SuppressLint("DefaultLocale")
fun String.capitalizeWords() =
        this.split(" ").joinToString(" ") { it.capitalize() }

fun TextView.applyHeaderStyle() {
    val color = resources.getColor(R.color.text_primary_header_over_light)
    // The header is the text before the first newline, so the text must contain one; all three
    // spans cover indices 0 until i.
    val i = text.toString().indexOf("\n")
    val spannable =
        SpannableString(text.toString())
    spannable.setSpan(ForegroundColorSpan(color), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannable.setSpan(StyleSpan(Typeface.BOLD), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannable.setSpan(RelativeSizeSpan(1.33f), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    this.setText(spannable, TextView.BufferType.SPANNABLE)
}

fun String.formatJson(indentSpaces: Int = 2): String {
    // JSONObject parsing throws JSONException unless the string is a JSON object; with the
    // default, {"a":1} is printed with two-space indentation.
    val jsonObject = JSONObject(this)
    return jsonObject.toString(indentSpaces)
}

fun TextView.setLinkColors(linkColor: Int =  context.getColor(R.color.flavor_text_secondary),
                           highlightColor: Int =  context.getColor(R.color.flavor_color_transluscent)
){
    this.movementMethod = LinkMovementMethod.getInstance()
    this.setLinkTextColor(linkColor)
    this.setHighlightColor(highlightColor)
}

fun List<Any>.listToJson(): String {
    val type =
        Types.newParameterizedType(MutableList::class.java, Any::class.java)
    val adapter: JsonAdapter<List<Any>> = Moshi.Builder().build().adapter(type)
    return adapter.toJson(this)
}

fun Any.toJson2(): String {
    val adapter: JsonAdapter<Any> =
        Moshi.Builder().build().adapter(this.javaClass)
    return adapter.toJson(this)
}

// Toggles the button without notifying the listener, then restores it.
fun CompoundButton.setCheckedSilently(listener: CompoundButton.OnCheckedChangeListener){
    // Clearing first keeps toggle from calling any listener; the given listener is installed
    // afterwards, replacing whatever was set before.
    this.setOnCheckedChangeListener(null)
    this.toggle()
    this.setOnCheckedChangeListener(listener)
}
