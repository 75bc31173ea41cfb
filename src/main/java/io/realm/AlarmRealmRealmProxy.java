/*
 * Maps the AlarmRealm model onto a seven-column storage table, and each proxy routes its field
 * reads and writes through a Row bound to that table. initTable builds the table, creating the
 * linked EventRealm table first when it is absent. validateTable checks an existing file against
 * the same layout and returns the resolved column indices, which each proxy keeps in columnInfo.
 * The JSON, stream, copy and update paths all write fields through the realmSet$ accessors and
 * recurse into EventRealmRealmProxy for the event link. copyOrUpdate, copy and update share a
 * cache from source objects to managed ones, and createDetachedCopy uses a depth-aware cache for
 * copies going the other way.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmRealmRealmProxy extends com.telrorex.dials.model.db.AlarmRealm
    implements RealmObjectProxy, AlarmRealmRealmProxyInterface {

    /**
     * Holds the column index of every AlarmRealm field. Each index is resolved once by name
     * against the table, so the accessors never look up names per call.
     */
    static final class AlarmRealmColumnInfo extends ColumnInfo {

        public final long alarmIdIndex;
        public final long alarmVibrateIndex;
        public final long alarmSoundIndex;
        public final long alarmRowIdIndex;
        public final long alarmMinIndex;
        public final long eventIndex;
        public final long eventNameIndex;

        /**
         * Each index comes from getValidColumnIndex with the file path and class name, and the
         * same name-to-index pairs go into the map passed to setIndicesMap; the capacity of 7
         * matches the seven fields. Adding a field means adding an index field and a map entry
         * here, a FIELD_NAMES entry, a column in initTable, and checks in validateTable, including
         * its count of 7.
         */
        AlarmRealmColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(7);
            this.alarmIdIndex = getValidColumnIndex(path, table, "AlarmRealm", "alarmId");
            indicesMap.put("alarmId", this.alarmIdIndex);

            this.alarmVibrateIndex = getValidColumnIndex(path, table, "AlarmRealm", "alarmVibrate");
            indicesMap.put("alarmVibrate", this.alarmVibrateIndex);

            this.alarmSoundIndex = getValidColumnIndex(path, table, "AlarmRealm", "alarmSound");
            indicesMap.put("alarmSound", this.alarmSoundIndex);

            this.alarmRowIdIndex = getValidColumnIndex(path, table, "AlarmRealm", "alarmRowId");
            indicesMap.put("alarmRowId", this.alarmRowIdIndex);

            this.alarmMinIndex = getValidColumnIndex(path, table, "AlarmRealm", "alarmMin");
            indicesMap.put("alarmMin", this.alarmMinIndex);

            this.eventIndex = getValidColumnIndex(path, table, "AlarmRealm", "event");
            indicesMap.put("event", this.eventIndex);

            this.eventNameIndex = getValidColumnIndex(path, table, "AlarmRealm", "eventName");
            indicesMap.put("eventName", this.eventNameIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Indices shared across proxies of this class. The cast in the constructor means callers must
     * pass an AlarmRealmColumnInfo, such as the one validateTable returns or
     * realm.schema.getColumnInfo yields for this class.
     */
    private final AlarmRealmColumnInfo columnInfo;

    /**
     * Field names in the same order as the columns initTable adds. The list is wrapped as
     * unmodifiable so getFieldNames can hand out the one shared instance.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("alarmId");
        fieldNames.add("alarmVibrate");
        fieldNames.add("alarmSound");
        fieldNames.add("alarmRowId");
        fieldNames.add("alarmMin");
        fieldNames.add("event");
        fieldNames.add("eventName");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The proxy is not usable until its realm and row are assigned, as
     * createOrUpdateUsingJsonObject and copyOrUpdate do right after construction; every accessor
     * dereferences both.
     */
    AlarmRealmRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (AlarmRealmColumnInfo) columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$alarmId() {
        // Each accessor starts with the owning Realm's validity check before it touches the row.
        // alarmId is created as a non-nullable primary key column, so the string is read without a
        // null test.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.alarmIdIndex);
    }

    @Override
    public void realmSet$alarmId(String value) {
        realm.checkIfValid();
        // Null is rejected because initTable makes alarmId not nullable and the primary key; the
        // nullable fields below store null instead.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field alarmId to null.");
        }
        row.setString(columnInfo.alarmIdIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public Boolean realmGet$alarmVibrate() {
        realm.checkIfValid();
        // A null cell comes back as a Java null, and a stored true or false is autoboxed on
        // return.
        if (row.isNull(columnInfo.alarmVibrateIndex)) {
            return null;
        }
        return (boolean) row.getBoolean(columnInfo.alarmVibrateIndex);
    }

    @Override
    public void realmSet$alarmVibrate(Boolean value) {
        realm.checkIfValid();
        // A null Boolean clears the cell with setNull rather than writing false, so null and false
        // stay distinct after a round trip.
        if (value == null) {
            row.setNull(columnInfo.alarmVibrateIndex);
            return;
        }
        row.setBoolean(columnInfo.alarmVibrateIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public Boolean realmGet$alarmSound() {
        realm.checkIfValid();
        if (row.isNull(columnInfo.alarmSoundIndex)) {
            return null;
        }
        return (boolean) row.getBoolean(columnInfo.alarmSoundIndex);
    }

    @Override
    public void realmSet$alarmSound(Boolean value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.alarmSoundIndex);
            return;
        }
        row.setBoolean(columnInfo.alarmSoundIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$alarmRowId() {
        realm.checkIfValid();
        // Integers are stored as 64-bit longs, and the setter widens an int, so every value
        // written through it fits back into this cast. A stored long outside the int range would
        // be truncated here; for example, 4294967297 reads back as 1.
        return (int) row.getLong(columnInfo.alarmRowIdIndex);
    }

    @Override
    public void realmSet$alarmRowId(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.alarmRowIdIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$alarmMin() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.alarmMinIndex);
    }

    @Override
    public void realmSet$alarmMin(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.alarmMinIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public com.telrorex.dials.model.db.EventRealm realmGet$event() {
        realm.checkIfValid();
        // An unset link reads as null; otherwise the row index held by the link is turned into a
        // managed EventRealm from the same Realm.
        if (row.isNullLink(columnInfo.eventIndex)) {
            return null;
        }
        return realm.get(com.telrorex.dials.model.db.EventRealm.class, row.getLink(columnInfo.eventIndex));
    }

    @Override
    public void realmSet$event(com.telrorex.dials.model.db.EventRealm value) {
        realm.checkIfValid();
        // Null only clears the link; the EventRealm row it pointed to is left in its table.
        if (value == null) {
            row.nullifyLink(columnInfo.eventIndex);
            return;
        }
        // An object that fails isValid, or whose realm field differs from this one, is refused.
        // The link stores only value.row.getIndex(), and that index identifies a row only within
        // this Realm.
        if (!value.isValid()) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (value.realm != this.realm) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        row.setLink(columnInfo.eventIndex, value.row.getIndex());
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$eventName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.eventNameIndex);
    }

    @Override
    public void realmSet$eventName(String value) {
        realm.checkIfValid();
        // Unlike alarmId, the eventName column is created nullable, so null is stored rather than
        // rejected.
        if (value == null) {
            row.setNull(columnInfo.eventNameIndex);
            return;
        }
        row.setString(columnInfo.eventNameIndex, value);
    }

    /**
     * Creates the table only when it is missing and otherwise returns the existing one, so calling
     * it again never adds duplicate columns. The nullability flags set here are the ones
     * validateTable later requires: alarmId, alarmRowId and alarmMin not nullable, and the two
     * Boolean fields and eventName nullable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_AlarmRealm")) {
            Table table = transaction.getTable("class_AlarmRealm");
            table.addColumn(RealmFieldType.STRING, "alarmId", false);
            table.addColumn(RealmFieldType.BOOLEAN, "alarmVibrate", true);
            table.addColumn(RealmFieldType.BOOLEAN, "alarmSound", true);
            table.addColumn(RealmFieldType.INTEGER, "alarmRowId", false);
            table.addColumn(RealmFieldType.INTEGER, "alarmMin", false);
            // The event link column needs its target table to exist, so the EventRealm table is
            // built first when the transaction lacks it.
            if (!transaction.hasTable("class_EventRealm")) {
                EventRealmRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.OBJECT, "event", transaction.getTable("class_EventRealm"));
            table.addColumn(RealmFieldType.STRING, "eventName", true);
            // alarmId gets a search index and becomes the primary key. validateTable checks both,
            // and the findFirstString lookups in createOrUpdateUsingJsonObject and copyOrUpdate
            // rely on this key.
            table.addSearchIndex(table.getColumnIndex("alarmId"));
            table.setPrimaryKey("alarmId");
            return table;
        }
        return transaction.getTable("class_AlarmRealm");
    }

    /**
     * Checks the stored table against this class in a fixed order and throws
     * RealmMigrationNeededException at the first mismatch. It checks for a missing table, then the
     * column count, then each field's presence, type and nullability. It also checks the primary
     * key and search index for alarmId and the link target for event. On success it returns the
     * resolved indices for proxies to share.
     */
    public static AlarmRealmColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_AlarmRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The AlarmRealm class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_AlarmRealm");
        final long columnCount = table.getColumnCount();
        // Exactly 7 columns are accepted, so an extra column in the file fails here even when
        // every expected field is present.
        if (columnCount != 7) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 7 but was " + columnCount);
        }
        // Names are mapped to types once, so each field check below is a map lookup rather than a
        // scan of the table.
        final Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Indices are resolved before the per-field checks because the nullability and link-target
        // checks below read columns by index.
        final AlarmRealmColumnInfo columnInfo = new AlarmRealmColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("alarmId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'alarmId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("alarmId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'alarmId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.alarmIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'alarmId' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'alarmId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The primary key must sit on the alarmId column itself; comparing getPrimaryKey with
        // getColumnIndex catches a file whose key is on a different column.
        if (table.getPrimaryKey() != table.getColumnIndex("alarmId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'alarmId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("alarmId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'alarmId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("alarmVibrate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'alarmVibrate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("alarmVibrate") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Boolean' for field 'alarmVibrate' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.alarmVibrateIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'alarmVibrate' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'alarmVibrate' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("alarmSound")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'alarmSound' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("alarmSound") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Boolean' for field 'alarmSound' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.alarmSoundIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'alarmSound' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'alarmSound' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("alarmRowId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'alarmRowId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("alarmRowId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'alarmRowId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.alarmRowIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'alarmRowId' does support null values in the existing Realm file. Use corresponding boxed type for field 'alarmRowId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("alarmMin")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'alarmMin' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("alarmMin") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'alarmMin' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.alarmMinIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'alarmMin' does support null values in the existing Realm file. Use corresponding boxed type for field 'alarmMin' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("event")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'event' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("event") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'EventRealm' for field 'event'");
        }
        // The OBJECT type check is only half of the link check. The EventRealm table must also
        // exist, and the column's target must match it.
        if (!transaction.hasTable("class_EventRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_EventRealm' for field 'event'");
        }
        Table table_1 = transaction.getTable("class_EventRealm");
        // hasSameSchema compares the table the column actually links to with class_EventRealm, so
        // a link pointing at a differently shaped table fails.
        if (!table.getLinkTarget(columnInfo.eventIndex).hasSameSchema(table_1)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'event': '" + table.getLinkTarget(columnInfo.eventIndex).getName() + "' expected - was '" + table_1.getName() + "'");
        }
        if (!columnTypes.containsKey("eventName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'eventName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("eventName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'eventName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.eventNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'eventName' is required. Either set @Required to field 'eventName' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    /**
     * Table names carry the class_ prefix; this is the same string that initTable and
     * validateTable use.
     */
    public static String getTableName() {
        return "class_AlarmRealm";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true and a non-null alarmId in the JSON, an existing row with that key is
     * wrapped in a new proxy. Otherwise a new object is created, keyed by alarmId when the JSON
     * has that key. Fields are then written only for keys present in the JSON, so absent keys keep
     * the row's current values or the new row's defaults. A nested event is handled recursively
     * with the same update flag.
     */
    public static com.telrorex.dials.model.db.AlarmRealm createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        com.telrorex.dials.model.db.AlarmRealm obj = null;
        if (update) {
            Table table = realm.getTable(com.telrorex.dials.model.db.AlarmRealm.class);
            long pkColumnIndex = table.getPrimaryKey();
            // org.json's isNull is true both for an explicit null and for a missing key. Either
            // case skips the lookup and falls through to creating a new object.
            if (!json.isNull("alarmId")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("alarmId"));
                // findFirstString returns -1 when no row has this key, which leaves obj null so
                // the creation branch below runs.
                if (rowIndex != -1L) {
                    obj = new AlarmRealmRealmProxy(realm.schema.getColumnInfo(com.telrorex.dials.model.db.AlarmRealm.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            if (json.has("alarmId")) {
                if (json.isNull("alarmId")) {
                    obj = (AlarmRealmRealmProxy) realm.createObject(com.telrorex.dials.model.db.AlarmRealm.class, null);
                } else {
                    obj = (AlarmRealmRealmProxy) realm.createObject(com.telrorex.dials.model.db.AlarmRealm.class, json.getString("alarmId"));
                }
            } else {
                obj = (AlarmRealmRealmProxy) realm.createObject(com.telrorex.dials.model.db.AlarmRealm.class);
            }
        }
        // For an updated row, this writes back the same key value the row was found by. For a new
        // row, it repeats the key already passed to createObject.
        if (json.has("alarmId")) {
            if (json.isNull("alarmId")) {
                ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmId(null);
            } else {
                ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmId((String) json.getString("alarmId"));
            }
        }
        if (json.has("alarmVibrate")) {
            if (json.isNull("alarmVibrate")) {
                ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmVibrate(null);
            } else {
                ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmVibrate((boolean) json.getBoolean("alarmVibrate"));
            }
        }
        if (json.has("alarmSound")) {
            if (json.isNull("alarmSound")) {
                ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmSound(null);
            } else {
                ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmSound((boolean) json.getBoolean("alarmSound"));
            }
        }
        // The int fields have no null representation, so an explicit JSON null throws rather than
        // storing 0. A missing key leaves the value as it is.
        if (json.has("alarmRowId")) {
            if (json.isNull("alarmRowId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field alarmRowId to null.");
            } else {
                ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmRowId((int) json.getInt("alarmRowId"));
            }
        }
        if (json.has("alarmMin")) {
            if (json.isNull("alarmMin")) {
                throw new IllegalArgumentException("Trying to set non-nullable field alarmMin to null.");
            } else {
                ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmMin((int) json.getInt("alarmMin"));
            }
        }
        if (json.has("event")) {
            if (json.isNull("event")) {
                ((AlarmRealmRealmProxyInterface) obj).realmSet$event(null);
            } else {
                // The nested object is created or updated first and linked afterwards, so it
                // belongs to this Realm and passes the checks in realmSet$event.
                com.telrorex.dials.model.db.EventRealm eventObj = EventRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("event"), update);
                ((AlarmRealmRealmProxyInterface) obj).realmSet$event(eventObj);
            }
        }
        if (json.has("eventName")) {
            if (json.isNull("eventName")) {
                ((AlarmRealmRealmProxyInterface) obj).realmSet$eventName(null);
            } else {
                ((AlarmRealmRealmProxyInterface) obj).realmSet$eventName((String) json.getString("eventName"));
            }
        }
        return obj;
    }

    /**
     * Unlike createOrUpdateUsingJsonObject, this always creates a new object before reading
     * anything and never looks up an existing row by alarmId. The reader must be positioned at the
     * start of a JSON object. Each known name sets its field, and the loop stops at the closing
     * brace, which endObject then consumes.
     */
    public static com.telrorex.dials.model.db.AlarmRealm createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        com.telrorex.dials.model.db.AlarmRealm obj = realm.createObject(com.telrorex.dials.model.db.AlarmRealm.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("alarmId")) {
                // A null token must still be consumed with skipValue so the reader advances to the
                // next name; otherwise the following nextName call would land on the null value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmId(null);
                } else {
                    ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmId((String) reader.nextString());
                }
            } else if (name.equals("alarmVibrate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmVibrate(null);
                } else {
                    ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmVibrate((boolean) reader.nextBoolean());
                }
            } else if (name.equals("alarmSound")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmSound(null);
                } else {
                    ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmSound((boolean) reader.nextBoolean());
                }
            } else if (name.equals("alarmRowId")) {
                // The null is consumed before the throw. Even so, the exception ends the parse
                // after the object has already been created and partly filled.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field alarmRowId to null.");
                } else {
                    ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmRowId((int) reader.nextInt());
                }
            } else if (name.equals("alarmMin")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field alarmMin to null.");
                } else {
                    ((AlarmRealmRealmProxyInterface) obj).realmSet$alarmMin((int) reader.nextInt());
                }
            } else if (name.equals("event")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((AlarmRealmRealmProxyInterface) obj).realmSet$event(null);
                } else {
                    // The reader, positioned at the nested object, is passed to
                    // EventRealmRealmProxy.createUsingJsonStream. That call builds a new
                    // EventRealm, which is then linked.
                    com.telrorex.dials.model.db.EventRealm eventObj = EventRealmRealmProxy.createUsingJsonStream(realm, reader);
                    ((AlarmRealmRealmProxyInterface) obj).realmSet$event(eventObj);
                }
            } else if (name.equals("eventName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((AlarmRealmRealmProxyInterface) obj).realmSet$eventName(null);
                } else {
                    ((AlarmRealmRealmProxyInterface) obj).realmSet$eventName((String) reader.nextString());
                }
            } else {
                // An unknown name is skipped together with its whole value, including any nested
                // object or array, so extra JSON keys are ignored.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a Realm at the same path is returned as it is. Otherwise, with
     * update true, the source's alarmId is looked up: a match is wrapped in a proxy, cached and
     * overwritten by update, and no match falls back to copy. With update false, copy always
     * inserts a new row.
     */
    public static com.telrorex.dials.model.db.AlarmRealm copyOrUpdate(Realm realm, com.telrorex.dials.model.db.AlarmRealm object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        com.telrorex.dials.model.db.AlarmRealm realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(com.telrorex.dials.model.db.AlarmRealm.class);
            long pkColumnIndex = table.getPrimaryKey();
            // A standalone object's key may be null, but a lookup by a null key is refused here
            // with IllegalArgumentException.
            if (((AlarmRealmRealmProxyInterface) object).realmGet$alarmId() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, ((AlarmRealmRealmProxyInterface) object).realmGet$alarmId());
            if (rowIndex != -1L) {
                realmObject = new AlarmRealmRealmProxy(realm.schema.getColumnInfo(com.telrorex.dials.model.db.AlarmRealm.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // Caching the source-to-managed pair before update runs lets any link that reaches
                // this same source object again reuse this row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // Clearing canUpdate only selects the copy branch. copy still receives the
                // caller's update flag, so nested EventRealm objects can still be updated.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Inserts a new row keyed by the source's alarmId, copies every field onto it and returns the
     * managed object. The pair is cached right after creation and before the link is followed, so
     * a reference back to newObject through event resolves to this row instead of creating
     * another.
     */
    public static com.telrorex.dials.model.db.AlarmRealm copy(Realm realm, com.telrorex.dials.model.db.AlarmRealm newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        com.telrorex.dials.model.db.AlarmRealm realmObject = realm.createObject(com.telrorex.dials.model.db.AlarmRealm.class, ((AlarmRealmRealmProxyInterface) newObject).realmGet$alarmId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((AlarmRealmRealmProxyInterface) realmObject).realmSet$alarmId(((AlarmRealmRealmProxyInterface) newObject).realmGet$alarmId());
        ((AlarmRealmRealmProxyInterface) realmObject).realmSet$alarmVibrate(((AlarmRealmRealmProxyInterface) newObject).realmGet$alarmVibrate());
        ((AlarmRealmRealmProxyInterface) realmObject).realmSet$alarmSound(((AlarmRealmRealmProxyInterface) newObject).realmGet$alarmSound());
        ((AlarmRealmRealmProxyInterface) realmObject).realmSet$alarmRowId(((AlarmRealmRealmProxyInterface) newObject).realmGet$alarmRowId());
        ((AlarmRealmRealmProxyInterface) realmObject).realmSet$alarmMin(((AlarmRealmRealmProxyInterface) newObject).realmGet$alarmMin());

        com.telrorex.dials.model.db.EventRealm eventObj = ((AlarmRealmRealmProxyInterface) newObject).realmGet$event();
        if (eventObj != null) {
            // cache holds the source objects already copied in this call tree, so reusing the
            // cached managed EventRealm keeps one row per shared source object. Otherwise
            // copyOrUpdate copies or updates it with this call's update flag.
            com.telrorex.dials.model.db.EventRealm cacheevent = (com.telrorex.dials.model.db.EventRealm) cache.get(eventObj);
            if (cacheevent != null) {
                ((AlarmRealmRealmProxyInterface) realmObject).realmSet$event(cacheevent);
            } else {
                ((AlarmRealmRealmProxyInterface) realmObject).realmSet$event(EventRealmRealmProxy.copyOrUpdate(realm, eventObj, update, cache));
            }
        } else {
            ((AlarmRealmRealmProxyInterface) realmObject).realmSet$event(null);
        }
        ((AlarmRealmRealmProxyInterface) realmObject).realmSet$eventName(((AlarmRealmRealmProxyInterface) newObject).realmGet$eventName());
        return realmObject;
    }

    /**
     * Builds a standalone AlarmRealm from a managed one and follows the event link only while
     * currentDepth stays within maxDepth. Beyond that depth, or for a null input, it returns null,
     * so with maxDepth 0 the copy's event is null. The cache maps each managed object to its copy
     * and the shallowest depth at which that copy was filled.
     */
    public static com.telrorex.dials.model.db.AlarmRealm createDetachedCopy(com.telrorex.dials.model.db.AlarmRealm realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        com.telrorex.dials.model.db.AlarmRealm standaloneObject;
        if (currentDepth <= maxDepth && realmObject != null) {
            CacheData<RealmObject> cachedObject = (CacheData) cache.get(realmObject);
            if (cachedObject != null) {
                // A cached copy made at this depth or shallower already reaches at least as deep,
                // so it is returned unchanged. For example, a copy cached at minDepth 1 and met
                // again at depth 2 is returned as it is.
                if (currentDepth >= cachedObject.minDepth) {
                    return (com.telrorex.dials.model.db.AlarmRealm) cachedObject.object;
                } else {
                    // A cached copy first made deeper than the current depth is reused but
                    // refilled from here, so links cut off earlier are followed further. For
                    // example, with maxDepth 2, a copy first made at depth 2 has a null event; met
                    // again at depth 1, it is refilled and its event is copied at depth 2.
                    standaloneObject = (com.telrorex.dials.model.db.AlarmRealm) cachedObject.object;

                    cachedObject.minDepth = currentDepth;
                }
            } else {
                standaloneObject = new com.telrorex.dials.model.db.AlarmRealm();

                // The new copy is cached before its fields and link are filled, so a cycle back to
                // this object finds the same instance instead of recursing without end.
                cache.put(realmObject, new CacheData(currentDepth, standaloneObject));
            }
            ((AlarmRealmRealmProxyInterface) standaloneObject).realmSet$alarmId(((AlarmRealmRealmProxyInterface) realmObject).realmGet$alarmId());
            ((AlarmRealmRealmProxyInterface) standaloneObject).realmSet$alarmVibrate(((AlarmRealmRealmProxyInterface) realmObject).realmGet$alarmVibrate());
            ((AlarmRealmRealmProxyInterface) standaloneObject).realmSet$alarmSound(((AlarmRealmRealmProxyInterface) realmObject).realmGet$alarmSound());
            ((AlarmRealmRealmProxyInterface) standaloneObject).realmSet$alarmRowId(((AlarmRealmRealmProxyInterface) realmObject).realmGet$alarmRowId());
            ((AlarmRealmRealmProxyInterface) standaloneObject).realmSet$alarmMin(((AlarmRealmRealmProxyInterface) realmObject).realmGet$alarmMin());

            ((AlarmRealmRealmProxyInterface) standaloneObject).realmSet$event(EventRealmRealmProxy.createDetachedCopy(((AlarmRealmRealmProxyInterface) realmObject).realmGet$event(), currentDepth + 1, maxDepth, cache));

            ((AlarmRealmRealmProxyInterface) standaloneObject).realmSet$eventName(((AlarmRealmRealmProxyInterface) realmObject).realmGet$eventName());
            return standaloneObject;
        }
        return null;
    }

    /**
     * Overwrites every field of the managed realmObject from newObject except alarmId, which
     * already equals the key the row was found by. The event link is copied or updated with update
     * forced to true, so a nested object with a matching key is overwritten too.
     */
    static com.telrorex.dials.model.db.AlarmRealm update(Realm realm, com.telrorex.dials.model.db.AlarmRealm realmObject, com.telrorex.dials.model.db.AlarmRealm newObject, Map<RealmObject, RealmObjectProxy> cache) {
        ((AlarmRealmRealmProxyInterface) realmObject).realmSet$alarmVibrate(((AlarmRealmRealmProxyInterface) newObject).realmGet$alarmVibrate());
        ((AlarmRealmRealmProxyInterface) realmObject).realmSet$alarmSound(((AlarmRealmRealmProxyInterface) newObject).realmGet$alarmSound());
        ((AlarmRealmRealmProxyInterface) realmObject).realmSet$alarmRowId(((AlarmRealmRealmProxyInterface) newObject).realmGet$alarmRowId());
        ((AlarmRealmRealmProxyInterface) realmObject).realmSet$alarmMin(((AlarmRealmRealmProxyInterface) newObject).realmGet$alarmMin());
        com.telrorex.dials.model.db.EventRealm eventObj = ((AlarmRealmRealmProxyInterface) newObject).realmGet$event();
        if (eventObj != null) {
            com.telrorex.dials.model.db.EventRealm cacheevent = (com.telrorex.dials.model.db.EventRealm) cache.get(eventObj);
            if (cacheevent != null) {
                ((AlarmRealmRealmProxyInterface) realmObject).realmSet$event(cacheevent);
            } else {
                ((AlarmRealmRealmProxyInterface) realmObject).realmSet$event(EventRealmRealmProxy.copyOrUpdate(realm, eventObj, true, cache));
            }
        } else {
            ((AlarmRealmRealmProxyInterface) realmObject).realmSet$event(null);
        }
        ((AlarmRealmRealmProxyInterface) realmObject).realmSet$eventName(((AlarmRealmRealmProxyInterface) newObject).realmGet$eventName());
        return realmObject;
    }

    /**
     * Renders each field as {name:value} inside "AlarmRealm = [ ]". An invalid object returns
     * early, before any row access.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("AlarmRealm = [");
        stringBuilder.append("{alarmId:");
        stringBuilder.append(realmGet$alarmId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{alarmVibrate:");
        stringBuilder.append(realmGet$alarmVibrate() != null ? realmGet$alarmVibrate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{alarmSound:");
        stringBuilder.append(realmGet$alarmSound() != null ? realmGet$alarmSound() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{alarmRowId:");
        stringBuilder.append(realmGet$alarmRowId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{alarmMin:");
        stringBuilder.append(realmGet$alarmMin());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{event:");
        // The linked object is printed only as its class name, so the string never reaches into
        // EventRealm's fields.
        stringBuilder.append(realmGet$event() != null ? "EventRealm" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{eventName:");
        stringBuilder.append(realmGet$eventName() != null ? realmGet$eventName() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the same three values that equals compares: the Realm path, the table name and the
     * row index. The index is XORed with its own high 32 bits, so for row 5 the last term adds 5.
     * Two proxies for the same row therefore hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Equality is row identity, not field values: same class, same Realm path, same table name and
     * same row index. Two proxies for one row are equal, while two rows with identical fields are
     * not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AlarmRealmRealmProxy aAlarmRealm = (AlarmRealmRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aAlarmRealm.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aAlarmRealm.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aAlarmRealm.row.getIndex()) return false;

        return true;
    }

}
