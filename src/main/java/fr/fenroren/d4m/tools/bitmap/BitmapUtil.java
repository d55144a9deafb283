package fr.fenroren.d4m.tools.bitmap;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import fr.fenroren.d4m.R;

import java.io.ByteArrayOutputStream;

public final class BitmapUtil {

    /**
     * Get a bitmap in its original size and original resolution
     * 
     * @param contentResolver
     * @param id
     * @param thumbSourceFile
     * @param rotationModeAuto
     * @return
     */
    public static Bitmap getThumbPreview(ContentResolver contentResolver, int id, String thumbSourceFile, boolean rotationModeAuto)
    {
        Bitmap ret = null;

        // -1 means the image is unknown and gives null.
        if (id != -1) {
            Bitmap bmp = BitmapFactory.decodeFile(thumbSourceFile);
            if (bmp != null) {
                int rotation;
                Matrix matrix = null;

                // Without auto rotation the matrix stays null and createBitmap only copies.
                if (rotationModeAuto)
                {
                    rotation = getOriginalRotationAngle(contentResolver, id, rotationModeAuto);
                    matrix = new Matrix();
                    matrix.setRotate(rotation);
                }

                ret = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,
                        true);
            }
        }
        return ret;
    }

    /**
     * Get a file name for the bitmap to manipulate in its original size and original resolution.
     * 
     * @param contentResolver
     * @param id
     * @param kind
     * @return
     */
    public static String getOriginalFileName(ContentResolver contentResolver, int id, int kind)
    {
        String filepath = null;

        if (id != -1) {
            Uri uriToUse = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Images.Media._ID;
            String proj = MediaStore.Images.Media.DATA;
            // Any kind other than MINI_KIND queries the full image table.
            if (kind == MediaStore.Images.Thumbnails.MINI_KIND)
            {
                uriToUse = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
                selection = MediaStore.Images.Thumbnails._ID;
                proj = MediaStore.Images.Thumbnails.DATA;
            }
            Cursor cursor = contentResolver.query(uriToUse, new String[] {
                    proj
            }, selection + "=?", new String[] {
                    String.valueOf(id)
            }, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is used.
                    filepath = cursor.getString(0);
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return filepath;
    }

    /**
     * Get a file path for thumb image of kind "MINI_KIND" (512 X 384)
     * 
     * @param id
     * @return
     */
    public static String getFullScreenThumb(ContentResolver contentResolver, int id)
    {
        String filepath = null;

        if (id != -1) {
            // The parameter is the original image id, not a thumbnail id.
            Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(contentResolver, id,
                    MediaStore.Images.Thumbnails.MINI_KIND, new String[] {
                        MediaStore.Images.Thumbnails.DATA
                    });

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    filepath = cursor.getString(0);
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return filepath;
    }

    /**
     * Get a file path for thumb image of kind "MINI_KIND" (512 X 384)
     * 
     * @param fileName
     * @return
     */
    public static String getMiniScreenThumb(ContentResolver contentResolver,
            String fileName)
    {
        String filepath = null;

        // Fails with -1 when the file is not in the media store, and null is then returned.
        int id = getImageId(contentResolver, fileName);

        if (id != -1) {
            Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(contentResolver, id,
                    MediaStore.Images.Thumbnails.MINI_KIND, new String[] {
                        MediaStore.Images.Thumbnails.DATA
                    });

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    filepath = cursor.getString(0);
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return filepath;
    }

    /**
     * Get the rotation angle of the image, if any
     * 
     * @param resolver
     * @param id
     * @param modeAuto
     * @return
     */
    public static int getOriginalRotationAngle(ContentResolver resolver, int id,
            boolean modeAuto)
    {
        int ret = 0;

        if (modeAuto) {
            if (id != -1) {

                Uri sourceUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                String[] proj = {
                    MediaStore.Images.Media.ORIENTATION
                };

                // Reads the stored orientation in degrees; 0 is returned on any miss or when
                // modeAuto is false.
                Cursor cursor = resolver.query(sourceUri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {

                        int column_orientation_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                        ret = cursor.getInt(column_orientation_index);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        return ret;
    }

    /**
     * Get the original image Id
     * 
     * @param resolver
     * @param fileName
     * @return
     */
    public static int getImageId(ContentResolver resolver, String fileName)
    {
        int ret = -1;

        Uri uriToUse = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Images.Media.DATA;
        String[] proj = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
        };
        Cursor cursor = resolver.query(uriToUse, proj, selection + "=?", new String[] {
            fileName
        }, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Throws NumberFormatException if the id column does not hold digits.
                ret = Integer.valueOf(cursor.getString(0));
            }
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        return ret;
    }

    /**
     * Private function to geta bitmap image of desire width and height
     * 
     * @param context
     * @param resolver
     * @return
     */
    private static Bitmap _createScaledImage(Context context, ContentResolver resolver,
            String sourceFile, int imageId, int desiredWidth,
            int desiredHeight, boolean rotationAutoMode)
    {

        Bitmap Bm = null;

        // Either a missing path or an unknown id gives the placeholder drawable.
        if (sourceFile == null || imageId == -1)
        {
            Bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.no_picture_big);
        }
        else
        {

            try
            {

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // First pass reads only the dimensions, so no pixels are allocated.
                BitmapFactory.decodeFile(sourceFile, opts);
                opts.inDither = true;
                opts.inScaled = false;

                // Ancho y alto de la imagen original (= thumb)
                int originalCWidth = opts.outWidth;
                int originalCHeight = opts.outHeight;

                int imageWidth = originalCWidth;
                int imageHeight = originalCHeight;

                // Computed before rotation is known, against the unswapped desired size.
                int sampleSize = computeSampleSize(imageHeight, imageWidth, desiredHeight,
                        desiredWidth);

                int angleRotation = 0;
                int width = desiredWidth;
                int height = desiredHeight;
                if (rotationAutoMode)
                {
                    angleRotation = getOriginalRotationAngle(resolver, imageId, rotationAutoMode);

                    // Only a quarter turn swaps the target box; 180 degrees keeps the dimensions.
                    if (angleRotation % 180 != 0) {
                        width = desiredHeight;
                        height = desiredWidth;
                    }
                }

                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inJustDecodeBounds = false;
                // Power-of-two subsampling bounds memory; the exact scale is applied by the matrix
                // below.
                opts.inSampleSize = sampleSize;
                opts.inDither = true;

                // apply bitmap
                Bm = BitmapFactory.decodeFile(sourceFile, opts);

                int newcWidth = opts.outWidth;
                int newHeight = opts.outHeight;

                if (newcWidth > 0 && newHeight > 0) {
                    float scaleWidth = 0;

                    // Returns the ratio of real to desired size, so scale is its reciprocal; for
                    // example 1024 over 512 gives a scale of 0.5.
                    scaleWidth = computeSampleSize2(newHeight, newcWidth, height, width);

                    float scale = (float) 1 / scaleWidth;

                    Matrix matrix = new Matrix();

                    matrix.postScale(scale, scale);

                    if (rotationAutoMode)
                    {
                        if (angleRotation != 0) {
                            matrix.postRotate(angleRotation);
                        }
                    }

                    // Skips the copy when neither scaling nor rotation is needed.
                    if (angleRotation != 0 || scale != 1) {
                        Bm = Bitmap.createBitmap(Bm, 0, 0, newcWidth, newHeight,
                                matrix, true);
                    }
                }
                else {
                    Bm = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.no_picture_big);
                }
            }
            catch (Exception e) {
                Bm = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.no_picture_big);
            }
        }
        return Bm;
    }

    /**
     * Main function to geta bitmap image of desire width and height
     * 
     * @param sourceFile
     * @param desiredWidth
     * @param desiredHeight
     * @param rotationAutoMode
     * @return
     */
    public static Bitmap createScaledImage(Context context, ContentResolver resolver,
            String sourceFile,
            int desiredWidth, int desiredHeight, boolean rotationAutoMode)
    {
        int photoId = getImageId(resolver, sourceFile);
        return _createScaledImage(context, resolver, sourceFile, photoId, desiredWidth, desiredHeight,
                rotationAutoMode);
    }

    /**
     * Function to geta JPEG stream of an image of desire width and height
     * 
     * @param photoId
     * @param desiredWidth
     * @param desiredHeight
     * @param rotationAutoMode
     * @return
     */
    public static ByteArrayOutputStream createScaledImageStream(Context context,
            ContentResolver resolver, int photoId, int desiredWidth,
            int desiredHeight, boolean rotationAutoMode)
    {
        ByteArrayOutputStream byteObject = new ByteArrayOutputStream();

        // Kind 0 is not MINI_KIND, so the full image path is used.
        String sourceFile = getOriginalFileName(resolver, photoId, 0);

        Bitmap Bm = _createScaledImage(context, resolver, sourceFile, photoId, desiredWidth, desiredHeight,
                rotationAutoMode);

        // Fixed JPEG quality of 90. The bitmap is never null here, because _createScaledImage
        // falls back to the placeholder.
        Bm.compress(Bitmap.CompressFormat.JPEG, 90, byteObject);

        return byteObject;
    }
    
    /**
     * Function to geta JPEG stream of an image of desire width and height
     * 
     * @param sourceFile
     * @param desiredWidth
     * @param desiredHeight
     * @param rotationAutoMode
     * @return
     */
    public static ByteArrayOutputStream createScaledImageStream(Context context,
            ContentResolver resolver, String sourceFile, int desiredWidth,
            int desiredHeight, boolean rotationAutoMode)
    {
        ByteArrayOutputStream byteObject = new ByteArrayOutputStream();

        int photoId = getImageId(resolver, sourceFile);
        
        Bitmap Bm = _createScaledImage(context, resolver, sourceFile, photoId, desiredWidth, desiredHeight,
                rotationAutoMode);

        Bm.compress(Bitmap.CompressFormat.JPEG, 90, byteObject);

        return byteObject;
    }

    public static float computeSampleSize2(int realHeight, int realWidth, int desiredHeight,
            int desiredWidth)
    {
        float sample_level = 1;
        Boolean h2wFlag;

        // Scales along the dimension that differs most from its target.
        h2wFlag = (Math.abs(realHeight - desiredHeight) >= Math.abs(realWidth - desiredWidth));

        // The loop runs at most once and acts as an if: when the real area is smaller than the
        // desired area, 1 is returned and the image is not enlarged. The products can overflow for
        // very large sizes.
        while ((realHeight * realWidth * 2) >= (desiredHeight * desiredWidth * 2))
        {
            if (h2wFlag) {
                sample_level = (float) realHeight / (float) desiredHeight;
                break;
            }
            else {
                sample_level = (float) realWidth / (float) desiredWidth;
                break;
            }
        }
        return sample_level;
    }

    /**
     * Calculate an inSampleSize (a power of two) for use in BitmapFactory.Options, from the
     * ratio between the real and the desired size along the dimension that differs most.
     * 
     * @param realHeight Height of the input raw image.
     * @param realWidth Width of the input raw image.
     * @param desiredHeight Desired height of the output decoded resource.
     * @param desiredWidth Desired width of the output decoded resource.
     * @return An inSampleSize value that can be used to effeciently decode large raw images.
     */
    public static int computeSampleSize(int realHeight, int realWidth, int desiredHeight,
            int desiredWidth)
    {
        int sample_level = 1;
        Boolean h2wFlag;

        h2wFlag = (Math.abs(realHeight - desiredHeight) >= Math.abs(realWidth - desiredWidth));

        while ((realHeight * realWidth * 2) >= (desiredHeight * desiredWidth * 2))
        {
            if (h2wFlag) {
                sample_level = realHeight / desiredHeight;
                // Rounds down to a power of two; for example 1000 over 300 gives 3, which becomes
                // 2. A ratio of 0 gives a log of minus infinity, and the cast yields 0, which the
                // decoder treats as 1.
                sample_level = (int) Math.pow(2.0,
                        Math.floor(Math.log(sample_level) / Math.log(2.0)));
                break;
            }
            else {
                sample_level = realWidth / desiredWidth;
                sample_level = (int) Math.pow(2.0,
                        Math.floor(Math.log(sample_level) / Math.log(2.0)));
                break;
            }
        }
        return sample_level;
    }

}
