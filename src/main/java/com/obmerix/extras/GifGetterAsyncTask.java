/*
 * Downloads an animated GIF on a background thread and shows it in an ImageView. doInBackground
 * first checks the task's URL-keyed cache, restarting and returning a cached animation on a hit.
 * Otherwise fetch issues an HTTP GET and fetchDrawable decodes the body stream into a
 * GifAnimationDrawable. onPostExecute runs on the UI thread: it caches the result, stops any
 * animation the view was showing and sets the new drawable. _url carries the key from the first
 * phase to the second.
 */
package com.obmerix.extras;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GifGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
    private ImageView _imageView;
    /**
     * This cache map belongs to each task instance. Access is synchronized on the map because
     * doInBackground and onPostExecute use it on different threads.
     */
    private HashMap<String, GifAnimationDrawable> _gifCache = new HashMap<String, GifAnimationDrawable>();
    String _url;

    public GifGetterAsyncTask(ImageView imageView) {
        _imageView = imageView;
    }

    @Override
    protected Drawable doInBackground(String... strings) {
        // Only the first argument is used. It is kept in _url so that onPostExecute can key the
        // cache.
        _url =  strings[0];
        synchronized (_gifCache) {
            if (_gifCache.containsKey(_url)) {
                GifAnimationDrawable anim = _gifCache.get(_url);
                anim.start();
                return _gifCache.get(_url);
            }
        }
        return fetchDrawable(_url);
    }

    @Override
    protected void onPostExecute(Drawable res) {
        // A null result, from any download or decode failure, leaves the view unchanged.
        if (res != null) {
            synchronized (_gifCache) {
                // The cast holds because both paths in doInBackground return a
                // GifAnimationDrawable or null.
                _gifCache.put(_url, (GifAnimationDrawable) res);
            }
            if (_imageView.getDrawable() instanceof GifAnimationDrawable) {
                ((GifAnimationDrawable)_imageView.getDrawable()).stop();
            }
            _imageView.setImageDrawable(res);
        }
    }

    public Drawable fetchDrawable(String urlString) {
        Drawable gif = null;
        // Every exception from the request, the stream or the decoder is caught, so this method
        // returns null instead of throwing.
        try {
            Pair<InputStream, Long> response = fetch(urlString);
            // The buffer is sized to Content-Length. An unknown length of -1 falls
            // back to the default buffer size.
            int length = response.second.intValue();
            InputStream is = length > 0 ? new BufferedInputStream(response.first, length)
                    : new BufferedInputStream(response.first);
            gif = new GifAnimationDrawable(is);
        } catch (Exception e) {
        }
        return gif;
    }

    private Pair<InputStream, Long> fetch(String urlString) throws MalformedURLException, IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(urlString);
        HttpResponse response = httpClient.execute(request);
        // Returns the body stream unread together with its declared length; the caller does the
        // reading.
        return new Pair<InputStream, Long>(response.getEntity().getContent(), response.getEntity().getContentLength());
    }

}
