// Stand-in for the Firebase Firestore SDK (com.google.firebase.firestore.DocumentSnapshot): the
// fields one document held when it was read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;
    /** null when the document does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public DocumentReference getReference() {
        return reference;
    }

    String id() {
        return reference.id;
    }

    /** Maps the fields onto the model class through Gson; null when the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        // Gson maps by Java field names and ignores @PropertyName, @Exclude and @DocumentId, which
        // Firestore's own mapper honours.
        return data == null ? null : FirebaseFirestore.toObject(data, valueType);
    }

    public Long getLong(String field) {
        Number value = data == null ? null : (Number) data.get(field);
        return value == null ? null : value.longValue();
    }
}
