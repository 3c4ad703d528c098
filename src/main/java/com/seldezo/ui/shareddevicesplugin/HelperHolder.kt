package com.seldezo.ui.shareddevicesplugin

// private constructor, so we can't make objects from this
private class HelperHolder private constructor()
