/*
 * Robolectric tests that start ProjectActivity from the package's launcher intent and check its
 * storage-permission flow, back button and project download. setUp stores the preferences the
 * activity reads, including an encrypted link to a zip, and writes that zip into a temporary
 * storage folder. The download tests click the button and idle the main looper, then check where
 * the zip's contents landed and whether the project id advanced.
 */
package ixvirix.sharelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProjectActivityTest {
	/**
	 * Serves as both AES key and IV of the list file, and is also saved in preferences under zxcv.
	 */
	private static final String KEY = "0123456789abcdef";
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Each of these seven folders gets one 700-byte zero file in the zip and must come back under
	 * <part>/601.
	 */
	private static final String[] PARTS = {"data", "mysc", "resources/icons", "resources/images", "resources/sounds", "resources/fonts", "resources/comment"};
	// 32 bytes with the shared id, 30 with the local one: the rewritten list file is one AES block shorter.
	private static final String LIST = "{\"sc_id\":\"10000\",\"name\":\"Demo1\"}";

	/**
	 * A fresh folder for each test; setUp makes it the storage root, so the object
	 * demo.appspot.com/Projects/PUB/7.zip is a file under it.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	private SharedPreferences prefs;
	private final String sketchware = Environment.getExternalStorageDirectory() + "/.sketchware/";

	@Before
	public void setUp() throws Exception {
		// Set before the activity runs, because each FirebaseStorage instance reads this property
		// when it is created.
		System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", Context.MODE_PRIVATE);
		// lsp 601 is the id the import must use; cdx holds the encrypted link, whose %2F-encoded
		// object path decodes to Projects/PUB/7.zip in bucket demo.appspot.com.
		prefs.edit().putString("titlex", "Demo").putString("lsp", "601").putString("zxcv", KEY)
				.putString("cdx", link("https://firebasestorage.googleapis.com/v0/b/demo.appspot.com/o/Projects%2FPUB%2F7.zip?alt=media&token=t")).commit();
		new File(sketchware, "data").mkdirs();
		File zip = new File(storage.getRoot(), "demo.appspot.com/Projects/PUB/7.zip");
		zip.getParentFile().mkdirs();
		// Entries sit under temp/: list/project holds the encrypted LIST, and each part has a
		// directory entry followed by its file.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("temp/list/"));
			out.putNextEntry(new ZipEntry("temp/list/project"));
			out.write(aes(Cipher.ENCRYPT_MODE, LIST.getBytes()));
			for (String part : PARTS) {
				out.putNextEntry(new ZipEntry("temp/" + part + "/"));
				out.putNextEntry(new ZipEntry("temp/" + part + "/file"));
				out.write(new byte[700]);
			}
		}
	}

	/**
	 * The key is the 32-byte SHA-256 of the package name, so AES-256; plain "AES" takes the
	 * provider default, ECB with PKCS5 padding on the JDK, and the result is Base64.
	 */
	private static String link(String url) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest("ixvirix.sharelin".getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return Base64.getEncoder().encodeToString(c.doFinal(url.getBytes()));
	}

	private static byte[] aes(int mode, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// KEY's 16 ASCII bytes give AES-128 and double as the IV, so the same text always encrypts
		// to the same bytes.
		c.init(mode, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(KEY.getBytes()));
		return c.doFinal(data);
	}

	/** Starts the screen as the launcher does. */
	private ProjectActivity open(boolean granted) {
		if (granted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		}
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ixvirix.sharelin");
		// Fails unless the manifest makes ProjectActivity the launcher entry; setup() then
		// creates, starts and resumes it.
		assertEquals(ProjectActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(ProjectActivity.class, launch).setup().get();
	}

	private void download(ProjectActivity activity) {
		activity.findViewById(R.id.button1).performClick();
		// Runs the download task posted to the main looper, so the copy and its success or failure
		// listeners finish before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForToast(String text) throws InterruptedException {
		// Polls up to 100 rounds of 50 ms, about five seconds, idling the looper each round; on
		// timeout the assert reports the last toast.
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensWithTitleWhenStorageIsGranted() {
		ProjectActivity activity = open(true);
		assertEquals("Demo", ((TextView) activity.findViewById(R.id.textview1)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.linear7).getVisibility());
	}

	@Test
	public void asksForStorageAndOpensOnAnswer() {
		ProjectActivity activity = open(false);
		// 1000 is the storage request code; the title stays empty until the answer arrives.
		assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals("", ((TextView) activity.findViewById(R.id.textview1)).getText().toString());
		activity.onRequestPermissionsResult(1000, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals("Demo", ((TextView) activity.findViewById(R.id.textview1)).getText().toString());
	}

	@Test
	public void backFinishes() {
		ProjectActivity activity = open(true);
		activity.findViewById(R.id.imageview13).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadShowsProgressThenImportsUnderTheNextFreeId() throws Exception {
		ProjectActivity activity = open(true);
		download(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linear7).getVisibility());
		assertEquals("Downloading...     100%", ((TextView) activity.findViewById(R.id.textview_dow_progres)).getText().toString());
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressbar1)).getProgress());
		waitForToast("Successfully Downloaded!");
		for (String part : PARTS) {
			assertTrue(part, new File(sketchware + part + "/601/file").isFile());
		}
		byte[] list = Files.readAllBytes(new File(sketchware + "mysc/list/601/project").toPath());
		// The rewritten list carries the new id, {"sc_id":"601",...}, and is still encrypted with
		// KEY.
		assertEquals(LIST.replace("10000", "601"), new String(aes(Cipher.DECRYPT_MODE, list)));
		assertEquals(View.GONE, activity.findViewById(R.id.linear7).getVisibility());
		// lsp moves from 601 to 602, so the next import gets a fresh id.
		assertEquals("602", prefs.getString("lsp", ""));
	}

	@Test
	public void missingObjectToastsTheFailureAndImportsNothing() throws Exception {
		// The gs form of a link to 8.zip, which setUp never writes.
		prefs.edit().putString("cdx", link("gs://demo.appspot.com/Projects/PUB/8.zip")).commit();
		ProjectActivity activity = open(true);
		download(activity);
		// The failure message is toasted unchanged, and no list folder or id change follows.
		assertEquals("Object does not exist at location.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(sketchware + "mysc/list/601").exists());
		assertEquals("601", prefs.getString("lsp", ""));
	}
}
