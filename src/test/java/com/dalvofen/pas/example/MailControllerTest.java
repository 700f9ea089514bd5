/*
 * Drives MailController.service with Spring mock requests that all share one MockHttpSession, so
 * the form values kept by the controller survive from call to call. call takes parameters as name,
 * value pairs and returns the response body.
 */
package com.dalvofen.pas.example;

import static com.dalvofen.pas.dao.DatabaseTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvofen.pas.dao.DatabaseTest;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.internet.AddressException;
import javax.servlet.ServletException;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class MailControllerTest {

    private MailController controller = new MailController();
    private MockHttpSession session = new MockHttpSession();

    private String call(String method, String... parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(method, "/mail");
        request.setSession(session);
        // Parameters come in pairs, so an odd count would index past the end of the array.
        for (int i = 0; i < parameters.length; i += 2) {
            request.setParameter(parameters[i], parameters[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        controller.service(request, response);
        return response.getContentAsString();
    }

    @Test
    public void dispatchesOnTheActionParameter() throws Exception {
        DatabaseTest.reset();
        // A GET without an action shows the form.
        assertTrue(call("GET").contains("<form method=\"post\" action=\"mail\">"));
        // A POST without an action still shows the form, but it keeps "to" for later calls.
        assertTrue(call("POST", "to", "to@localhost").contains("<form"));
        // The form's fields are kept in the session's FormManager
        assertTrue(call("POST", "action", "send", "from", "from@localhost", "subject", "Hi", "text", "Hello")
                .contains("Mail queued."));
        // "to" comes from the earlier call, not from this request.
        assertEquals("to@localhost Hi", query("SELECT mailto || ' ' || subject FROM pas_emailqueue"));
        String today = new SimpleDateFormat("yyMMdd").format(new Date());
        // The first number of the day after reset ends in 0001.
        assertTrue(call("GET", "action", "refnum").contains("Reference number: " + today + "/0001"));
        try {
            call("POST", "action", "send", "from", "not an address");
            fail();
        } catch (ServletException e) {
            // The AddressException is wrapped by the controller, so it is the root cause. "to" is
            // still valid here, which points to "from" as the rejected address.
            assertEquals(AddressException.class, e.getRootCause().getClass());
        }
    }
}
