/*
 * Stand-in for the LitePal ORM, which is not served: stores model classes (subclasses of
 * org.litepal.crud.LitePalSupport) in the platform's SQLite database. The database name, version
 * and mapped classes come from the app's assets/litepal.xml:
 *   <litepal><dbname value="..."/><version value="1"/><list><mapping class="..."/></list></litepal>
 */
package org.litepal;

import android.content.Context;
import android.util.Xml;

import org.litepal.crud.TableMapping;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    /** Reads assets/litepal.xml and opens the database, creating a table per mapped class. */
    public static void initialize(Context context) {
        String dbName = "litepal";
        int version = 1;
        List<Class<?>> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("dbname")) {
                    dbName = parser.getAttributeValue(null, "value");
                } else if (name.equals("version")) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                } else if (name.equals("mapping")) {
                    classes.add(Class.forName(parser.getAttributeValue(null, "class")));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot read litepal.xml", e);
        }
        if (!dbName.endsWith(".db")) {
            dbName = dbName + ".db";
        }
        // The database is opened at once here, unlike LitePal, whose initialize only keeps the
        // context and opens the database on first use.
        TableMapping.open(context, dbName, version, classes);
    }

    /** The row of modelClass's table with the highest id, or null when it is empty. */
    public static <T> T findLast(Class<T> modelClass) {
        List<T> rows = TableMapping.query(modelClass, null, null, "id desc", "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** conditions is a where clause followed by its arguments, e.g. ("date = ?", date). */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}
