package com.dalvofen.pas.dao;

import com.dalvofen.pas.SystemException;
import com.dalvofen.pas.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads named SQL from the resource "<SimpleClassName>-sql.xml" beside the given class, e.g.
 * Database-sql.xml for com.dalvofen.pas.dao.Database.
 */
public class SQLReader {

    static Logger logger = new Logger(SQLReader.class);

    /**
     * SAX handler that fills map: the text of each <sql name="..."> element is stored under its
     * name.
     */
    private class Handler extends DefaultHandler {

        private HashMap map = new HashMap();
        private String iCurrentSQLName;
        private StringBuffer iCurrentSQL;

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
         *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        public void startElement(String uri, String name, String qname, Attributes atts) throws SAXException {
            if (name.equals("sql")) {
                // The sql element must carry exactly one attribute, name; anything else aborts
                // parsing.
                if (atts.getLength() != 1 || !atts.getLocalName(0).equals("name")) {
                    throw new SAXException("Attribute [name] not found in element [sql]");
                }
                iCurrentSQLName = atts.getValue(0);
                iCurrentSQL = new StringBuffer();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
         *      java.lang.String, java.lang.String)
         */
        public void endElement(String uri, String name, String qName) {
            // The first end tag after <sql> closes the statement, and a repeated name overwrites
            // the earlier text.
            if (iCurrentSQLName != null) {
                map.put(iCurrentSQLName, iCurrentSQL.toString());
                logger.debug("SQL read: [" + iCurrentSQLName + "]");
                iCurrentSQLName = null;
                iCurrentSQL = null;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.ContentHandler#characters(char[], int, int)
         */
        public void characters(char[] ch, int start, int length) {
            // The parser may deliver text in several chunks, so the chunks are appended.
            if (iCurrentSQLName != null) {
                iCurrentSQL.append(ch, start, length);
            }
        }
    }

    private Class clazz;
    protected volatile HashMap sqlMap;

    public SQLReader(Class forclass) {
        clazz = forclass;
    }

    /**
     * The file is parsed once, on first use, under a lock on this reader; sqlMap is set only when
     * parsing succeeded. An unknown name throws SystemException.
     */
    public String get(String name) {
        if (sqlMap == null) {
            synchronized (this) {
                if (sqlMap == null) {
                    sqlMap = readSQL();
                }
            }
        }
        String s = (String) sqlMap.get(name);
        if (s == null) {
            throw new SystemException("SQL '" + name + "' not found.");
        }
        return s;
    }

    /**
     * Read SQL from XML file.
     * 
     * @return SQL map
     */
    private HashMap readSQL() {
        try {
            String classname = clazz.getName();
            classname = classname.substring(classname.lastIndexOf('.') + 1);
            String fileName = classname + "-sql.xml";
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();

            logger.info("Reading SQL file for '" + classname + "' using " + parser.getClass());
            Handler handler = new Handler();
            logger.debug("Reading SQL file [" + fileName + "]");
            try (InputStream input = clazz.getResourceAsStream(fileName)) {
                parser.parse(new InputSource(input), handler);
            }
            // The class is only needed for the single parse.
            clazz = null;

            return handler.map;
        } catch (ParserConfigurationException e) {
            throw new SystemException(e);
        } catch (SAXException e) {
            throw new SystemException(e);
        } catch (IOException e) {
            throw new SystemException(e);
        }
    }

    /**
     * Delete string from s from start to end, including the rest of the line.
     * 
     * @param s
     * @param start
     * @param end
     * @return modified string.
     */
    private String deleteThroughEOL(String s, int start, int end) {
        // lf + 1 also drops the newline. E.g. s = "a--X--b\nc", start = end = 1 gives "ac". If no
        // newline follows end, everything from start on is removed.
        int lf = s.indexOf('\n', end);
        if (lf >= 0) {
            return s.substring(0, start) + s.substring(lf + 1);
        } else {
            return s.substring(0, start);
        }
    }

    /**
     * Return an SQL string where optional parts are included.
     * 
     * An optional part is enclosed by tags:
     * 
     * <pre>
     *                                                                     
     *      --OPT:NAME--                                                     
     *      SQL code here                                                    
     *      --/OPT:NAME--                                                   
     * </pre>
     * 
     * The rest of the line where tags occur must be SQL comments (--). A part is kept
     * only if its name is in optionals.
     * 
     * @see Set
     */
    public String getWithOptionals(String name, Set optionals) {
        // E.g. "--OPT:F--\nAND x=1\n--/OPT:F--\n": with F in optionals only the two tag lines go.
        // Otherwise everything from the opening tag through the closing tag's line goes.
        String sql = get(name);
        int i = sql.indexOf("--OPT:");
        while (i >= 0) {
            // i + 6 skips "--OPT:". The name runs to the next "--", which must start fewer than 50
            // characters after the tag; otherwise the text is left as it is.
            int ii = sql.indexOf("--", i + 6);
            if (ii >= 0 && ii < i + 50) { // First '--' found and not too far away
                String optname = sql.substring(i + 6, ii);
                ii = sql.indexOf("--/OPT:" + optname + "--", ii);
                if (!optionals.contains(optname)) {
                    sql = deleteThroughEOL(sql, i, ii);
                } else {
                    // The closing tag is removed first, so the opening tag's index i stays valid.
                    sql = deleteThroughEOL(sql, ii, ii);
                    sql = deleteThroughEOL(sql, i, i);
                }
            } else {
                // Not a tag: the search goes on past it.
                i++;
            }
            // Searching again from i, because the text at i was removed or shifted down.
            i = sql.indexOf("--OPT:", i);
        }
        return sql;
    }
}
