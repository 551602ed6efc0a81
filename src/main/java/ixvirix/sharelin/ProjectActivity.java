/*
 * Shows one shared project's title and, when button1 is pressed, downloads that project's zip from
 * Firebase Storage into .sharelin/pub and unpacks it. It then copies the project's list, data,
 * mysc and resource folders into the .sketchware tree under a numeric folder id kept in the "lsp"
 * preference. onCreate runs initializeLogic only once storage permissions are held or after the
 * permission request returns. The click handler fills download_url through _Decrypt_text before
 * starting the download. The download success listener runs the copy steps, calls _Edit_list to
 * rewrite the sc_id inside the AES-encrypted project list file using KEY, and finally raises "lsp"
 * by one.
 */
package ixvirix.sharelin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ProjectActivity extends AppCompatActivity {
	
	/**
	 * Single timer that holds back the unpack-and-copy work for 100 ms after a download succeeds;
	 * its task only posts that work to the UI thread.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linear1;
	private LinearLayout head;
	private LinearLayout linear9;
	private ImageView imageview13;
	private LinearLayout linearcolor;
	private TextView textview_head;
	private ImageView imageview15;
	private LinearLayout linear10;
	private TextView textview2;
	private TextView textview1;
	private Button button1;
	private LinearLayout linear7;
	private TextView textview_dow_progres;
	private ProgressBar progressbar1;
	
	private SharedPreferences sharedata;
	
	private InterstitialAd ads;
	private FirebaseStorage _firebase_storage = FirebaseStorage.getInstance();
	private AdListener _ads_ad_listener;
	private OnSuccessListener<UploadTask.TaskSnapshot> _dw_upload_success_listener;
	private OnSuccessListener<FileDownloadTask.TaskSnapshot> _dw_download_success_listener;
	private OnSuccessListener _dw_delete_success_listener;
	private OnFailureListener _dw_failure_listener;
	private OnProgressListener _dw_upload_progress_listener;
	private OnProgressListener _dw_download_progress_listener;
	
	private String package_name = "";
	/**
	 * Set as a side effect of _Decrypt_text; button1 passes it to getReferenceFromUrl, so it has
	 * to hold a Storage URL by the time of the click.
	 */
	private String download_url = "";
	/**
	 * Progress percentage shown while files are copied, drawn at random from the fixed ranges
	 * 58–66, 73–83 and 88–95 so the bar moves forward between stages.
	 */
	private double prog2 = 0;
	private String list_path = "";
	private double dw_increase = 0;
	private String project_dw_count111 = "";
	private String dd_key = "";
	private HashMap<String, Object> downloads1 = new HashMap<>();
	private String project_key111 = "";
	private boolean exit = false;
	private String project_name111 = "";
	private TimerTask t;
	private String finalcode = "";
	private String code1 = "";
	private String finalcodex = "";
	private String code2 = "";
	private String project_path = "";
	/**
	 * Plaintext of the last file read by _Decrypt; an empty string marks a failed read or
	 * decryption, which _Edit_list checks before writing anything.
	 */
	private String tempDecrypted = "";
	private String codex1 = "";
	private String old_sc_id = "";
	private String project_image111 = "";
	private String image_code = "";
	private double add = 0;
	private String lastfolder = "";
	/**
	 * Input text for _enc, which encrypts it and writes the result over the target file.
	 */
	private String tempCrypted = "";
	private String data = "";
	/**
	 * Loaded from the "zxcv" preference in initializeLogic. Its bytes serve as both the AES key
	 * and the CBC IV in _Decrypt and _enc, so it must encode to exactly 16 bytes; any other length
	 * makes cipher init throw, and the catch blocks handle that.
	 */
	private String KEY = "";
	/**
	 * Numeric copy of "lsp", used only to compute the next folder id.
	 */
	private double next_id = 0;
	private ArrayList<String> final_path = new ArrayList<>();
	
	private StorageReference dw = _firebase_storage.getReference("Projects/PUB");
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.project);
		initialize(_savedInstanceState);
		// Project files are both read from and written to external storage, so both permissions
		// are needed. If either is missing, both are requested with code 1000 and initializeLogic
		// waits for the callback.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// For request 1000, initializeLogic runs whatever the user answered; grantResults is not
		// looked at.
		switch(requestCode) {
			case 1000:
			initializeLogic();
			break;
			default:
			break;
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		head = findViewById(R.id.head);
		linear9 = findViewById(R.id.linear9);
		imageview13 = findViewById(R.id.imageview13);
		linearcolor = findViewById(R.id.linearcolor);
		textview_head = findViewById(R.id.textview_head);
		imageview15 = findViewById(R.id.imageview15);
		linear10 = findViewById(R.id.linear10);
		textview2 = findViewById(R.id.textview2);
		textview1 = findViewById(R.id.textview1);
		button1 = findViewById(R.id.button1);
		linear7 = findViewById(R.id.linear7);
		textview_dow_progres = findViewById(R.id.textview_dow_progres);
		progressbar1 = findViewById(R.id.progressbar1);
		sharedata = getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
		
		imageview13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The download below writes dwpub.zip into this folder, so the folder has to exist
				// first.
				if (!FileUtil.isExistFile(FileUtil.getExternalStorageDir().concat("/.sharelin/pub/"))) {
					FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/.sharelin/pub/"));
				}
				// Decrypts the "cdx" preference with the package name as password into
				// download_url, replacing the value set in initializeLogic; the download on the
				// next lines reads download_url, so this call must come first.
				_Decrypt_text(sharedata.getString("cdx", ""), package_name);
				linear7.setVisibility(View.VISIBLE);
				// Streams the remote object straight into dwpub.zip; success, failure and progress
				// go to the listeners built below.
				_firebase_storage.getReferenceFromUrl(download_url).getFile(new File(FileUtil.getExternalStorageDir().concat("/.sharelin/pub/dwpub.zip"))).addOnSuccessListener(_dw_download_success_listener).addOnFailureListener(_dw_failure_listener).addOnProgressListener(_dw_download_progress_listener);
			}
		});
		
		_dw_upload_progress_listener = new OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(UploadTask.TaskSnapshot _param1) {
			}
		};
		
		_dw_download_progress_listener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onProgress(FileDownloadTask.TaskSnapshot _param1) {
				// Example: 512 of 2048 bytes gives 25.0, shown as "25%". If the total is 0, the
				// double division gives NaN, and both the int and long casts turn that into 0.
				double _progressValue = (100.0 * _param1.getBytesTransferred()) / _param1.getTotalByteCount();
				progressbar1.setProgress((int)_progressValue);
				textview_dow_progres.setText("Downloading...     ".concat(String.valueOf((long)(_progressValue)).concat("%")));
			}
		};
		
		_dw_upload_success_listener = new OnSuccessListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(UploadTask.TaskSnapshot _param1) {
			}
		};
		
		_dw_download_success_listener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(FileDownloadTask.TaskSnapshot _param1) {
				// Freezes the current "lsp" value as "new_id", so every target path in this import
				// uses the same folder id even though "lsp" is raised at the end.
				sharedata.edit().putString("new_id", sharedata.getString("lsp", "")).commit();
				// The copy steps run 100 ms later on the timer thread, but runOnUiThread moves all
				// file work and view updates back onto the main thread.
				t = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								prog2 = SketchwareUtil.getRandom(58, 66);
								FileUtil.deleteFile(FileUtil.getExternalStorageDir().concat("/.sharelin/pub/temp"));
								textview_dow_progres.setText("Replacing files...     ".concat(String.valueOf((long)(prog2)).concat("%")));
								progressbar1.setProgress((int)prog2);
								// Every source path below starts at pub/temp/, so the archive must
								// hold a top-level temp/ folder containing list, data, mysc and
								// resources.
								_UnZip(FileUtil.getExternalStorageDir().concat("/.sharelin/pub/dwpub.zip"), FileUtil.getExternalStorageDir().concat("/.sharelin/pub/"));
								list_path = FileUtil.getExternalStorageDir().concat("/.sharelin/pub/temp/list/project");
								FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/.sketchware/mysc/list/".concat(sharedata.getString("new_id", "").concat("/"))));
								// The list folder is copied before _Edit_list because that method
								// decrypts and rewrites list/<id>/project at the destination.
								_Copy(FileUtil.getExternalStorageDir().concat("/.sharelin/pub/temp/list/"), FileUtil.getExternalStorageDir().concat("/.sketchware/mysc/list/".concat(sharedata.getString("new_id", "").concat("/"))));
								_Edit_list();
								textview_dow_progres.setText("Replacing files....");
								// No makeDir precedes this copy; copyDirectory creates only the
								// last folder level, so the parent data folder must already exist.
								_Copy(FileUtil.getExternalStorageDir().concat("/.sharelin/pub/temp/data/"), FileUtil.getExternalStorageDir().concat("/.sketchware/data/".concat(sharedata.getString("new_id", "").concat("/"))));
								FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/.sketchware/mysc/".concat(sharedata.getString("new_id", ""))));
								_Copy(FileUtil.getExternalStorageDir().concat("/.sharelin/pub/temp/mysc/"), FileUtil.getExternalStorageDir().concat("/.sketchware/mysc/".concat(sharedata.getString("new_id", "").concat("/"))));
								prog2 = SketchwareUtil.getRandom(73, 83);
								textview_dow_progres.setText("Replacing files...     ".concat(String.valueOf((long)(prog2)).concat("%")));
								progressbar1.setProgress((int)prog2);
								FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/.sketchware/resources/icons/".concat(sharedata.getString("new_id", ""))));
								_Copy(FileUtil.getExternalStorageDir().concat("/.sharelin/pub/temp/resources/icons/"), FileUtil.getExternalStorageDir().concat("/.sketchware/resources/icons/".concat(sharedata.getString("new_id", "").concat("/"))));
								FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/.sketchware/resources/images/".concat(sharedata.getString("new_id", ""))));
								_Copy(FileUtil.getExternalStorageDir().concat("/.sharelin/pub/temp/resources/images/"), FileUtil.getExternalStorageDir().concat("/.sketchware/resources/images/".concat(sharedata.getString("new_id", "").concat("/"))));
								FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/.sketchware/resources/sounds/".concat(sharedata.getString("new_id", ""))));
								_Copy(FileUtil.getExternalStorageDir().concat("/.sharelin/pub/temp/resources/sounds/"), FileUtil.getExternalStorageDir().concat("/.sketchware/resources/sounds/".concat(sharedata.getString("new_id", "").concat("/"))));
								FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/.sketchware/resources/fonts/".concat(sharedata.getString("new_id", ""))));
								_Copy(FileUtil.getExternalStorageDir().concat("/.sharelin/pub/temp/resources/fonts/"), FileUtil.getExternalStorageDir().concat("/.sketchware/resources/fonts/".concat(sharedata.getString("new_id", "").concat("/"))));
								prog2 = SketchwareUtil.getRandom(88, 95);
								textview_dow_progres.setText("Replacing files...     ".concat(String.valueOf((long)(prog2)).concat("%")));
								progressbar1.setProgress((int)prog2);
								FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/.sketchware/resources/comment/".concat(sharedata.getString("new_id", ""))));
								_Copy(FileUtil.getExternalStorageDir().concat("/.sharelin/pub/temp/resources/comment/"), FileUtil.getExternalStorageDir().concat("/.sketchware/resources/comment/".concat(sharedata.getString("new_id", ""))));
								textview_dow_progres.setText("Replacing files...     100%");
								progressbar1.setProgress(100);
								linear7.setVisibility(View.GONE);
								SketchwareUtil.showMessage(getApplicationContext(), "Successfully Downloaded!");
								// Example: "lsp" = "7" parses to 7.0, becomes 8 and is stored as
								// "8". A value that is not a number throws here, and "lsp" is then
								// left unchanged.
								next_id = Double.parseDouble(sharedata.getString("lsp", ""));
								next_id++;
								sharedata.edit().putString("lsp", String.valueOf((long)(next_id))).commit();
							}
						});
					}
				};
				_timer.schedule(t, 100);
			}
		};
		
		_dw_delete_success_listener = new OnSuccessListener() {
			@Override
			public void onSuccess(Object _param1) {
				
			}
		};
		
		_dw_failure_listener = new OnFailureListener() {
			@Override
			public void onFailure(Exception _param1) {
				// Any Storage failure, such as a bad URL or a missing object, is shown only as a
				// toast of the exception message.
				SketchwareUtil.showMessage(getApplicationContext(), _param1.getMessage());
			}
		};
		
		_ads_ad_listener = new AdListener() {
			@Override
			public void onAdLoaded() {
				
			}
			
			@Override
			public void onAdFailedToLoad(int _errorCode) {
				
			}
			
			@Override
			public void onAdOpened() {
				
			}
			
			@Override
			public void onAdClosed() {
				
			}
		};
	}
	
	private void initializeLogic() {
		
		{
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// A white status bar paired with the light-status-bar flag below, so the system draws
			// dark icons on the white background.
			window.setStatusBarColor(Color.parseColor("#FFFFFF"));
			linearcolor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		linear7.setVisibility(View.GONE);
		_radius_to(head, 0, 10, "#ffffff");
		_radius_to(linear10, 10, 10, "#ffffff");
		_radius_to(button1, 10, 10, "#03A9F4");
		textview1.setText(sharedata.getString("titlex", ""));
		// The package name of MainActivity is the password that generateKey hashes for both
		// _Decrypt_text calls.
		package_name = MainActivity.class.getPackage().getName();
		// Fills download_url from a constant ciphertext at start-up; a later button1 click
		// replaces it with the value from "cdx".
		_Decrypt_text("oFyB4lxNhzyZUP1TaR6zV+tAYWFgtDCQIFFEdVQxxbM=\n", package_name);
		// _Edit_list depends on KEY being loaded here, before any download finishes.
		KEY = sharedata.getString("zxcv", "");
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	/**
	 * Gives a view a solid rounded background and an elevation; Color.parseColor throws if _color
	 * is not a valid colour string such as "#03A9F4".
	 */
	private void _radius_to(final View _view, final double _radius, final double _elevation, final String _color) {
		android.graphics.drawable.GradientDrawable radClr = new android.graphics.drawable.GradientDrawable();
		radClr.setColor(Color.parseColor(_color));
		radClr.setCornerRadius((float)_radius);
		_view.setElevation((float)_elevation);
		_view.setBackground(radClr);
	}
	
	
	private void _ed() {
	}
	
	/**
	 * Hashes the UTF-8 bytes of the password with SHA-256, giving a 32-byte AES-256 key, so the
	 * same password always produces the same key.
	 */
	private SecretKey generateKey(String pwd) throws Exception {
		final MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] bytes = pwd.getBytes("UTF-8");
		digest.update(bytes, 0, bytes.length);
		byte[] key = digest.digest();
		SecretKey secretKey = new SecretKeySpec(key, "AES");
		return secretKey;
	}
	
	/**
	 * Base64-decodes the text, then decrypts it with plain "AES", which leaves mode and padding to
	 * the provider's default. The result goes into download_url rather than being returned. On any
	 * failure, a toast shows the exception and download_url keeps its previous value.
	 */
	private void _Decrypt_text(final String _text, final String _password) {
		try {
			SecretKey key = generateKey(_password);
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.DECRYPT_MODE, key);
			byte[] d = Base64.decode(_text, Base64.DEFAULT);
			byte[] decoded = c.doFinal(d);
			download_url = new String(decoded);
		} catch (Exception ex) {
			showMessage(String.valueOf(ex));
		}
	}
	
	
	/**
	 * Streams the zip entry by entry into location. Entries that would land outside location are
	 * skipped. Because the try wraps the whole loop, one IOException stops extraction and is only
	 * printed.
	 */
	private void _UnZip(String zipFile, String location)
	{
		File f = new File(location);
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				String path = ze.getName();
				// Example: with location /x/pub, the entry "../a.txt" resolves to /x/a.txt, fails
				// the check and is skipped.
				if (!isInside(f, new File(f, path))) {
					continue;
				}
				if (ze.isDirectory()) {
					mkdirs(f, path);
				} else {
					String dirpart = dirpart(path);
					if (dirpart != null) {
						mkdirs(f, dirpart);
					}
					extractFile(zin, f, path);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares canonical paths, so ".." and links are resolved first. Adding the separator keeps
	 * /x/pubother from counting as inside /x/pub.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}
	
	/**
	 * Reads only the current entry: ZipInputStream returns -1 at the end of the entry, not at the
	 * end of the archive. An existing file at the target path is overwritten.
	 */
	private static void extractFile(ZipInputStream in, File outdir, String path)
	throws IOException {
		try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(
					outdir, path)))) {
			byte[] buffer = new byte[4096];
			int read = 0;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		}
	}
	
	private static void mkdirs(File outdir, String path) {
		File d = new File(outdir, path);
		if (!d.exists()) {
			d.mkdirs();
		}
	}
	
	/**
	 * Example: "temp/list/project" gives "temp/list", and a bare name such as "a.txt" gives null.
	 * This relies on the file separator being '/', the same separator zip entry names use.
	 */
	private static String dirpart(String name) {
		int s = name.lastIndexOf(File.separatorChar);
		return s == -1 ? null : name.substring(0, s);
	}
	
	private void _Copy(String _source, String _target) {
		File src = new File(_source);
		File out = new File(_target);
		copy(src, out);
	}
	
	
	/**
	 * Copies recursively, dispatching on whether src is a directory. Checked exceptions are
	 * wrapped in RuntimeException, so a failed copy propagates out of the caller's runnable
	 * instead of being reported.
	 */
	public void copy(File src, File dst) {
		try {
			if (src.isDirectory()) {
				copyDirectory(src, dst);
				} else {
				copyFile(src, dst);
			}
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * mkdir creates one level only, which is why the caller runs makeDir on most destination
	 * parents before copying.
	 */
	private void copyDirectory(File src, File dst) {
		if (!dst.exists()){
			dst.mkdir();
		}
		for (String file : src.list()) {
			copy(new File(src, file), new File(dst, file));
		}
	}
	
	/**
	 * Opening dst with FileOutputStream truncates any existing file, so repeated imports into the
	 * same id overwrite earlier files.
	 */
	private void copyFile(File src, File dst) {
		try (InputStream in = new FileInputStream(src)) {
			try (OutputStream out = new FileOutputStream(dst)) {
               // Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	
	/**
	 * Reads the whole file into memory and decrypts it with AES/CBC/PKCS5Padding, using KEY as key
	 * and IV. The plaintext goes into tempDecrypted, which is reset to "" on any failure.
	 */
	private void _Decrypt(final String _path) {
		try{
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec sks = new SecretKeySpec((KEY).getBytes(), "AES");
			c.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec((KEY).getBytes()));
			RandomAccessFile raf = new RandomAccessFile(_path, "r");
			byte[] buf = new byte[(int)raf.length()];raf.readFully(buf);raf.close();
			tempDecrypted = new String(c.doFinal(buf));
		} catch (Exception e) {
			tempDecrypted = "";
			showMessage(e.toString());
		}
	}
	
	
	/**
	 * Truncates the file with setLength(0), then writes the ciphertext of tempCrypted under the
	 * same key and IV as _Decrypt. Both methods use the platform default charset, so text that
	 * _Decrypt reads can be written back by _enc.
	 */
	private void _enc(final String _path) {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec sks = new SecretKeySpec((KEY).getBytes(), "AES");
			c.init(Cipher.ENCRYPT_MODE, sks, new IvParameterSpec((KEY).getBytes()));
			RandomAccessFile raf = new RandomAccessFile(_path, "rw");
			raf.setLength(0);
			raf.write(c.doFinal(tempCrypted.getBytes()));
			raf.close();
			SketchwareUtil.showMessage(getApplicationContext(), "Done!");
		} catch (Exception e) {
			showMessage(e.toString());
		}
	}
	
	
	/**
	 * Example: with finalcodex {"sc_id":"601","x":1}, _s1 "sc_id":" and _s2 ", the result in
	 * finalcode is 601. If the end marker is not found, substring throws, the exception is
	 * swallowed, and finalcode keeps "No version".
	 */
	private void _Get_center_text(final String _s1, final String _s2) {
		finalcode = "No version";
		try {
            // Takes the text between the first _s1 and the next _s2 after it.
			code1 = finalcodex;
			code2 = code1.substring(code1.indexOf(_s1) + _s1.length(), code1.length());
			finalcode = code2.substring(0, code2.indexOf(_s2));
		}
		catch (Exception error) {
		}
	}
	
	
	// Rewrites the sc_id in the encrypted project list file to the local folder id.
	private void _Edit_list() {
		// "lsp" has not been raised yet, so it still equals "new_id" and points at the list folder
		// just copied.
		lastfolder = sharedata.getString("lsp", "");
		_Decrypt(FileUtil.getExternalStorageDir().concat("/.sketchware/mysc/list/".concat(lastfolder.concat("/project"))));
		// Stopping here keeps a failed decryption from overwriting the project file with an
		// encrypted empty string.
		if (tempDecrypted.isEmpty()) return;
		finalcodex = tempDecrypted;
		_Get_center_text("\"sc_id\":\"", "\"");
		old_sc_id = finalcode;
		// Every quoted occurrence of the old id is replaced, for example "601" becomes "12",
		// including any other field whose quoted value happens to equal it.
		tempCrypted = tempDecrypted.replace("\"".concat(old_sc_id.concat("\"")), "\"".concat(lastfolder.concat("\"")));
		_enc(FileUtil.getExternalStorageDir().concat("/.sketchware/mysc/list/".concat(lastfolder.concat("/project"))));
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	/**
	 * Inclusive range: for 58 and 66, nextInt(9) + 58 gives a value from 58 to 66.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts a dp value to pixels using the current display density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
