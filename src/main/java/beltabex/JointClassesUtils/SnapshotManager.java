/*
 * Captures one screenshot of the device screen through the MediaProjection API and passes it to
 * the app's shared UI and to storage. A caller first opens the system capture-consent screen with
 * requestSnapshotPermission, then forwards the result to onActivityResult, which keeps the granted
 * intent, and then calls snapShot. snapShot mirrors the real screen size into an ImageReader
 * through a virtual display. The first frame stops the projection and is turned into portrait,
 * left-rotated and right-rotated bitmaps; one is shown according to the tilt state and all three
 * are saved as JPEG files. The views and flags it writes come from the statically imported Global
 * class.
 */
package beltabex.JointClassesUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.UiThread;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import beltabex.samsung.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import static beltabex.JointClassesUtils.Global.*;

public class SnapshotManager {

	/**
	 * Single shared instance; the private constructor keeps the granted intent and capture objects
	 * shared by every caller.
	 */
	public static final SnapshotManager INSTANCE = new SnapshotManager();
	private static final String SCREENCAP_NAME = "screencap";
	private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
	/**
	 * Consent result kept by onActivityResult; it is null until the user grants capture or after a
	 * refusal, and snapShot does nothing while it is null.
	 */
	private Intent mIntent;
	private Context mContext;

	SensorManager mSensorManager;
	/**
	 * Capture objects replaced by each snapShot call and torn down by the projection stop callback
	 * registered there.
	 */
	MediaProjection mediaProjection;
	VirtualDisplay virtualDisplay;
	ImageReader imageReader;


	private SnapshotManager() {

	}

