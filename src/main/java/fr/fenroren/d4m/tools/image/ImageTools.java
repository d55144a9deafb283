package fr.fenroren.d4m.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Helpers for image download, loading, ...
 */
public class ImageTools {

    private static final String URL_PREFIX = "http://";
    private static final String URL_PREFIX_SSL = "https://";

    public static Bitmap loadAndResizeBitmapFromPath(String aPathToBitmap,
            int aMaxHeight, int aMaxWidth) {
        Bitmap bitmap = null;
        File file = new File(aPathToBitmap);

        try
        {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

            // When set to true, the decoder will return null (no bitmap), but
            // the
            // out... fields will still be set, allowing the caller to query the
            // bitmap
            // without having to allocate the memory for its pixels.
            bitmapOptions.inJustDecodeBounds = true;
            // This pass only fills outHeight and outWidth; no pixels are allocated.
            BitmapFactory.decodeFile(aPathToBitmap, bitmapOptions);

            // Given a destination image diemensions and the original diemension,
            // compute the sample size to load the bitmap in a memory efficient
            // way
            bitmapOptions.inSampleSize = computeSampleSize(bitmapOptions.outHeight,
                    bitmapOptions.outWidth, aMaxHeight, aMaxWidth);

            // Must be reset before the real decode, or decodeStream would return null again.
            bitmapOptions.inJustDecodeBounds = false;

            // The file is opened a second time for the real decode; the stream is never closed
            // here.
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(
                    new FileInputStream(file)), null, bitmapOptions);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Compute the sample size to load the bitmap in a memory efficient way
     * regarding the device height and width
     * 
     * @param aSourceHeight
     *            : original height
     * @param aSourceWidth
     *            : original width
     * @param aDestHeight
     *            : the destination height
     * @param aDestWidth
     *            : the destination width
     * @return The sample size
     */
    public static int computeSampleSize(int aSourceHeight, int aSourceWidth, int aDestHeight,
            int aDestWidth) {

        int result = 1;
        double ratio = 0;

        // Computing the ratio from the original diemensions and the
        // destination view diemensions
        Boolean isHeightHigherThanWidth = Math.abs(aSourceHeight
                - aDestHeight) >= Math.abs(aSourceWidth
                - aDestWidth);

        // Resizing the bitmap from original ratio to device ratio
        if (aSourceHeight * aSourceWidth * 2 >= aDestHeight * aDestWidth * 2) {
                // Integer division: the ratio is truncated before taking the logarithm
                if (isHeightHigherThanWidth) {
                        // Example: source 1000 high, destination 300: 1000 / 300 = 3, log2(3)
                        // floors to 1, so the sample size is 2.
                        ratio = aSourceHeight / aDestHeight;
                }
                else
                {
                        ratio = aSourceWidth / aDestWidth;
                }

                // A zero ratio (source smaller than destination on the chosen side) gives log of
                // 0, negative infinity; the cast then yields 0.
                ratio = Math.floor(Math.log(ratio)
                                / Math.log(2));
                result = (int) Math.pow(2, ratio);
        }

        return result;
    }

    /**
     * Downloads a bitmap from a URL
     * 
     * @param aUrl
     *            An HTTP URL
     * @param aSampleSize
     *            -1 means no resizing
     * @return The bitmap or null if any error
     */
    public static Bitmap downloadBitmap(String aUrl, int aSampleSize) {

        DefaultHttpClient lHttpClient = new DefaultHttpClient();
        HttpGet lRequestForBitmap = new HttpGet(aUrl);
        Bitmap lBitmap = null;

        try
        {
            HttpResponse lHttpReponse = lHttpClient.execute(lRequestForBitmap);
            if (lHttpReponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                HttpEntity lHttpEntity = lHttpReponse.getEntity();
                if (lHttpEntity != null)
                {
                    InputStream lInputStream = null;
                    try
                    {
                        lInputStream = lHttpEntity.getContent();
                        // -1 means decode at full size; any other value is passed straight as
                        // inSampleSize.
                        if (aSampleSize != -1) {
                            BitmapFactory.Options bpo = new BitmapFactory.Options();
                            bpo.inSampleSize = aSampleSize;
                            lBitmap = BitmapFactory.decodeStream(lInputStream, null, bpo);
                            return lBitmap;
                        }
                        lBitmap = BitmapFactory.decodeStream(lInputStream);
                        return lBitmap;
                    }
                    catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                    }
                    finally
                    {
                        if (lInputStream != null) 
                            lInputStream.close();
                        // Consuming the entity releases the connection even after an early return
                        // from the try block.
                        lHttpEntity.consumeContent();
                    }
                }
            }
        } catch (Exception e)
        {
            // Aborting the request frees the connection when execute or status reading throws.
            lRequestForBitmap.abort();
        }
        return lBitmap;
    }

