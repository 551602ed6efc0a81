// Replacement for Firebase Storage (not served here): the app makes no upload, so only the snapshot type that its upload listeners name.
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask {
	public abstract static class TaskSnapshot {
		public abstract long getBytesTransferred();

		public abstract long getTotalByteCount();

		public abstract Uri getDownloadUrl();
	}
}
