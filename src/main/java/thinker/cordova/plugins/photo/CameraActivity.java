/*
 * Lets the user take a camera photo or pick a gallery image, crops it with the platform crop
 * activity to a size derived from the screen and the caller's width and height extras, previews
 * it, and on confirmation saves it as a PNG and returns its path. Control runs through chained
 * activity results: the chooser dialog starts the camera or the picker, onActivityResult sends
 * either result into gotoCropImageActivity, and the crop result fills the shared bitmap field and
 * shows the confirm and cancel buttons. ICON_WIDTH_SIZE and ICON_HEIGHT_SIZE are set in onCreate
 * and may be lowered again by getCropImageIntent. mFilePath carries the camera's output file from
 * the launch to its result.
 */
package thinker.cordova.plugins.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import thinker.eapp.R;

public class CameraActivity extends Activity {
	float rate;
	private int width, height;
	private int displayWidth, displayHeight;
	/**
	 * Managed-dialog id; dialog ids are a separate number space from the request codes, so sharing
	 * the value 1 with LOCAL_PICTURE does not clash.
	 */
	private final int INSERT_PICTURE_DIALOG = 1;
	private ImageButton camera_Button;

	private File mFilePath;
	public static String KEY_IMAGEURI = "ImageUri";
	private byte[] mImageBytes;

	private Button quXiaoButton, queDingButton;
	private Bitmap bitmap;
	private ImageView take_photo;

	int BigWidth;
	int BigHeight;
	int Bigest;
	private int ICON_WIDTH_SIZE;
	private int ICON_HEIGHT_SIZE;
	RelativeLayout relativeLayout;
	HorizontalScrollView hs;
	/**
	 * Dialog option for insert photo
	 */
	private final int TAKE_PICTURE = 0;
	/**
	 * TAKE_PICTURE and LOCAL_PICTURE serve both as item positions in R.array.insert_picture and as
	 * request codes, so that array must list the camera entry first and the gallery entry second.
	 */
	private final int LOCAL_PICTURE = 1;
	/**
	 * Request code for crop image
	 */
	private final int CROP_IMAGE = 3;
	/**
	 * Extra key under which the crop activity returns the cropped bitmap when getCropImageIntent
	 * sets return-data.
	 */
	private final String IMAGE_DATA = "data";

	private File photoFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    displayWidth = dm.widthPixels;
	    displayHeight = dm.heightPixels;
	    // A missing extra yields 0, which the uncapped branches below copy straight into the crop
	    // size.
	    width = getIntent().getIntExtra("width", 0);
	    height = getIntent().getIntExtra("height", 0);
	    rate = 0;
	    // These locals, three quarters of each screen side, are the caps used when that side is
	    // too small for the 360 limit.
	    int BigWidth = displayWidth * 3 / 4;
	    int BigHeight = displayHeight * 3 / 4;
	    Bigest = 360 * 360;
	    // Portrait sizes by width. Example: a 1080x1920 screen gives a cap of 810, so a requested
	    // width of 500 becomes 360x270 (4:3) and 200 becomes 200x200; on a 400x800 screen the cap
	    // is 300, so 500 becomes 300x300.
	    if (displayWidth < displayHeight) {
	        if (BigWidth > 360) {
	            if (width > 360) {
	                ICON_WIDTH_SIZE = 360;
	                ICON_HEIGHT_SIZE = 270;
	            } else {
	                ICON_WIDTH_SIZE = width;
	                ICON_HEIGHT_SIZE = ICON_WIDTH_SIZE;
	            }
	        } else {
	            if (width > BigWidth) {
	                ICON_WIDTH_SIZE = BigWidth;
	                ICON_HEIGHT_SIZE = ICON_WIDTH_SIZE;
	            } else {
	                ICON_WIDTH_SIZE = width;
	                ICON_HEIGHT_SIZE = ICON_WIDTH_SIZE;
	            }

	        }

	    } else {
	        // Landscape sizes by height and is always square. Example: a 1920x1080 screen gives a
	        // cap of 810, so a requested height of 500 becomes 360x360.
	        if (BigHeight > 360) {
	            if (height > 360) {
	                ICON_HEIGHT_SIZE = 360;
	                ICON_WIDTH_SIZE = ICON_HEIGHT_SIZE;
	            } else {
	                ICON_HEIGHT_SIZE = height;
	                ICON_WIDTH_SIZE = ICON_HEIGHT_SIZE;
	            }
	        } else {
	            if (height > BigHeight) {
	                ICON_HEIGHT_SIZE = BigHeight;
	                ICON_WIDTH_SIZE = ICON_HEIGHT_SIZE;
	            } else {
	                ICON_HEIGHT_SIZE = height;
	                ICON_WIDTH_SIZE = ICON_HEIGHT_SIZE;
	            }

	        }
	    }

