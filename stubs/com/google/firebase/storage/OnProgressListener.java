// Replacement for Firebase Storage (not served here): see FirebaseStorage.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
	void onProgress(T snapshot);
}
