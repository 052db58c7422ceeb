package com.bumptech.glide.load.resource.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * Picks a byte transcoder by the drawable's runtime type: bitmap-backed drawables go to the bitmap
 * transcoder, GifDrawables to the gif transcoder.
 */
public final class DrawableToBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
   private final BitmapPool bitmapPool;
   private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
   private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

   public DrawableToBytesTranscoder(BitmapPool bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder, ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
      this.bitmapPool = bitmapPool;
      this.bitmapTranscoder = bitmapTranscoder;
      this.gifTranscoder = gifTranscoder;
   }

   @SuppressWarnings("unchecked")
   private static Resource<GifDrawable> toGifDrawableResource(Resource<Drawable> resource) {
      // The double cast through the raw type is only sound because the caller has already checked
      // that the wrapped drawable is a GifDrawable.
      return (Resource<GifDrawable>) (Resource) resource;
   }

   @Override
   public Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
      Drawable drawable = toTranscode.get();
      if (drawable instanceof BitmapDrawable) {
         // The bitmap is rewrapped in a new resource tied to the bitmap pool before transcoding.
         return this.bitmapTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool), options);
      }

      if (drawable instanceof GifDrawable) {
         return this.gifTranscoder.transcode(toGifDrawableResource(toTranscode), options);
      }

      // Any other drawable type gives null, so callers must handle a missing result.
      return null;
   }
}
