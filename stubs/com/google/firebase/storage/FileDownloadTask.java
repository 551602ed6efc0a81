// Replacement for Firebase Storage (not served here): copies an object of the storage folder into a file.
// As with the real library, the work starts after the listeners are attached and they are called on the main thread.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadTask {
	private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
	private final List<OnFailureListener> failureListeners = new ArrayList<>();
	private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

	FileDownloadTask(final File object, final File destination) {
		// The copy runs on the main thread the next time the looper runs, unlike Firebase, which
		// downloads in the background; listeners added after that run are never called.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				download(object, destination);
			}
		});
	}

	public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
		successListeners.add(listener);
		return this;
	}

	public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
		failureListeners.add(listener);
		return this;
	}

	public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
		progressListeners.add(listener);
		return this;
	}

	private void download(File object, File destination) {
		TaskSnapshot snapshot = new TaskSnapshot(object.length());
		try {
			if (!object.isFile()) {
				// Fails with FileNotFoundException, where Firebase raises a StorageException.
				throw new FileNotFoundException("Object does not exist at location.");
			}
			try (InputStream in = new FileInputStream(object); OutputStream out = new FileOutputStream(destination)) {
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					snapshot.bytesTransferred += read;
					for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
						listener.onProgress(snapshot);
					}
				}
			}
		} catch (IOException e) {
			for (OnFailureListener listener : failureListeners) {
				listener.onFailure(e);
			}
			return;
		}
		for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) {
			listener.onSuccess(snapshot);
		}
	}

	public static class TaskSnapshot {
		private final long totalByteCount;
		private long bytesTransferred;

		TaskSnapshot(long totalByteCount) {
			this.totalByteCount = totalByteCount;
		}

		public long getBytesTransferred() {
			return bytesTransferred;
		}

		public long getTotalByteCount() {
			return totalByteCount;
		}
	}
}
