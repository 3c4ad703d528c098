package com.seldezo.platform.ptt

class SeldezoButtons {
	companion object {
		fun isSeldezoPttButton(button: HardwarePttButton): Boolean {
			return button.keyCode == 5002
		}

		/**
		 * Down and up actions map to the same code, so the press direction has to come from the
		 * action itself. Elektrobit PTT shares 5007 with com.seldezo.ptt. The 5002 from
		 * getSeldezoPttKeyCode is never returned here.
		 */
		fun getSeldezoKeyCodeForAction(action: String): Int {
			when (action) {
				"com.seldezo.ptt.down",
				"com.seldezo.ptt.up" ->
					return 5007

				"com.seldezo.intent.buttonExtra1.down",
				"com.seldezo.intent.buttonExtra1.up" -> return 5003
				"com.seldezo.intent.buttonExtra2.down",
				"com.seldezo.intent.buttonExtra2.up" -> return 5004
				"com.seldezo.intent.buttonExtra3.down",
				"com.seldezo.intent.buttonExtra3.up" -> return 5005
				"com.seldezo.intent.buttonExtra4.down",
				"com.seldezo.intent.buttonExtra4.up" -> return 5006

				"com.elektrobit.pttbutton.PTTBUTTON_DOWN" -> return 5007
				"com.elektrobit.pttbutton.PTTBUTTON_UP" -> return 5007

				else -> {}
			}
			return -1
		}

		fun getSeldezoPttKeyCode(): Int {
			return 5002
		}
	}
}
