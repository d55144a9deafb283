package fr.fenroren.d4m.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads images in a background thread and caches them on SD card.
 */
@Deprecated
@SuppressWarnings("deprecation")
public class ImagesLoader {
	
	private QueueRunner runner = new QueueRunner();
	private final Handler handler = new Handler();
	public static final String TAG = "ImagesLoader";
	private Thread thread;
	// Guarded by stack; true while this instance's runner is taking work from the queue.
	private boolean mRunnerActive;
	
	/**
	 * Queue and in-progress ids are static, so all instances share them while each instance owns
	 * its own thread.
	 */
	private final static LinkedList<QueueItem> stack = new LinkedList<QueueItem>();
	/**
	 * Ids here are queued or downloading; loadImage skips them to avoid duplicate downloads.
	 */
	private final static ArrayList<String> enCours = new ArrayList<String>();
	private static String mTempDirectory;

	private static List<ImagesLoaderCallback> mListeners = new ArrayList<ImagesLoaderCallback>();

	/**
	 * Constructeur
	 * @param aContext
	 * @param aTempDirectory The temp images diectory
	 * @Deprecated 
	 */
	@Deprecated
	public ImagesLoader(Context aContext, String aTempDirectory) {
		// The static directory is overwritten by each new instance, affecting every other
		// instance.
		mTempDirectory = aTempDirectory;
		// The path is concatenated with ids directly, so it must end with a separator.
		new File(mTempDirectory).mkdirs();
		thread = new Thread(runner);
	}

	/**
	 * Should be called into onDestroy()
	 * @Deprecated 
	 */
    @Deprecated
	public void onDestroy() {
		if (mListeners != null) {
			mListeners.clear();
			// Clearing the shared static list drops the listeners registered through every
			// instance.
		}
		// Only a thread in RUNNABLE state is interrupted; a blocked or waiting one is left alone.
		if (thread.getState() == Thread.State.RUNNABLE) {
			thread.interrupt();
		}
		setEmptyQueue();
	}

	
	/**
	 * Adds a listener
	 * @param aCallback
	 * @Deprecated 
	 */
	@Deprecated
	public static void addListener(ImagesLoaderCallback aCallback) {
		synchronized (mListeners) {
			if (!mListeners.contains(aCallback)) {
				mListeners.add(aCallback);
			}
		}
	}

	
	/**
	 * Removes a listener
	 * @param aListener
	 * @Deprecated 
	 */
	@Deprecated
	public static void removeListener(ImagesLoaderCallback aListener) {
		synchronized (mListeners) {
			if (mListeners.contains(aListener)) {
				mListeners.remove(aListener);
			}
		}
	}

	
	/**
	 * Should becalled when an image is loaded and resized
	 * @param aElement : The concerned object (ImagesLoaderInterface implementer)
	 * @param aPosition : The item position into source data (List, Array, ...)
	 * @param aView : The view into listview. Used to make sure that view is displayed before resizing bitmap.
	 * @param aTag : An Object. Perhaps a pointer to target view or other data.
	 * @Deprecated 
	 */
	@Deprecated
	public static void onImageLoaded(final ImageLoaderInterface aElement, int aPosition, View aView, Object aTag) {
		synchronized (mListeners) {
			if (!mListeners.isEmpty()) {
				for (ImagesLoaderCallback lCb : mListeners) {
					lCb.onImageLoaded(aElement, aPosition, aView, aTag);
				}
			}
		}
	}
	
