/*
 * Adds string-set reads and writes to PropertiesSheet over a named SharedPreferences file. put
 * uses commit, so it writes synchronously and returns success.
 */
package me.altedor.kt.tools

import android.content.Context

import me.altedor.tools.PropertiesSheet

open class StorageSheet (context: Context,name: String,mode: Int):PropertiesSheet(context.getSharedPreferences(name, mode)){
    fun put(name:String,values:Set<String>) = mPrefs.edit().putStringSet(name,values).commit()
    fun getSet(name:String) = mPrefs.getStringSet(name,null)
    fun getSet(name:String,values:Set<String>) = mPrefs.getStringSet(name,values)
    /**
     * A missing key yields an empty set, not null.
     */
    fun getSetOrEmpty(name:String) = mPrefs.getStringSet(name,emptyList<String>().toSet()) as Set<String>
}
