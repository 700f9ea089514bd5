/*
 * Builds an HTML table of the bindings in a JNDI context, one row per binding. When a bound object
 * is itself a Context, the method recurses and nests that context's table inside the row.
 */
package com.dalvofen.pas.util;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 *
 * This class contains utility methods for JNDI Contexts.
 *
 */
public class ContextUtil {

    private static String printMembers (Context context) throws NamingException
    {

        String s = "";
        s+="<TABLE border=\"3\" cellpadding=\"3\" bordercolor=\"#000000\">\n";

        // The empty name lists the bindings of this context itself.
        NamingEnumeration l = context.listBindings("");
        while (l.hasMore()) {

            s+="<TR><TD>\n";

            Object o;
            o=l.next();

            // Each entry is written through its toString form.
            s+=o+"<BR>\n";

            if (o instanceof Binding) {
                Binding b = (Binding)o;
                Object o2 = b.getObject();
                if (o2 instanceof Context) {
                    s+=printMembers((Context)o2);
                }
            }

            s+="</TD></TR>\n";

        }
        s+="</TABLE>\n";

        return s;

    }

    /**
     * Returns an HTML representation of the given context.
     */
    public static String printContext(Context context)  throws NamingException
    {
        return printMembers(context);
    }

}
