/*
 * Supplies one AppState to composable code: it is created on first composition and stored in the
 * composer's slot, so later recompositions reuse that same instance. The lookup runs inside a
 * replaceable group, and trace events are emitted only while tracing is active.
 */
package com.valbetia.admin;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.valbetia.admin.ledger.AppState;

public abstract class LedgerActivityKt {

    public static final AppState rememberAppState(Composer $composer, int $changed) {
        $composer.startReplaceableGroup(382932238);
        ComposerKt.sourceInformation($composer, "C(rememberAppState):LedgerActivity.kt#18341x");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(382932238, $changed, -1, "com.valbetia.admin.rememberAppState (LedgerActivity.kt:29)");
        }
        // Remembered in the group's slot, so a recomposition gets the same AppState back.
        Object remembered = $composer.rememberedValue();
        // The Empty sentinel marks a slot that was never written, so construction happens only
        // once for this group position.
        if (remembered == Composer.Companion.getEmpty()) {
            remembered = new AppState();
            $composer.updateRememberedValue(remembered);
        }
        AppState appState = (AppState) remembered;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        $composer.endReplaceableGroup();
        return appState;
    }
}
