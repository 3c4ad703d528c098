package shared.common.info

/**
 * What kind of client this is, set once at start-up by the application (device type "mobile",
 * OS name "android" or "nokiax", OS family "android") and read when the client describes itself.
 */
object AppFlavor {
    @JvmField
    var deviceType: String = "mobile"

    @JvmField
    var osName: String = "android"

    @JvmField
    var osFamily: String = "android"
}
