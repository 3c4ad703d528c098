package com.seldezo.ui

/**
 * Holds nothing; the private constructor prevents any instance.
 */
internal class ViewDefaults private constructor()
