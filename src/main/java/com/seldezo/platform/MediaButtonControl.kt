package com.seldezo.platform

/** A [PttTonePlayer] that takes the media buttons (headset keys) while it runs. */
interface MediaButtonControl : PttTonePlayer