	/**
	 * Converts the URL path to the filename stored into SD card.
	 * Like /com/company/titi/picture.jpg to -com-company-titi-picture
	 * 
	 * @param aUrl
	 *            the image URL
	 * @return The filename for the URL.
	 * @Deprecated 
	 */
	@Deprecated
	public static String getIdFromUrl(String aUrl) {
	    URL url = null;
		try {
			url = new URL(aUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
	    // If the URL is malformed url stays null and this line throws NullPointerException.
	    String lId = url.getPath().replace("/", "-").replace(".jpg", "");
	    return lId;
	}
	
	
	/**
	 * Gets the temp images directory path
	 * @return The path
	 * @Deprecated 
	 */
	@Deprecated
	public static String getPath() {
		return mTempDirectory;
	}

	
	/**
	 * Loads a new image into a view
	 * @param aListener : The listener to catch the onImageLoaded()
	 * @param aImage : The object to interact with
	 * @param aPosition : The position of the item into view (if not necessary, please set to 0)
	 * @param aView : The view concerned
	 * @Deprecated 
	 */
	@Deprecated
	public ImageLoaderInterface loadImage(final ImagesLoaderCallback aListener, final ImageLoaderInterface aImage, int aPosition, View aView) {
		return this.loadImage(aListener, aImage, aPosition, aView, null, -1);
	}
	

	/**
	 * Loads a new image into a view
	 * @param aListener : The listener to catch the onImageLoaded()
	 * @param aImage : The object to interact with
	 * @param aPosition : The position of the item into view (if not necessary, please set to 0)
	 * @param aView : The view concerned
	 * @param aSampleSize The resize value
	 * @Deprecated 
	 */
	@Deprecated
	public ImageLoaderInterface loadImage(final ImagesLoaderCallback aListener, final ImageLoaderInterface aImage, int aPosition, View aView, int aSampleSize) {
		return this.loadImage(aListener, aImage, aPosition, aView, null, aSampleSize);
	}
	

	/**
	 * Loads a new image into a view
	 * @param aListener : The listener to catch the onImageLoaded()
	 * @param aImage : The object to interact with
	 * @param aPosition : The position of the item into view (if not necessary, please set to 0)
	 * @param aView : The view concerned
	 * @param aTag : An Object. Perhaps a pointer to target view or other data.
	 * @Deprecated 
	 */
	@Deprecated
	public ImageLoaderInterface loadImage(final ImagesLoaderCallback aListener, final ImageLoaderInterface aImage, int aPosition, View aView, Object aTag) {
		return this.loadImage(aListener, aImage, aPosition, aView, aTag, -1);
	}
	
	
	/**
	 * Loads a new image into a view
	 * @param aListener : The listener to catch the onImageLoaded()
	 * @param aElement : The object to interact with
	 * @param aPosition : The position of the item into view (if not necessary, please set to 0)
	 * @param aView : The view concerned
	 * @param aTag : An Object. Perhaps a pointer to target view or other data.
	 * @param aSampleSize The resize value, -1 means no resizing
	 * @Deprecated 
	 */
	@Deprecated
	public ImageLoaderInterface loadImage(
	        final ImagesLoaderCallback aListener, final ImageLoaderInterface aElement,
	        int aPosition, View aView, Object aTag, int aSampleSize) {

		if (aElement == null) {
			return aElement;
		}
		if (aElement.getImageLoaderUrl() == null || aElement.getImageLoaderId() == null) {
			return aElement;
		}
		// This read is not synchronized on enCours, unlike the writes.
		if (enCours.contains(aElement.getImageLoaderId())) {
			return aElement;
		}
		
		// L'élément n'est pas en file d'attente, on le crée
		final QueueItem lItem = new QueueItem();
		lItem.listener = aListener;
		lItem.image = aElement;
		lItem.position = aPosition;
		lItem.view = aView;
		lItem.param = aTag;
		lItem.sampleSize = aSampleSize;

		final String lPath = mTempDirectory + aElement.getImageLoaderId();
		
		// A cached file is decoded synchronously on the calling thread and no listener is
		// notified.
		if (new File(lPath).exists()) {
		    Bitmap bitmap = null;
		    try {
		        bitmap = BitmapFactory.decodeFile(lPath);    
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    aElement.setImageLoaderPhoto(bitmap);
		} else {
			synchronized (enCours) {
				enCours.add(aElement.getImageLoaderId());
			}
			// New items go to the front, so the most recent request is downloaded first.
			synchronized (stack) {
				stack.addFirst(lItem);
			
				// A thread that has finished or is finishing cannot be restarted, so a fresh one is
				// made for the same runner.
				if (!mRunnerActive || thread.getState() == Thread.State.TERMINATED) {
					mRunnerActive = true;
					if (thread.getState() == Thread.State.NEW) {
						thread.start(); // c'est la 1ère fois qu'on charge une image
					} else {
						thread = new Thread(runner); // on recrée le thread pour éviter une erreur
						thread.start();
					}
				}
			}
	    }
		
		return aElement;
	}
	
	/**
	 * Remove all images which are waiting to be loaded
	 * @Deprecated 
	 */
	@Deprecated
	public void setEmptyQueue() {
		if (thread.getState() == Thread.State.RUNNABLE) {
			thread.interrupt();
		}
		// Locks are taken stack then enCours; keep this order everywhere to avoid deadlock.
		synchronized (stack) {
			synchronized (enCours) {
				enCours.clear();
				stack.clear();
			}
		}
	}
	

	/**
     * Downloads a bitmap during * QueueRunner@run
     * 
     * @param aUrl
     *            An HTTP URL
     * @param aSampleSize
     *            -1 means no resizing
     * @return The bitmap or null if any error
     */
    private static Bitmap downloadBitmap(String aUrl, int aSampleSize) {

        DefaultHttpClient lHttpClient = new DefaultHttpClient();
        HttpGet lRequestForBitmap = new HttpGet(aUrl);
        Bitmap bitmap = null;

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
                        if (aSampleSize != -1) {
                            BitmapFactory.Options bpo = new BitmapFactory.Options();
                            bpo.inSampleSize = aSampleSize;
                            bitmap = BitmapFactory.decodeStream(lInputStream, null, bpo);
                        } else {
                            bitmap = BitmapFactory.decodeStream(lInputStream);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if (lInputStream != null) 
                            lInputStream.close();
                        lHttpEntity.consumeContent();
                    }
                    
                    // A bitmap returned here was decoded even if closing the stream failed only
                    // inside the finally.
                    return bitmap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            lRequestForBitmap.abort();
        }

        return bitmap;
    }


    /**
     * Writes the image on SD card.
     * @param aPath The filename
     * @param aBitmap The image as a Bitmap object
     */
    private void writePhotoToSD(final String aPath, Bitmap aBitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(aPath);
            // Files are always written as JPEG at quality 90, whatever the source format.
            aBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {}
            }
        }
    }
	
