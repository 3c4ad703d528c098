/*
 * Fixed table of the 19 sounds bundled with the app, keyed by their path under snd/. Each key maps
 * to a SeldezoNotificationSound whose fileName repeats the key and whose second field is a
 * localization key. Looking up a path that is not in the table, such as a user-imported file,
 * returns null from get.
 */
package com.seldezo.ui.settings.notifications

/** Built-in notification sounds by file name. */
object SoundCatalog {
    /**
     * mapOf keeps insertion order, so iterating sounds lists them in the order written here. Each
     * key must equal its value's fileName. A mismatched key makes a lookup return a different
     * sound, and a repeated key keeps only the last value.
     */
    val sounds = mapOf(
        "snd/alert.wav" to SeldezoNotificationSound("snd/alert.wav", "options_alerts_sounds_four_high_beeps"),
        "snd/call_accepted.wav" to SeldezoNotificationSound("snd/call_accepted.wav", "options_alerts_sounds_chime_one"),
        "snd/call_ended.wav" to SeldezoNotificationSound("snd/call_ended.wav", "options_alerts_sounds_bloop_one"),
        "snd/call_received.wav" to SeldezoNotificationSound("snd/call_received.wav", "options_alerts_sounds_chime_two"),
        "snd/channel_alert.wav" to SeldezoNotificationSound("snd/channel_alert.wav", "options_alerts_sounds_four_low_beeps"),
        "snd/channel_texting.wav" to SeldezoNotificationSound("snd/channel_texting.wav", "options_alerts_sounds_low_bell"),
        "snd/connection_found.wav" to SeldezoNotificationSound("snd/connection_found.wav", "options_alerts_sounds_chime_three"),
        "snd/connection_lost.wav" to SeldezoNotificationSound("snd/connection_lost.wav", "options_alerts_sounds_three_chirps"),
        "snd/default_contact_selected.wav" to SeldezoNotificationSound("snd/default_contact_selected.wav", "options_alerts_sounds_bloop_two"),
        "snd/error.wav" to SeldezoNotificationSound("snd/error.wav", "options_alerts_sounds_triple_beep_slow"),
        "snd/image.wav" to SeldezoNotificationSound("snd/image.wav", "options_alerts_sounds_high_chirp"),
        "snd/incoming.wav" to SeldezoNotificationSound("snd/incoming.wav", "options_alerts_sounds_double_beep"),
        "snd/incoming_busy.wav" to SeldezoNotificationSound("snd/incoming_busy.wav", "options_alerts_sounds_bullhorn"),
        "snd/local_notification.wav" to SeldezoNotificationSound("snd/local_notification.wav", "options_alerts_sounds_four_fast_beeps"),
        "snd/outgoing.wav" to SeldezoNotificationSound("snd/outgoing.wav", "options_alerts_sounds_low_chirp"),
        "snd/over.wav" to SeldezoNotificationSound("snd/over.wav", "options_alerts_sounds_beep"),
        "snd/pttup.wav" to SeldezoNotificationSound("snd/pttup.wav", "options_alerts_sounds_dial_pad"),
        "snd/pttup_offline.wav" to SeldezoNotificationSound("snd/pttup_offline.wav", "options_alerts_sounds_triple_beep_medium"),
        "snd/texting.wav" to SeldezoNotificationSound("snd/texting.wav", "options_alerts_sounds_tin_can"),
    )
}