	private void startPhotoFragment(Context context) {

		Activity activity = (Activity) context;
		EditSavePhotoFragment editSavePhotoFragment = new EditSavePhotoFragment();
		if (!editSavePhotoFragment.isVisible()) {
			FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_camera, editSavePhotoFragment);
			ft.commit();
		}
	}


	/**
	 * Relaunches the current activity with its own starting intent so the user is asked again;
	 * context must be an Activity or the cast throws.
	 */
	private void restart(Context context) {

		Activity activity = (Activity) context;
		activity.finish();
		Intent intent = activity.getIntent();
		activity.startActivity(intent);
	}

	/**
	 * The consent result comes back to the activity's onActivityResult under code and must then be
	 * passed to onActivityResult here.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public void requestSnapshotPermission(@NonNull Activity activity, int code) {

		MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		Intent permissionIntent = manager.createScreenCaptureIntent();
		activity.startActivityForResult(permissionIntent, code);

	}

	/**
	 * Only an OK result with a non-null intent is kept; anything else clears the grant.
	 */
	public void onActivityResult(int resultCode, Intent intent) {

		if (resultCode == Activity.RESULT_OK && intent != null) {
			mIntent = intent;
		}
		else {
			mIntent = null;
		}
	}

	/**
	 * Returns without capturing when no grant is held or no projection can be made; the image
	 * arrives later on the listener below, after this method has returned.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@UiThread
	public void snapShot(@NonNull final Context context) {

		mContext = context;
		if (mIntent == null) return;

		final MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

		try {
			mediaProjection = manager.getMediaProjection(Activity.RESULT_OK, mIntent);
			if (mediaProjection == null) {
				return;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// The grant is no longer good: the screen restarts and asks for a new one.
			restart(mContext);
			return;
		}

		// The virtual display uses the screen's density and real pixel size, so the capture
		// matches the physical screen including system bars.
		final int dpi = context.getResources().getDisplayMetrics().densityDpi;

		final Point sizePoint = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getRealSize(sizePoint);

		final int width = sizePoint.x;
		final int height = sizePoint.y;
		// RGBA_8888 matches the ARGB_8888 bitmap filled below at four bytes per pixel; up to three
		// frames can be held at once.
		imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3);
		virtualDisplay = mediaProjection.createVirtualDisplay(SCREENCAP_NAME, width, height, dpi, VIRTUAL_DISPLAY_FLAGS, imageReader.getSurface(), null, null);
		imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
			@SuppressLint({"StaticFieldLeak", "WrongThread"})
			@UiThread
			@Override
			public void onImageAvailable(ImageReader reader) {

				Log.d("AppLog", "onImageAvailable");
				// Stopping the projection first fires the stop callback registered below, which
				// releases the virtual display and removes this listener, so only this one frame
				// is handled.
				onStop();
				Image image = null;
				Bitmap bitmap = null;
				Bitmap bitmapPortrait;
				Bitmap bitmapRight;
				Bitmap bitmapLeft;
				FileOutputStream fosPortrait = null;
				FileOutputStream fosRight = null;
				FileOutputStream fosLeft = null;
				File imagesRecords;

				try {
					image = reader.acquireNextImage();
					if (image != null) {
						Image.Plane[] planes = image.getPlanes();
						ByteBuffer buffer = planes[0].getBuffer();
						int pixelStride = planes[0].getPixelStride();
						int rowStride = planes[0].getRowStride();
						// Extra bytes per row beyond the visible width
						int rowPadding = rowStride - pixelStride * width;
						// The bitmap is widened to cover the padding so the buffer copies in row
						// by row; for example width 1080, pixelStride 4 and rowStride 4352 give
						// rowPadding 32 and a bitmap 1088 pixels wide.
						bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
						bitmap.copyPixelsFromBuffer(buffer);

						// Crops back to the real screen size, dropping the padding columns on the
						// right.
						bitmapPortrait = Bitmap.createBitmap(bitmap, 0, 0, sizePoint.x, sizePoint.y);
						Matrix matrixLeft = new Matrix();
						matrixLeft.postRotate(270);
						Matrix matrixRight = new Matrix();
						matrixRight.postRotate(90);
						// The left view rotates the same crop by 270 degrees and the right view by
						// 90 degrees, both with filtering.
						bitmapLeft = Bitmap.createBitmap(bitmap, 0, 0, sizePoint.x, sizePoint.y, matrixLeft, true);
						bitmapRight = Bitmap.createBitmap(bitmap, 0, 0, sizePoint.x, sizePoint.y, matrixRight, true);


						if (bitmapPortrait != bitmap || bitmapLeft != bitmap || bitmapRight != bitmap)
							bitmap.recycle();

						// A tilt selects a rotated image only once hasBeenClicked is set; before
						// that, both tilt branches show the portrait image with rotate disabled.
						// If no orientation check matches, the view is left as it was, but the
						// files are still written.
						if (SensorOrientationChangeNotifier.getInstance().tiltRight()) {
							if (!hasBeenClicked) {
								isPortrait = true;
								isRight = false;
								isLeft = false;
								relativephoto.setVisibility(View.VISIBLE);
								photoImageView.setImageDrawable(null);
								photoImageView.setImageBitmap(bitmapPortrait);
								rotate.setEnabled(false);
							}
							else {
								isRight = true;
								isLeft = false;
								isPortrait = false;
								relativephoto.setVisibility(View.VISIBLE);
								photoImageView.setImageDrawable(null);
								photoImageView.setImageBitmap(bitmapRight);
								rotate.setEnabled(true);
							}

						}
						else if (SensorOrientationChangeNotifier.getInstance().tiltLeft()) {
							if (!hasBeenClicked) {
								isPortrait = true;
								isRight = false;
								isLeft = false;
								relativephoto.setVisibility(View.VISIBLE);
								photoImageView.setImageDrawable(null);
								photoImageView.setImageBitmap(bitmapPortrait);
								rotate.setEnabled(false);
							}
							else {
								isLeft = true;
								isRight = false;
								isPortrait = false;
								relativephoto.setVisibility(View.VISIBLE);
								photoImageView.setImageDrawable(null);
								photoImageView.setImageBitmap(bitmapLeft);
								rotate.setEnabled(true);
							}
						}
						else if (SensorOrientationChangeNotifier.getInstance().isPortrait()) {
							isPortrait = true;
							isRight = false;
							isLeft = false;
							relativephoto.setVisibility(View.VISIBLE);
							photoImageView.setImageDrawable(null);
							photoImageView.setImageBitmap(bitmapPortrait);
							rotate.setEnabled(false);
						}
						initUI();
						// Images go to a fixed folder on external storage, created if missing; if
						// it cannot be made, opening the streams below throws and the outer catch
						// ends the work.
						imagesRecords = new File(Environment.getExternalStorageDirectory() + "/DualCamm");
						boolean folderAvailable = imagesRecords.exists();
						if (!folderAvailable) {
							folderAvailable = imagesRecords.mkdirs();
						}
						if (folderAvailable) {
							// An empty .nomedia file keeps the media scanner from listing these
							// images in galleries.
							File file = new File(imagesRecords, ".nomedia");
							if (!file.exists()) {
								try {
									file.createNewFile();
								}
								catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// Each capture overwrites the same three files, since these streams
						// truncate any existing file.
						fosPortrait = new FileOutputStream(imagesRecords + "/myscreen.jpg");
						fosLeft = new FileOutputStream(imagesRecords + "/myscreenleft.jpg");
						fosRight = new FileOutputStream(imagesRecords + "/myscreenright.jpg");


						// All three orientations are saved at JPEG quality 50, whichever one is
						// displayed.
						bitmapPortrait.compress(Bitmap.CompressFormat.JPEG, 50, fosPortrait);
						bitmapLeft.compress(Bitmap.CompressFormat.JPEG, 50, fosLeft);
						bitmapRight.compress(Bitmap.CompressFormat.JPEG, 50, fosRight);
						fosPortrait.close();
						fosLeft.close();
						fosRight.close();
					}

				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					// Cleanup runs after success or failure; each close is guarded on its own so
					// one failure does not skip the rest.
					if (fosPortrait != null) {
						try {
							fosPortrait.close();
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fosLeft != null) {
						try {
							fosLeft.close();
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fosRight != null) {
						try {
							fosRight.close();
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (image != null) {
						image.close();
					}
					// One frame per snapShot: the next one makes its own reader.
					reader.close();
				}
			}
		}, null);

		// Runs when the projection stops, whether from onStop or the system; it frees the virtual
		// display and detaches the listener and itself so the next snapShot starts afresh.
		mediaProjection.registerCallback(new MediaProjection.Callback() {
			@Override
			public void onStop() {

				super.onStop();
				if (virtualDisplay != null) {
					virtualDisplay.release();
				}
				imageReader.setOnImageAvailableListener(null, null);
				mediaProjection.unregisterCallback(this);
			}
		}, null);

	}

	/**
	 * Shows the bottom control bar and hides the landscape bar once a capture is on screen.
	 */
	private void initUI() {

		Global.linearLayoutbottom.setVisibility(View.VISIBLE);
		Global.linearLayoutlandscape.setVisibility(View.INVISIBLE);
	}

	/**
	 * Stops the current projection if one was made; each capture ends this way, and a caller can
	 * also use it to cancel a capture still waiting for its frame.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public void onStop() {

		if (mediaProjection != null)
			mediaProjection.stop();
	}

}
