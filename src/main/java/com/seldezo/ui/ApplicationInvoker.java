package com.seldezo.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kotlin lambda that asks the application to start the plugins (requestPluginsStart) and returns Unit.
 */
public final class ApplicationInvoker implements Function0 {
    public final SeldezoBaseApplication application;

    public ApplicationInvoker(SeldezoBaseApplication seldezoBaseApplication) {
        this.application = seldezoBaseApplication;
    }

    @Override
    public final Object invoke() {
        this.application.requestPluginsStart();
        return Unit.INSTANCE;
    }
}
