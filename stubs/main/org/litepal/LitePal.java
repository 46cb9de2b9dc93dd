// Stand-in for LitePal (guolindev/LitePal): an object store over Android's SQLite. One table per
// LitePalSupport class (named after the class, column "id" + one column per field), created on first use.
// The app's config, res/raw/litepal.xml (LitePal's format), names the database and the mapped classes.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {

    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<String> tables = new HashSet<>();
    private static final List<String> mappings = new ArrayList<>();
    private static String dbName = "litepal";

    /** Reads the app's config; the database is opened on first use */
    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (database != null) database.close();
        database = null;
        tables.clear();
        mappings.clear();
        // The config is read from res/raw here, where LitePal reads litepal.xml from the app's
        // assets folder.
        int config = context.getResources().getIdentifier("litepal", "raw", context.getPackageName());
        if (config == 0) return;
        try (InputStream in = context.getResources().openRawResource(config)) {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(in, "UTF-8");
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if (xml.getName().equals("dbname")) dbName = xml.getAttributeValue(null, "value");
                if (xml.getName().equals("mapping")) mappings.add(xml.getAttributeValue(null, "class"));
            }
        } catch (Exception e) {
            throw new RuntimeException("res/raw/litepal.xml", e);
        }
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = context.openOrCreateDatabase(dbName + ".db", Context.MODE_PRIVATE, null);
            for (String mapping : mappings) {
                try {
                    table(Class.forName(mapping));
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return database;
    }

    /** The table of the class, created if missing. */
    public static synchronized String table(Class<?> type) {
        String name = type.getSimpleName();
        if (tables.add(name)) {
            // An existing table is never altered, so a field added later gets no column here.
            // LitePal instead checks the config's version value and upgrades its tables.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Class<?> t = field.getType();
                String kind = t == String.class || t == char.class ? "TEXT"
                        : t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL" : "INTEGER";
                sql.append(", ").append(field.getName()).append(' ').append(kind);
            }
            getDatabase().execSQL(sql.append(')').toString());
        }
        return name;
    }

    /** The stored fields: those declared below LitePalSupport, not static or transient. */
    public static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Fields marked @Column(ignore = true) are still stored here, unlike LitePal,
                // which leaves them out of the table.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }
}
