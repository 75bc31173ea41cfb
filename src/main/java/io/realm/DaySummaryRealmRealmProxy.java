/*
 * Binds the DaySummaryRealm model to one row of a Realm table. Each realmGet$/realmSet$ accessor
 * reads or writes one column of the row the proxy is attached to, using column indices that
 * DaySummaryRealmColumnInfo resolves by name. Static methods cover the table itself: initTable
 * creates it with a string primary key "key" and a link to the CalendarRealm table, and
 * validateTable checks an existing file against the same seven columns and returns the indices.
 * The JSON, copy, update and detached-copy routines move data into and out of rows, and they hand
 * calendar links to CalendarRealmRealmProxy together with the caller's cache map.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.telrorex.dials.model.db.DaySummaryRealm;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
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

/**
 * A proxy is usable only after its realm and row fields have been assigned, which
 * createOrUpdateUsingJsonObject and copyOrUpdate do right after construction; every accessor goes
 * to the row through those two fields.
 */
public class DaySummaryRealmRealmProxy extends DaySummaryRealm 
    implements RealmObjectProxy, DaySummaryRealmRealmProxyInterface {

    /**
     * Resolves each field's column index once per table by column name, so the accessors never
     * depend on the physical column order inside the file.
     */
    static final class DaySummaryRealmColumnInfo extends ColumnInfo {

        /**
         * Indices are kept as long because the Table and row API take long column indices.
         */
        public final long keyIndex;
        public final long redIndex;
        public final long yellowIndex;
        public final long greenIndex;
        public final long cyanIndex;
        public final long calendarIndex;
        public final long consolidateSummaryIndex;

        DaySummaryRealmColumnInfo(String path, Table table) {
            // The capacity of 7 matches the seven fields registered below, one entry per column.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(7);

            // getValidColumnIndex receives the file path and the class name as well as the field
            // name, so each lookup is tied to this table and this file.
            this.keyIndex = getValidColumnIndex(path, table, "DaySummaryRealm", "key");
            indicesMap.put("key", this.keyIndex);

            this.redIndex = getValidColumnIndex(path, table, "DaySummaryRealm", "red");
            indicesMap.put("red", this.redIndex);

            this.yellowIndex = getValidColumnIndex(path, table, "DaySummaryRealm", "yellow");
            indicesMap.put("yellow", this.yellowIndex);

            this.greenIndex = getValidColumnIndex(path, table, "DaySummaryRealm", "green");
            indicesMap.put("green", this.greenIndex);

            this.cyanIndex = getValidColumnIndex(path, table, "DaySummaryRealm", "cyan");
            indicesMap.put("cyan", this.cyanIndex);

            this.calendarIndex = getValidColumnIndex(path, table, "DaySummaryRealm", "calendar");
            indicesMap.put("calendar", this.calendarIndex);

            this.consolidateSummaryIndex = getValidColumnIndex(path, table, "DaySummaryRealm", "consolidateSummary");
            indicesMap.put("consolidateSummary", this.consolidateSummaryIndex);

            // Hands the name-to-index map to the ColumnInfo base class, which gives a by-name
            // lookup alongside the typed index fields above.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * The column indices used for every row access in this proxy; they come from the constructor
     * and never change afterwards.
     */
    private final DaySummaryRealmColumnInfo columnInfo;

    /**
     * Field names in the same order in which initTable adds the columns; getFieldNames hands out
     * this shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("key");
        fieldNames.add("red");
        fieldNames.add("yellow");
        fieldNames.add("green");
        fieldNames.add("cyan");
        fieldNames.add("calendar");
        fieldNames.add("consolidateSummary");
        // Wrapped as unmodifiable, so a caller of getFieldNames gets an exception if it tries to
        // alter the shared list.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast means a ColumnInfo built for another class fails here with ClassCastException.
     * realm and row are not set in the constructor; the caller assigns them before any accessor
     * runs.
     */
    DaySummaryRealmRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (DaySummaryRealmColumnInfo) columnInfo;
    }

    @SuppressWarnings("cast")
    public String realmGet$key() {
        // checkIfValid runs before the row is touched, so using a proxy whose Realm is no longer
        // usable fails at this call and not inside the row access.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.keyIndex);
    }

    public void realmSet$key(String value) {
        realm.checkIfValid();
        // key is the non-nullable primary key, so null is rejected with IllegalArgumentException
        // before any write reaches the row.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field key to null.");
        }
        row.setString(columnInfo.keyIndex, (String) value);
    }

    @SuppressWarnings("cast")
    public int realmGet$red() {
        realm.checkIfValid();
        // Integer columns hold 64-bit longs, and the cast keeps only the low 32 bits; a stored
        // 4294967297 (2^32 + 1) would read back as 1.
        return (int) row.getLong(columnInfo.redIndex);
    }

    public void realmSet$red(int value) {
        realm.checkIfValid();
        // Widening int to long is lossless, so -5 is stored as -5 and reads back unchanged through
        // realmGet$red.
        row.setLong(columnInfo.redIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public int realmGet$yellow() {
        realm.checkIfValid();
        // Applies the same 32-bit narrowing as realmGet$red.
        return (int) row.getLong(columnInfo.yellowIndex);
    }

    public void realmSet$yellow(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.yellowIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public int realmGet$green() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.greenIndex);
    }

    public void realmSet$green(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.greenIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public int realmGet$cyan() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.cyanIndex);
    }

    public void realmSet$cyan(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.cyanIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public com.telrorex.dials.model.db.CalendarRealm realmGet$calendar() {
        realm.checkIfValid();
        // An unset link is reported as null without looking up any row in the CalendarRealm table.
        if (row.isNullLink(columnInfo.calendarIndex)) {
            return null;
        }
        // getLink yields the target's row index in the CalendarRealm table, and realm.get wraps
        // that row as a CalendarRealm object.
        return realm.get(com.telrorex.dials.model.db.CalendarRealm.class, row.getLink(columnInfo.calendarIndex));
    }

    public void realmSet$calendar(com.telrorex.dials.model.db.CalendarRealm value) {
        realm.checkIfValid();
        // null clears the link column and returns without the validity and ownership checks below.
        if (value == null) {
            row.nullifyLink(columnInfo.calendarIndex);
            return;
        }
        // The link stores only value.row.getIndex(), a row position that means something only
        // inside this Realm's CalendarRealm table, so an invalid object or one from another Realm
        // is refused.
        if (!value.isValid()) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        // Realm instances are compared by reference, so an object from a second instance opened on
        // the same file is also refused.
        if (value.realm != this.realm) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        row.setLink(columnInfo.calendarIndex, value.row.getIndex());
    }

    @SuppressWarnings("cast")
    public boolean realmGet$consolidateSummary() {
        realm.checkIfValid();
        // Boolean columns are read directly; the column is non-nullable, as validateTable checks.
        return (boolean) row.getBoolean(columnInfo.consolidateSummaryIndex);
    }

    public void realmSet$consolidateSummary(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.consolidateSummaryIndex, (boolean) value);
    }

    /**
     * Builds the table only when it does not exist yet, adding the columns in FIELD_NAMES order.
     * An existing table is returned as it stands; validateTable checks its layout.
     */
    public static io.realm.internal.Table initTable(io.realm.internal.ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_DaySummaryRealm")) {
            io.realm.internal.Table table = transaction.getTable("class_DaySummaryRealm");
            table.addColumn(RealmFieldType.STRING, "key", false);
            table.addColumn(RealmFieldType.INTEGER, "red", false);
            table.addColumn(RealmFieldType.INTEGER, "yellow", false);
            table.addColumn(RealmFieldType.INTEGER, "green", false);
            table.addColumn(RealmFieldType.INTEGER, "cyan", false);
            // The link column needs the target table, so the CalendarRealm table is created first
            // when it is missing.
            if (!transaction.hasTable("class_CalendarRealm")) {
                CalendarRealmRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.OBJECT, "calendar", transaction.getTable("class_CalendarRealm"));
            table.addColumn(RealmFieldType.BOOLEAN, "consolidateSummary", false);
            // key gets both a search index and the primary-key role; validateTable later requires
            // both on an existing file.
            table.addSearchIndex(table.getColumnIndex("key"));
            table.setPrimaryKey("key");
            return table;
        }
        // An existing table is returned without any change to its columns.
        return transaction.getTable("class_DaySummaryRealm");
    }

    /**
     * Checks an existing file against the layout initTable would build and throws
     * RealmMigrationNeededException at the first mismatch. If every check passes, it returns the
     * column indices that proxies of this class use.
     */
    public static DaySummaryRealmColumnInfo validateTable(io.realm.internal.ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_DaySummaryRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The DaySummaryRealm class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_DaySummaryRealm");
        final long columnCount = table.getColumnCount();
        // The count must be exactly 7, so a file that has all seven expected columns plus one
        // extra still fails here.
        if (columnCount != 7) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 7 but was " + columnCount);
        }
        // Maps each column name to its type, so each field check below is a plain lookup by name.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because isColumnNullable and getLinkTarget below take
        // the resolved indices.
        final DaySummaryRealmColumnInfo columnInfo = new DaySummaryRealmColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("key")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'key' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // A column named key of any type other than STRING fails here.
        if (columnTypes.get("key") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'key' in existing Realm file.");
        }
        // The key column must be non-nullable, which is what realmSet$key relies on when it
        // rejects null.
        if (table.isColumnNullable(columnInfo.keyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'key' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'key' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The table's primary key must be exactly the key column, since findFirstString lookups in
        // the copy and update paths search that column.
        if (table.getPrimaryKey() != table.getColumnIndex("key")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'key' in existing Realm file. Add @PrimaryKey.");
        }
        // The key column must also carry a search index, matching what initTable adds.
        if (!table.hasSearchIndex(table.getColumnIndex("key"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'key' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // Each int field must be present, be of type INTEGER and be non-nullable; the same three
        // checks repeat for yellow, green and cyan.
        if (!columnTypes.containsKey("red")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'red' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("red") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'red' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.redIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'red' does support null values in the existing Realm file. Use corresponding boxed type for field 'red' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("yellow")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'yellow' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("yellow") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'yellow' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.yellowIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'yellow' does support null values in the existing Realm file. Use corresponding boxed type for field 'yellow' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("green")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'green' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("green") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'green' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.greenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'green' does support null values in the existing Realm file. Use corresponding boxed type for field 'green' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("cyan")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cyan' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cyan") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'cyan' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.cyanIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cyan' does support null values in the existing Realm file. Use corresponding boxed type for field 'cyan' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("calendar")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'calendar' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // calendar must be an OBJECT link column, and the CalendarRealm table must exist in the
        // file.
        if (columnTypes.get("calendar") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'CalendarRealm' for field 'calendar'");
        }
        if (!transaction.hasTable("class_CalendarRealm")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_CalendarRealm' for field 'calendar'");
        }
        Table table_calendar = transaction.getTable("class_CalendarRealm");
        // The link column's target table must have the same schema as the CalendarRealm table
        // found by name, so a link that points to some other table is rejected.
        if (!table.getLinkTarget(columnInfo.calendarIndex).hasSameSchema(table_calendar)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'calendar': '" + table.getLinkTarget(columnInfo.calendarIndex).getName() + "' expected - was '" + table_calendar.getName() + "'");
        }
        if (!columnTypes.containsKey("consolidateSummary")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'consolidateSummary' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("consolidateSummary") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'consolidateSummary' in existing Realm file.");
        }
        // consolidateSummary must be a non-nullable BOOLEAN, matching the primitive boolean
        // accessors.
        if (table.isColumnNullable(columnInfo.consolidateSummaryIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'consolidateSummary' does support null values in the existing Realm file. Use corresponding boxed type for field 'consolidateSummary' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The returned indices are what later proxy constructors receive through the schema.
        return columnInfo;
    }

    public static String getTableName() {
        // Uses the same "class_" name literal as initTable and validateTable.
        return "class_DaySummaryRealm";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update set, it looks for an existing row whose key matches the JSON key and wraps that
     * row. Otherwise it creates a new object. Each JSON property that is present is then applied,
     * and absent ones leave the row as it was. For example, {"key":"a","red":3} against an
     * existing row "a" changes only red.
     */
    @SuppressWarnings("cast")
    public static com.telrorex.dials.model.db.DaySummaryRealm createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        com.telrorex.dials.model.db.DaySummaryRealm obj = null;
        if (update) {
            Table table = realm.getTable(com.telrorex.dials.model.db.DaySummaryRealm.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = -1L;
            // org.json's isNull is true both for an explicit null and for a missing key, so in
            // either case rowIndex stays -1.
            if (!json.isNull("key")) {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("key"));
            }
            // A result of -1 means no row holds that key, so obj stays null and the creation
            // branch below runs.
            if (rowIndex != -1L) {
                final DaySummaryRealmRealmProxy.DaySummaryRealmColumnInfo columnInfo = (DaySummaryRealmRealmProxy.DaySummaryRealmColumnInfo) realm.schema.getColumnInfo(com.telrorex.dials.model.db.DaySummaryRealm.class);
                obj = new DaySummaryRealmRealmProxy(columnInfo);
                obj.realm = realm;
                obj.row = table.getUncheckedRow(rowIndex);
            }
        }
        if (obj == null) {
            // A key property, even a null one, is passed to createObject as the primary-key value;
            // without one, the overload that takes no key is used.
            if (json.has("key")) {
                if (json.isNull("key")) {
                    obj = (DaySummaryRealmRealmProxy) realm.createObject(com.telrorex.dials.model.db.DaySummaryRealm.class, null);
                } else {
                    obj = (DaySummaryRealmRealmProxy) realm.createObject(com.telrorex.dials.model.db.DaySummaryRealm.class, json.getString("key"));
                }
            } else {
                obj = (DaySummaryRealmRealmProxy) realm.createObject(com.telrorex.dials.model.db.DaySummaryRealm.class);
            }
        }
        if (json.has("key")) {
            // The key is applied through the setter as well, so a JSON null key reaches
            // realmSet$key, which throws IllegalArgumentException.
            if (json.isNull("key")) {
                ((DaySummaryRealmRealmProxyInterface) obj).realmSet$key(null);
            } else {
                ((DaySummaryRealmRealmProxyInterface) obj).realmSet$key((String) json.getString("key"));
            }
        }
        // An explicit JSON null for a non-nullable int is an error rather than being skipped.
        // Otherwise getInt converts the value, so a JSON number 2.9 is stored as 2.
        if (json.has("red")) {
            if (json.isNull("red")) {
                throw new IllegalArgumentException("Trying to set non-nullable field red to null.");
            } else {
                ((DaySummaryRealmRealmProxyInterface) obj).realmSet$red((int) json.getInt("red"));
            }
        }
        if (json.has("yellow")) {
            if (json.isNull("yellow")) {
                throw new IllegalArgumentException("Trying to set non-nullable field yellow to null.");
            } else {
                ((DaySummaryRealmRealmProxyInterface) obj).realmSet$yellow((int) json.getInt("yellow"));
            }
        }
        if (json.has("green")) {
            if (json.isNull("green")) {
                throw new IllegalArgumentException("Trying to set non-nullable field green to null.");
            } else {
                ((DaySummaryRealmRealmProxyInterface) obj).realmSet$green((int) json.getInt("green"));
            }
        }
        if (json.has("cyan")) {
            if (json.isNull("cyan")) {
                throw new IllegalArgumentException("Trying to set non-nullable field cyan to null.");
            } else {
                ((DaySummaryRealmRealmProxyInterface) obj).realmSet$cyan((int) json.getInt("cyan"));
            }
        }
        // A nested calendar object is created or updated through CalendarRealmRealmProxy with the
        // same update flag and then linked. A JSON null clears the link.
        if (json.has("calendar")) {
            if (json.isNull("calendar")) {
                ((DaySummaryRealmRealmProxyInterface) obj).realmSet$calendar(null);
            } else {
                com.telrorex.dials.model.db.CalendarRealm calendarObj = CalendarRealmRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("calendar"), update);
                ((DaySummaryRealmRealmProxyInterface) obj).realmSet$calendar(calendarObj);
            }
        }
        if (json.has("consolidateSummary")) {
            if (json.isNull("consolidateSummary")) {
                throw new IllegalArgumentException("Trying to set non-nullable field consolidateSummary to null.");
            } else {
                ((DaySummaryRealmRealmProxyInterface) obj).realmSet$consolidateSummary((boolean) json.getBoolean("consolidateSummary"));
            }
        }
        // Returns the updated or newly created object.
        return obj;
    }

    /**
     * Always creates a new object with the no-key createObject and performs no update lookup. It
     * then applies properties in the order they appear in the stream.
     */
    @SuppressWarnings("cast")
    public static com.telrorex.dials.model.db.DaySummaryRealm createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        com.telrorex.dials.model.db.DaySummaryRealm obj = realm.createObject(com.telrorex.dials.model.db.DaySummaryRealm.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("key")) {
                // The null token is consumed with skipValue before acting on it, so the reader is
                // past the value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DaySummaryRealmRealmProxyInterface) obj).realmSet$key(null);
                } else {
                    ((DaySummaryRealmRealmProxyInterface) obj).realmSet$key((String) reader.nextString());
                }
            } else if (name.equals("red")) {
                // Unlike the JSONObject path, nextInt throws NumberFormatException for a value
                // such as 2.5 that an int cannot represent exactly, rather than truncating it.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field red to null.");
                } else {
                    ((DaySummaryRealmRealmProxyInterface) obj).realmSet$red((int) reader.nextInt());
                }
            } else if (name.equals("yellow")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field yellow to null.");
                } else {
                    ((DaySummaryRealmRealmProxyInterface) obj).realmSet$yellow((int) reader.nextInt());
                }
            } else if (name.equals("green")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field green to null.");
                } else {
                    ((DaySummaryRealmRealmProxyInterface) obj).realmSet$green((int) reader.nextInt());
                }
            } else if (name.equals("cyan")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field cyan to null.");
                } else {
                    ((DaySummaryRealmRealmProxyInterface) obj).realmSet$cyan((int) reader.nextInt());
                }
            } else if (name.equals("calendar")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DaySummaryRealmRealmProxyInterface) obj).realmSet$calendar(null);
                } else {
                    // The nested call reads the whole calendar object from the same reader, so the
                    // loop resumes at the next property name.
                    com.telrorex.dials.model.db.CalendarRealm calendarObj = CalendarRealmRealmProxy.createUsingJsonStream(realm, reader);
                    ((DaySummaryRealmRealmProxyInterface) obj).realmSet$calendar(calendarObj);
                }
            } else if (name.equals("consolidateSummary")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field consolidateSummary to null.");
                } else {
                    ((DaySummaryRealmRealmProxyInterface) obj).realmSet$consolidateSummary((boolean) reader.nextBoolean());
                }
            } else {
                // Unknown property names are tolerated; skipValue discards their whole value,
                // nested arrays or objects included.
                reader.skipValue();
            }
        }
        // endObject completes the object that beginObject opened.
        reader.endObject();
        return obj;
    }

    /**
     * Puts a DaySummaryRealm into this Realm. An object already stored in a Realm with the same
     * path is returned unchanged. With update set, an existing row with the same key is
     * overwritten through update; otherwise a new row is made through copy.
     */
    public static com.telrorex.dials.model.db.DaySummaryRealm copyOrUpdate(Realm realm, com.telrorex.dials.model.db.DaySummaryRealm object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The check compares file paths, so an object from another instance opened on the same
        // file is also returned as it is.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        com.telrorex.dials.model.db.DaySummaryRealm realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(com.telrorex.dials.model.db.DaySummaryRealm.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Looking up by key needs a value, so a null key with update set throws
            // IllegalArgumentException.
            if (((DaySummaryRealmRealmProxyInterface) object).realmGet$key() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            // Finds the row whose primary-key column equals this object's key.
            long rowIndex = table.findFirstString(pkColumnIndex, ((DaySummaryRealmRealmProxyInterface) object).realmGet$key());
            if (rowIndex != -1L) {
                final DaySummaryRealmRealmProxy.DaySummaryRealmColumnInfo columnInfo = (DaySummaryRealmRealmProxy.DaySummaryRealmColumnInfo) realm.schema.getColumnInfo(com.telrorex.dials.model.db.DaySummaryRealm.class);
                realmObject = new DaySummaryRealmRealmProxy(columnInfo);
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The source object is registered in the cache before its fields are written, so
                // later references to it within the same operation resolve to this proxy.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row with that key exists, so the object is inserted instead of updated.
                canUpdate = false;
            }
        }
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        }
        else {
            // copy still receives the caller's update flag, so a linked calendar can update an
            // existing CalendarRealm row.
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row with the source's key, registers it in the cache and then copies the
     * fields one by one through the interface getters. A calendar reached again through the cache
     * is linked to its existing copy instead of being copied twice.
     */
    public static com.telrorex.dials.model.db.DaySummaryRealm copy(Realm realm, com.telrorex.dials.model.db.DaySummaryRealm newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // createObject receives the key up front because the table's primary key is set when the
        // row is made.
        com.telrorex.dials.model.db.DaySummaryRealm realmObject = realm.createObject(com.telrorex.dials.model.db.DaySummaryRealm.class, ((DaySummaryRealmRealmProxyInterface) newObject).realmGet$key());
        // Caching before the links are copied means that a path leading back to newObject finds
        // this copy instead of creating a second row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$key(((DaySummaryRealmRealmProxyInterface) newObject).realmGet$key());
        ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$red(((DaySummaryRealmRealmProxyInterface) newObject).realmGet$red());
        ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$yellow(((DaySummaryRealmRealmProxyInterface) newObject).realmGet$yellow());
        ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$green(((DaySummaryRealmRealmProxyInterface) newObject).realmGet$green());
        ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$cyan(((DaySummaryRealmRealmProxyInterface) newObject).realmGet$cyan());

        // A calendar copied earlier in this operation is reused from the cache; otherwise it goes
        // through CalendarRealmRealmProxy.copyOrUpdate. A null calendar clears the link.
        com.telrorex.dials.model.db.CalendarRealm calendarObj = ((DaySummaryRealmRealmProxyInterface) newObject).realmGet$calendar();
        if (calendarObj != null) {
            com.telrorex.dials.model.db.CalendarRealm cachecalendar = (com.telrorex.dials.model.db.CalendarRealm) cache.get(calendarObj);
            if (cachecalendar != null) {
                ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$calendar(cachecalendar);
            }
            else {
                ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$calendar(CalendarRealmRealmProxy.copyOrUpdate(realm, calendarObj, update, cache));
            }
        }
        else {
            ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$calendar(null);
        }
        ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$consolidateSummary(((DaySummaryRealmRealmProxyInterface) newObject).realmGet$consolidateSummary());
        // Returns the managed copy rather than the source object.
        return realmObject;
    }

    /**
     * Builds an unmanaged DaySummaryRealm from a stored one, following links down to maxDepth. The
     * calendar is copied at currentDepth + 1, so with maxDepth 0 the nested call receives depth 1.
     * A null object, or a depth beyond maxDepth, yields null.
     */
    public static com.telrorex.dials.model.db.DaySummaryRealm createDetachedCopy(com.telrorex.dials.model.db.DaySummaryRealm realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        com.telrorex.dials.model.db.DaySummaryRealm standaloneObject;
        if (currentDepth <= maxDepth && realmObject != null) {
            CacheData<RealmObject> cachedObject = cache.get(realmObject);
            // The cache is keyed by the stored object and records the shallowest depth at which it
            // was copied.
            if (cachedObject != null) {
                // Reuse cached object or recreate it because it was encountered at a lower depth.
                if (currentDepth >= cachedObject.minDepth) {
                    // An object that was already copied at this depth or a shallower one is
                    // returned as it is, since its links were already followed at least this far.
                    return (com.telrorex.dials.model.db.DaySummaryRealm) cachedObject.object;
                } else {
                    // Reached at a shallower depth than before, so the same instance is kept but
                    // refilled, because more link levels below it now fit under maxDepth.
                    standaloneObject = (com.telrorex.dials.model.db.DaySummaryRealm) cachedObject.object;
                    cachedObject.minDepth = currentDepth;
                }
            } else {
                // The new instance is cached before its fields are filled, so a link cycle that
                // leads back to this object ends at the cached copy.
                standaloneObject = new com.telrorex.dials.model.db.DaySummaryRealm();
                cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
            }
            ((DaySummaryRealmRealmProxyInterface) standaloneObject).realmSet$key(((DaySummaryRealmRealmProxyInterface) realmObject).realmGet$key());
            ((DaySummaryRealmRealmProxyInterface) standaloneObject).realmSet$red(((DaySummaryRealmRealmProxyInterface) realmObject).realmGet$red());
            ((DaySummaryRealmRealmProxyInterface) standaloneObject).realmSet$yellow(((DaySummaryRealmRealmProxyInterface) realmObject).realmGet$yellow());
            ((DaySummaryRealmRealmProxyInterface) standaloneObject).realmSet$green(((DaySummaryRealmRealmProxyInterface) realmObject).realmGet$green());
            ((DaySummaryRealmRealmProxyInterface) standaloneObject).realmSet$cyan(((DaySummaryRealmRealmProxyInterface) realmObject).realmGet$cyan());

            // Deep copy of calendar
            ((DaySummaryRealmRealmProxyInterface) standaloneObject).realmSet$calendar(CalendarRealmRealmProxy.createDetachedCopy(((DaySummaryRealmRealmProxyInterface) realmObject).realmGet$calendar(), currentDepth + 1, maxDepth, cache));
            ((DaySummaryRealmRealmProxyInterface) standaloneObject).realmSet$consolidateSummary(((DaySummaryRealmRealmProxyInterface) realmObject).realmGet$consolidateSummary());
        } else {
            // Returns null for a null input or when the depth limit is exceeded.
            standaloneObject = null;
        }
        return standaloneObject;
    }

    /**
     * Overwrites every field of the existing row except key, which already matches because the row
     * was found by it. The calendar goes through copyOrUpdate with update fixed to true, and a
     * cached copy is reused.
     */
    static com.telrorex.dials.model.db.DaySummaryRealm update(Realm realm, com.telrorex.dials.model.db.DaySummaryRealm realmObject, com.telrorex.dials.model.db.DaySummaryRealm newObject, Map<RealmObject, RealmObjectProxy> cache) {
        ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$red(((DaySummaryRealmRealmProxyInterface) newObject).realmGet$red());
        ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$yellow(((DaySummaryRealmRealmProxyInterface) newObject).realmGet$yellow());
        ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$green(((DaySummaryRealmRealmProxyInterface) newObject).realmGet$green());
        ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$cyan(((DaySummaryRealmRealmProxyInterface) newObject).realmGet$cyan());
        // A null calendar in the new values clears the existing row's link instead of keeping the
        // old one.
        com.telrorex.dials.model.db.CalendarRealm calendarObj = ((DaySummaryRealmRealmProxyInterface) newObject).realmGet$calendar();
        if (calendarObj != null) {
            com.telrorex.dials.model.db.CalendarRealm cachecalendar = (com.telrorex.dials.model.db.CalendarRealm) cache.get(calendarObj);
            if (cachecalendar != null) {
                ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$calendar(cachecalendar);
            }
            else {
                ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$calendar(CalendarRealmRealmProxy.copyOrUpdate(realm, calendarObj, true, cache));
            }
        }
        else {
            ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$calendar(null);
        }
        ((DaySummaryRealmRealmProxyInterface) realmObject).realmSet$consolidateSummary(((DaySummaryRealmRealmProxyInterface) newObject).realmGet$consolidateSummary());
        // Returns the existing row's proxy, now holding the new values.
        return realmObject;
    }

    /**
     * Prints the calendar only as its type name or null, without reading its fields.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // An invalid object is printed as a fixed string, and its columns are not read.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("DaySummaryRealm = [");
        stringBuilder.append("{key:");
        stringBuilder.append(realmGet$key());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{red:");
        stringBuilder.append(realmGet$red());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{yellow:");
        stringBuilder.append(realmGet$yellow());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{green:");
        stringBuilder.append(realmGet$green());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cyan:");
        stringBuilder.append(realmGet$cyan());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{calendar:");
        stringBuilder.append(realmGet$calendar() != null ? "CalendarRealm" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{consolidateSummary:");
        stringBuilder.append(realmGet$consolidateSummary());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The hash depends on the Realm path, the table name and the row index, not on field values,
     * so two proxies on the same row hash alike. This matches equals.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Starts from 17 and folds each part in with a factor of 31.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XOR-ing its high half into its low half; for index
        // 5 the high half is 0, so the term is 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they point at the same row of the same table in the same
     * file. Field values are not compared, so two rows with identical values are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass equality means a plain, unmanaged DaySummaryRealm is never equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;
        DaySummaryRealmRealmProxy aDaySummaryRealm = (DaySummaryRealmRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aDaySummaryRealm.realm.getPath();
        // Paths are compared null-safely: two null paths count as equal, and a null against a
        // non-null path does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aDaySummaryRealm.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Equal path and table name, but a different row index, still means a different object.
        if (row.getIndex() != aDaySummaryRealm.row.getIndex()) return  false;

        return true;
    }

}
