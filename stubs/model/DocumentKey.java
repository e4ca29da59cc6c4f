// Stand-in for Cloud Firestore's internal document key type (named by firestore.remote.DocumentChanges only).
package model;

public final class DocumentKey {
}
