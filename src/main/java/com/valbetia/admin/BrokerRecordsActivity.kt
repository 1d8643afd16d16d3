/*
 * Shows one broker's records for the selected date and sales time as a list of cards, each opening
 * a detail activity on tap or a menu on long press. BrokerRecordsScreen filters the broker's full
 * record list from BrokerStore and hands each card that record's position in the full list, which
 * is the index the detail activity and deleteRecord receive. A delete bumps a counter that keys
 * the remembered filtered list, so the list is read again from the store. to12h turns a stored
 * 24-hour time into the shown clock text.
 */
package com.valbetia.admin

import android.content.Intent
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valbetia.admin.store.BrokerStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Lists only records whose date and timeOfDay both equal the date and sales time id read from
 * SellerPrefs on this composition.
 */
@Composable
fun BrokerRecordsScreen(
    brokerName: String
) {
    // Used only as a remember key; each increment from a card's onChanged forces the filtered list
    // to be rebuilt from BrokerStore.
    var refresh by remember { mutableStateOf(0) }
    val context = LocalContext.current

    // 读取选中账期与时段
    val selectedDate: String = SellerPrefs.getSelectedDate(context)
    val selectedTimeId: String = SellerPrefs.getCurrentSalesTimeId(context)

    // Recomputed only when refresh, the date or the time id changes; otherwise the same filtered
    // list is reused across recompositions.
    val records = remember(refresh, selectedDate, selectedTimeId) {
        BrokerStore.getBrokerRecords(brokerName)
            .filter { it.date == selectedDate && it.timeOfDay == selectedTimeId }
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(brokerName, style = MaterialTheme.typography.titleLarge)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // idx is the position in the filtered list, while recIndex is found by reference in
            // the unfiltered list, because deletes and the detail screen address records by
            // full-list position; for a full list [dateA, dateB, dateA] filtered on dateA, the
            // cards get idx 0 and 1 but recIndex 0 and 2. indexOfFirst gives -1 if no element is
            // this same object.
            itemsIndexed(records) { idx, rec ->
                RecordRowCard(
                    index = idx,
                    brokerName = brokerName,
                    recIndex = BrokerStore.getBrokerRecords(brokerName).indexOfFirst { it === rec },
                    rec = rec,
                    onChanged = { refresh += 1 }
                )
            }
        }
    }
}

/**
 * Draws one record with its number, sales time label, date, time and total, and routes taps and
 * the long-press menu to open or delete the record at recIndex.
 */
@Composable
fun RecordRowCard(
    index: Int,
    brokerName: String,
    recIndex: Int,
    rec: BrokerStore.Record,
    onChanged: () -> Unit
) {
    val context = LocalContext.current
    var menuExpanded by remember { mutableStateOf(false) }

// 卡片颜色
    val bg = Color.White

    Card(
        colors = CardDefaults.cardColors(
            containerColor = bg     // #FFFFFF
        ),
        modifier = Modifier
            .pointerInput(recIndex) {
                // Keyed on recIndex, so after a delete the card's gesture block opens the record it shows.
                detectTapGestures(
                    onLongPress = {
                        // 长按：打开菜单
                        menuExpanded = true
                    },
                    onTap = {
                        context.startActivity(
                            Intent(context, BrokerVoucherDetailActivity::class.java).apply {
                                putExtra("brokerName", brokerName)
                                putExtra("recordIndex", recIndex)
                            }
                        )
                    }
                )
            },
        // 添加阴影
        elevation = CardDefaults.cardElevation(
            defaultElevation = 6.dp
        )
    ) {
        // 主体内容（序号 # 时间 总额）
        Row(
            modifier = Modifier
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Zero-based number padded to two digits: index 3 gives "03 ", index 12 gives "12 ".
            val idxText = "${index.toString().padStart(2, '0')} "
            Text(idxText, fontWeight = FontWeight.Bold, color = Color(0xFF1565C0))

            val saleTimes = SalesTimeStore.getSalesTimes(context)
            // Indexes the configured sales times by id so the record's timeOfDay id can be shown
            // by name.
            val saleMap = saleTimes.associateBy { it.id }

            val sale: SalesTime? = saleMap[rec.timeOfDay]
            // Falls back to the raw id when no configured sales time has that id.
            val labelName: String = sale?.name ?: rec.timeOfDay

            val timestamp: String = rec.timestamp
            // The clock part is dropped when the timestamp is empty; a timestamp "14:05:09"
            // appears as "2:05:09" after the label and date.
            val timeText: String =
                if (timestamp.isNotEmpty()) {
                    "$labelName ${rec.date} ${to12h(timestamp)}"
                } else {
                    "$labelName ${rec.date}"
                }
            // weight(1f) gives the label all leftover width so the total sits at the row's end.
            Text(timeText, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // %,d groups thousands in the default locale, e.g. 1234567 shows as 1,234,567 in an
            // English locale.
            Text(" Total ${String.format("%,d", rec.total)}", color = Color(0xFF2E7D32), fontWeight = FontWeight.Bold)
        }

        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false }
        ) {
            // Same navigation as a tap, preceded by a standard vibration.
            DropdownMenuItem(
                text = { Text("打开") },
                onClick = {
                    menuExpanded = false
                    // 点击“打开”按钮：标准点击反馈
                    vibrateStandard(context)
                    context.startActivity(
                        Intent(context, BrokerVoucherDetailActivity::class.java).apply {
                            putExtra("brokerName", brokerName)
                            putExtra("recordIndex", recIndex)
                        }
                    )
                }
            )
            // Deletes by full-list index, then calls onChanged so the screen's remembered list is
            // rebuilt; without it the deleted card would stay shown.
            DropdownMenuItem(
                text = { Text("删除") },
                onClick = {
                    menuExpanded = false
                    // 删除：危险操作震动
                    vibrateDangerImmediateDouble(
                        context = context,
                        totalMs = 320L,
                        duty = 0.8f
                    )

                    BrokerStore.deleteRecord(brokerName, recIndex)
                    onChanged()
                }
            )
            DropdownMenuItem(
                text = { Text("取消") },
                onClick = { menuExpanded = false }
            )
        }
    }
}

/** 可复用的时间格式化 */
fun to12h(ts: String): String {
    // Parses the text as 24-hour HH:mm:ss and rewrites it as h:mm:ss with no AM/PM marker, so
    // "14:05:09" becomes "2:05:09" and "09:30:00" becomes "9:30:00".
    return try {
        val inFmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val outFmt = SimpleDateFormat("h:mm:ss", Locale.getDefault())
        val d = inFmt.parse(ts)
        outFmt.format(d!!)
    } catch (e: Exception) {
        // Any parse failure, such as text not in HH:mm:ss form, returns the input unchanged.
        ts
    }
}
