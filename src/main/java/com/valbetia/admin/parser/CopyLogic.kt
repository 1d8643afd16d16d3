/*
 * Turns pasted text of two-digit numbers and amounts into per-number totals. parse converts
 * Burmese digits to ASCII digits and may split a single-line paste into one entry per line. It
 * then passes each line through an ordered chain of matchers, and the first one that handles the
 * line wins. Keyword and digit-group patterns expand into sets of two-digit numbers, using the
 * constant lists and local helpers. Two pieces of state carry across lines: queued two-digit
 * numbers waiting for an amount, and a bare digit group waiting for a ခွေ line. aggregateAndSort
 * then merges the items by number before ParseResult is built.
 */
package com.valbetia.admin.parser

import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.SellerPrefs

/**
 * Stateless holder of the number tables and the parser, so any caller can use it without creating
 * an instance.
 */
object CopyLogic {

    /**
     * The strings "0" to "9"; the even and odd lists below split them by parity.
     */
    val ALL_DIGITS = (0..9).map { it.toString() }
    val EVEN_DIGITS = listOf("0", "2", "4", "6", "8")
    val ODD_DIGITS = listOf("1", "3", "5", "7", "9")

    /**
     * Fixed ten-entry tables that the keyword regexes map to directly; each entry is already two
     * characters, so padding leaves it unchanged.
     */
    val POWER_NUMBERS = listOf("05", "16", "27", "38", "49", "50", "61", "72", "83", "94")
    val NAKHAT_NUMBERS = listOf("07", "18", "24", "35", "42", "53", "69", "70", "81", "96")
    /**
     * Each entry is a digit followed by the next digit modulo 10, so 9 pairs with 0 as "90";
     * KO_NUMBERS holds the same pairs with their digits swapped.
     */
    val NYI_NUMBERS = listOf("01", "12", "23", "34", "45", "56", "67", "78", "89", "90")
    val KO_NUMBERS = listOf("10", "21", "32", "43", "54", "65", "76", "87", "98", "09")
    val NYI_KO_NUMBERS = NYI_NUMBERS + KO_NUMBERS
    /**
     * Ten doubles, "00" through "99".
     */
    val DOUBLES_NUMBERS = ALL_DIGITS.map { "$it$it" }
    /**
     * Each of these four cross products has 25 entries; SON_SON holds even-even pairs "00", "02" …
     * "88".
     */
    val SON_SON_NUMBERS = EVEN_DIGITS.flatMap { a -> EVEN_DIGITS.map { b -> "$a$b" } }
    val MA_MA_NUMBERS = ODD_DIGITS.flatMap { a -> ODD_DIGITS.map { b -> "$a$b" } }
    val SON_MA_NUMBERS = EVEN_DIGITS.flatMap { a -> ODD_DIGITS.map { b -> "$a$b" } }
    val MA_SON_NUMBERS = ODD_DIGITS.flatMap { a -> EVEN_DIGITS.map { b -> "$a$b" } }
    /**
     * Only the five even doubles: "00", "22", "44", "66", "88".
     */
    val SON_PUU_NUMBERS = EVEN_DIGITS.map { "$it$it" }

    /**
     * Single-character or short markers that mark a reverse entry. Other patterns embed this regex
     * only inside a group, because its top-level alternation would otherwise split the enclosing
     * pattern.
     */
    val REVERSE_MARKERS = Regex("[Rr®]|\\(r\\)|အာ|@")

    /**
     * Replaces each character at index i of the first string with the one at the same index of the
     * second. For example, Burmese one becomes 1 and Burmese zero becomes 0, and every other
     * character passes through unchanged.
     */
    fun convertBurmeseToArabic(text: String): String {
        val burmeseDigits = "၁၂၃၄၅၆၇၈၉၀"
        val arabicDigits = "1234567890"
        var result = text
        for (i in burmeseDigits.indices) {
            result = result.replace(burmeseDigits[i], arabicDigits[i])
        }
        return result
    }

