/*
 * Shows a list of PatternItem values as cards in a RecyclerView, one card per item.
 * onCreateViewHolder inflates the card layout, and the ViewHolder finds its text view and inner
 * container. The root view must be a CardView, or the cast in the ViewHolder fails.
 * onBindViewHolder chooses a style from isHeader. For a header item, the first non-blank line
 * becomes a larger bold coloured title above the remaining lines. Other items show their text
 * unchanged in plain white. Every bind also sets a click listener that briefly shrinks the card
 * and then restores it.
 */
package com.valbetia.admin.guide

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.valbetia.admin.R

class PatternAdapter(private val patterns: List<PatternItem>) :
    RecyclerView.Adapter<PatternAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPattern: TextView = view.findViewById(R.id.tvPattern)
        val cardContainer: LinearLayout = view.findViewById(R.id.cardContainer)
        val cardView: CardView = view as CardView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pattern_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = patterns[position]
        // Lines that are blank or only whitespace are dropped, so "Title\n\n  \nA\nB" gives
        // ["Title","A","B"]. A header whose text is entirely blank fails the check below and is
        // drawn as a plain item.
        val lines = item.text.split("\n").filter { it.trim().isNotEmpty() }
        
        if (item.isHeader && lines.isNotEmpty()) {
            val spannableBuilder = SpannableStringBuilder()
            
            // The first non-blank line is the header
            val headerText = lines.first()
            spannableBuilder.append(headerText)
            // headerEnd marks where the title ends, so the three spans below cover only the title
            // and not the blank line or body that follow.
            val headerEnd = spannableBuilder.length
            spannableBuilder.append("\n\n")
            
            // Each body line is followed by "\n", so the built text ends with a newline.
            lines.drop(1).forEach { line ->
                spannableBuilder.append(line)
                spannableBuilder.append("\n")
            }
            
            spannableBuilder.setSpan(
                ForegroundColorSpan(Color.parseColor("#00FF00")),
                0, headerEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableBuilder.setSpan(
                StyleSpan(android.graphics.Typeface.BOLD),
                0, headerEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableBuilder.setSpan(
                RelativeSizeSpan(1.3f),
                0, headerEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            
            holder.tvPattern.text = spannableBuilder
            holder.cardContainer.setBackgroundResource(R.drawable.card_gradient_background)
            holder.cardView.cardElevation = 12f
            
        } else {
            holder.tvPattern.text = item.text
            holder.tvPattern.setTextColor(Color.WHITE)
            holder.tvPattern.textSize = 16f
            holder.tvPattern.setTypeface(null, android.graphics.Typeface.NORMAL)
            holder.cardContainer.setBackgroundResource(R.drawable.card_gradient_background)
            holder.cardView.cardElevation = 8f
        }

        // A new listener replaces the old one on every bind. It scales the card to 95% over 100
        // ms, and withEndAction then scales it back to full size over another 100 ms.
        holder.cardView.setOnClickListener {
            holder.cardView.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(100)
                .withEndAction {
                    holder.cardView.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(100)
                        .start()
                }
                .start()
        }
    }

    override fun getItemCount() = patterns.size
}
