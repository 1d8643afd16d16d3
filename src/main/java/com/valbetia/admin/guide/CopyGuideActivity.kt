/*
 * Shows a screen of two swipeable tabs, each listing text blocks cut from a fixed string held in
 * code. onCreate builds both lists up front with parseValidPatterns and parseInvalidPatterns,
 * copies them into ArrayLists and hands them to PatternPagerAdapter, which gives page 0 the first
 * list and page 1 the second. TabLayoutMediator then titles the tabs by the same positions, so the
 * position order in the adapter and in the tab-title lambda must stay in step. Each parse method
 * cuts its string at lines of five or more '=' and flags each block by whether its first line
 * looks like a title.
 */
package com.valbetia.admin.guide

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.valbetia.admin.R

/**
 * Keeps no fields, so every onCreate, including the one after a configuration change, parses both
 * strings again from scratch.
 */
class CopyGuideActivity : AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the lookups below, since findViewById searches only the
        // inflated view tree and a missing view would fail the non-null typed vals.
        setContentView(R.layout.activity_copy_guide)
        
        val ivBack: ImageView = findViewById(R.id.ivBack)
        // The back icon closes this activity the same way the system back action would.
        ivBack.setOnClickListener { finish() }
        
        val tabLayout: TabLayout = findViewById(R.id.tabLayout)
        val viewPager: ViewPager2 = findViewById(R.id.viewPager)
        
        // Parsing runs synchronously on the main thread, which works because both sources are
        // strings in code with no I/O; the ArrayList copies match the adapter's constructor types.
        val validPatterns = ArrayList(parseValidPatterns())
        val invalidPatterns = ArrayList(parseInvalidPatterns())
        // The activity itself is passed as the FragmentActivity, so the pages' fragments follow
        // this activity's lifecycle.
        val adapter = PatternPagerAdapter(this, validPatterns, invalidPatterns)
        // The adapter must be set before attach() below, because TabLayoutMediator.attach throws
        // IllegalStateException when the ViewPager2 has no adapter.
        viewPager.adapter = adapter
        
        // The mediator creates one tab per adapter item and calls this lambda for each, so
        // getItemCount decides how many positions arrive here.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = when (position) {
                // Title for position 0, whose page the adapter fills from validPatterns.
                0 -> "\u1000\u1031\u102c\u103a\u1015\u102e\u101a\u1030\u101b\u101e\u100a\u1037\u103a\u1015\u102f\u1036\u1005\u1036"
                // Title for position 1, whose page the adapter fills from invalidPatterns; with
                // getItemCount fixed at 2 the else branch is not reached.
                1 -> "\u1000\u1031\u102c\u103a\u1015\u102e\u101a\u1030\u1019\u101b\u101e\u100a\u1037\u103a\u1015\u102f\u1036\u1005\u1036"
                else -> ""
            }
        }.attach()
    }
    
    /**
     * Returns one PatternItem per non-blank section of its fixed text, in text order, and reads or
     * writes no activity state.
     */
    fun parseValidPatterns(): List<PatternItem> {
        val patterns = mutableListOf<PatternItem>()
        // Lines made only of '=' are the section breaks read by the loop below; every other line,
        // blank ones included, goes into the section in progress.
        val content = "\u1012\u1032\u1037 \u1000\u1031\u102c\u103a\u1015\u102e \u1015\u102f\u1036\u1005\u1036\u1019\u103b\u102c\u1038 \n\n12=1000\n12-1000\n12.1000\n12*1000\n12 1000\n12\u1012\u1032\u10371000\n\n=====================\n\n\n\u1012\u1032\u1037 \u1021\u1010\u103d\u1032\u101c\u102d\u102f\u1000\u103a \u1015\u102f\u1036\u1005\u1036\u1019\u103b\u102c\u1038\n\n\n12=34=56=78=500\n12=34=56=78-500\n12=34=56=78.500\n12=34=56=78*500\n12=34=56=78\u1012\u1032\u1037500\n12=34=56=78 500\n\n\n12/34/56/78=500\n12/34/56/78-500\n12/34/56/78.500\n12/34/56/78*500\n12/34/56/78\u1012\u1032\u1037500\n12/34/56/78 500\n\n\n\n12-34-56-78=500\n12-34-56-78-500\n12-34-56-78.500\n12-34-56-78*500\n12-34-56-78\u1012\u1032\u1037500\n12-34-56-78 500\n\n\n\n12*34*56*78=500\n12*34*56*78-500\n12*34*56*78.500\n12*34*56*78*500\n12*34*56*78\u1012\u1032\u1037500\n12*34*56*78 500\n\n\n\n12,34,56,78=500\n12,34,56,78-500\n12,34,56,78.500\n12,34,56,78*500\n12,34,56,78\u1012\u1032\u1037500\n12,34,56,78 500\n\n\n\n12.34.56.78=500\n12.34.56.78-500\n12.34.56.78.500\n12.34.56.78*500\n12.34.56.78\u1012\u1032\u1037500\n12.34.56.78 500\n\n\n12=34=56=78=R500\n12=34=56=78-R500\n12=34=56=78.R500\n12=34=56=78R500\n12=34=56=78 R500\n\n==============================\n\nR \u1021\u1010\u103d\u1032\u101c\u102d\u102f\u1000\u103a \u1015\u102f\u1036\u1005\u1036\u1019\u103b\u102c\u1038\n\n12/34/56/78=R500\n12/34/56/78-R500\n12/34/56/78.R500\n12/34/56/78R500\n12/34/56/78 R500\n\n\n12-34-56-78=R500\n12-34-56-78-R500\n12-34-56-78.R500\n12-34-56-78*R500\n12-34-56-78R500\n12-34-56-78 R500\n\n\n12*34*56*78=R500\n12*34*56*78-R500\n12*34*56*78.R500\n12*34*56*78*R500\n12*34*56*78R500\n12*34*56*78 R500\n\n\n12,34,56,78=R500\n12,34,56,78-R500\n12,34,56,78.R500\n12,34,56,78*R500\n12,34,56,78R500\n12,34,56,78 R500\n\n\n12.34.56.78=R500\n12.34.56.78-R500\n12.34.56.78.R500\n12.34.56.78*R500\n12.34.56.78R500\n12.34.56.78 R500\n\n==================================\n\n\u1021\u1015\u103c\u1014\u103a R \u1021\u1010\u103d\u1032\u101c\u102d\u102f\u1000\u103a \u1015\u102f\u1036\u1005\u1036\u1019\u103b\u102c\u1038\n\n12=34=56=78=500R1000\n12/34/56/78=500R1000\n12-34-56-78-500R1000\n12.34.56.78.500R1000\n12,34,56,78=500R1000\n12*34*56*78=500R1000\n\n\n12=34=56=78=500R1000\n12=34=56=78-500R1000\n12=34=56=78.500R1000\n12=34=56=78=500R1000\n12=34=56=78 500R1000\n\n\n12/34/56/78=500R1000\n12/34/56/78-500R1000\n12/34/56/78.500R1000\n12/34/56/78=500R1000\n12/34/56/78=500R1000\n\n\n\n12-34-56-78=500R1000\n12-34-56-78-500R1000\n12-34-56-78.500R1000\n12-34-56-78*500R1000\n12-34-56-78-500R1000\n12-34-56-78 500R1000\n\n\n12*34*56*78=500R1000\n12*34*56*78-500R1000\n12*34*56*78.500R1000\n12*34*56*78*500R1000\n12*34*56*78=500R1000\n12*34*56*78 500R1000\n\n\n12,34,56,78=500R1000\n12,34,56,78-500R1000\n12,34,56,78.500R1000\n12,34,56,78*500R1000\n12,34,56,78=500R1000\n12,34,56,78 500R1000\n\n\n12.34.56.78=500R1000\n12.34.56.78-500R1000\n12.34.56.78.500R1000\n12.34.56.78*500R1000\n12.34.56.78=500R1000\n12.34.56.78 500R1000\n\n12=34=56=78=500R1000\n12/34/56/78=500R1000\n12-34-56-78-500R1000\n12.34.56.78.500R1000\n12,34,56,78=500R1000\n12*34*56*78=500R1000\n\n============================\n\n\n\u1015\u102b\u101d\u102b  5000 \n\u1015\u102b\u101d\u102b =5000\n\u1015\u102b\u101d\u102b -5000\n\u1015\u102b\u101d\u102b \u1045\u1040\u1040\u1040\nP5000\np-5000\np=5000\n\n=============================\n\n\n\u1014\u1000\u1039\u1001\u1010\u103a 5000 \n\u1014\u1000\u1039\u1001\u1010\u103a=5000\n\u1014\u1000\u1039\u1001\u1010\u103a.5000\n\u1014\u1000\u1039\u1001\u1010\u103a-5000\n\u1014\u1000\u1039\u1001\u1010\u103a \u1045\u1040\u1040\u1040\n\u1014\u1000\u103a\u1001\u1010\u103a=\u1045\u1040\u1040\u1040\n\u1014\u1010\u103a\u1001\u1000\u103a-5000\nN5000\nN-5000\nN=5000\n\n===============================\n\n\u100a\u102e \u1045\u1040\u1040\u1040 \n\u100a\u102e-\u1045\u1040\u1040\u1040\n\u100a\u102e=5000\n\u100a\u102e\u1045\u1040\u1040\u1040\n\u100a\u102e=\u1045\u1040\u1040\u1040\n\u100a\u102e.5000\n\u100a\u102e 5000\n\n=============================================\n\n\u1000\u102d\u102f-\u1045\u1040\u1040\u1040 \n\u1000\u102d\u102f.\u1045\u1040\u1040\u1040\n\u1000\u102d\u102f=\u1045\u1040\u1040\u1040\n\u1000\u102d\u102f \u1045\u1040\u1040\u1040\n\u1000\u102d\u102f 5000\n\u1000\u102d\u102f5000\n\n===========================\n\u100a\u102e\u1000\u102d\u102f \u1045\u1040\u1040\u1040 \n\u100a\u102e\u1000\u102d\u102f\u1045\u1040\u1040\u1040\n\u100a\u102e\u1000\u102d\u102f5000\n\u100a\u102e\u1000\u102d\u102f-\u1045\u1040\u1040\u1040\n\u100a\u102e\u1000\u102d\u102f=\u1045\u1040\u1040\u1040\n\u100a\u102e\u1000\u102d\u102f.5000\n\n======================\n\n\u1021\u1015\u1030\u1038\u1005\u102f\u1036 \u1045\u1040\u1040\u1040 \n\u1021\u1015\u1030\u1038\u1005\u102f\u1036-\u1045\u1040\u1040\u1040\n\u1021\u1015\u1030\u1038\u1005\u102f\u1036=\u1045\u1040\u1040\u1040\n\u1021\u1015\u1030\u1038\u1005\u102f\u1036.\u1045\u1040\u1040\u1040\n\u1021\u1015\u1030\u1038\u1005\u102f\u1036 5000\n\u1015\u1030\u1038\u1005\u102f\u1036 \u1045\u1040\u1040\u1040\n\u1015\u1030\u1038\u1005\u102f\u1036-\u1045\u1040\u1040\u1040\n\u1015\u1030\u1038\u1005\u102f\u1036=\u1045\u1040\u1040\u1040\n\u1015\u1030\u1038\u1005\u102f\u1036.\u1045\u1040\u1040\u1040\n\u1015\u1030\u1038\u1005\u102f\u1036 5000\n\n===========================\n\u1005\u102f\u1036\u1015\u1030\u1038 \u1045\u1040\u1040\u1040  \n\u1005\u102f\u1036\u1015\u1030\u1038-\u1045\u1040\u1040\u1040\n\u1005\u102f\u1036\u1015\u1030\u1038=\u1045\u1040\u1040\u1040\n\u1005\u102f\u1036\u1015\u1030\u1038.\u1045\u1040\u1040\u1040\n\u1005\u102f\u1036\u1015\u1030\u1038 5000\n\n=================================\n\u1019\u1015\u1030\u1038 \u1045\u1040\u1040\u1040  \n\u1019\u1015\u1030\u1038-\u1045\u1040\u1040\u1040\n\u1019\u1015\u1030\u1038=\u1045\u1040\u1040\u1040\n\u1019\u1015\u1030\u1038.\u1045\u1040\u1040\u1040\n\u1019\u1015\u1030\u1038 5000\n================================\n\u1005\u102f\u1036\u1005\u102f\u1036 \u1045\u1040\u1040\u1040 \n\u1005\u102f\u1036\u1005\u102f\u1036-\u1045\u1040\u1040\u1040\n\u1005\u102f\u1036\u1005\u102f\u1036.\u1045\u1040\u1040\u1040\n\u1005\u102f\u1036\u1005\u102f\u1036=\u1045\u1040\u1040\u1040\n\u1005\u102f\u1036\u1005\u102f\u1036 5000\n=================================\n\u1019\u1019 \u1045\u1040\u1040\u1040 \n\u1019\u1019-\u1045\u1040\u1040\u1040\n\u1019\u1019.\u1045\u1040\u1040\u1040\n\u1019\u1019=\u1045\u1040\u1040\u1040\n\u1019\u1019 5000\n\n======================================\n\u1005\u102f\u1036\u1019 \u1045\u1040\u1040\u1040 \n\u1005\u102f\u1036\u1019-\u1045\u1040\u1040\u1040\n\u1005\u102f\u1036\u1019.\u1045\u1040\u1040\u1040\n\u1005\u102f\u1036\u1019=\u1045\u1040\u1040\u1040\n\u1005\u102f\u1036\u1019 5000\n================================================\n\u1019\u1005\u102f\u1036  \u1045\u1040\u1040\u1040 \n\u1019\u1005\u102f\u1036-\u1045\u1040\u1040\u1040\n\u1019\u1005\u102f\u1036.\u1045\u1040\u1040\u1040\n\u1019\u1005\u102f\u1036=\u1045\u1040\u1040\u1040\n\u1019\u1005\u102f\u1036 5000\n\n===============================\n2\u1011\u102d\u1015\u103a5000 \n2\u1014\u1031\u102c\u1000\u103a5000 \n\n=========================\n2\u1005\u102f\u1036\u101b\u103e\u1031\u1037\u1000\u1015\u103a5000 \n2\u1005\u102f\u1036\u1014\u1031\u102c\u1000\u103a\u1000\u1015\u103a5000\n2\u1005\u102f\u1036\u101b\u103e\u1031\u1037\u1014\u1031\u102c\u1000\u103a5000\n===========================\n2\u1019\u101b\u103e\u1031\u1037\u1000\u1015\u103a5000 \n2\u1019\u1014\u1031\u102c\u1000\u103a\u1000\u1015\u103a5000\n2\u1019\u101b\u103e\u1031\u1037\u1014\u1031\u102c\u1000\u103a5000\n===================================\n\n\n5\u1015\u102b5000 \n5\u1015\u102b=5000\n5\u1021\u1015\u102b-5000\n5\u1021\u1015\u102b.5000\n5P5000\n5P.5000\n5P-5000\n============================\n\n7\u1018\u101b\u102d\u1010\u103a5000\n7BK5000\n7b5000\n7\u1018\u101b\u102d\u1010\u103a=5000\n7BK.5000\n7b-5000\n======================================\n12345\u1021\u1000\u1015\u103a67890=5000 \n12345\u1000\u1015\u103a67890-5000\n12345\u1000\u1015\u103a67890.5000\n12345/67890-5000\n======================================\n1234567\u1001\u103d\u10315000 \n1234567\u1001\u103d\u1031=5000\n1234567\u1001\u103d\u1031\u1015\u1030\u10385000  \n1234567\u1001\u103d\u1031\u1015\u1030\u1038-5000\n1234567\u1001\u1015\u1030\u10385000\n1234567\u1001\u1015\u1030\u1038.5000\n===========================================\n\u1012\u1032\u1037 \u1021\u1011\u1000\u103a\u1021\u1031\u102c\u1000\u103a\u1000\u1031\u102c\u103a\u1015\u102e\u1015\u102f\u1036\u1005\u1036\n\n12\n34\n56\n78=5000\n\n==================================================\nR \u1021\u1011\u1000\u103a\u1021\u1031\u102c\u1000\u103a\u1000\u1031\u102c\u103a\u1015\u102e\u1015\u102f\u1036\u1005\u1036\n\n12\n34\n56\n78R5000"
        
        // sections collects finished blocks, while currentSection gathers the lines of the block
        // being built.
        val sections = mutableListOf<String>()
        val currentSection = StringBuilder()
        
        // A trimmed line of at least five '=' separates two sections
        content.split("\n").forEach { line ->
            val trimmed = line.trim()
            // Worked cases: "  =====  " trims to "=====" and is a break; "====" is only four long
            // and stays as content; "==x==" fails the regex and stays as content.
            if (trimmed.matches(Regex("^=+$")) && trimmed.length >= 5) {
                // The emptiness check stops two breaks in a row, or a break at the very start,
                // from adding an empty section.
                if (currentSection.isNotEmpty()) {
                    // trim drops the blank lines and trailing spaces at the section's edges; inner
                    // blank lines stay.
                    sections.add(currentSection.toString().trim())
                    currentSection.clear()
                }
            } else {
                // A newline goes in only between lines. An empty line appended to an empty builder
                // leaves it empty, so blank lines right after a break vanish and the next text
                // line starts the section.
                if (currentSection.isNotEmpty()) currentSection.append("\n")
                currentSection.append(line)
            }
        }
        // The last section has no break after it, so it is flushed here once the loop ends.
        if (currentSection.isNotEmpty()) {
            sections.add(currentSection.toString().trim())
        }
        
        for (section in sections) {
            // A section made only of whitespace lines trims to "" and is skipped, so it yields no
            // PatternItem.
            if (section.isBlank()) continue
            // Because the section was trimmed, lines.first() is its first line of text, and the
            // blank-line filter only removes inner gaps.
            val lines = section.split("\n").filter { it.trim().isNotEmpty() }
            // A first line made only of Myanmar characters, Myanmar digits aside, and whitespace is a
            // section title
            val hasTitle = lines.isNotEmpty() && lines.first().matches(Regex("^[\\u1000-\\u103F\\u104A-\\u109F\\s]+$"))
            // Worked cases for the title test: "12=1000" gives false because ASCII digits and '='
            // are outside both ranges; a line of Myanmar letters and spaces gives true; any
            // Myanmar digit in U+1040 to U+1049 makes it false. The whole trimmed section, title
            // line included, goes into the item along with the flag.
            patterns.add(PatternItem(section, hasTitle))
        }
        
        // The list is empty only if every section was blank.
        return patterns
    }
    
    /**
     * Cuts and flags a different fixed text with the same steps as parseValidPatterns; the two
     * copies of the rules are separate, so a change to one does not reach the other.
     */
    fun parseInvalidPatterns(): List<PatternItem> {
        val patterns = mutableListOf<PatternItem>()
        // Section breaks here include one far longer than five '=', which splits the same way
        // because only a minimum length is checked.
        val content = "\u1004\u103d\u1031\u1015\u1019\u102c\u100f\u1000\u102d\u102f \u1019\u103c\u1014\u103a\u1019\u102c\u101c\u102d\u102f\u1011\u100a\u1037\u103a\u1019\u101b\u1015\u102b \n\n\u274e \u1011\u100a\u1037\u103a\u1019\u101b\u101e\u1031\u102c \u1015\u102f\u1036\u1005\u1036\n\n\u1041 \u1011\u1031\u102c\u1004\u103a\n\u1014\u103e\u1005\u103a\u1011\u1031\u102c\u1004\u103a\n\u1041\u101e\u102d\u1014\u103a\u1038\n\u1014\u103e\u1005\u103a\u101e\u102d\u1014\u103a\u1038 \n\n\u2705 \u1011\u100a\u1037\u103a\u104d \u101b\u101e\u1031\u102c\u1015\u102f\u1036\u1005\u1036\n\n\u1041\u1040\u1040\u1040\n\u1042\u1040\u1040\u1040\n\u1041\u1040\u1040\u1040\u1040\u1040\n\u1042\u1040\u1040\u1040\u1040\u1040\n\n========================\n\nR \u1011\u100a\u1037\u103a\u1010\u1032\u1037\u1021\u1001\u102b \u101c\u1000\u103a\u1019\u1001\u1036\u1014\u102d\u102f\u1004\u103a\u101e\u1031\u102c symbols\n \n\u274e \u1011\u100a\u1037\u103a\u104d \u1019\u101b\u101e\u1031\u102c\u1015\u102f\u1036\u1005\u1036 \n\n23\u00ae5000\n34@5000\n56=1000\u00ae2000\n\n\u2705 \u1011\u100a\u1037\u103a\u104d \u101b\u101e\u1031\u102c\u1015\u102f\u1036\u1005\u1036\n\n23R5000\n34@5000\n56=1000@2000\n\n==================================\n\n\u101c\u1000\u103a\u1019\u1001\u1036\u1014\u102d\u102f\u1004\u103a\u101e\u1031\u102c \u1021\u1011\u1000\u103a\u1021\u1031\u102c\u1000\u103a\u1015\u102f\u1036\u1005\u1036\n\n\u274e \u1011\u100a\u1037\u103a\u104d \u1019\u101b\u101e\u1031\u102c\u1015\u102f\u1036\u1005\u1036\n\n12\n34\n56\n78\n5000\n\n12\n34\n56\n785000\n\n12\n34\n56\n78 5000\n\n12\n34\n56\n78R\n5000\n\n12\n34\n56\n78\nR5000\n\n\u2705 \u1011\u100a\u1037\u103a\u104d \u101b\u101e\u1031\u102c\u1015\u102f\u1036\u1005\u1036\n\n12\n34\n56\n78=5000\n\n12\n34\n56\n78=R5000\n\n12\n34\n56\n78R5000\n\n====================================\n\n\u1021\u1010\u102d\u1021\u1000\u103b \u1011\u100a\u1037\u103a\u101e\u103d\u1004\u103a\u1038\u1019\u103e \u101b\u1014\u102d\u1004\u103a\u1010\u1032\u1037\u1015\u102f\u1036\u1005\u1036\u1019\u103b\u102c\u1038\n\n- \u1015\u102b\u101d\u102b\n- \u1021\u1015\u102b\n- \u1021\u1000\u1015\u103a\n- \u1018\u101b\u102d\u1010\u103a\n- \u1014\u1000\u1039\u1001\u1010\u103a\n- \u1001\u103d\u1031 / \u1001\u103d\u1031\u1015\u1030\u1038\n- \u1011\u102d\u1015\u103a / \u1014\u1031\u102c\u1000\u103a\n- \u100a\u102e / \u1000\u102d\u102f / \u100a\u102e\u1000\u102d\u102f\n- \u1021\u1015\u1030\u1038\u1005\u102f\u1036\n- \u1005\u102f\u1036\u1015\u1030\u1038 / \u1019\u1015\u1030\u1038 / \u1005\u102f\u1036\u1005\u102f\u1036 / \u1019\u1019 / \u1005\u102f\u1036\u1019 / \u1019\u1005\u102f\u1036\n- \u1005\u102f\u1036\u101b\u103e\u1031\u1037\u1000\u1015\u103a / \u1005\u102f\u1036\u1014\u1031\u102c\u1000\u103a\u1000\u1015\u103a / \u1005\u102f\u1036\u101b\u103e\u1031\u1037\u1014\u1031\u102c\u1000\u103a\n- \u1019\u101b\u103e\u1031\u1037\u1000\u1015\u103a / \u1019\u1014\u1031\u102c\u1000\u103a\u1000\u1015\u103a / \u1019\u101b\u103e\u1031\u1037\u1014\u1031\u102c\u1000\u103a\n\n\u101a\u1001\u102f \u1015\u102f\u1036\u1005\u1036\u1010\u103d\u1031\u1021\u102c\u1038\u101c\u102f\u1036\u1038\u101e\u100a\u103a \" \u1000\u1031\u102c\u103a\u1015\u102e\u101a\u1030\u1011\u100a\u1037\u103a\u101b\u101e\u100a\u1037\u103a \u1015\u102f\u1036\u1005\u1036 \" \u1011\u1032\u1019\u103e\u102c \u1015\u103c\u1011\u102c\u1038\u101e\u100a\u1037\u103a\u1021\u1010\u102d\u102f\u1004\u103a\u1038 \u1021\u1010\u102d\u1000\u103b \u1011\u100a\u1037\u103a\u101e\u103d\u1004\u103a\u1038\u1019\u103e \u101b\u1015\u102b\u1019\u100a\u103a \u104b\n\n\n=======================================================================================================\n\n\u1021\u1010\u103d\u1032\u101c\u102d\u102f\u1000\u103a \u1015\u102f\u1036\u1005\u1036\u1010\u103d\u1031\u1011\u100a\u1037\u103a\u1019\u101b\u1015\u102b \n\n\u274e \u1011\u100a\u1037\u103a\u104d \u1019\u101b\u101e\u1031\u102c\u1015\u102f\u1036\u1005\u1036 \n\n23=500/56.78.90=R5000,\u1042\u1011\u102d\u1015\u103a7000\n\n\u101a\u1001\u102f\u101c\u102d\u102f \u1002\u100f\u1014\u103a\u1038\u1010\u103d\u1031\u1000\u102d\u102f \u1021\u1010\u103d\u1032\u101c\u102d\u102f\u1000\u103a\u1011\u100a\u1037\u103a\u1019\u101b\u1015\u102b \u104b\n\n\n\u2705 \u1011\u100a\u1037\u103a\u104d \u101b\u101e\u1031\u102c\u1015\u102f\u1036\u1005\u1036 \n\n23=500\n56.78.90=R5000\n\u1042\u1011\u102d\u1015\u103a7000\n\n\u1021\u1010\u103d\u1032\u101c\u102d\u102f\u1000\u103a\u1015\u102f\u1036\u1005\u1036\u1010\u103d\u1031\u1000\u102d\u102f \u1021\u1011\u1000\u103a\u1021\u1031\u102c\u1000\u103a \u1015\u103c\u1014\u103a\u1015\u103c\u1031\u102c\u1004\u103a\u1038\u104d \u1011\u100a\u1037\u103a\u1015\u1031\u1038\u101b\u1015\u102b\u1019\u101a\u103a \u104b"
        
        val sections = mutableListOf<String>()
        val currentSection = StringBuilder()
        
        // A trimmed line of at least five '=' separates two sections
        content.split("\n").forEach { line ->
            val trimmed = line.trim()
            // Any all-'=' line of length five or more counts, whatever its length.
            if (trimmed.matches(Regex("^=+$")) && trimmed.length >= 5) {
                // Skips the flush when nothing has gathered, so consecutive breaks add no empty
                // section.
                if (currentSection.isNotEmpty()) {
                    sections.add(currentSection.toString().trim())
                    currentSection.clear()
                }
            } else {
                // As in parseValidPatterns, blank lines right after a break leave the builder
                // empty and are dropped.
                if (currentSection.isNotEmpty()) currentSection.append("\n")
                currentSection.append(line)
            }
        }
        // Flushes the final section, which has no break after it.
        if (currentSection.isNotEmpty()) {
            sections.add(currentSection.toString().trim())
        }
        
        for (section in sections) {
            // Whitespace-only sections are dropped here, after the trim.
            if (section.isBlank()) continue
            // The filter keeps only lines with text; the title test reads the first of them.
            val lines = section.split("\n").filter { it.trim().isNotEmpty() }
            // A first line made only of Myanmar characters, Myanmar digits aside, and whitespace is a
            // section title
            val hasTitle = lines.isNotEmpty() && lines.first().matches(Regex("^[\\u1000-\\u103F\\u104A-\\u109F\\s]+$"))
            // A first line holding any character outside the two Myanmar ranges, such as a Latin
            // "R", a symbol or a Myanmar digit, gives false.
            patterns.add(PatternItem(section, hasTitle))
        }
        
        // Items come back in the order their sections appear in the text.
        return patterns
    }
    
    /**
     * A nested rather than inner class, so it holds no hidden reference to the enclosing activity
     * beyond the FragmentActivity passed to FragmentStateAdapter; the two lists are kept as given,
     * not copied here.
     */
    class PatternPagerAdapter(
        fragmentActivity: FragmentActivity,
        private val validPatterns: ArrayList<PatternItem>,
        private val invalidPatterns: ArrayList<PatternItem>
    ) : FragmentStateAdapter(fragmentActivity) {
        
        /**
         * Fixed at two pages, which must match the two titled positions in onCreate's tab lambda
         * and the two branches of createFragment.
         */
        override fun getItemCount(): Int = 2
        
        /**
         * FragmentStateAdapter calls this when a page needs a fragment and may call it again for a
         * position whose fragment it dropped, so the same list can be passed more than once.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                // Page 0 gets the list built by parseValidPatterns.
                0 -> PatternListFragment.newInstance(validPatterns)
                // Page 1 gets the list built by parseInvalidPatterns; the else branch's empty list
                // is not reached while the count is 2.
                1 -> PatternListFragment.newInstance(invalidPatterns)
                else -> PatternListFragment.newInstance(arrayListOf())
            }
        }
    }
}
