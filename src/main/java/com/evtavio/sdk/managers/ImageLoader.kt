/*
 * Loads a remote image into an ImageView with Glide. It picks the GIF decoder when the URL ends in
 * .gif, ignoring case, and the default drawable decoder otherwise. Both branches attach a listener
 * that handles the outcome. On failure it shows the fallback resource, records an error with code
 * 600 and calls onFailure. On success it makes the view visible and calls onSuccess. One
 * cancellation flag is shared by every request from this instance: cancelPendingOperations
 * silences those callbacks until the next downloadImage call resets it.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class ImageLoader(private val context: Context, private val errorHandler: ErrorHandler) {
    private val gifExtension = ".gif"
    /**
     * This flag is not kept per request. A new downloadImage call clears it, so late callbacks
     * from an earlier request run normally again.
     */
    private var isCancelled = false

    private fun resetCancellationState() {
        isCancelled = false
    }

    fun cancelPendingOperations() {
        isCancelled = true
    }

    fun downloadImage(url: String?, imageView: ImageView, fallbackDrawable: Int, onFailure: () -> Unit, onSuccess: () -> Unit) {
        resetCancellationState()

        // A null URL fails this check and takes the drawable branch. For example, "a/B.GIF"
        // lowercases to end in .gif and takes the GIF branch.
        if (url?.lowercase()?.endsWith(gifExtension) == true) {

            Glide.with(context)
                .asGif()
                .load(url)
                .listener(object : RequestListener<GifDrawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
                        // Returning true tells Glide the failure is handled, so Glide does not
                        // pass it on to the target's own failure handling.
                        if (isCancelled) return true

                        imageView.setImageResource(fallbackDrawable)
                        errorHandler.recordError(UnknownError(600, "Failed to load gif image: ${e?.message}"))
                        onFailure()
                        return true
                    }

                    override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {

                        // Returning true when cancelled stops Glide from setting the GIF on the
                        // view. Returning false below lets Glide display it.
                        if (isCancelled) return true

                        imageView.visibility = View.VISIBLE
                        onSuccess()
                        return false
                    }
                })
                .into(imageView)
        } else {
            Glide.with(context)
                .load(url)
                .listener(object : RequestListener<Drawable> {
                    // This matches the GIF branch, except that onFailure runs before the error is
                    // recorded.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        if (isCancelled) return true

                        imageView.setImageResource(fallbackDrawable)
                        onFailure()
                        errorHandler.recordError(UnknownError(600, "Failed to load image: ${e?.message}"))
                        return true
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        if (isCancelled) return true

                        imageView.visibility = View.VISIBLE
                        onSuccess()
                        return false
                    }
                })
                .into(imageView)
        }

    }

}
