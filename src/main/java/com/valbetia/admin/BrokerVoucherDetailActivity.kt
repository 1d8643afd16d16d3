/*
 * Shows one broker record as a voucher: a header, the record's numbers and amounts sorted by
 * amount, a total, and a copy button. onCreate finds the record from intent extras in BrokerStore
 * and resolves its sales-time name through SalesTimeStore. It then fills the header with
 * formatDate and to12h, binds the sorted pairs into a RecyclerView of VH rows, and builds the
 * clipboard text from that same sorted list.
 */
package com.valbetia.admin

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbetia.admin.store.BrokerStore
import com.valbetia.admin.store.SalesTimeStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BrokerVoucherDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_detail)

        // If the broker name is missing, or no record is found below, onCreate returns after
        // setContentView and the layout stays unfilled.
        val brokerName = intent.getStringExtra("brokerName") ?: return
        val recordDate = intent.getStringExtra("recordDate")
        val recordTimeOfDay = intent.getStringExtra("recordTimeOfDay")
        val recordTimestamp = intent.getStringExtra("recordTimestamp")
        val displayIndex = intent.getIntExtra("recordDisplayIndex", 1)
        // The date and time slot must both match, and the timestamp narrows the match only when it
        // was passed; firstOrNull takes the first such record in store order. Without date and
        // time, a positional lookup uses recordIndex, which defaults to -1.
        val rec = if (recordDate != null && recordTimeOfDay != null) {
            BrokerStore.getBrokerRecords(brokerName).firstOrNull { it.date == recordDate && it.timeOfDay == recordTimeOfDay && (recordTimestamp == null || it.timestamp == recordTimestamp) }
        } else {
            val idx = intent.getIntExtra("recordIndex", -1)
            BrokerStore.getRecord(brokerName, idx)
        } ?: return

        // The record's timeOfDay is matched against sales-time ids; when no id matches, the raw
        // timeOfDay value is shown instead.
        val timeMap = SalesTimeStore.getSalesTimes(this).associateBy { it.id }
        val timeName = timeMap[rec.timeOfDay]?.name ?: rec.timeOfDay

        // Header: အမည်
        findViewById<TextView>(R.id.tvHeaderName).text = "အမည် : $brokerName"

        // Header: ရက်စွဲ + အချိန် + timestamp
        val dateText = if (rec.timestamp.isNotEmpty()) "${formatDate(rec.date)} ( $timeName ${to12h(rec.timestamp)} )" else "${formatDate(rec.date)} ( $timeName )"
        findViewById<TextView>(R.id.tvHeaderDate).text = "ရက်စွဲ  :  $dateText"

        // RecyclerView: numbers
        val rv = findViewById<RecyclerView>(R.id.rvDetail)
        // The sort is stable, so equal amounts keep their stored order, and the screen and the
        // copied text list the items in the same order.
        val items = rec.items.sortedByDescending { it.second }

        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = object : RecyclerView.Adapter<VH>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_number_row, parent, false)
                return VH(v)
            }

            override fun getItemCount(): Int = items.size
            override fun onBindViewHolder(holder: VH, position: Int) {
                val (n, a) = items[position]

                holder.num.text = n
                // The row amounts show plain digits, with no grouping.
                holder.amount.text = a.toString()
            }
        }

        // Total
        val total = items.sumOf { it.second }
        // The on-screen total uses plain digits, while the copied text groups its total.
        findViewById<TextView>(R.id.tvTotal).text = total.toString()

        val copy = findViewById<ImageView>(R.id.ivCopyVoucher)
        copy.setOnClickListener {
            val totalVoucher = items.sumOf { it.second }
            val details = buildString {
                // displayIndex is 1 when the extra is absent.
                appendLine("$displayIndex - $timeName")
                appendLine() // တန်းနှစ်ကြောင်း တန်းချင်း
                items.forEach { (num, amt) ->
                    appendLine("$num=$amt") // 01=1000 ပုံစံ
                }
                appendLine()
                // The grouping follows the default locale, so in an English locale 12500 becomes
                // 12,500.
                appendLine("စုစုပေါင်း ${"%,d".format(totalVoucher)}")
            }

            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("voucher", details))

            Toast.makeText(this, "ကော်ပီယူပီးပါပီ", Toast.LENGTH_SHORT).show()
        }


    }

    /**
     * The hyphen-separated parts come out in reverse order, joined with dots, so a y-m-d string
     * becomes d.m.y. With fewer than three parts the index access throws and the input is returned
     * as is; any parts after the third are dropped.
     */
    fun formatDate(date: String): String {
        return try {
            val p = date.split("-")
            "${p[2]}.${p[1]}.${p[0]}"
        } catch (_: Exception) { date }
    }

    /**
     * Formatters are created on every call, and any parse failure returns the input unchanged. The
     * output pattern has no AM/PM marker, so 14:05:09 becomes 2:05:09.
     */
    fun to12h(ts: String): String {
        return try {
            val inFmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val outFmt = SimpleDateFormat("h:mm:ss", Locale.getDefault())
            val d: Date = inFmt.parse(ts)!!
            outFmt.format(d)
        } catch (_: Exception) { ts }
    }

    /**
     * The two TextViews are looked up once for each inflated row and reused on every bind.
     */
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val num: TextView = v.findViewById(R.id.tvNum)
        val amount: TextView = v.findViewById(R.id.tvAmount)
    }
}
