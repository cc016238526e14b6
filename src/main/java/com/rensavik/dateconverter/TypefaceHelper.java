/*
 * Loads fonts from the app's assets by name and caches each Typeface, so repeated calls reuse one
 * instance.
 */
package com.rensavik.dateconverter;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceHelper {


  private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>();


  public static Typeface get(Context context, String name) {
    synchronized (cache) {
      if (!cache.containsKey(name)) {
        // For example, the name "roboto" maps to "fonts/roboto.ttf". Locking on the cache means
        // each name is loaded only once, even across threads.
        Typeface t = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", name));
        cache.put(name, t);
        return t;
      }
      return cache.get(name);
    }
  }

}
