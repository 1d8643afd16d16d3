/*
 * Immutable pair of a signed integer amount and a profit flag, with value-based equality, hashing
 * and text form.
 */
package com.valbetia.admin.reports;

public final class BreakResult {
    public final int signed;
    public final boolean isProfit;

    public BreakResult(int signed, boolean isProfit) {
        this.signed = signed;
        this.isProfit = isProfit;
    }

    public final int getSigned() {
        return this.signed;
    }

    public final boolean isProfit() {
        return this.isProfit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BreakResult)) {
            return false;
        }
        BreakResult result = (BreakResult) o;
        // Both fields must match, and the flag is not derived from the sign here, so (5, false)
        // and (5, true) are unequal.
        if (this.signed != result.signed) {
            return false;
        }
        return this.isProfit == result.isProfit;
    }

    @Override
    public int hashCode() {
        // For example, signed=3 with isProfit true hashes to 3*31+1 = 94.
        return Integer.hashCode(this.signed) * 31 + (this.isProfit ? 1 : 0);
    }

    @Override
    public String toString() {
        return "BreakResult(signed=" + this.signed + ", isProfit=" + this.isProfit + ")";
    }
}
