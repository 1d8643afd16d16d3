/*
 * Shows one commission submission as a voucher: a header with name, date and sales-time name,
 * number/amount rows and the total. onCreate reads commissionId and submissionIndex from the
 * intent, loads the submission from CommissionStore and builds an anonymous adapter over
 * itemsMutable. Row edits and deletes write to the store, then reloadSubmissionAndRefresh refills
 * that same list from it. The copy icon puts a text voucher on the clipboard; its long press
 * offers saving a 1080-pixel-wide JPEG built from voucher_image_layout or printing the on-screen
 * card. Commission is total × rate / 100 in whole numbers, and net is total minus that.
 */
package com.valbetia.admin

import android.widget.TextView
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import androidx.print.PrintHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SalesTimeStore
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * An extension and a top-level function with the same name and parameter types would both compile
 * to the JVM method setStyle(TextView, int), so the extension gets a different JVM name.
 */
@JvmName("setStyleOf")
fun TextView.setStyle(styleId: Int) { this.setTextAppearance(styleId) }

// Applies a text appearance style to a TextView
fun setStyle(textView: TextView, styleRes: Int) {
    // TextViewCompat also applies the style on API levels below 23, where
    // TextView.setTextAppearance(int) is not available; saveVoucherAsImage calls this form.
    TextViewCompat.setTextAppearance(textView, styleRes)
}

class VoucherDetailActivity : AppCompatActivity() {

