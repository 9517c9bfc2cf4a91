/*
 * Wraps one private SharedPreferences file with typed push and pull overloads. Overload resolution
 * picks the storage type from the value or default passed in, so reads must use the same type that
 * the write used.
 */
package mehmet.me.whatsave.data.local

import android.content.Context
import android.content.SharedPreferences
import mehmet.me.whatsave.base.AppConstant

class LocalPrefManager(var context: Context) {

    /**
     * Opened once per instance in MODE_PRIVATE, so only this app can read it.
     */
    private var sharedPreferences: SharedPreferences =
        context.getSharedPreferences(
            AppConstant.appPrefName,
            Context.MODE_PRIVATE
        )

    /**
     * apply() writes to disk asynchronously, but later reads in the same process see the new value
     * at once.
     */
    fun push(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun push(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun push(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    fun push(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun push(key: String, value: Float) {
        sharedPreferences.edit().putFloat(key, value).apply()
    }

    /**
     * With a non-null default, getString returns null only if null was stored. Every pull throws
     * ClassCastException if the key holds a different type.
     */
    fun pull(key: String, defaultValue: String): String {
        return sharedPreferences.getString(key, defaultValue)!!
    }

    fun pull(key: String, defaultValue: Int): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    fun pull(key: String, defaultValue: Long): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    fun pull(key: String, defaultValue: Float): Float {
        return sharedPreferences.getFloat(key, defaultValue)
    }

    fun pull(key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }


}
