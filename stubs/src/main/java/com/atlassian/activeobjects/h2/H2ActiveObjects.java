// Stand-in for the host (not the real API): ActiveObjects kept in an embedded H2 database.
package com.atlassian.activeobjects.h2;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.java.ao.DBParam;
import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

/**
 * One table per entity interface (named by its @Table value in upper snake case), created on first
 * use: an auto-generated int ID key and one column per getter in upper snake case (getContentId is
 * CONTENT_ID; an entity reference getFont is FONT_ID holding the referenced ID). Entities are
 * proxies: getters read the loaded row, setters buffer, save() writes. All work goes through one
 * connection, one caller at a time; the URL is e.g. jdbc:h2:file:/home/db or jdbc:h2:mem:test.
 */
public class H2ActiveObjects implements ActiveObjects, AutoCloseable {

    private final Connection connection;
    private final Map<Class<?>, EntityTable> tables = new HashMap<>();

    public H2ActiveObjects(String jdbcUrl) {
        try {
            connection = DriverManager.getConnection(jdbcUrl);
        } catch (SQLException e) {
            throw new IllegalStateException("Could not open database " + jdbcUrl, e);
        }
    }

    @Override
    public synchronized <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        EntityTable table = table(type);
        Map<String, Object> values = new LinkedHashMap<>();
        for (DBParam param : params) {
            values.put(param.getField().toUpperCase(), toJdbc(param.getValue()));
        }
        String sql = values.isEmpty()
                ? "INSERT INTO " + q(table.name) + " DEFAULT VALUES"
                : "INSERT INTO " + q(table.name) + " (" + columnList(values.keySet(), "")
                        + ") VALUES (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
        try (PreparedStatement ps = connection.prepareStatement(sql, new String[] {"ID"})) {
            bind(ps, values.values().toArray());
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                keys.next();
                return proxy(table, keys.getInt(1), values);
            }
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        return find(type, Query.select());
    }

    @Override
    public synchronized <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        EntityTable table = table(type);
        String sql = "SELECT * FROM " + q(table.name)
                + (query.getWhereClause() != null ? " WHERE " + query.getWhereClause() : "")
                + (query.getOrderClause() != null ? " ORDER BY " + query.getOrderClause() : "");
        List<T> rows = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            bind(ps, query.getWhereParams());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> values = new HashMap<>();
                    for (Column column : table.columns.values()) {
                        values.put(column.name, read(rs, column));
                    }
                    rows.add(proxy(table, rs.getInt("ID"), values));
                }
            }
        } catch (SQLException e) {
            throw failure(sql, e);
        }
        @SuppressWarnings("unchecked")
        T[] result = rows.toArray((T[]) Array.newInstance(type, rows.size()));
        return result;
    }

    @Override
    public synchronized void delete(RawEntity<?>... entities) {
        for (RawEntity<?> entity : entities) {
            EntityHandler handler = handler(entity);
            update("DELETE FROM " + q(handler.table.name) + " WHERE \"ID\" = ?", handler.id);
        }
    }

    /** Runs the callback in one JDBC transaction: committed when it returns, rolled back when it throws. */
    @Override
    public synchronized <T> T executeInTransaction(TransactionCallback<T> callback) {
        try {
            if (!connection.getAutoCommit()) {
                return callback.doInTransaction();
            }
            connection.setAutoCommit(false);
            try {
                T result = callback.doInTransaction();
                connection.commit();
                return result;
            } catch (RuntimeException | Error e) {
                connection.rollback();
                throw e;
            } finally {
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Transaction failed", e);
        }
    }

    @Override
    public synchronized void close() throws SQLException {
        connection.close();
    }

    /** Runs an SQL statement with its parameters bound; for the other host parts on this database. */
    synchronized int update(String sql, Object... params) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    /** The first column of the first row as a string, or null. */
    synchronized String queryString(String sql, Object... params) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    private synchronized void save(EntityHandler handler) {
        if (handler.dirty.isEmpty()) {
            return;
        }
        List<Object> params = new ArrayList<>(handler.dirty.values());
        params.add(handler.id);
        update("UPDATE " + q(handler.table.name) + " SET " + columnList(handler.dirty.keySet(), " = ?")
                + " WHERE \"ID\" = ?", params.toArray());
        handler.values.putAll(handler.dirty);
        handler.dirty.clear();
    }

    private synchronized EntityTable table(Class<?> type) {
        EntityTable table = tables.get(type);
        if (table != null) {
            return table;
        }
        Table annotation = type.getAnnotation(Table.class);
        // The table for an entity type is created here the first time that type is used. Real
        // Active Objects instead builds the schema for the plug-in's declared entities before they
        // are used.
        table = new EntityTable(type, upperSnake(annotation != null ? annotation.value() : type.getSimpleName()));
        // Table names here are just the @Table value or the simple class name in upper snake case,
        // for example CONTENT_FONT. Real Active Objects adds a prefix to every table name, made of
        // AO_ and a short key derived from the plug-in. Raw SQL written against real table names
        // will not match these names.
        StringBuilder ddl = new StringBuilder("CREATE TABLE IF NOT EXISTS " + q(table.name)
                + " (\"ID\" INTEGER GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY");
        List<String> indexes = new ArrayList<>();
        for (Method getter : type.getMethods()) {
            if (!isColumnGetter(getter)) {
                continue;
            }
            Column column = new Column(columnName(getter.getName(), getter.getReturnType()), getter.getReturnType());
            table.columns.put(column.name, column);
            ddl.append(", ").append(q(column.name)).append(' ').append(sqlType(getter));
            if (getter.isAnnotationPresent(Indexed.class)) {
                indexes.add("CREATE INDEX IF NOT EXISTS " + q("IX_" + table.name + "_" + column.name)
                        + " ON " + q(table.name) + " (" + q(column.name) + ")");
            }
        }
        update(ddl.append(')').toString());
        for (String index : indexes) {
            update(index);
        }
        tables.put(type, table);
        return table;
    }

    private static boolean isColumnGetter(Method method) {
        Class<?> owner = method.getDeclaringClass();
        return owner != Entity.class && owner != RawEntity.class && !Modifier.isStatic(method.getModifiers())
                && !method.isDefault() && method.getParameterCount() == 0
                && method.getName().startsWith("get") && !method.isAnnotationPresent(OneToMany.class);
    }

    private String sqlType(Method getter) {
        Class<?> type = getter.getReturnType();
        if (type == String.class) {
            StringLength length = getter.getAnnotation(StringLength.class);
            if (length != null && length.value() == StringLength.UNLIMITED) {
                return "CLOB";
            }
            return "VARCHAR(" + (length != null ? length.value() : 255) + ")";
        } else if (type == Long.class || type == long.class) {
            return "BIGINT";
        } else if (type == Integer.class || type == int.class) {
            return "INTEGER";
        } else if (type == Boolean.class || type == boolean.class) {
            return "BOOLEAN";
        } else if (Date.class.isAssignableFrom(type)) {
            return "TIMESTAMP";
        } else if (type.isEnum()) {
            return "VARCHAR(255)";
        } else if (type == InputStream.class) {
            return "BLOB";
        } else if (RawEntity.class.isAssignableFrom(type)) {
            return "INTEGER REFERENCES " + q(table(type).name) + " (\"ID\")";
        }
        throw new IllegalArgumentException("No column type for " + getter);
    }

    private static Object read(ResultSet rs, Column column) throws SQLException {
        Class<?> type = column.type;
        if (type == String.class || type.isEnum()) {
            return rs.getString(column.name);
        } else if (type == InputStream.class) {
            return rs.getBytes(column.name);
        } else if (Date.class.isAssignableFrom(type)) {
            return rs.getTimestamp(column.name);
        }
        return rs.getObject(column.name);
    }

    private Object fromJdbc(Object value, Class<?> type) {
        if (value == null) {
            // primitives get their default value
            return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        } else if (type == Long.class || type == long.class) {
            return ((Number) value).longValue();
        } else if (type == Integer.class || type == int.class) {
            return ((Number) value).intValue();
        } else if (Date.class.isAssignableFrom(type)) {
            return new Date(((Date) value).getTime());
        } else if (type.isEnum()) {
            return enumValue(type, (String) value);
        } else if (type == InputStream.class) {
            return new ByteArrayInputStream((byte[]) value);
        } else if (RawEntity.class.isAssignableFrom(type)) {
            Object[] hits = find(rawType(type), Query.select().where("\"ID\" = ?", value));
            return hits.length == 0 ? null : hits[0];
        }
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class<Enum>) type, name);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Class<RawEntity> rawType(Class<?> type) {
        return (Class<RawEntity>) type;
    }

    private static Object toJdbc(Object value) {
        if (value instanceof Date && !(value instanceof Timestamp)) {
            return new Timestamp(((Date) value).getTime());
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof InputStream) {
            try {
                return ((InputStream) value).readAllBytes();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else if (value instanceof RawEntity) {
            return handler((RawEntity<?>) value).id;
        }
        return value;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, toJdbc(params[i]));
        }
    }

    private static EntityHandler handler(RawEntity<?> entity) {
        if (entity != null && Proxy.isProxyClass(entity.getClass())
                && Proxy.getInvocationHandler(entity) instanceof EntityHandler) {
            return (EntityHandler) Proxy.getInvocationHandler(entity);
        }
        throw new IllegalArgumentException("Not an entity of this database: " + entity);
    }

    @SuppressWarnings("unchecked")
    private <T> T proxy(EntityTable table, int id, Map<String, Object> values) {
        return (T) Proxy.newProxyInstance(table.type.getClassLoader(), new Class<?>[] {table.type},
                new EntityHandler(table, id, values));
    }

    /** getContentId -> CONTENT_ID; an entity-typed getFont/setFont -> FONT_ID. */
    private static String columnName(String accessor, Class<?> type) {
        String column = upperSnake(accessor.substring(3));
        return RawEntity.class.isAssignableFrom(type) ? column + "_ID" : column;
    }

    static String upperSnake(String name) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && (Character.isLowerCase(name.charAt(i - 1))
                    || Character.isDigit(name.charAt(i - 1))
                    || (i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1))
                            && Character.isUpperCase(name.charAt(i - 1))))) {
                result.append('_');
            }
            result.append(Character.toUpperCase(c));
        }
        return result.toString();
    }

    private static String q(String identifier) {
        return '"' + identifier + '"';
    }

    private static String columnList(Iterable<String> columns, String suffix) {
        List<String> parts = new ArrayList<>();
        for (String column : columns) {
            parts.add(q(column) + suffix);
        }
        return String.join(", ", parts);
    }

    private static IllegalStateException failure(String sql, SQLException e) {
        return new IllegalStateException("SQL failed: " + sql + ": " + e.getMessage(), e);
    }

    private static final class Column {
        final String name;
        final Class<?> type;

        Column(String name, Class<?> type) {
            this.name = name;
            this.type = type;
        }
    }

    private static final class EntityTable {
        final Class<?> type;
        final String name;
        final Map<String, Column> columns = new TreeMap<>();

        EntityTable(Class<?> type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    /** One entity row: loaded values, setter values waiting for save(). */
    private final class EntityHandler implements InvocationHandler {
        final EntityTable table;
        final int id;
        final Map<String, Object> values;
        final Map<String, Object> dirty = new LinkedHashMap<>();

        EntityHandler(EntityTable table, int id, Map<String, Object> values) {
            this.table = table;
            this.id = id;
            this.values = values;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            int arity = args == null ? 0 : args.length;
            if (name.equals("equals") && arity == 1) {
                Object other = args[0];
                return other instanceof RawEntity && Proxy.isProxyClass(other.getClass())
                        && Proxy.getInvocationHandler(other) instanceof EntityHandler
                        && ((EntityHandler) Proxy.getInvocationHandler(other)).table == table
                        && ((EntityHandler) Proxy.getInvocationHandler(other)).id == id;
            } else if (name.equals("hashCode") && arity == 0) {
                return 31 * table.type.hashCode() + id;
            } else if (name.equals("toString") && arity == 0) {
                return table.type.getSimpleName() + "{ID=" + id + "}";
            } else if (name.equals("getID") && arity == 0) {
                return id;
            } else if (name.equals("save") && arity == 0) {
                save(this);
                return null;
            }
            OneToMany oneToMany = method.getAnnotation(OneToMany.class);
            if (oneToMany != null) {
                Class<?> other = method.getReturnType().getComponentType();
                try {
                    Method reverse = other.getMethod(oneToMany.reverse());
                    String column = columnName(reverse.getName(), reverse.getReturnType());
                    return find(rawType(other), Query.select().where(q(column) + " = ?", id).order("\"ID\""));
                } catch (NoSuchMethodException e) {
                    throw new IllegalStateException("No reverse getter " + oneToMany.reverse() + " on " + other, e);
                }
            }
            if (name.startsWith("set") && arity == 1) {
                dirty.put(column(name, method.getParameterTypes()[0]), toJdbc(args[0]));
                return null;
            } else if (name.startsWith("get") && arity == 0) {
                // Accessors that real Active Objects answers itself, such as getEntityType or
                // getEntityManager, fall into this getter branch in this stub. They find no
                // matching column and so throw IllegalArgumentException. Real Active Objects
                // returns the entity interface or the manager instead.
                String column = column(name, method.getReturnType());
                return fromJdbc(dirty.containsKey(column) ? dirty.get(column) : values.get(column),
                        method.getReturnType());
            }
            throw new UnsupportedOperationException(method.toString());
        }

        private String column(String accessor, Class<?> type) {
            String column = columnName(accessor, type);
            if (!table.columns.containsKey(column)) {
                throw new IllegalArgumentException("No column " + column + " in " + table.name);
            }
            return column;
        }
    }
}
