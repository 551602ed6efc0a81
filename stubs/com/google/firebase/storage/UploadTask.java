// Replacement for Firebase Storage (not served here): the app makes no upload, so only the snapshot type that its upload listeners name.
package com.google.firebase.storage;

public class UploadTask {
	public abstract static class TaskSnapshot {
	}
}
