// Stand-in for a small helper library (not served by any registry here), written from the app's
// callers only: the file path behind a picked content or file Uri.
package com.androidfeby.tarc

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object ImageFilePath {

    /** The file path of [uri], from MediaStore's DATA column for content Uris; null if unknown. */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { c ->
            if (c.moveToFirst()) return c.getString(0)
        }
        return null
    }
}