	/**
	 * An item which is inserted into FIFO
	 */
	private final class QueueItem {
		public ImageLoaderInterface image;
		public ImagesLoaderCallback listener;
		public Object param;
		public int position;
		public int sampleSize;
		public View view;
	}
	
	/**
	 * The interface implemented by any object implementing ImagesLoader
	 */
	@Deprecated
	public interface ImageLoaderInterface {

		/**
		 * Gets the item ID (the filename on SD card)
		 */
		@Deprecated
		public String getImageLoaderId(); 

		/**
		 * Gets the item URL
		 */
		@Deprecated
		public String getImageLoaderUrl();
		
		/**
		 * Sets the image to the object
		 * @param aPhoto
		 */
		@Deprecated
		public void setImageLoaderPhoto(Bitmap aPhoto);
	}

	
	/**
	 * The interface implemented by any object waiting for image notification
	 */
	@Deprecated
	public interface ImagesLoaderCallback {
		/**
		 * Should be called when an image is loaded and resized
		 * @param aElement : The concerned object (ImagesLoaderInterface implementer)
		 * @param aPosition : The item position into source data (List, Array, ...)
		 * @param aView : The view into listview. Used to make sure that view is displayed before resizing bitmap.
		 * @param aTag : An Object. Perhaps a pointer to target view or other data.
		 */
		@Deprecated
		public void onImageLoaded(ImageLoaderInterface aElement, int aPosition, View aView, Object aTag);
	}
	
	/**
	 * Purge images on SD card.
	 * @param aDeltaTime maximum time for the function
	 * @param aExpirationDelay the expiration delay in seconds
	 * @Deprecated 
	 */
	@Deprecated
	public static void purgeImages(long aDeltaTime, int aExpirationDelay) {
		File d = new File(mTempDirectory);
		if (d.isDirectory()) {
			long time = new Date().getTime();
			long exitDate = time + aDeltaTime;
			// listFiles can return null on an I/O error even for a directory; nothing is purged then.
			File[] files = d.listFiles();
			if (files == null) {
				return;
			}
			for (File file : files) {
				// Delay is in seconds, converted to milliseconds with a long multiply.
				long expDate = file.lastModified() + aExpirationDelay * 1000L;
				if (expDate < time) {
					file.delete();
					// The time budget is checked only after a deletion, so scanning unexpired
					// files is not bounded.
					if (new Date().getTime() > exitDate) {
						break;
					}
				}
			}
		}
	}
	
	private class QueueRunner implements Runnable {
		@Override
		public void run() {
			
			// Locks the runner so two threads sharing it cannot drain the queue at once.
			synchronized (this) {
				
				while (true) {
					
					// poll is synchronized on stack, as setEmptyQueue clears it under that lock.
					final QueueItem item;
					synchronized (stack) {
						item = stack.poll();
						if (item == null) {
							mRunnerActive = false;
							break;
						}
					}
					final String path = mTempDirectory + item.image.getImageLoaderId();
					final String url = item.image.getImageLoaderUrl();
					
					final Bitmap photo = ImagesLoader.downloadBitmap(url, item.sampleSize);
					if (photo != null) {
					    writePhotoToSD(path, photo);
					  
						// Callbacks run on the handler's thread, the one that created the loader.
						handler.post(new Runnable() {
							@Override
							public void run() {
								item.image.setImageLoaderPhoto(photo);
								if (item.listener != null) {
									item.listener.onImageLoaded(item.image, item.position, item.view, item.param);
								} else {
									// Without a per-item listener, all registered static listeners
									// are notified.
									onImageLoaded(item.image, item.position, item.view, item.param);
								}

							}
						}); // handler
					}
					
					// The id is released even when the download failed, so a later call can retry.
					synchronized (enCours) {
						enCours.remove(item.image.getImageLoaderId());
					}
				} // while
			} // synchronized
			
		}// run()
	}
	
}