	    // The launching intent itself is reused as the result intent; the bundle later adds the
	    // saved path to it.
	    intentPhoto = getIntent();
	    bundlePhoto = new Bundle();
	    take_photo = (ImageView) findViewById(R.id.myImageView);

	    queDingButton = (Button) findViewById(R.id.queding);
	    quXiaoButton = (Button) findViewById(R.id.quxiao);
	    queDingButton.setWidth(displayWidth / 2);
	    quXiaoButton.setWidth(displayWidth / 2);

	    // The chooser opens as soon as the screen starts; tapping the image placeholder opens it
	    // again.
	    showDialog(INSERT_PICTURE_DIALOG);
	    take_photo.setImageResource(R.drawable.camera_button);
	    take_photo.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            showDialog(INSERT_PICTURE_DIALOG);
	        }
	    });
	    queDingButton.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View view) {

	            // Confirm writes the cropped bitmap to external storage and returns its path, but
	            // only when both the card and the save directory checks pass.
	            if (QKUtils.checkSDCard()) {
	                if (QKUtils.checkFileDirectory()) {

	                    String saveDir = QKUtils.SAVE_FILE_PATH_DIRECTORY;
	                    // The file is named by the current time in milliseconds, so each save
	                    // creates a new file.
	                    String strFileName = System.currentTimeMillis() + ".png";
	                    String filePath = saveDir + File.separator + strFileName;
	                    photoFile = new File(saveDir, strFileName);
	                    System.out.println("wenjian    " + photoFile);
	                    System.out.println();
	                    try {
	                        outputStream = new FileOutputStream(photoFile);
	                    } catch (FileNotFoundException e) {
	                        e.printStackTrace();
	                        // Nothing is saved and the screen stays, so the user can try again.
	                        QKUtils.showToast(CameraActivity.this, R.string.str_no_directory_wenjian);
	                        return;
	                    }
	                    // PNG is lossless, so the quality value of 100 has no effect on the
	                    // output.
	                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
	                    try {
	                        outputStream.flush();
	                        outputStream.close();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }
	                    // The caller reads the saved path under the key returnedData.
	                    bundlePhoto.putString("returnedData", filePath);
	                    intentPhoto.putExtras(bundlePhoto);
	                    // Confirm reports result code 1, not RESULT_OK, so the caller must test
	                    // for 1.
	                    setResult(1, intentPhoto);

	                    CameraActivity.this.finish();
					} else {

						QKUtils.showToast(CameraActivity.this, R.string.str_no_directory_wenjian);
					}

			} else {

				QKUtils.showToast(CameraActivity.this, R.string.str_no_sdcard);
			}

		}
	    });
	    quXiaoButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            // Cancel reports the same code 1 but adds no returnedData, so the caller tells the
	            // two cases apart by whether that path is present.
	            setResult(1, intentPhoto);
	            CameraActivity.this.finish();
	        }
	    });

	}

	/**
	 * Dialog for take photo
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SHOW_PROGRESS_DIALOG:

			// The managed dialog is built once per id and then cached, so its settings here apply
			// each time it is shown until removeDialog discards it.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.str_loading_image));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back removes the dialog so the next showDialog builds a fresh one; returning
					// false lets the normal cancel still run.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						removeDialog(SHOW_PROGRESS_DIALOG);
					}
					return false;
				}
			});
			break;
		case INSERT_PICTURE_DIALOG:
			// Chooser between camera and gallery; the clicked position picks the branch below.
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.str_upload_photos).setItems(R.array.insert_picture, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							switch (whichButton) {
							case TAKE_PICTURE:
								if (QKUtils.checkSDCard()) {
									if (QKUtils.checkFileDirectory()) {

										Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										// The capture goes to a timestamped JPEG in the app's save
										// directory; the field keeps the path so onActivityResult
										// can find the file.
										mFilePath = new File(QKUtils.SAVE_FILE_PATH_DIRECTORY, System.currentTimeMillis() + ".jpg");
										System.out.println("baocunwenjian    " + mFilePath);
										Uri uri = Uri.fromFile(mFilePath);
										// With EXTRA_OUTPUT the camera writes the image to this
										// file, so its result carries no image data and the
										// TAKE_PICTURE result uses mFilePath instead.
										intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
										startActivityForResult(intent, TAKE_PICTURE);
									} else {
										QKUtils.showToast(CameraActivity.this, R.string.str_no_directory);
									}
								} else {
									QKUtils.showToast(CameraActivity.this, R.string.str_no_sdcard);
								}
								break;
							case LOCAL_PICTURE:
								if (QKUtils.checkSDCard()) {

									Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
									Intent it = new Intent(Intent.ACTION_PICK, uri);
									startActivityForResult(it, LOCAL_PICTURE);

								} else {
									QKUtils.showToast(CameraActivity.this, R.string.str_no_sdcard);
								}

								break;

							}

							// dismissDialog hides but keeps the chooser cached, unlike the
							// progress dialog, which is removed.
							dismissDialog(INSERT_PICTURE_DIALOG);
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled camera, picker or crop results are ignored, leaving the current preview as it
		// was.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case CROP_IMAGE:
				Bundle extra = data.getExtras();
				if (extra != null) {
					// Requires return-data in the crop intent; the bitmap kept here is what
					// confirm later compresses and onDestroy recycles.
					bitmap = extra.getParcelable(IMAGE_DATA);
					queDingButton.setVisibility(View.VISIBLE);
					quXiaoButton.setVisibility(View.VISIBLE);

					take_photo.setImageBitmap(bitmap);
				}
				break;

			case TAKE_PICTURE:
				if (mFilePath != null) {
					Uri localUri = Uri.parse("file://" + mFilePath);
					// The media-scanner broadcast registers the new photo with MediaStore before
					// it is handed to the cropper.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
					gotoCropImageActivity(Uri.fromFile(mFilePath));
				} else {
					// If the path field was lost, wait one second on a worker thread. Then message
					// CHANGING_SUCCESSED brings the handler back on the main thread to crop the
					// newest media-store image.
					showDialog(SHOW_PROGRESS_DIALOG);
					// Loading thread
					new Thread(new Runnable() {

						@Override
						public void run() {
							Uri localUri = Uri.parse("file://" + mFilePath);
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
							try {
								Thread.sleep(1 * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							cropHandler.sendEmptyMessage(QKUtils.CHANGING_SUCCESSED);
						}
					}).start();
				}
				break;
			case LOCAL_PICTURE:

				// The picker returns a content URI of the chosen image, which goes straight to
				// cropping.
				Uri mSelectedImage = data.getData();
				gotoCropImageActivity(mSelectedImage);

				break;
			default:
				break;
			}
		}
	}

	/**
	 * destroy this activity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera_Button != null) {
			camera_Button.setImageBitmap(null);
			camera_Button = null;
		}
		// Each view drops its bitmap before the bitmap is recycled below, so no view is left
		// drawing recycled pixels.
		if (take_photo != null) {
			take_photo.setImageBitmap(null);
			take_photo = null;
		}
		if (mFilePath != null) {
			mFilePath = null;
		}
		if (mImageBytes != null) {

			mImageBytes = null;
		}

		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				// Recycling frees the bitmap's pixel memory now instead of waiting for garbage
				// collection.
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	/**
	 * Goto crop iamge activity
	 * 
	 * @param photoUri
	 */

	private void gotoCropImageActivity(Uri photoUri) {
		Uri mImageCaptureUri = photoUri;

		// A null URI, as passed by cropHandler, makes this method pick an image from MediaStore
		// instead.
		if (mImageCaptureUri == null) {

			// Fall back to the last image in external media storage
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver mContentResolver = getContentResolver();
			String[] columns = { "_id" };
			// With no selection or sort order, this fetches every external image row; the last
			// row's _id is used.
			Cursor cursor = mContentResolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				int columnIndex = cursor.getColumnIndexOrThrow(columns[0]);
				cursor.moveToLast();

				long id = cursor.getLong(columnIndex);
				mImageCaptureUri = ContentUris.withAppendedId(uri, id);
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
		}

		Intent intent = getCropImageIntent(mImageCaptureUri);
		// The crop result comes back to onActivityResult under CROP_IMAGE.
		startActivityForResult(intent, CROP_IMAGE);

	}

	private final int SHOW_PROGRESS_DIALOG = 0;
	/**
	 * Created with the activity, so its messages run on the main thread, where the dialog and the
	 * next activity start must run.
	 */
	private Handler cropHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case QKUtils.CHANGING_SUCCESSED:
				removeDialog(SHOW_PROGRESS_DIALOG);
				gotoCropImageActivity(null);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds the crop intent; in landscape the crop size is limited to half the display height
	 */
	public Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("noFaceDetection", true);
		// Portrait uses the onCreate size as both aspect ratio and output size, e.g. 360x270 gives
		// a 4:3 crop.
		if (displayWidth < displayHeight) {
			intent.putExtra("aspectX", ICON_WIDTH_SIZE);
			intent.putExtra("aspectY", ICON_HEIGHT_SIZE);
			intent.putExtra("outputX", ICON_WIDTH_SIZE);
			intent.putExtra("outputY", ICON_HEIGHT_SIZE);
		} else {
			// Landscape caps the square at half the screen height and writes the cap back to the
			// fields. Example: an 800x480 screen with a requested height of 400 gets 360 in
			// onCreate, which is lowered here to 240x240.
			int BigHeight = displayHeight / 2;
			if (ICON_HEIGHT_SIZE > BigHeight) {
				ICON_HEIGHT_SIZE = BigHeight;
				ICON_WIDTH_SIZE = ICON_HEIGHT_SIZE;
				intent.putExtra("aspectX", ICON_WIDTH_SIZE);
				intent.putExtra("aspectY", ICON_HEIGHT_SIZE);
				intent.putExtra("outputX", ICON_WIDTH_SIZE);
				intent.putExtra("outputY", ICON_HEIGHT_SIZE);
			} else {

				intent.putExtra("aspectX", ICON_WIDTH_SIZE);
				intent.putExtra("aspectY", ICON_HEIGHT_SIZE);
				intent.putExtra("outputX", ICON_WIDTH_SIZE);
				intent.putExtra("outputY", ICON_HEIGHT_SIZE);

			}

		}

		// Asks the cropper to return the bitmap in the result extras, read under IMAGE_DATA.
		intent.putExtra("return-data", true);
		return intent;
	}

	OutputStream outputStream;

	/**
	 * Intent
	 */
	private Intent intentPhoto;
	/**
	 * Send photo path
	 */
	private Bundle bundlePhoto;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back without a parent activity returns RESULT_OK and finishes. Inside a parent, it
			// only sets the parent's result, and returning true consumes the key so the screen
			// stays open.
			if (this.getParent() == null) {
				setResult(RESULT_OK, intentPhoto);
				this.finish();
			} else {
				this.getParent().setResult(RESULT_OK, intentPhoto);
			}

			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

}
