/*
 * Holds a map of documents by key and a separate set of document keys together in final fields,
 * handing both back exactly as given, with no copying.
 */
package firestore.remote;

import collection.DocumentMap;

import collection.DocumentSet;

import model.Document;

import model.DocumentKey;

public class DocumentChanges {
    private final DocumentMap<DocumentKey, Document> documents;
    private final DocumentSet<DocumentKey> documentKeys;

    public DocumentChanges(DocumentMap<DocumentKey, Document> documents,
                      DocumentSet<DocumentKey> documentKeys) {
        this.documents = documents;
        this.documentKeys = documentKeys;
    }

    public DocumentMap<DocumentKey, Document> getDocuments() {
        return documents;
    }

    public DocumentSet<DocumentKey> getDocumentKeys() {
        return documentKeys;
    }

}
