/*
 * Fetches an image through Glide as a cached File, then copies it into destFolder under fileName
 * and reports the result through callbacks. Glide hands the file to the CustomTarget, where
 * onResourceReady does the copy and a failed load becomes an Exception for onError.
 */
package de.obvolio.android.util

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import kotlin.io.copyTo

object ImageUtil {

    fun downloadImage(
        context: Context,
        imageUrl: String,
        destFolder: File,
        fileName: String,
        onComplete: (File) -> Unit,
        onError: (Exception) -> Unit
    ) {
        Glide.with(context)
            .asFile()
            .load(imageUrl)
            .into(object : CustomTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    try {
                        if (!destFolder.exists()) {
                            destFolder.mkdirs()
                        }

                        val outputFile = File(destFolder, fileName)
                        // With overwrite = true, an existing file of that name is replaced instead
                        // of raising FileAlreadyExistsException.
                        resource.copyTo(outputFile, overwrite = true)

                        onComplete(outputFile)
                    } catch (e: Exception) {
                        onError(e)
                    }
                }

                // The target keeps no drawable, so nothing needs releasing.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    onError(Exception("Glide failed to load the file from $imageUrl"))
                }
            })
    }
}
