/*
 * Handles each request to the mail example in act. It first merges the request's parameters into a
 * FormManager looked up by the name "mail", so fields sent in earlier requests are still there
 * when "send" arrives. The action picks a status message: "send" queues the mail through
 * EMailInterface, "refnum" fetches a reference number, and no message means the form is shown.
 * Every page ends with the reference-number link.
 */
package com.dalvofen.pas.example;

import com.dalvofen.pas.email.EMailInterface;
import com.dalvofen.pas.mvc.Controller;
import com.dalvofen.pas.view.FormManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Example controller: keeps the mail form in a FormManager, queues the mail on "send" and shows
 * a reference number on "refnum". Errors go to the Filter's error page.
 */
public class MailController extends Controller {

    private static final long serialVersionUID = 1L;

    protected void act(String action, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        FormManager form = FormManager.getFormManager("mail", request);
        // Merging, instead of reading the request directly, lets a value such as "to" come from an
        // earlier post and still be used by a later "send".
        form.mergeParameters(request);
        String message = null;
        try {
            if ("send".equals(action)) {
                // Cc and bcc are always passed as null, so only from, to, subject and text are
                // taken from the form.
                EMailInterface.send(form.getParameter("from"), form.getParameter("to"), null, null,
                        form.getParameter("subject"), form.getParameter("text"));
                message = "Mail queued.";
            } else if ("refnum".equals(action)) {
                message = "Reference number: " + EMailInterface.getRefNum();
            }
        } catch (Exception e) {
            // Any failure, including an invalid address, leaves act as a ServletException, so
            // nothing is written to the response.
            throw new ServletException(e);
        }
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html>\n    <body>");
        // Message stays null for a missing or unknown action, which renders the form instead.
        if (message != null) {
            out.println("        <p>" + message + "</p>");
        } else {
            out.println("        <form method=\"post\" action=\"mail\">");
            // The hidden field makes every submit of this form arrive with action "send".
            out.println("            <input type=\"hidden\" name=\"action\" value=\"send\">");
            out.println("            From <input name=\"from\"> To <input name=\"to\">");
            out.println("            Subject <input name=\"subject\"> <textarea name=\"text\"></textarea>");
            out.println("            <input type=\"submit\" value=\"Send\">");
            out.println("        </form>");
        }
        out.println("        <a href=\"mail?action=refnum\">Reference number</a>\n    </body>\n</html>");
    }
}
