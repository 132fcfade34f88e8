/*
 * Part of the backend stand-in: its in-memory data. A table is a list of rows; a row maps the
 * JSON field names of the app's entity classes to values.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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
            Collections.swap(all, all.indexOf(peers.get(i - 1)), all.indexOf(row));
        }
    }

    /** The total of a field over the rows of the table that match (as where). */
    public double sum(String table, String field, Object... keyValues) {
        return sum(where(table, keyValues), field);
    }

    public static double sum(List<Row> rows, String field) {
        double total = 0;
        for (Row row : rows) {
            total += row.num(field);
        }
        return total;
    }

    /**
     * The project of the request's projectId; "项目不存在" when there is none, or when ofCompany and
     * it is of another company than the request's.
     */
    public Row project(Req req, boolean ofCompany) throws Reply {
        String id = req.need("projectId", "项目不存在");
        return ofCompany ? get("project", "项目不存在", "id", id, "organizationId", req.organizationId())
                : get("project", "项目不存在", "id", id);
    }

    /** The rows of page pageNum (from 1) of pageSize rows (none past the end). */
    public static List<Row> page(List<Row> rows, Req req) {
        int size = Math.max(1, req.integer("pageSize", 10));
        int from = Math.min(rows.size(), (Math.max(1, req.integer("pageNum", 1)) - 1) * size);
        return rows.subList(from, Math.min(from + size, rows.size()));
    }

    /** An amount as the answers give it, to the cent: 12.5, 0.0. */
    public static String money(double value) {
        return String.valueOf(Math.round(value * 100) / 100.0);
    }

    /** The text as a number of at least 0, or the reply "10001" with msg. */
    public static double number(String text, String msg) throws Reply {
        try {
            double value = Double.parseDouble(text.trim());
            if (value < 0 || Double.isNaN(value) || Double.isInfinite(value)) {
                throw Reply.fail(msg);
            }
            return value;
        } catch (NumberFormatException e) {
            throw Reply.fail(msg);
        }
    }

    /** A time kept as milliseconds (or as text) in the given form. */
    public static String date(Object time, String pattern) {
        if (time instanceof Number) {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(((Number) time).longValue()));
        }
        return time == null ? "" : String.valueOf(time);
    }

    public static String join(List<String> items, String separator) {
        StringBuilder joined = new StringBuilder();
        for (String item : items) {
            joined.append(joined.length() == 0 ? "" : separator).append(item);
        }
        return joined.toString();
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
