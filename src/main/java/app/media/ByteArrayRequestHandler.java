/*
 * Serves Picasso requests whose URI scheme is "byte" by reading the picture embedded in the named
 * media file and decoding it into a bitmap. load strips the prefix to get a file path, and
 * decodeEmbeddedPicture pulls the bytes with MediaMetadataRetriever. When the request has a target
 * size, it decodes once for bounds only, sets a sample size, then decodes the pixels. An error
 * while reading or decoding yields a null result instead of a thrown exception.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayInputStream;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ByteArrayRequestHandler extends RequestHandler {
    /**
     * Picks the smaller of the rounded height and width ratios; images no larger than the target
     * on both sides keep a sample size of 1. For a 4000x3000 image and a 1000x1000 target the
     * ratios are 3 and 4, so inSampleSize is 3 and the decoded image is about 1333x1000.
     */
    private final void setSampleSize(int reqWidth, int reqHeight, int imgWidth, int imgHeight, BitmapFactory.Options options) {
        int sampleSize;
        if (imgHeight > reqHeight || imgWidth > reqWidth) {
            sampleSize = Math.round((float) imgHeight / reqHeight);
            int widthRatio = Math.round((float) imgWidth / reqWidth);
            if (sampleSize >= widthRatio) {
                sampleSize = widthRatio;
            }
        } else {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        // Clearing the bounds-only flag here makes the following decode return real pixels instead
        // of only dimensions.
        options.inJustDecodeBounds = false;
    }

    private final void setSampleSizeFor(int reqWidth, int reqHeight, BitmapFactory.Options options) {
        setSampleSize(reqWidth, reqHeight, options.outWidth, options.outHeight, options);
    }

    private final BitmapFactory.Options createBitmapOptions(Request request) {
        boolean hasSize = request.hasSize();
        boolean hasConfig = request.config != null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (hasSize || hasConfig) {
            // Bounds-only decoding is turned on only when the request has a target size. A config
            // on its own only sets the preferred pixel format.
            options.inJustDecodeBounds = hasSize;
            if (hasConfig) {
                options.inPreferredConfig = request.config;
            }
        }
        return options;
    }

    private final boolean requiresInSampleSize(BitmapFactory.Options options) {
        return options.inJustDecodeBounds;
    }

    public final Bitmap decodeEmbeddedPicture(String filePath, Request request) {
        byte[] embeddedPicture;
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(request, "request");
        BitmapFactory.Options options = createBitmapOptions(request);
        boolean requiresInSampleSize = requiresInSampleSize(options);
        int targetWidth = request.targetWidth;
        int targetHeight = request.targetHeight;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(filePath);
                embeddedPicture = mediaMetadataRetriever.getEmbeddedPicture();
            } finally {
                // release runs whether or not reading succeeded. The outer catch then turns any
                // error from the retriever into a null bitmap.
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {
            return null;
        }
        if (requiresInSampleSize) {
            // Reads the picture's bounds into outWidth and outHeight for the sample size.
            BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length, options);
            setSampleSizeFor(targetWidth, targetHeight, options);
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(embeddedPicture), null, options);
    }

    @Override // com.squareup.picasso.RequestHandler
    public boolean canHandleRequest(Request data) {
        Intrinsics.checkNotNullParameter(data, "data");
        return Intrinsics.areEqual("byte", data.uri.getScheme());
    }

    @Override // com.squareup.picasso.RequestHandler
    public RequestHandler.Result load(Request request, int networkPolicy) {
        Intrinsics.checkNotNullParameter(request, "request");
        String uri = request.uri.toString();
        Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
        // For "byte:/music/song.mp3" this leaves "/music/song.mp3". Every occurrence of "byte:" is
        // removed, and the case must match exactly.
        String filePath = StringsKt.replace(uri, "byte:", "", false);
        Bitmap bitmap = null;
        try {
            bitmap = decodeEmbeddedPicture(filePath, request);
        } catch (Exception e) {
        }
        if (bitmap != null) {
            // Picasso gets null instead of an exception when decoding fails or throws.
            return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
        }
        return null;
    }
}
