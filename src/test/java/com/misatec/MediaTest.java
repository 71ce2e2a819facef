/*
 * Checks the port's camera, gallery and video requests: each test makes a request through the
 * port, takes the intent the front activity started for a result and feeds a result back to that
 * activity. It then checks which port callback followed and, for images, whether the bytes reached
 * the working folder. MediaStoreProvider answers calls made to the media store's authority and
 * records the path passed in.
 */
package com.misatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
	private static final byte[] PHOTO = {1, 2, 3};
	private ShadowActivity activity;
	private ElipsNative port;
	private File stored;

	/** The system's media store, which a camera request with a file output asks to scan it */
	public static class MediaStoreProvider extends ContentProvider
	{
		/**
		 * The arg of the last call; the camera test treats it as the file the camera writes.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String path, Bundle extras)
		{
			scanned = path;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}

		/**
		 * Only call does anything; the other methods return true, null or 0.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void launch()
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		activity = shadowOf(Robolectric.buildActivity(ElipsActivity.class).setup().get());
		port = (ElipsNative) ElipsPort.getInstance();
		port.calls.clear();
		// Where "photo.jpg" lands, as getFullPath puts relative paths under workingDir.
		stored = new File(ElipsPort.workingDir, "photo.jpg");
	}

	@Test
	public void cameraPhotoIsStored() throws Exception
	{
		port.storeImageFromCamera("photo.jpg");
		ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		File output = new File(MediaStoreProvider.scanned);
		// Writes the photo where the camera app would, before the result comes back.
		Files.write(output.toPath(), PHOTO);
		// An OK result with no data: the temporary file is expected copied to storeImagePath, then
		// deleted, and storeImageDoneCallback called.
		activity.receiveResult(request.intent, Activity.RESULT_OK, null);

		assertArrayEquals(PHOTO, Files.readAllBytes(stored.toPath()));
		assertFalse(output.exists());
		assertEquals(Arrays.asList("storeImageDoneCallback"), port.calls);
	}

	@Test
	public void cancelledCameraWritesNothing()
	{
		port.storeImageFromCamera("photo.jpg");
		// A cancelled capture stores nothing and reports storeImageAbortedCallback instead.
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(stored.exists());
		assertEquals(Arrays.asList("storeImageAbortedCallback"), port.calls);
	}

	@Test
	public void galleryImageIsStored() throws Exception
	{
		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(port.frontActivity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PHOTO));
		// An absolute path, which getFullPath keeps as it is, naming the same stored file.
		port.storeImageFromGallery(stored.getPath());
		ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
		assertEquals("image/*", request.intent.getType());
		// The result carries the picked URI, whose PHOTO bytes are expected in the stored file.
		activity.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));

		assertArrayEquals(PHOTO, Files.readAllBytes(stored.toPath()));
		port.storeImageFromGallery("photo.jpg");
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("storeImageDoneCallback", "storeImageAbortedCallback"), port.calls);
	}

	@Test
	public void videoEndReachesTheNativeSide()
	{
		port.playVideo("clip.mp4");
		Intent request = activity.getNextStartedActivityForResult().intent;
		// "clip.mp4" is resolved under workingDir and any video type is asked for.
		assertEquals(Uri.fromFile(new File(ElipsPort.workingDir, "clip.mp4")), request.getData());
		assertEquals("video/*", request.getType());
		activity.receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("playVideoEnded"), port.calls);
	}
}
