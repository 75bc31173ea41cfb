/*
 * Stand-in for Realm's RealmQuery (io.realm, the 0.8x API). Realm's engine is native and not
 * served for the JVM, so queries here test the app's model objects' own fields by reflection,
 * over a class's stored rows or over earlier results. A field may be a dotted path through links
 * ("calendar.uid"); a null link on the way matches nothing.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.LongPredicate;
import java.util.function.Predicate;

/**
 * Conditions are joined by AND; or() starts another alternative within the current group, and
 * beginGroup/endGroup bracket a group as one condition.
 */
public final class RealmQuery<E extends RealmObject> {
    /** The value of a path that runs through a null link. */
    private static final Object NO_VALUE = new Object();

    private final Realm realm;
    private final Class<E> clazz;
    private final RealmResults<E> source;
    private final Deque<Group> groups = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, v -> v != NO_VALUE && Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, boolean value) {
        return add(field, v -> Boolean.valueOf(value).equals(v));
    }

    public RealmQuery<E> equalTo(String field, int value) {
        return addNumber(field, n -> n == value);
    }

    public RealmQuery<E> notEqualTo(String field, boolean value) {
        return add(field, v -> v instanceof Boolean && (Boolean) v != value);
    }

    public RealmQuery<E> beginsWith(String field, String prefix) {
        return add(field, v -> v instanceof String && ((String) v).startsWith(prefix));
    }

    /** Both ends included. */
    public RealmQuery<E> between(String field, long from, long to) {
        return addNumber(field, n -> n >= from && n <= to);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return addNumber(field, n -> n >= value);
    }

    public RealmQuery<E> isNotNull(String field) {
        return add(field, v -> v != null && v != NO_VALUE);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new IllegalStateException("endGroup() without beginGroup()");
        }
        Group group = groups.pop();
        groups.peek().add(group::matches);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().or();
        return this;
    }

    /** The first matching row in stored order, or null. */
    public E findFirst() {
        List<E> rows = select();
        if (rows.isEmpty()) {
            return null;
        }
        E first = rows.get(0);
        realm.handOut(Collections.singletonList(first));
        return first;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, this, null);
    }

    /** Ascending by the field, nulls first; rows with equal values keep their stored order. */
    public RealmResults<E> findAllSorted(String field) {
        return new RealmResults<>(realm, clazz, this, RealmStore.path(clazz, field));
    }

    public long count() {
        return select().size();
    }

    /** The matching rows now. */
    @SuppressWarnings("unchecked")
    List<E> select() {
        List<? extends RealmObject> rows = source == null ? realm.store().rows(clazz) : source.rows();
        Group all = groups.peekLast();
        List<E> found = new ArrayList<>();
        for (RealmObject row : rows) {
            if (all.matches(row)) {
                found.add((E) row);
            }
        }
        return found;
    }

    /** The value at the end of a field path, or NO_VALUE past a null link. */
    static Object valueOf(Object row, Field[] path) {
        Object value = row;
        for (Field field : path) {
            if (value == null) {
                return NO_VALUE;
            }
            value = RealmStore.get(field, value);
        }
        return value;
    }

    private RealmQuery<E> add(String field, Predicate<Object> test) {
        Field[] path = RealmStore.path(clazz, field);
        groups.peek().add(row -> test.test(valueOf(row, path)));
        return this;
    }

    /** A test of a numeric field's value as a long; a value that is no number matches nothing. */
    private RealmQuery<E> addNumber(String field, LongPredicate test) {
        return add(field, v -> v instanceof Number && test.test(((Number) v).longValue()));
    }

    /** Alternatives joined by OR, each a list of conditions joined by AND. */
    private static final class Group {
        private final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group() {
            or();
        }

        void add(Predicate<Object> condition) {
            alternatives.get(alternatives.size() - 1).add(condition);
        }

        void or() {
            alternatives.add(new ArrayList<Predicate<Object>>());
        }

        boolean matches(Object row) {
            for (List<Predicate<Object>> conditions : alternatives) {
                boolean all = true;
                for (Predicate<Object> condition : conditions) {
                    if (!condition.test(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }
}
