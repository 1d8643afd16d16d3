/*
 * Lets the user paste blocks of entries for one commission, re-parses them with CopyLogic shortly
 * after each edit, colours every line green or red and shows the newest block's total beside the
 * overall total. Pastes are joined by "\n---\n" with the newest block placed first, and validation
 * and submit both split on that same separator. On submit the parsed items of every block are
 * aggregated and passed first through CloseNumberStore, then through TopCloseNumberStore, and
 * whatever remains is recorded with CommissionStore. The activity needs a "commissionId" extra and
 * closes at once without one.
 */
package com.valbetia.admin

import android.content.ClipboardManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.valbetia.admin.parser.CopyLogic
import com.valbetia.admin.store.CloseNumberStore
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.TopCloseNumberStore

class PasteActivity : AppCompatActivity() {

    lateinit var etPasteArea: EditText
    lateinit var tvLastTotal: TextView
    lateinit var tvGrandTotal: TextView
    lateinit var tvHeaderTitle: TextView
    lateinit var btnCancel: Button
    lateinit var btnPaste: Button
    lateinit var btnSubmit: Button

    /**
     * Set in onCreate; proceedSubmit relies on it being non-null through the !! there.
     */
    var commissionId: String? = null

    val handler = Handler(Looper.getMainLooper())
    /**
     * Posted on the main looper, so the parse and the view updates run on the UI thread.
     */
    val validationRunnable = Runnable { validateAndHighlightText() }

    val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Debounce validation
            if (s != null) {
                // Removing the pending run before posting means only the last edit in any 300 ms
                // window validates; three keystrokes 100 ms apart give one run, 300 ms after the
                // third.
                handler.removeCallbacks(validationRunnable)
                handler.postDelayed(validationRunnable, 300)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paste)

        commissionId = intent.getStringExtra("commissionId")

