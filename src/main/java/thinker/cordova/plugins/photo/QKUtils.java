/*
 * Loads image data from a content URI, a supplied bitmap or the newest MediaStore image, and wraps
 * it in a LoadImage. Data up to IMAGE_SIZE_COMPRESS bytes is decoded at once and returned. Larger
 * data returns a LoadImage with only the compress flag set, while a progress dialog opens and
 * CompressionImageTask downsamples, rescales and re-encodes the image off the UI thread, then
 * hands the result to OnCompressFinishListener. The static progressDialog is shared between
 * showProgressDialog and the task, which dismisses it when it finishes. Toast, storage-check and
 * rotation helpers complete the class.
 */
package thinker.cordova.plugins.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import thinker.eapp.R;

public class QKUtils {
	public static final int CHANGING_SUCCESSED = 7;
	public static final int UPDATE_INTERVAL = 10;
	// 缓存文件地址
	public static final String SAVE_FILE_PATH_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "qingkeshidai/";
	public static final int IMAGE_COMPRESS_WIDTH = 640;
	public static final int IMAGE_COMPRESS_HEIGHT = 480;
	
	//图片大小限制，超过则压缩。200K
	public static final int IMAGE_SIZE_COMPRESS = 200 * 1024;
	public static final int POST_PICTURE_MAX_COMPRESS_SIZE = 200 * 1024;

    private static ProgressDialog progressDialog = null;

	
	/**
	 * Each axis is scaled on its own to land exactly on targetWidth by targetHeight, so aspect
	 * ratio is not kept; 1280x960 to 640x480 scales both axes by 0.5, but 1000x1000 to 640x480
	 * scales by 0.64 and 0.48. A null input returns null.
	 */
	public static Bitmap imageCompression(Bitmap oldBitmap,final int targetWidth,final int targetHeight) {
		Bitmap newBitmap = null;

		if (oldBitmap == null) {
			return newBitmap;
		}
		
		int bitmapWidth = oldBitmap.getWidth();
		int bitmapHeight = oldBitmap.getHeight();

		float scaleWidth = (float)targetWidth / (float)bitmapWidth;
		float scaleHeight = (float)targetHeight / (float)bitmapHeight;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		
		newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

		return newBitmap;
	}


	/**
	 * Resource-ID messages shown through a Context use LENGTH_LONG, while the Activity and String
	 * overload below uses LENGTH_SHORT.
	 */
	public static void showToast(Context context, int content) {
		showToast(context, content, Toast.LENGTH_LONG);
	}
	
	public static void showToast(Activity act, String content) {
		showToast(act, content, Toast.LENGTH_SHORT);
	}

	public static void showToast(Activity act, int content, int duration) {
		Toast.makeText(act, content, duration).show();
	}

	public static void showToast(Activity act, String content, int duration) {
		Toast.makeText(act, content, duration).show();
	}

	public static void showToast(Context context, int content, int duration) {
		Toast.makeText(context, content, duration).show();
	}
	
	/**
	 * Any external storage state other than MEDIA_MOUNTED, read-only included, yields false.
	 */
	public static boolean checkSDCard(){
		String status = Environment.getExternalStorageState();
		if(!Environment.MEDIA_MOUNTED.equals(status)){
			return false;
		}
		return true;
	}
	
	/**
	 * Creates the cache directory with any missing parents; false is returned only when mkdirs
	 * fails.
	 */
	public static boolean checkFileDirectory(){
		File dir = new File(QKUtils.SAVE_FILE_PATH_DIRECTORY);
		if (!dir.exists()) {
        	return dir.mkdirs();
        }
		return true;
	}
	
