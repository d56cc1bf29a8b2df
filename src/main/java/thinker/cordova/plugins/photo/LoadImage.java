package thinker.cordova.plugins.photo;

import android.graphics.Bitmap;

/**
 * An image read by QKUtils.findUriByImage: its bytes and bitmap, and whether it is being
 * compressed (then the compressed one reaches the OnCompressFinishListener).
 */
public class LoadImage {
	private boolean compress;
	private byte[] imageByte;
	private Bitmap bitmap;

	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public byte[] getImageByte() {
		return imageByte;
	}

	public void setImageByte(byte[] imageByte) {
		this.imageByte = imageByte;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