    /**
     * Gets more unique ID for photo from contact
     * @param aContactId The contact Id
     * @param aSizeX Width of the photo
     * @param aSizeY Height of the photo
     * @return The String Id
     */
    public static String generateIdFromContact(long aContactId, int aSizeX,  int aSizeY) {
        // Contact id and sizes are appended without separators, so different triples can produce
        // the same id.
        StringBuilder lId = new StringBuilder("CTC_");
        lId.append(aContactId);
        lId.append(aSizeX);
        lId.append(aSizeY);
        return lId.toString();
    }
    
    /**
     * Generates an ID from an URL to be used for image caching
     * 
     * @param aUrl The Image URL
     * @param aSize -1 means no size attached to filename
     * @return The filename
     */
    public static String generateIdFromUrl(String aUrl, int aSize) {
    	if (aUrl == null) {
    		return null;
    	}
    	
    	int i = 0;
        int lTaille = aUrl.length();
        
        // Only the scheme prefix is stripped; other schemes keep their full text.
        if (aUrl.toLowerCase().startsWith(URL_PREFIX)) {
        	i = URL_PREFIX.length();
        } else if (aUrl.toLowerCase().startsWith(URL_PREFIX_SSL)) {
        	i = URL_PREFIX_SSL.length();
        }

        // A URL that is empty or only a prefix has nothing left to name, so null is returned.
        if (lTaille > i) {
	        StringBuilder lId = new StringBuilder(lTaille - i);
	        
	        for (; i < lTaille; i++) {
	            char c = aUrl.charAt(i);
	            switch (c) {
	                case '/':
	                case '?':
	                case '&':
	                    lId.append('_');
	                    break;
	                case '.':
	                case ':':
	                case '=':
	                    lId.append('-');
	                    break;
	                case ' ':
	                    break;
	                default:
	                    lId.append(c);
	            }
	        }
	        
	        if (aSize != -1) {
	            lId.append(aSize);
	        }
	        
	        lId.append(".d4m");
	        
	        return lId.toString();
        } else {
        	return null;
        }
    }
    
    /**
     * Version compatible 1.5 ou +
     */
    public static Bitmap getVideoThumbnail(String aVideoPath) {
    	// ThumbnailUtils exists only from API level 8; older devices get null.
    	if (Build.VERSION.SDK_INT >= 8) {
    		return ImageToolsApi8.getVideoThumbnail(aVideoPath);
    	}
    	return null;
    }
    
	/**
	 * Compatible 2.1 ou + 
	 */
	public static Bitmap getPhoto(Context aContext, long aId) {
		// ContactsContract needs API level 7; older devices get null.
		if (Build.VERSION.SDK_INT >= 7) {
			return ImageToolsApi7.getPhoto(aContext, aId);
		}
		return null;
	}
	
    /**
     * Get contact photo
     * @param aContext The app context
     * @param aId The Contact Id
     * @param aSizeX The desired width
     * @param aSizeY The desired height
     * @return The photo as a bitmap
     */
    public static Bitmap getPhoto(Context aContext, long aId, int aSizeX, int aSizeY) {
        if (Build.VERSION.SDK_INT >= 7) {
            return ImageToolsApi7.getPhoto(aContext, aId, aSizeX, aSizeY);
        }
        return null;
    }
}
