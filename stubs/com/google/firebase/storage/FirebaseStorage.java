// Replacement for Firebase Storage (not served here): the storage is a folder of this machine, named by the
// system property firebase.storage.dir (default: storage); the object gs://<bucket>/<path> is the file <bucket>/<path> in it.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.util.List;

public class FirebaseStorage {
	private final File root = new File(System.getProperty("firebase.storage.dir", "storage"));

	public static FirebaseStorage getInstance() {
		return new FirebaseStorage();
	}

	public StorageReference getReference(String path) {
		return new StorageReference(new File(root, path));
	}

	/** Takes gs://bucket/path and the download link https://.../b/bucket/o/url-encoded-path?... */
	public StorageReference getReferenceFromUrl(String url) {
		Uri uri = Uri.parse(url);
		if ("gs".equals(uri.getScheme())) {
			return getReference(uri.getAuthority() + uri.getPath());
		}
		List<String> segments = uri.getPathSegments();
		return getReference(segments.get(segments.indexOf("b") + 1) + "/" + segments.get(segments.indexOf("o") + 1));
	}
}