	/**
	 * A null uri falls back to the newest gallery image. Without mounted storage a toast is shown
	 * and null is returned, as on OutOfMemoryError or IOException. When the compress flag is set,
	 * the returned object holds no bitmap or bytes, and the caller must wait for the listener.
	 */
	public static LoadImage findUriByImage(Context context,Uri uri ,Bitmap bitmap ,OnCompressFinishListener listener) {
		
		LoadImage loadImage = null;
		if (uri == null) {
			loadImage = getImageData(context,listener);
		}else {
			try {
				if (checkSDCard()) {
					loadImage = new LoadImage();
					ContentResolver resolver = context.getContentResolver();
					InputStream inStream = resolver.openInputStream(uri);
					// available() is only an estimate, so the stream is read to its end.
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					// The 8 KB chunks are appended until read returns -1 at end of stream, so
					// files of any size are read whole.
					byte[] chunk = new byte[8192];
					int numRead = 0;   
					
					try {
						while ((numRead = inStream.read(chunk)) >= 0) {   
							outStream.write(chunk, 0, numRead);
						}
					} finally {
						inStream.close();
					}
					byte[] buffer = outStream.toByteArray();
					int byteSize = buffer.length;
					// The limit is 204800 bytes; a 300000-byte file takes the asynchronous path
					// and its data arrives only through the listener, while smaller files are
					// decoded here and the listener is never called.
					if (buffer.length > IMAGE_SIZE_COMPRESS) {
						loadImage.setCompress(true);
						showProgressDialog(context, buffer,listener);
					}else {
						Bitmap newBitmap = BitmapFactory.decodeByteArray(buffer, 0, byteSize);
						loadImage.setImageByte(buffer);
						loadImage.setBitmap(newBitmap);
					}
				}else {
					showToast(context, R.string.str_no_sdcard);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				loadImage = null;
			} catch (FileNotFoundException e) {
				// When the URI cannot be opened, a supplied bitmap is used instead; only without
				// one is the newest gallery image tried.
				e.printStackTrace();
				loadImage = null;
				if (bitmap != null) {
					 return getImageData(context,bitmap,listener);
				}
				// The latest image is read instead, unless it is the image that was not found.
				if (!uri.toString().equals(getLatestImage(context))) {
					loadImage = getImageData(context,listener);
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				loadImage = null;
			}
		}
		return loadImage;
	}
	
	
	/**
	 * The bitmap is encoded as PNG, which is lossless, so the quality value has no effect; the
	 * same 200 KB threshold then picks between returning the data now and compressing it in the
	 * background.
	 */
	private static LoadImage getImageData(Context context,Bitmap sourceBitmap,OnCompressFinishListener listener){
		ByteArrayOutputStream baos = null;
		LoadImage loadImage = new LoadImage();
		byte[] mImageBytes = null;
		try {
			baos = new ByteArrayOutputStream();
			sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			mImageBytes = baos.toByteArray();
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (mImageBytes.length > IMAGE_SIZE_COMPRESS) {
			loadImage.setCompress(true);
			showProgressDialog(context, mImageBytes,listener);
		}else {
			loadImage.setImageByte(mImageBytes);
			loadImage.setBitmap(sourceBitmap);
		}
		return loadImage;
	}
	
	/**
	 * The newest image path is reopened through findUriByImage with no fallback bitmap; null is
	 * returned when the gallery has no images.
	 */
	private static LoadImage getImageData(Context context,OnCompressFinishListener listener){
		String urlString = getLatestImage(context);
		if (!TextUtils.isEmpty(urlString)) {
			Uri uri = Uri.parse(urlString);
			return findUriByImage(context,uri,null,listener);
		}
		return null;
	}
	

	private static String getLatestImage(Context context) {   
		String latestImage = null;   
		String[] items = new String[] {   
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA   
		};   
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items, null, 
				null, MediaStore.Images.Media._ID + " desc");   


		if (cursor != null && cursor.getCount() > 0) {   


			cursor.moveToFirst();   


			if (!cursor.isAfterLast()) {   

				latestImage = cursor.getString(1);
			}   
			cursor.close();   
		} else if (cursor != null) {
			cursor.close();
		}

		System.out.println(""+latestImage);
		// 没有图片时返回null
		if (latestImage == null) {
			return null;
		}
		return "file://"+latestImage;   
	} 
	
	/**
	 * Runs on the UI thread from onPostExecute, and only when compression produced a bitmap;
	 * failure or cancellation never calls it.
	 */
	public interface OnCompressFinishListener{
		void finishListener(LoadImage loadImage); 
	}
    /**
     * 显示进度框并在异步线程中压缩图片
     * @param listener 回调函数，返回异步线程压缩后的图片数据
     */
	private static void showProgressDialog(Context context,byte[] mImageBytes, OnCompressFinishListener listener){
		// The dialog is indeterminate and cancelable and goes into the shared static field, so the
		// task can dismiss it when it finishes.
		progressDialog= ProgressDialog.show(context, "", "", true,true);
		
		final CompressionImageTask task = new CompressionImageTask();
		task.execute(listener,mImageBytes);
		
		
		// Back cancels the task with interruption, so onPostExecute and the listener do not run;
		// returning false lets the dialog's own back handling continue.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode==KeyEvent.KEYCODE_BACK) {
					task.cancel(true);
				}
				return false;
			}
		});
		progressDialog.show();
	}
	/**
     * 异步线程对图片文件流进行二次采样压缩，缩小图片文件流大小
     */
	private static class CompressionImageTask extends AsyncTask<Object, Void, Object>{
        private byte[] mImageBytes;
        private OnCompressFinishListener listener;

        @Override
        protected Object doInBackground(Object... params) {
            listener = (OnCompressFinishListener)params[0];
            mImageBytes = (byte[]) params[1];
            if (mImageBytes!=null) {
                int byteSize = mImageBytes.length;
                try {
                	 BitmapFactory.Options options = new BitmapFactory.Options();
                     // inSampleSize is the byte count divided by 204800, rounded up; 500000 bytes
                     // gives 2 with a remainder, so 3. The decoder applies sample sizes in powers
                     // of two, so 3 acts as 2 and halves each dimension.
                     if ((byteSize-QKUtils.IMAGE_SIZE_COMPRESS)>0) {
                         if (byteSize%QKUtils.IMAGE_SIZE_COMPRESS==0) {
                        	 options.inSampleSize = byteSize/QKUtils.IMAGE_SIZE_COMPRESS;
                         }else {
                        	 options.inSampleSize = byteSize/QKUtils.IMAGE_SIZE_COMPRESS+1;
                         }
                     }else {
                    	 options.inSampleSize = 1;
                     }
                     Bitmap tempBitmap = BitmapFactory.decodeByteArray(mImageBytes, 0,byteSize,options);
                     if (tempBitmap!=null) {
                         // Landscape images are stretched to 640x480, and portrait or square
                         // images to 480x640, whatever aspect ratio remains after sampling.
                         if (tempBitmap.getWidth()>tempBitmap.getHeight()) {
                         tempBitmap = QKUtils.imageCompression(tempBitmap,QKUtils.IMAGE_COMPRESS_WIDTH,QKUtils.IMAGE_COMPRESS_HEIGHT);
                         }else {
                         tempBitmap = QKUtils.imageCompression(tempBitmap,QKUtils.IMAGE_COMPRESS_HEIGHT,QKUtils.IMAGE_COMPRESS_WIDTH);
                         }
                         ByteArrayOutputStream baos = new ByteArrayOutputStream();
                         tempBitmap.compress(Bitmap.CompressFormat.PNG, 65, baos);	
                         mImageBytes = baos.toByteArray();
                         System.out.println(""+mImageBytes.length);
                         System.out.println(""+tempBitmap.getWidth()+"*"+tempBitmap.getHeight());
                         baos.flush();
                         baos.close();
                         return tempBitmap;
               		 }  
                }catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            // Reached when the bytes are null, decoding returns null, or an IOException or
            // OutOfMemoryError was caught.
            return null;
         }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);	
            // Only a Bitmap result reaches the listener, but the dialog is dismissed on every path
            // that gets here.
            if (result!=null&&result instanceof Bitmap) {
                LoadImage loadImage = new LoadImage();
                loadImage.setBitmap((Bitmap)result);
                loadImage.setImageByte(mImageBytes);
                if (listener!=null) {
                    listener.finishListener(loadImage);
                }
            }
            if (progressDialog!=null) {
                progressDialog.dismiss();
            }
        }
		
	}
	
	/**
	 * Rotation is about the origin, and createBitmap shifts the result into view; at 90 degrees
	 * the width and height swap, so 640x480 becomes 480x640.
	 */
	public static Bitmap rotateBitmap(Bitmap bm, final float curDegrees) {
		int bmpW = bm.getWidth();
		int bmpH = bm.getHeight();
		Matrix mt = new Matrix();
		mt.setRotate(curDegrees);

		return Bitmap.createBitmap(bm, 0, 0, bmpW, bmpH, mt, true);
	}

}
