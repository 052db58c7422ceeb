package com.bumptech.glide.load.d.f;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.b.v;
import com.bumptech.glide.load.i;

/**
 * Picks a byte transcoder by the drawable's runtime type: bitmap-backed drawables go to the bitmap
 * transcoder, c_2 drawables to the gif transcoder.
 */
public final class DrawableToBytesTranscoder implements e<Drawable, byte[]> {
   private final com.bumptech.glide.load.b.a.e bitmapPool;
   private final e<Bitmap, byte[]> bitmapTranscoder;
   private final e<com.bumptech.glide.load.d.e.c_2, byte[]> gifTranscoder;

   public DrawableToBytesTranscoder(com.bumptech.glide.load.b.a.e bitmapPool, e<Bitmap, byte[]> bitmapTranscoder, e<com.bumptech.glide.load.d.e.c_2, byte[]> gifTranscoder) {
      this.bitmapPool = bitmapPool;
      this.bitmapTranscoder = bitmapTranscoder;
      this.gifTranscoder = gifTranscoder;
   }

   @SuppressWarnings("unchecked")
   private static v<com.bumptech.glide.load.d.e.c_2> toGifDrawableResource(v<Drawable> resource) {
      // The double cast through the raw type is only sound because the caller has already checked
      // that the wrapped drawable is a c_2.
      return (v<com.bumptech.glide.load.d.e.c_2>) (v) resource;
   }

   @Override
   public v<byte[]> a(v<Drawable> toTranscode, i options) {
      Drawable drawable = toTranscode.d();
      if (drawable instanceof BitmapDrawable) {
         // The bitmap is rewrapped in a new resource tied to the bitmap pool before transcoding.
         return this.bitmapTranscoder.a(com.bumptech.glide.load.d.a.e.a(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool), options);
      }

      if (drawable instanceof com.bumptech.glide.load.d.e.c_2) {
         return this.gifTranscoder.a(toGifDrawableResource(toTranscode), options);
      }

      // Any other drawable type gives null, so callers must handle a missing result.
      return null;
   }
}
