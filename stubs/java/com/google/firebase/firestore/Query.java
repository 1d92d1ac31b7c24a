// Stand-in for the Firebase Firestore SDK (com.google.firebase.firestore.Query): filters, orders
// and pages the documents of one collection of the in-memory store. Each call returns a new query.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final String path;
    private final List<Object[]> filters = new ArrayList<>();     // {field, equal?, value}
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> orderDirections = new ArrayList<>();
    private long limit = -1;
    private DocumentSnapshot startAfter;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(path);
        query.filters.addAll(filters);
        query.orderFields.addAll(orderFields);
        query.orderDirections.addAll(orderDirections);
        query.limit = limit;
        query.startAfter = startAfter;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, true, value});
        return query;
    }

    /** Keeps documents whose array field holds the value. */
    public Query whereArrayContains(String field, Object value) {
        Query query = copy();
        // A second array-contains filter is simply added here; Firestore rejects a query with more
        // than one.
        query.filters.add(new Object[]{field, false, value});
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // A limit of zero or less is kept as given here, zero giving an empty page and a negative
        // one no limit; Firestore throws for a limit that is not positive.
        query.limit = limit;
        return query;
    }

    /** Starts after the given document's place in this query's order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        Query query = copy();
        query.startAfter = snapshot;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        synchronized (FirebaseFirestore.DOCUMENTS) {
            for (Map.Entry<String, Map<String, Object>> entry : FirebaseFirestore.DOCUMENTS.entrySet()) {
                String documentPath = entry.getKey();
                if (documentPath.startsWith(path + "/") && documentPath.indexOf('/', path.length() + 1) < 0
                        && matches(entry.getValue())) {
                    found.add(new DocumentSnapshot(new DocumentReference(documentPath), entry.getValue()));
                }
            }
        }
        Comparator<DocumentSnapshot> order = this::compareDocuments;
        Collections.sort(found, order);
        List<DocumentSnapshot> page = new ArrayList<>();
        for (DocumentSnapshot document : found) {
            if ((startAfter == null || order.compare(document, startAfter) > 0) && (limit < 0 || page.size() < limit)) {
                page.add(document);
            }
        }
        return FirebaseFirestore.deliver(new QuerySnapshot(page), null);
    }

    /** A document must pass every filter and, as in Firestore, hold every field it is ordered by. */
    private boolean matches(Map<String, Object> data) {
        for (Object[] filter : filters) {
            // The field name is a literal key here; Firestore reads a dotted name such as a.b as a
            // nested field.
            Object value = data.get((String) filter[0]);
            if ((Boolean) filter[1]) {
                if (!data.containsKey((String) filter[0]) || compare(value, filter[2]) != 0) {
                    return false;
                }
            } else if (!(value instanceof List) || !containsValue((List<?>) value, filter[2])) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (!data.containsKey(field)) {
                return false;
            }
        }
        return true;
    }

    private static boolean containsValue(List<?> list, Object value) {
        for (Object item : list) {
            if (compare(item, value) == 0) {
                return true;
            }
        }
        return false;
    }

    /** Orders by each orderBy field in turn, then by document id in the last field's direction. */
    private int compareDocuments(DocumentSnapshot a, DocumentSnapshot b) {
        Direction last = Direction.ASCENDING;
        for (int i = 0; i < orderFields.size(); i++) {
            last = orderDirections.get(i);
            int result = compare(a.data.get(orderFields.get(i)), b.data.get(orderFields.get(i)));
            if (result != 0) {
                return last == Direction.DESCENDING ? -result : result;
            }
        }
        int result = a.id().compareTo(b.id());
        return last == Direction.DESCENDING ? -result : result;
    }

    /** Firestore's value order: null, booleans, numbers (by value), strings, arrays, maps. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        } else if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof Boolean || a instanceof String) {
            return ((Comparable) a).compareTo(b);
        }
        // Arrays and maps compare by their toString text here, where Firestore compares arrays
        // element by element and maps by key and value.
        return a == null || a.equals(b) ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        if (value instanceof List) return 4;
        return 5;
    }
}
