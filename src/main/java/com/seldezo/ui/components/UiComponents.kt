package com.seldezo.ui.components

/**
 * Marks that the application's UI part is present (AppServices.uiComponents is set when the
 * application object is created).
 */
class UiComponents
