/*
 * Holds one app's listing details for a given language, and every field defaults to null.
 */
package mehmet.me.whatsave.data.model

data class ModelAppList(
    var lang: String? = null,
    var appName: String? = null,
    var appPackageID: String? = null,
    var appFullUrl: String? = null,
    var appImageURL: String? = null,
    var appDescription: String? = null
)
