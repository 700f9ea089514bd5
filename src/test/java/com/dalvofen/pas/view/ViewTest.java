/*
 * Tests how a form manager kept in the HTTP session holds request parameters across requests, and
 * how selected fields go out in a cookie and come back. Tests locale-aware formatting and parsing
 * of numbers, currency, dates and times. A second request reaches the same form only by sharing
 * the first request's session, so each step depends on the calls before it.
 */
package com.dalvofen.pas.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ViewTest {

    @Test
    public void formManagerKeepsParametersInTheSession() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("name", "Jan");
        request.setParameter("flag", "on");
        // No form named "form" exists in this new session yet, so the init flag starts false.
        FormManager form = FormManager.getFormManager("form", request);
        assertFalse(form.isInitDone());
        form.setInitDone();
        form.setParameters(request);
        form.setErrorMsg("wrong");
        // Only the two parameters set on the request are counted.
        assertEquals(2, form.getSize());

        // An unchecked box sends nothing, so .checkboxes. names it to be cleared
        MockHttpServletRequest next = new MockHttpServletRequest();
        // Without the shared session, getFormManager would give a new form rather than the stored
        // one.
        next.setSession(request.getSession());
        next.setParameter(".checkboxes.", "flag,other");
        FormManager same = FormManager.getFormManager("form", next);
        assertTrue(same == form && same.isInitDone());
        same.mergeParameters(next);
        assertEquals("Jan", same.getParameter("name"));
        // "flag" is listed in .checkboxes. and absent from this request, so merging removes it;
        // "other" was never stored, so it has nothing to clear.
        assertNull(same.getParameter("flag"));
        // The HTML getter returns an empty string for a missing parameter where getParameter
        // returns null.
        assertEquals("", same.getParameterHtml("flag"));
        assertEquals("wrong", same.getErrorMsg());
    }

    @Test
    public void cookieIsWrittenAndReadBack() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("name", "Jan");
        // The ampersand and space check that the cookie value survives the round trip unchanged.
        request.setParameter("city", "R&D Delft");
        request.setParameter("secret", "x");
        FormManager form = FormManager.getFormManager("search", request);
        // Only these names go into the cookie, so "secret" is absent after restoring.
        form.setCookieParameters(Set.of("name", "city"));
        form.setParameters(request);
        MockHttpServletResponse response = new MockHttpServletResponse();
        form.writeCookie(response);
        Cookie cookie = response.getCookie("search");

        MockHttpServletRequest later = new MockHttpServletRequest();
        later.setCookies(cookie);
        FormManager restored = FormManager.getFormManager("search", later);
        assertTrue(restored.cookieExists(later));
        restored.setCookieParameters(Set.of("name", "city"));
        restored.mergeParameters(later);
        assertEquals("Jan", restored.getParameter("name"));
        assertEquals("R&D Delft", restored.getParameter("city"));
        assertNull(restored.getParameter("secret"));
    }

    @Test
    public void localeFormatting() throws Exception {
        LocaleUtil nl = new LocaleUtil("nl", "NL");
        // Dutch format groups with dots and uses a decimal comma, so 1234.567 rounds to two places
        // as 1.234,57.
        assertEquals("1.234,57", nl.formatNumber(1234.567));
        // Zero digits with the flag false gives 1235, with no grouping separator.
        assertEquals("1235", nl.formatNumber(Double.valueOf(1234.6), 0, false));
        assertEquals("", nl.formatNumber((Number) null));
        LocaleUtil us = new LocaleUtil(Locale.US);
        assertEquals("$1,234.50", us.formatCurrency(1234.5, 2, true));
        assertEquals("", us.formatDate(null));
        Date date = new Date(0);
        // Formatting the epoch time, parsing it, then formatting again must give the same text.
        assertEquals(us.formatTime(date), us.formatTime(us.parseTime(us.formatTime(date))));
        assertNull(us.parseTime(""));
        assertTrue(us.formatDateLong(date).length() > us.formatDateMedium(date).length());
    }
}
