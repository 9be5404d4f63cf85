/*
 * A StorageSheet under the given name, opened with Context.MODE_PRIVATE.
 */
package me.altedor.kt.tools

import android.content.Context

class PrivateStorageSheet(context: Context, name: String) : StorageSheet(context, name, Context.MODE_PRIVATE)
