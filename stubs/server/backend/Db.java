/*
 * Part of the backend stand-in: its in-memory data. A table is a list of rows; a row maps the
 * JSON field names of the app's entity classes to values.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Db {
    /** Uploaded and served files are under this path. */
    public static final String FILES = "files/";

    private final Map<String, List<Row>> tables = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, Row> sessions = new HashMap<>();
    private int nextId = 1;

    public String newId() {
        return String.valueOf(nextId++);
    }

    public List<Row> table(String name) {
        List<Row> table = tables.get(name);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(name, table);
        }
        return table;
    }

    /** Adds the row, giving it idKey = a new id, and returns it. */
    public Row insert(String table, String idKey, Row row) {
        row.put(idKey, newId());
        table(table).add(row);
        return row;
    }

    /** The rows whose fields equal the given key/value pairs, in table order. */
    public List<Row> where(String table, Object... keyValues) {
        List<Row> rows = new ArrayList<>();
        for (Row row : table(table)) {
            if (row.matches(keyValues)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first row that matches, or null. */
    public Row first(String table, Object... keyValues) {
        List<Row> rows = where(table, keyValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first row that matches, or the reply "10001" with msg. */
    public Row get(String table, String msg, Object... keyValues) throws Reply {
        Row row = first(table, keyValues);
        if (row == null) {
            throw Reply.fail(msg);
        }
        return row;
    }

    public int delete(String table, Object... keyValues) {
        List<Row> rows = where(table, keyValues);
        table(table).removeAll(rows);
        return rows.size();
    }

    /** Moves the row one place up among the rows that match the same keys (for the "...Prev" routes). */
    public void moveUp(String table, Row row, Object... keyValues) {
        List<Row> all = table(table);
        List<Row> peers = where(table, keyValues);
        int i = peers.indexOf(row);
        if (i > 0) {
            int a = all.indexOf(peers.get(i - 1));
            int b = all.indexOf(row);
            Collections.swap(all, a, b);
        }
    }

    public static class Row extends LinkedHashMap<String, Object> {
        public Row with(String key, Object value) {
            put(key, value);
            return this;
        }

        public String str(String key) {
            Object value = get(key);
            return value == null ? null : String.valueOf(value);
        }

        public double num(String key) {
            try {
                return get(key) == null ? 0 : Double.parseDouble(str(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** A copy of the named fields only (all fields when none are named). */
        public Row pick(String... keys) {
            Row copy = new Row();
            if (keys.length == 0) {
                copy.putAll(this);
            }
            for (String key : keys) {
                copy.put(key, get(key));
            }
            return copy;
        }

        boolean matches(Object... keyValues) {
            for (int i = 0; i < keyValues.length; i += 2) {
                Object want = keyValues[i + 1];
                Object have = get((String) keyValues[i]);
                if (want == null ? have != null : have == null || !String.valueOf(want).equals(String.valueOf(have))) {
                    return false;
                }
            }
            return true;
        }
    }
}