    /**
     * Assigned near the end of onCreate; reloadSubmissionAndRefresh uses it and is reached only
     * from rows of this adapter.
     */
    lateinit var adapter: RecyclerView.Adapter<VH>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_detail)

        // Without a commissionId, or with a missing or negative submissionIndex, onCreate stops
        // here, leaving the bare layout with no listeners and no adapter.
        val commissionId = intent.getStringExtra("commissionId") ?: return
        val submissionIndex = intent.getIntExtra("submissionIndex", -1)
        if (submissionIndex < 0) return

        val list = CommissionStore.getSubmissions(commissionId)
        val submission = list.getOrNull(submissionIndex) ?: return
        // May be null; the name then shows as "-" and the rate falls back to 0.
        val commission = CommissionActivity.staticCommissionList.find { it.commissionId == commissionId }

        // commissionRate is text; a non-numeric or fractional value such as "7.5" parses to null
        // and so to a rate of 0.
        val rate = commission?.commissionRate?.toLongOrNull() ?: 0L
        val total = submission.items.sumBy { it.second }.toLong()
        // Integer division truncates: total 12345 at rate 10 gives 123450 / 100 = 1234, so net is
        // 11111.
        val commissionAmt = total * rate / 100
        val net = total - commissionAmt
        // Empty when the timestamp is blank or unparsable, and then no time is appended to the
        // header.
        val time12 = to12h(submission.timestamp)
        val salesTimeList = SalesTimeStore.getSalesTimes(this)
        val salesTimeObj = salesTimeList.find { it.id == submission.timeOfDay }
        val salesTimeName = salesTimeObj?.name ?: ""
        val dateToday = LocalDate.now()
        // Compares the stored text with today's date in ISO yyyy-MM-dd form, so a date stored in
        // any other form never counts as today.
        val isToday = submission.date == dateToday.format(DateTimeFormatter.ISO_LOCAL_DATE)
        val todayPrefix = if (isToday) "ဒီနေ့ - " else ""
        // A date LocalDate.parse rejects is shown exactly as stored.
        val formattedDate = try {
            LocalDate.parse(submission.date).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        } catch (_: Exception) { submission.date }

        val tvHeaderName = findViewById<TextView>(R.id.tvHeaderName)
        tvHeaderName.text = buildString {
            append("အမည် : ${commission?.name ?: "-"}")
            if (time12.isNotEmpty()) append("   $time12")
        }
        findViewById<TextView>(R.id.tvHeaderDate).text = "$formattedDate ( $todayPrefix$salesTimeName )"

        // Copy logic: click to copy; long press for Save Photo/Print
        val ivCopy = findViewById<ImageView>(R.id.ivCopyVoucher)
        ivCopy.setOnClickListener {
            // Copy logic (for clipboard paste); read again so edits and deletes made here are copied
            val submission = CommissionStore.getSubmissions(commissionId).getOrNull(submissionIndex) ?: submission
            val total = submission.items.sumOf { it.second }.toLong()
            val commissionAmt = total * rate / 100
            val net = total - commissionAmt
            val sb = StringBuilder()
            sb.append("အမည် : ${commission?.name ?: "-"}")
            if (time12.isNotEmpty()) sb.append("   $time12")
            sb.append("\n")
            sb.append("$formattedDate ( $todayPrefix$salesTimeName )\n\n")
            // Numbers & amounts (sorted descending by amount)
            submission.items.sortedByDescending { it.second }.forEach { item ->
                sb.append("${item.first}=${item.second}\n")
            }
            sb.append("-----------------------\n")
            sb.append("စုစုပေါင်း $total\n")
            sb.append("ကော်မရှင်ခ $commissionAmt\n")
            sb.append("ကျန်ငွေ $net")
            val text = sb.toString()
            // "voucher" is only the clip's label; what gets pasted is the text.
            val clip = ClipData.newPlainText("voucher", text)
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(clip)
            Toast.makeText(this@VoucherDetailActivity, "ကော်ပီယူပီးပါပီ ။", Toast.LENGTH_SHORT).show()
        }

        ivCopy.setOnLongClickListener {
            val popup = PopupMenu(this@VoucherDetailActivity, ivCopy)
            popup.menu.add("Save Photo")
            popup.menu.add("Print")
            // Items are matched by title, so the strings in menu.add and in the when branches must
            // stay identical; returning true marks the item handled.
            popup.setOnMenuItemClickListener { item ->
                when (item.title) {
                    "Save Photo" -> {
                        saveVoucherAsImage()
                        true
                    }
                    "Print" -> {
                        printVoucher()
                        true
                    }
                    else -> false
                }
            }
            popup.show()
            // Returning true consumes the long press, so the click listener does not also copy.
            true
        }

        val rv = findViewById<RecyclerView>(R.id.rvDetail)
        rv.layoutManager = LinearLayoutManager(this)
        // The adapter reads only this list, largest amount first, so reloadSubmissionAndRefresh
        // must refill this same instance rather than replace it.
        val itemsMutable = submission.items.sortedByDescending { it.second }.toMutableList()
        adapter = object : RecyclerView.Adapter<VH>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_number_row, parent, false)
                return VH(v)
            }
            override fun onBindViewHolder(holder: VH, position: Int) {
                val (number, amount) = itemsMutable[position]
                holder.num.text = number
                holder.amount.text = amount.toString()
                val ctx = this@VoucherDetailActivity

                // Each bind sets a fresh listener capturing this row's number and amount, so the
                // menu acts on what the row shows after its latest bind.
                holder.itemView.setOnLongClickListener {
                    val popup = PopupMenu(ctx, it)
                    popup.menu.add("Edit")
                    popup.menu.add("Delete")
                    popup.setOnMenuItemClickListener { mi ->
                        when (mi.title) {
                            "Edit" -> {
                                val builder = AlertDialog.Builder(ctx)
                                val inputLayout = LinearLayout(ctx).apply {
                                    orientation = LinearLayout.VERTICAL
                                    setPadding(32, 16, 32, 0)
                                }
                                val inputNum = EditText(ctx)
                                inputNum.hint = "ဂဏန်း"
                                inputNum.setText(number)
                                inputNum.inputType =
                                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_NORMAL
                                val inputAmt = EditText(ctx)
                                inputAmt.hint = "ပမာဏ"
                                inputAmt.setText(amount.toString())
                                inputAmt.inputType = InputType.TYPE_CLASS_NUMBER
                                inputLayout.addView(inputNum)
                                inputLayout.addView(inputAmt)

                                builder.setTitle("ပြင်ဆင်ရန်")
                                builder.setView(inputLayout)
                                builder.setPositiveButton("သိမ်းမည်") { dialog, _ ->
                                    val newNum = inputNum.text.toString().trim()
                                    // An empty, non-numeric or Int-overflowing amount gives null,
                                    // and the edit is refused with the incomplete-data toast.
                                    val newAmt = inputAmt.text.toString().trim().toIntOrNull()
                                    if (newNum.isNotEmpty() && newAmt != null) {
                                        try {
                                            // Passes the row's old number together with the new
                                            // number and amount; any exception shows the failure
                                            // toast and leaves itemsMutable untouched.
                                            CommissionStore.updateSubmissionItem(
                                                commissionId,
                                                submissionIndex,
                                                number,
                                                newNum,
                                                newAmt
                                            )
                                            reloadSubmissionAndRefresh(commissionId, submissionIndex, itemsMutable)
                                        } catch (_: Throwable) {
                                            Toast.makeText(ctx, "ပြင်မည် မအောင်မြင်ပါ", Toast.LENGTH_SHORT).show()
                                        }
                                    } else {
                                        Toast.makeText(ctx, "အချက်အလက် မပြည့်စုံပါ", Toast.LENGTH_SHORT).show()
                                    }
                                    // Dismissed on every path, whether the input was accepted or
                                    // not.
                                    dialog.dismiss()
                                }
                                builder.setNegativeButton("ပယ်ဖျက်") { dialog, _ ->
                                    dialog.dismiss()
                                }
                                builder.show()
                                true
                            }
                            "Delete" -> {
                                try {
                                    CommissionStore.deleteSubmissionItem(
                                        commissionId,
                                        submissionIndex,
                                        number
                                    )
                                    // Deleting the only item deletes the submission: index -1 closes the screen.
                                    reloadSubmissionAndRefresh(commissionId, if (itemsMutable.size > 1) submissionIndex else -1, itemsMutable)
                                } catch (_: Throwable) {
                                    Toast.makeText(ctx, "ဖျက်မည် မအောင်မြင်ပါ", Toast.LENGTH_SHORT).show()
                                }
                                true
                            }
                            else -> false
                        }
                    }
                    popup.show()
                    true
                }
            }

            override fun getItemCount() = itemsMutable.size
        }
        rv.adapter = adapter

        // Shows the total from onCreate; reloadSubmissionAndRefresh overwrites it after each edit
        // or delete.
        findViewById<TextView>(R.id.tvTotal).text = "${total}"
    }

    /**
     * Reloads the submission at idx and, if found, refills itemsMutable in the same descending
     * order, resets the total and redraws every row. When getOrNull returns null, including for
     * idx -1, it toasts and finishes the activity.
     */
    private fun reloadSubmissionAndRefresh(
        commissionId: String,
        idx: Int,
        itemsMutable: MutableList<Pair<String, Int>>
    ) {
        val newSubmissions = CommissionStore.getSubmissions(commissionId)
        val submission = newSubmissions.getOrNull(idx)
        if (submission == null) {
            Toast.makeText(this, "ဤဘောင်ချာကို ဖျက်ပြီးပါပြီ", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        itemsMutable.clear()
        itemsMutable.addAll(submission.items.sortedByDescending { it.second })
        findViewById<TextView>(R.id.tvTotal).text = "${submission.items.sumBy { it.second }}"
        adapter.notifyDataSetChanged()
    }

    fun saveVoucherAsImage() {
        try {
            val inflater = LayoutInflater.from(this)
            // Inflated with no parent and never attached; it is only measured and drawn off screen
            // below.
            val voucherLayout = inflater.inflate(R.layout.voucher_image_layout, null)

            // ==== Who/when/what
            val commissionId = intent.getStringExtra("commissionId") ?: return
            val submissionIndex = intent.getIntExtra("submissionIndex", -1)
            if (submissionIndex < 0) return

            // Filter by date and time of day when both are passed
            val filterDate = intent.getStringExtra("filterDate")
            val filterTod = intent.getStringExtra("filterTod")
            val baseList = CommissionStore.getSubmissions(commissionId)
            // Only when both filterDate and filterTod are present is the index applied to
            // submissions of that date and time of day; otherwise it indexes the full list, as
            // onCreate does.
            val list = if (filterDate != null && filterTod != null) baseList.filter {
                it.date == filterDate && it.timeOfDay == filterTod
            } else baseList
            val submission = list.getOrNull(submissionIndex) ?: return

            val commission = CommissionActivity.staticCommissionList.find { it.commissionId == commissionId }
            val rate = commission?.commissionRate?.toLongOrNull() ?: 0L

            val total = submission.items.sumBy { it.second }.toLong()
            val commissionAmt = total * rate / 100
            val net = total - commissionAmt
            // Sorted ascending by the number text, whereas the on-screen list is sorted by amount.
            val numberAmountPairs = submission.items.sortedBy { it.first }

            // ======= Header Info Mapping ========
            voucherLayout.findViewById<TextView>(R.id.tvVoucherNo).text = "NO: ${submissionIndex + 1}"
            voucherLayout.findViewById<TextView>(R.id.tvVoucherName).text =
                "အမည် : ${commission?.name ?: "-"}"
            val timeOfDayMm = SalesTimeStore.getSalesTimes(this).find { it.id == submission.timeOfDay }?.name ?: ""
            voucherLayout.findViewById<TextView>(R.id.tvVoucherDate).text =
                "DATE: ${formatDate(submission.date)} ( $timeOfDayMm )"

            // ---- No + Number + Amount Table ----
            val entriesContainer = voucherLayout.findViewById<LinearLayout>(R.id.llEntriesContainer)
            // US grouping, so 1234567 prints as 1,234,567.
            val numFormatter = NumberFormat.getNumberInstance(Locale.US)
            numberAmountPairs.forEachIndexed { i, (num, amt) ->
                val row = LinearLayout(this)
                row.orientation = LinearLayout.HORIZONTAL
                row.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                val tvNo = TextView(this)
                tvNo.text = "${i + 1}"
                setStyle(tvNo, R.style.VoucherTableCell)
                tvNo.textAlignment = View.TEXT_ALIGNMENT_CENTER
                // With width 0, weights 0.5, 1 and 1.5 split each row into 1/6, 1/3 and 1/2 of its
                // width.
                tvNo.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f)

                val tvNum = TextView(this)
                tvNum.text = num
                setStyle(tvNum, R.style.VoucherTableCell)
                tvNum.textAlignment = View.TEXT_ALIGNMENT_CENTER
                tvNum.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)

                val tvAmount = TextView(this)
                tvAmount.text = numFormatter.format(amt.toLong())
                setStyle(tvAmount, R.style.VoucherTableCell)
                tvAmount.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
                tvAmount.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f)

                row.addView(tvNo)
                row.addView(tvNum)
                row.addView(tvAmount)
                entriesContainer.addView(row)
            }

            // ---- Sums: Total/Commission/Net ----
            voucherLayout.findViewById<TextView>(R.id.tvVoucherTotal).text =
                "စုစုပေါင်း = ${numFormatter.format(total)}"
            voucherLayout.findViewById<TextView>(R.id.tvVoucherCommission).text =
                "ကော်မရှင်ခ = ${numFormatter.format(commissionAmt)}"
            voucherLayout.findViewById<TextView>(R.id.tvVoucherNet).text =
                "ကော်နုတ်ပီး = ${numFormatter.format(net)}"

            // ==== Render & Save to Gallery ====
            voucherLayout.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // The measure call above fixes the width at exactly 1080 pixels and leaves the height
            // unbounded so every row fits; layout must follow, or width and height stay 0 and
            // createBitmap fails.
            voucherLayout.layout(
                0, 0, voucherLayout.measuredWidth, voucherLayout.measuredHeight
            )
            val b = Bitmap.createBitmap(
                voucherLayout.width, voucherLayout.height, Bitmap.Config.ARGB_8888
            )
            val c = Canvas(b)
            voucherLayout.draw(c)

            // The millisecond timestamp keeps each saved file name distinct.
            val fileName = "voucher_${System.currentTimeMillis()}.jpg"
            var fos: OutputStream? = null

            // From API 29 the image goes through MediaStore into Pictures/Vouchers; a null insert
            // result leaves fos null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Vouchers")
                }
                val imageUri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
                )
                fos = imageUri?.let { contentResolver.openOutputStream(it) }
            } else {
                // Below API 29 the file is written straight into the public Pictures/Vouchers
                // folder, created if missing.
                val dir = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "Vouchers"
                )
                if (!dir.exists()) dir.mkdirs()
                fos = FileOutputStream(File(dir, fileName))
            }
            // Sends the null case into the catch below, which shows the failure toast.
            if (fos == null) throw Exception("OutputStream is null")
            // use closes the stream after writing, also if compress throws; 100 is the highest
            // JPEG quality setting.
            fos.use { out ->
                b.compress(Bitmap.CompressFormat.JPEG, 100, out)
                Toast.makeText(this, "ရုပ်ပုံသိမ်းပြီးပါပြီ", Toast.LENGTH_SHORT).show()
            }

        } catch (e: Throwable) {
            // Any failure while building, drawing or saving ends here, and the toast includes the
            // exception message.
            e.printStackTrace()
            Toast.makeText(
                this,
                "သိမ်းဆည်းမှုမအောင်မြင်ပါ: ${e.message}",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun printVoucher() {
        try {
            // Render the on-screen voucher card to a bitmap for printing
            val root = findViewById<MaterialCardView>(R.id.cardRoot)
            // Uses the card's current size; before layout, width or height is 0, createBitmap
            // throws and the failure toast shows.
            val b = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            root.draw(c)
            val photoPrinter = PrintHelper(this)
            // SCALE_MODE_FIT scales the whole bitmap onto the page without cropping.
            photoPrinter.scaleMode = PrintHelper.SCALE_MODE_FIT
            photoPrinter.printBitmap("Voucher", b)
        } catch (_: Throwable) {
            Toast.makeText(this, "Print မအောင်မြင်ပါ", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Turns "yyyy-MM-dd" into "dd-MMM-yyyy" with an English month abbreviation, e.g. month part
     * "03" gives index 2, "MAR". Missing parts or a month outside 1 to 12 throw, and the input is
     * returned unchanged.
     */
    private fun formatDate(date: String): String {
        return try {
            val parts = date.split("-")
            val months = listOf(
                "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
                "NOV", "DEC"
            )
            val month = months[parts[1].toInt() - 1]
            "${parts[2]}-${month}-${parts[0]}"
        } catch (_: Exception) {
            date
        }
    }

    /**
     * Converts "HH:mm:ss" to 12-hour form with a US AM/PM marker, e.g. "14:05:09" becomes "2:05:09
     * PM"; blank or unparsable input gives an empty string.
     */
    private fun to12h(ts: String): String {
        if (ts.isBlank()) return ""
        return try {
            val inFmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val outFmt = SimpleDateFormat("h:mm:ss a", Locale.US)
            val date = inFmt.parse(ts)
            outFmt.format(date!!)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Holds the number and amount TextViews of one item_number_row, looked up once per holder
     * rather than on every bind.
     */
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val num: TextView = v.findViewById(R.id.tvNum)
        val amount: TextView = v.findViewById(R.id.tvAmount)
    }
}
