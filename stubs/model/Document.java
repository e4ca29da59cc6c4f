// Stand-in for Cloud Firestore's internal document model type (named by firestore.remote.DocumentChanges only).
package model;

public final class Document {
}
