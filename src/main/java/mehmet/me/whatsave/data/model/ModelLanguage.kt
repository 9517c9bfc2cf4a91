/*
 * Pairs a language's display name and integer image value with its code.
 */
package mehmet.me.whatsave.data.model

data class ModelLanguage(
    val name: String,
    val image: Int,
    val language: String
)