    /**
     * Merges items that share a number by summing their amounts, keeping the first item's
     * originalText. It then orders the result from largest amount down. For example, 12=500,
     * 34=200 and 12=300 become 12=800 followed by 34=200. sortedByDescending is stable, so equal
     * totals keep the order in which each number first appeared.
     */
    fun aggregateAndSort(items: List<ParsedItem>): List<ParsedItem> {
        val aggregated = items.groupBy { it.number }.map { (number, groupedItems) ->
            ParsedItem(number, groupedItems.sumOf { it.amount }, groupedItems.first().originalText)
        }
        return aggregated.sortedByDescending { it.amount }
    }

    /**
     * Left-pads to two characters, so "7" becomes "07"; strings of two or more characters come
     * back as they are.
     */
    fun pad2(n: String): String = n.padStart(2, '0')

    /**
     * Keeps only the digit characters, once each, in first-seen order because toSet keeps
     * insertion order. For example, "1.2,2" gives {'1','2'}.
     */
    fun distinctDigits(s: String): Set<Char> = s.filter { it.isDigit() }.toSet()

    /**
     * Handles the input one line at a time, and a line counts as handled once any step below sets
     * isHandled. With isSingleLineCheck set, handled lines are not echoed into successfulLines,
     * but invalid lines are still collected. The returned total is the sum of the merged amounts.
     */
    fun parse(text: String, isSingleLineCheck: Boolean = false): ParseResult {
        // Digits are normalised first, so every later \d pattern sees only ASCII digits.
        var processedText = convertBurmeseToArabic(text).trim()

        // A single-line paste is split into one entry per line after each amount.
        if (!processedText.contains('\n') && Regex("\\d{3,}").containsMatchIn(processedText)) {
            processedText = processedText.replace(Regex("[\n\r]+"), " ")
            // Appends a split mark after each amount (three or more digits, optionally followed by
            // a reverse marker, spaced or not, and a second amount), so "12 34 500 56 200" becomes
            // "12 34 500" and "56 200".
            processedText = processedText.replace(
                Regex("(\\d{3,}(?:\\s*(?:$REVERSE_MARKERS)\\s*\\d{3,})?)")
            ) { "${it.value}@@@" }
            // Splitting on the mark leaves an empty last piece, which the filter drops. Stray
            // dots, dashes or equals signs that sat between entries are trimmed from each piece.
            processedText = processedText
                .split("@@@")
                .map { it.trim().trim('.', '-', '=', ' ') }
                .filter { it.isNotEmpty() }
                .joinToString("\n")
        }

        val lines = processedText.lines()
        val successfulItems = mutableListOf<ParsedItem>()
        val invalidLines = mutableListOf<String>()
        val successfulLines = mutableListOf<String>()

        // The generator patterns share one shape: a leading group of digits and separators, an
        // optional separator, a keyword, another optional separator, and a trailing amount of at
        // least three digits. They are tried in the order of the if-chain below.
        val reversePlainRegex = Regex("^([\\d.,/*\\s-]+)\\s*[\\-=.\\s]?\\s*(?:ခွေပူး|ခပူး)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE)
        val reverseKuaRegex = Regex("^([\\d.,/*\\s-]+)\\s*[\\-=.\\s]?\\s*(?:ခွေ)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE)
        val reversePairRegex = Regex("^(\\d+)\\s*[\\-=.\\s]?\\s*(?:အကပ်|ကပ်|/)\\s*[\\-=.\\s]?\\s*(\\d+)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE)
        val headRegex = Regex("^([\\d.,/*\\s-]+)\\s*[\\-=.\\s]?\\s*(?:ထိပ်|ရှေ့|T)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE)
        val tailRegex = Regex("^([\\d.,/*\\s-]+)\\s*[\\-=.\\s]?\\s*(?:နောက်|ပိတ်)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE)
        val breakRegex = Regex("^([\\d.,/*\\s-]+)\\s*[\\-=.\\s]?\\s*(?:ဘရိတ်|B|BK)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE)
        val containsRegex = Regex("^([\\d.,/*\\s-]+)\\s*[\\-=.\\s]?\\s*(?:အပါ|ပါ|P)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE)
        val attachRegex = Regex("^([\\d.,/*\\s-]+)\\s*[\\-=.\\s]?\\s*(စုံရှေ့ကပ်|စုံနောက်ကပ်|စုံရှေ့နောက်|မရှေ့ကပ်|မနောက်ကပ်|မရှေ့နောက်|ရှေ့နောက်)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE)

        // Keyword-only lines, with no leading digits, that map straight to a fixed set. The loop
        // stops at the first pattern that both matches and passes the amount check.
        val keywordSetRegexes = listOf(
            Regex("^(?:နက္ခတ်|နက်ခတ်|နတ်ခက်|N)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE) to NAKHAT_NUMBERS,
            Regex("^(?:ညီကို|ကိုညီ)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE) to NYI_KO_NUMBERS,
            Regex("^(?:ညီ)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE) to NYI_NUMBERS,
            Regex("^(?:ကို)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE) to KO_NUMBERS,
            Regex("^(?:ပါဝါ|Power|P)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE) to POWER_NUMBERS,
            Regex("^(?:အပူးစုံ|အပူး|ပူစုံ|ပူး|ပူးစုံ)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE) to DOUBLES_NUMBERS,
            Regex("^(?:စုံစုံ)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE) to SON_SON_NUMBERS,
            Regex("^(?:မမ)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE) to MA_MA_NUMBERS,
            Regex("^(?:စုံမ)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE) to SON_MA_NUMBERS,
            Regex("^(?:မစုံ)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE) to MA_SON_NUMBERS,
            Regex("^(?:စုံပူး)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE) to SON_PUU_NUMBERS,
            Regex("^(?:မပူး)\\s*[\\-=.\\s]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE) to ODD_DIGITS.map { "$it$it" },
        )

        // Two-digit numbers given alone on their lines and queued until a later line supplies an
        // amount. Numbers still queued when the input ends produce no items, although their lines
        // were already counted as handled.
        var pendingNumbers = mutableListOf<String>()
        // Digits given on their own line, waiting for a following set keyword with an amount.
        var pendingSetDigits: String? = null

        // Amounts below 100 leave the line unhandled.
        fun addGenerated(line: String, nums: Set<String>, amount: Int): Boolean {
            // The amount groups need three digits, so this only rejects values written with
            // leading zeros; for example, "050" reads as 50 and fails.
            if (amount < 100) return false
            nums.forEach { successfulItems.add(ParsedItem(it.padStart(2, '0'), amount, line)) }
            return true
        }

        // Puts each chosen digit in front of every target: with target 3 and odd digits this adds
        // 13, 33, 53, 73, 93. attachBack gives 31, 33 … 93 instead, and the set keeps 33 only
        // once.
        fun attachFront(targets: Set<Char>, nums: MutableSet<String>, digits: List<String>) {
            targets.forEach { target -> digits.forEach { d -> nums.add("$d$target") } }
        }

        fun attachBack(targets: Set<Char>, nums: MutableSet<String>, digits: List<String>) {
            targets.forEach { target -> digits.forEach { d -> nums.add("$target$d") } }
        }

        for (line in lines) {
            val cleanLine = line.trim()
            if (cleanLine.isEmpty()) continue

            var isHandled = false

            // Every ordered pair of the given digits, doubles included: "123 ခွေပူး 500" yields
            // nine numbers, 11 through 33, each at 500.
            reversePlainRegex.matchEntire(cleanLine)?.let { matchResult ->
                val digits = distinctDigits(matchResult.groupValues[1])
                val amount = matchResult.groupValues[2].toInt()
                val nums = digits.flatMap { a -> digits.map { b -> "$a$b" } }.toSet()
                if (addGenerated(cleanLine, nums, amount)) isHandled = true
            }

            if (!isHandled) {
                reverseKuaRegex.matchEntire(cleanLine)?.let { matchResult ->
                    val digits = distinctDigits(matchResult.groupValues[1])
                    val amount = matchResult.groupValues[2].toInt()
                    // As above but without doubles, so digits 1, 2, 3 give six numbers: 12, 13,
                    // 21, 23, 31, 32.
                    val nums = digits.flatMap { a -> digits.filter { b -> b != a }.map { b -> "$a$b" } }.toSet()
                    if (addGenerated(cleanLine, nums, amount)) isHandled = true
                }
            }

            if (!isHandled) {
                reversePairRegex.matchEntire(cleanLine)?.let { matchResult ->
                    val firstDigits = distinctDigits(matchResult.groupValues[1])
                    val secondDigits = distinctDigits(matchResult.groupValues[2])
                    val amount = matchResult.groupValues[3].toInt()
                    // Crosses the two digit groups in both orders. For example, 1 paired with 23
                    // gives 12, 21, 13 and 31, and a digit paired with itself yields the double
                    // once.
                    val nums = firstDigits.flatMap { a ->
                        secondDigits.flatMap { b ->
                            if (a != b) listOf("$a$b", "$b$a") else listOf("$a$b")
                        }
                    }.toSet()
                    if (addGenerated(cleanLine, nums, amount)) isHandled = true
                }
            }

            if (!isHandled) {
                headRegex.matchEntire(cleanLine)?.let { matchResult ->
                    val targets = distinctDigits(matchResult.groupValues[1])
                    val amount = matchResult.groupValues[2].toInt()
                    // Each target becomes the tens digit of ten numbers: target 3 gives 30 through
                    // 39.
                    val nums = targets.flatMap { target -> ALL_DIGITS.map { d -> "$target$d" } }.toSet()
                    if (addGenerated(cleanLine, nums, amount)) isHandled = true
                }
            }

            if (!isHandled) {
                tailRegex.matchEntire(cleanLine)?.let { matchResult ->
                    val targets = distinctDigits(matchResult.groupValues[1])
                    val amount = matchResult.groupValues[2].toInt()
                    // Each target becomes the units digit: target 3 gives 03, 13 … 93.
                    val nums = targets.flatMap { target -> ALL_DIGITS.map { d -> "$d$target" } }.toSet()
                    if (addGenerated(cleanLine, nums, amount)) isHandled = true
                }
            }

            if (!isHandled) {
                breakRegex.matchEntire(cleanLine)?.let { matchResult ->
                    val targets = distinctDigits(matchResult.groupValues[1]).map { it.digitToInt() }
                    val amount = matchResult.groupValues[2].toInt()
                    // Every two-digit number whose digit sum ends in the target digit.
                    val nums = targets.flatMap { target ->
                        (0..99).filter { num ->
                            val s = num.toString().padStart(2, '0')
                            (s[0].digitToInt() + s[1].digitToInt()) % 10 == target
                        }.map { it.toString().padStart(2, '0') }
                    }.toSet()
                    if (addGenerated(cleanLine, nums, amount)) isHandled = true
                }
            }

            if (!isHandled) {
                containsRegex.matchEntire(cleanLine)?.let { matchResult ->
                    val targets = distinctDigits(matchResult.groupValues[1])
                    val amount = matchResult.groupValues[2].toInt()
                    // Any number with the target in either place: target 5 gives 19 numbers,
                    // because 55 is counted once.
                    val nums = targets.flatMap { target ->
                        (0..99).filter { num -> num.toString().padStart(2, '0').contains(target) }
                            .map { it.toString().padStart(2, '0') }
                    }.toSet()
                    if (addGenerated(cleanLine, nums, amount)) isHandled = true
                }
            }

            if (!isHandled) {
                attachRegex.matchEntire(cleanLine)?.let { matchResult ->
                    val marker = matchResult.groupValues[2]
                    val targets = distinctDigits(matchResult.groupValues[1])
                    val amount = matchResult.groupValues[3].toInt()
                    // The marker text picks the odd or even digit list and whether the digits go
                    // in front of the targets, behind them, or both; a marker that no branch names
                    // leaves the set empty.
                    val nums = buildSet {
                        when (marker) {
                            "မရှေ့နောက်" -> { attachFront(targets, this, ODD_DIGITS); attachBack(targets, this, ODD_DIGITS) }
                            "မရှေ့ကပ်" -> attachFront(targets, this, ODD_DIGITS)
                            "မနောက်ကပ်" -> attachBack(targets, this, ODD_DIGITS)
                            "ရှေ့နောက်" -> { attachFront(targets, this, ODD_DIGITS); attachBack(targets, this, ODD_DIGITS) }
                            "စုံရှေ့နောက်" -> { attachFront(targets, this, EVEN_DIGITS); attachBack(targets, this, EVEN_DIGITS) }
                            "စုံနောက်ကပ်" -> attachBack(targets, this, EVEN_DIGITS)
                            "စုံရှေ့ကပ်" -> attachFront(targets, this, EVEN_DIGITS)
                        }
                    }
                    if (addGenerated(cleanLine, nums, amount)) isHandled = true
                }
            }

            if (!isHandled) {
                for ((rx, nums) in keywordSetRegexes) {
                    rx.matchEntire(cleanLine)?.let { matchResult ->
                        val amount = matchResult.groupValues[1].toInt()
                        // Each table has ten or fewer entries, so the set keeps every number once.
                        if (addGenerated(cleanLine, nums.toSet(), amount)) isHandled = true
                    }
                    if (isHandled) break
                }
            }

            // A bare run of three or more digits is kept as set digits for the next line, unless
            // two-digit numbers are queued: then it is their amount, read by the amount-only step.
            if (!isHandled && pendingNumbers.isEmpty() && cleanLine.matches(Regex("^\\d{3,}$"))) {
                // The digit group is kept until a later ခွေပူး or ခွေ line uses it, however many
                // lines come in between.
                pendingSetDigits = cleanLine
                isHandled = true
            }

            if (!isHandled && pendingSetDigits != null) {
                // Uses the stored digits for the same all-pairs expansion as reversePlainRegex.
                // This path has no minimum-amount check and records each item's text as
                // "number=amount".
                Regex("^(?:ခွေပူး|ခပူး)\\s*(\\d{3,})$", RegexOption.IGNORE_CASE).matchEntire(cleanLine)?.let { matchResult ->
                    val amount = matchResult.groupValues[1].toInt()
                    val digits = distinctDigits(pendingSetDigits)
                    val nums = digits.flatMap { a -> digits.map { b -> "$a$b" } }
                    nums.forEach { successfulItems.add(ParsedItem(it.padStart(2, '0'), amount, "$it=$amount")) }
                    pendingSetDigits = null
                    isHandled = true
                }
            }

            if (!isHandled && pendingSetDigits != null) {
                Regex("^(?:ခွေ)\\s*(\\d{3,})$", RegexOption.IGNORE_CASE).matchEntire(cleanLine)?.let { matchResult ->
                    val amount = matchResult.groupValues[1].toInt()
                    val digits = distinctDigits(pendingSetDigits)
                    val nums = digits.flatMap { a -> digits.filter { b -> b != a }.map { b -> "$a$b" } }
                    nums.forEach { successfulItems.add(ParsedItem(it.padStart(2, '0'), amount, "$it=$amount")) }
                    // Clearing the stored digits means a second ခွေ line without a new digit group
                    // falls through to the later steps.
                    pendingSetDigits = null
                    isHandled = true
                }
            }

            // Runs only when no numbers are queued, so a queued sequence is always finished by the
            // single-number steps below.
            if (!isHandled && pendingNumbers.isEmpty()) {
                // Numbers followed by a direct amount, a reverse marker and a reverse amount.
                val multiBlockRegex = Regex(
                    "^((?:\\d{2}(?:[\\s.,\\/\\-*=]|ဒဲ့)*)+?)\\s*" +
                        "(?:[\\s.,\\/\\-=*]|ဒဲ့)*\\s*" +
                        "(\\d{3,})\\s*" +
                        "(?:[\\s.,\\/\\-=*]|ဒဲ့)*" +
                        "(" + REVERSE_MARKERS.pattern + ")\\s*" +
                        "(?:[\\s.,\\/\\-=*]|ဒဲ့)*" +
                        "(\\d{3,})$",
                    RegexOption.IGNORE_CASE
                )

                multiBlockRegex.matchEntire(cleanLine)?.let { matchResult ->
                    val numbersPart = matchResult.groupValues[1]
                    val numbers = Regex("\\d{2}").findAll(numbersPart).map { it.value }.toList()
                    val directAmount = matchResult.groupValues[2].toInt()
                    val reverseAmount = matchResult.groupValues[4].toInt()
                    // Requires AppState.appContext to be set by the time this branch runs, because
                    // of the non-null assertion.
                    val reverseHalve = SellerPrefs.isReverseEnabled(AppState.appContext!!)

                    // "12 34 500 R 200" gives 12=500, 21=200, 34=500, 43=200. With halving on it
                    // gives 12=250, 21=100, and so on. A double such as 11 gets only the full
                    // direct amount, whatever the setting.
                    numbers.forEach { num ->
                        val revNum = num.reversed()
                        if (reverseHalve && revNum != num) {
                            val newDirectAmount = directAmount / 2
                            val newReverseAmount = reverseAmount / 2
                            successfulItems.add(ParsedItem(num.padStart(2, '0'), newDirectAmount, cleanLine))
                            successfulItems.add(ParsedItem(revNum.padStart(2, '0'), newReverseAmount, cleanLine))
                        } else {
                            successfulItems.add(ParsedItem(num.padStart(2, '0'), directAmount, cleanLine))
                            if (revNum != num) {
                                successfulItems.add(ParsedItem(revNum.padStart(2, '0'), reverseAmount, cleanLine))
                            }
                        }
                    }
                    isHandled = true
                }
            }

            if (!isHandled && pendingNumbers.isEmpty()) {
                // Same numbers-then-amount shape with an optional reverse marker. A line such as
                // "12 34 500" fits, and so does "12 34 R 500", where the marker adds each number's
                // reverse.
                val strictRegex = Regex(
                    "^((?:\\d{2}(?:[\\s.,\\/\\-*=]|ဒဲ့)*)+?)\\s*" +
                        "(?:[\\s.,\\/\\-=*]|ဒဲ့)*" +
                        "(" + REVERSE_MARKERS.pattern + ")?\\s*" +
                        "(?:[\\s.,\\/\\-=*]|ဒဲ့)*" +
                        "(\\d{3,})$",
                    RegexOption.IGNORE_CASE
                )

                strictRegex.matchEntire(cleanLine)?.let { matchResult ->
                    val numbersPart = matchResult.groupValues[1]
                    val numbers = Regex("\\d{2}").findAll(numbersPart).map { it.value }.toList()
                    val hasReverse = matchResult.groupValues[2].isNotBlank() || REVERSE_MARKERS.containsMatchIn(matchResult.groupValues[1])
                    // An amount too long for an Int leaves the line invalid.
                    val amount = matchResult.groupValues[3].toIntOrNull() ?: return@let
                    val reverseHalve = SellerPrefs.isReverseEnabled(AppState.appContext!!)

                    // "12 34 R 500" yields 12, 21, 34 and 43 at 500 each, or at 250 each with
                    // halving on. Without a marker, or for a double, only the number itself is
                    // added at the full amount.
                    numbers.forEach { num ->
                        val revNum = num.reversed()
                        if (hasReverse && revNum != num) {
                            if (reverseHalve) {
                                val newAmount = amount / 2
                                successfulItems.add(ParsedItem(num.padStart(2, '0'), newAmount, cleanLine))
                                successfulItems.add(ParsedItem(revNum.padStart(2, '0'), newAmount, cleanLine))
                            } else {
                                successfulItems.add(ParsedItem(num.padStart(2, '0'), amount, cleanLine))
                                successfulItems.add(ParsedItem(revNum.padStart(2, '0'), amount, cleanLine))
                            }
                        } else {
                            successfulItems.add(ParsedItem(num.padStart(2, '0'), amount, cleanLine))
                        }
                    }
                    pendingNumbers.clear()
                    isHandled = true
                }
            }

            if (!isHandled && Regex("^(\\d{2})$").matches(cleanLine)) {
                // Queues the number; the same number may be queued more than once, and
                // aggregateAndSort later sums its repeats.
                pendingNumbers.add(Regex("^(\\d{2})$").matchEntire(cleanLine)!!.groupValues[1])
                isHandled = true
            }

            if (!isHandled && pendingNumbers.isNotEmpty()) {
                val singleNumRegexWithAmt = Regex("^(\\d{2})\\s*[.=\\-/*\\s/]?\\s*(\\d{3,})$", RegexOption.IGNORE_CASE)
                // The number on this line joins the queue, and the whole queue takes this line's
                // amount. For example, queued 12 and 34 followed by "56 500" gives 12, 34 and 56
                // at 500 each.
                singleNumRegexWithAmt.matchEntire(cleanLine)?.let { matchResult ->
                    val currentNum = matchResult.groupValues[1]
                    val amount = matchResult.groupValues[2].toIntOrNull() ?: return@let
                    pendingNumbers.add(currentNum)
                    for (num in pendingNumbers) {
                        successfulItems.add(ParsedItem(num.padStart(2, '0'), amount, "$num=$amount"))
                    }
                    pendingNumbers.clear()
                    isHandled = true
                }
            }

            if (!isHandled && pendingNumbers.isNotEmpty()) {
                // Like the step above, but a reverse marker adds each queued number's reverse. For
                // example, queued 12 followed by "56 R 400" gives 12, 21, 56 and 65 at 400, or at
                // 200 each with halving on.
                val singleNumStrictRegexWithAmt = Regex("^(\\d{2})\\s*[.=\\-/*\\s/]?\\s*(?:$REVERSE_MARKERS)\\s*(\\d{3,})$", RegexOption.IGNORE_CASE)
                singleNumStrictRegexWithAmt.matchEntire(cleanLine)?.let { matchResult ->
                    val currentNum = matchResult.groupValues[1]
                    val amount = matchResult.groupValues[2].toInt()
                    pendingNumbers.add(currentNum)
                    val reverseHalve = SellerPrefs.isReverseEnabled(AppState.appContext!!)
                    pendingNumbers.forEach { num ->
                        val padded = num.padStart(2, '0')
                        val rev = padded.reversed()
                        if (reverseHalve && rev != padded) {
                            val newAmount = amount / 2
                            successfulItems.add(ParsedItem(padded, newAmount, "$padded=$newAmount"))
                            successfulItems.add(ParsedItem(rev, newAmount, "$rev=$newAmount"))
                        } else {
                            successfulItems.add(ParsedItem(padded, amount, "$padded=$amount"))
                            if (rev != padded) {
                                successfulItems.add(ParsedItem(rev, amount, "$rev=$amount"))
                            }
                        }
                    }
                    pendingNumbers.clear()
                    isHandled = true
                }
            }

            if (!isHandled && pendingNumbers.isNotEmpty()) {
                // An amount alone on its line, with or without a leading - or =.
                val amountOnlyRegex = Regex("^[\\-=]?\\s*(\\d{3,})$")
                amountOnlyRegex.matchEntire(cleanLine)?.let { matchResult ->
                    val amount = matchResult.groupValues[1].toInt()
                    for (num in pendingNumbers) {
                        successfulItems.add(ParsedItem(num.padStart(2, '0'), amount, "$num=$amount"))
                    }
                    pendingNumbers.clear()
                    isHandled = true
                }
            }

            if (isHandled) {
                if (!isSingleLineCheck) successfulLines.add(cleanLine)
            } else {
                // A line that no step handled is reported as it is, and any queued numbers or
                // stored digits stay in place for the following lines.
                invalidLines.add(cleanLine)
            }
        }

        // Items from every handled line are merged only here, so the same number entered on
        // several lines comes out as a single total.
        val aggregatedSorted = aggregateAndSort(successfulItems)
        return ParseResult(
            aggregatedSorted,
            invalidLines,
            successfulLines,
            aggregatedSorted.sumOf { it.amount }
        )
    }
}