        // Returns before the views are bound, so the lateinit fields stay unset on this path.
        if (commissionId == null) {
            Toast.makeText(this, "Error: Commission ID not found.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        etPasteArea = findViewById(R.id.etPasteArea)
        tvLastTotal = findViewById(R.id.tvLastTotal)
        tvGrandTotal = findViewById(R.id.tvGrandTotal)
        tvHeaderTitle = findViewById(R.id.tvTitle)

        btnCancel = findViewById(R.id.btnCancel)
        btnPaste = findViewById(R.id.btnPaste)
        btnSubmit = findViewById(R.id.btnSubmit)

        // The title falls back to empty when the id is not in
        // CommissionActivity.staticCommissionList.
        val selectedCommissionName = CommissionActivity.staticCommissionList.find { it.commissionId == commissionId }?.name ?: ""
        tvHeaderTitle.text = selectedCommissionName

        etPasteArea.addTextChangedListener(textWatcher)

        btnCancel.setOnClickListener { finish() }
        btnPaste.setOnClickListener { pasteFromClipboard() }
        btnSubmit.setOnClickListener { submitEntriesWithReview() }
    }

    fun pasteFromClipboard() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip()) {
            val clipData = clipboard.primaryClip
            if (clipData != null && clipData.itemCount > 0) {
                // A clip without text, such as a link, pastes nothing.
                val pasteData = clipData.getItemAt(0).text?.toString() ?: return
                val currentText = etPasteArea.text.toString()
                if (currentText.isNotEmpty()) {
                    // Placing the new paste first makes it the first block, which
                    // validateAndHighlightText reports as "Last".
                    etPasteArea.setText("$pasteData\n---\n$currentText")
                } else {
                    etPasteArea.setText(pasteData)
                }
                // setText fires the text watcher, so the pasted text is validated after the delay.
                etPasteArea.setSelection(0)
            }
        }
    }

    fun validateAndHighlightText() {
        val text = etPasteArea.text.toString()
        val blocks = text.split("\n---\n")
        // split always returns at least one element, so empty text parses as one empty block.
        val lastBlockText = blocks.firstOrNull() ?: ""
        val lastResult = CopyLogic.parse(lastBlockText)
        tvLastTotal.text = "Last: ${lastResult.total}"

        var grandTotal = 0
        val allSuccessfulLines = mutableSetOf<String>()
        for (block in blocks) {
            val result = CopyLogic.parse(block)
            grandTotal += result.total
            allSuccessfulLines.addAll(result.successfulLines)
            // A block read without an invalid line is green throughout, a single line split into entries too.
            if (result.invalidLines.isEmpty()) block.lines().forEach { allSuccessfulLines.add(CopyLogic.convertBurmeseToArabic(it.trim())) }
        }
        tvGrandTotal.text = "Total: $grandTotal"

        val spannable = SpannableString(text)
        var currentPos = 0
        // Colour is decided on the trimmed, digit-converted line, but the span covers the whole
        // untrimmed line.
        text.split('\n').forEach { line ->
            val trimmedLine = line.trim()
            if (trimmedLine.isNotEmpty() && trimmedLine != "---") {
                // Matching is by line text across all blocks, so a line equal to any successful
                // line is green wherever it appears.
                val color = if (allSuccessfulLines.contains(CopyLogic.convertBurmeseToArabic(trimmedLine))) {
                    ContextCompat.getColor(this@PasteActivity, R.color.primary_green)
                } else {
                    ContextCompat.getColor(this@PasteActivity, R.color.text_red)
                }
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    currentPos,
                    currentPos + line.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // The extra 1 accounts for the removed '\n'; for "12 100\n---\nab" the lines start at
            // 0, 7 and 11.
            currentPos += line.length + 1
        }

        // Detaching the watcher keeps setText of the spannable from scheduling another validation
        // in an endless loop.
        etPasteArea.removeTextChangedListener(textWatcher)
        // The selection is saved because setText resets it; the text length does not change, so
        // the offset stays valid.
        val cursorPosition = etPasteArea.selectionEnd
        etPasteArea.setText(spannable)
        etPasteArea.setSelection(cursorPosition)
        etPasteArea.addTextChangedListener(textWatcher)
    }

    fun submitEntriesWithReview() {
        val text = etPasteArea.text.toString()
        CopyLogic.parse(text)

        proceedSubmit(text)
    }

    fun proceedSubmit(text: String) {
        // Each pasted block is read on its own, as the Last/Total figures read them.
        val items = CopyLogic.aggregateAndSort(text.split("\n---\n").flatMap { CopyLogic.parse(it).successfulItems })

        if (items.isEmpty()) {
            Toast.makeText(this, "No valid entries to submit.", Toast.LENGTH_SHORT).show()
            return
        }

        // Each aggregated item becomes a CloseNumberStore entry with the same number and amount.
        val provided = items.map { CloseNumberStore.Entry(it.number, it.amount) }

        // Runs only once CloseNumberStore has resolved; its list is then resolved by
        // TopCloseNumberStore before anything is stored.
        val afterClose: (List<CloseNumberStore.Entry>) -> Unit = { list ->
            TopCloseNumberStore.resolveEntries(
                this,
                list.map { TopCloseNumberStore.Entry(it.number, it.amount) }
            ) { resolvedTop ->
                val finalItems = resolvedTop.map { it.number to it.amount }
                // If filtering removed every entry, the activity stays open with the text intact.
                if (finalItems.isNotEmpty()) {
                    val selectedDate = SellerPrefs.getSelectedDate(this)
                    val currentSalesTimeId = SellerPrefs.getCurrentSalesTimeId(this)
                    // The stored total is the sum of the amounts of the entries left after both
                    // filters.
                    CommissionStore.addSubmission(
                        commissionId!!,
                        finalItems,
                        finalItems.sumOf { it.second },
                        selectedDate,
                        currentSalesTimeId
                    )
                    Toast.makeText(this, "စာရင်းတင်ပြီးပါပြီ", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this, "No entries left to submit after filtering.", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Starts the chain; storing and finishing happen inside the callbacks, not on return from
        // this call.
        CloseNumberStore.resolveEntries(this, provided, afterClose)
    }

}
