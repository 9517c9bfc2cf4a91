/*
 * Holds the title, description, package name and button label that one navigation entry displays,
 * as mutable data.
 */
package mehmet.me.whatsave.ui.activity

data class NavigatorModel(
    var title: String,
    var desc: String,
    var packageName: String,
    var btnText: String)
