package com.dalvofen.pas.view;

import com.dalvofen.pas.util.HttpUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Maintains a list of request parameters.
 * Parameters can be 'merged' across one or more requeste by calling mergeParameters.
 * A cookie can be written and read for a list of specified parameters.
 * <p>
 * FormManagers are stored in the session and can be used in Tiles in several pages (requests).
 *
 */
public class FormManager {

	static Logger logger = Logger.getLogger(FormManager.class);
	
	private boolean initDone = false;
	private Map parameters;
	private String error;
	private String formName;
	private Set iCookieParameters;
	
	private FormManager(String name){		
		formName = name;
		logger.debug("Created '" + name + "'.");
	}
	
	protected void finalize() throws Throwable {
		logger.debug("Finalized '" + formName + "'.");
	}
	
	/**
     * Gets existing formmanager from the session with a given name,
     * or creates one if none exist with that name.
     * The name must be unique within that session.
     * 
     * @param name Name of the form manager
     * @param session HttpSession where the form manager is stored
     * @return FormManager with the specified name
     */
    public static FormManager getFormManager(String name, HttpSession session) {
        FormManager manager = (FormManager) session.getAttribute("_FM_" + name);
        if (manager == null){
            manager = new FormManager(name);
            session.setAttribute("_FM_" + name, manager);
        }
        return manager;
    }
 
    /**
     * Gets existing formmanager from the session with a given name, 
     * or creates one if none exist with that name.
     * The name must be unique within that session.
     * 
     * @param name Name of the form manager
     * @param request HttpServletRequest that contains the session
     * @return FormManager with the specified name.
     */
    public static FormManager getFormManager(String name, HttpServletRequest request) {
        return getFormManager(name, request.getSession());
    }		
	
	/**
	 * Gets the number of parameters in the FormManager.
	 */
	public int getSize(){
		if (parameters != null) 
			return parameters.size();
		return 0;
	}

	/**
	 * Reads request parameters into map.
	 * Clears already existing parameters.
	 * 
	 * @param request the request to get the parameters from
	 */
	public void setParameters(HttpServletRequest request) {
		if (parameters != null)	
			parameters.clear();
		
		mergeParameters(request);
	}
	
	/**
	 * Reads request parameters into the map.
	 * Checks the cookie and requests to find checkboxes that are not checked.
	 * Does not reset existing parameters.
	 * 
	 * @param request the request to get the parameters from
	 */
	public void mergeParameters(HttpServletRequest request) {
		if (parameters == null)
			parameters = new HashMap();

		if (iCookieParameters != null)
			readCookie(request);
		
		String checkboxes = request.getParameter(".checkboxes.");
		if (checkboxes != null) {
			StringTokenizer tokenizer = new StringTokenizer(checkboxes, ",");
			while (tokenizer.hasMoreTokens()) {
				parameters.remove(tokenizer.nextToken());
			}
		}

		for (Enumeration pars = request.getParameterNames(); pars
				.hasMoreElements();) {
			String parameterName = (String) pars.nextElement();
			parameters.put(parameterName, request.getParameter(parameterName));
		}
	}

	/**
	 * Sets value of parameter. Creates the parameter if it does not exist.
	 * 
	 * @param name name of parameter
	 * @param value value for the parameter
	 */
	public void setParameter(String name, String value){
		if (parameters == null)	
			parameters = new HashMap();
		
		parameters.put(name, value); 	
	}

	/**
	 * Gets value of a parameter.
	 * 
	 * @param name parameter name
	 * @return value of the parameter or null
	 */
	public String getParameter(String name){
        if (parameters != null)
		    return (String) parameters.get(name); 
        return null;
	}
	
	/**
	 * Gets the value of a parameter for use in html.
	 * Same as getParameter except that an empty string
	 * is returned instead of null.
	 * 
	 * @param name parameter name
	 * @return value of the parameter or an empty string
	 */
	public String getParameterHtml(String name){
		String ret = getParameter(name); 
		if (ret == null) return "";
		else return ret; 
	}
	
	/**
	 * Sets an error message for printing of errors.
	 * 
	 * @param error
	 */
	public void setErrorMsg(String error){ this.error = error; }
	
	/**
	 * Gets the error message.
	 * 
	 * @return error message or null if not set
	 */
	public String getErrorMsg(){ return this.error; }

	/**
	 * Sets the names of parameters that will be written and read
	 * to and from the cookie. Must be set before writeCookie or read 
	 * Cookie are called.
	 * 
	 * @param parameters set of parameternames
	 */
	public void setCookieParameters(Set parameters) {
		iCookieParameters = parameters;
	}

	/**
	 * Adds parameters to a cookie and then adds that cookie to the response.
	 * Only parameters specified using setCookieParameters will be written
	 * to the cookie. 
	 * 
	 * @param response
	 */
	public void writeCookie(HttpServletResponse response) {
		if (iCookieParameters == null)
			throw new IllegalStateException("No cookies set.");
		if (parameters == null)
			parameters = new HashMap();
		String value = null;

		for (Iterator pars = parameters.keySet().iterator();pars.hasNext();){
			String name = (String) pars.next(); 
			if (iCookieParameters.contains(name)) {
				if (value == null)
					value = name + "=" + URLEncoder.encode((String) parameters.get(name), StandardCharsets.ISO_8859_1); 
				else 
					value = value + "&"+ name + "=" + URLEncoder.encode((String) parameters.get(name), StandardCharsets.ISO_8859_1);
			}
		}
		
		if (value != null) {
			Cookie cookie = new Cookie(formName, value);
			cookie.setMaxAge(1094004736);
			response.addCookie(cookie);
		}
	}		
	
	/**
	 * Helper method that parses the form manager cookie
	 * and adds its content to the parameters.
	 * 
	 * @param request
	 */
	private void readCookie(HttpServletRequest request) {
        Cookie cookie = getCookie(request);
		if (cookie == null) return;
		
        String value = cookie.getValue();
        Hashtable pars = HttpUtil.parseQueryString(value);
        Enumeration names = pars.keys();
        Enumeration values = pars.elements();
        while (names.hasMoreElements()) {
            String[] val = (String[]) values.nextElement(); 
            parameters.put(names.nextElement(), val[0]);
        }
    }

	/**
	 * Find the cookie with this form manager name
	 * 
	 * @param request
	 * @return the cookie or null if not exist
	 */
	private Cookie getCookie(HttpServletRequest request){
		Cookie cookies[] = request.getCookies();
		if (cookies == null)
			return null;
		for (int i = 0; i < cookies.length; i++) {
			if (formName.equals(cookies[i].getName()))
				return cookies[i];
		}
		return null;
	}

	/**
	 * Returns true if a cookie with this formmanager's name exists.
	 * 
	 * @param request
	 * @return true if a cookie exist for this form manager
	 */
	public boolean cookieExists(HttpServletRequest request){
		if (getCookie(request) != null) return true;
		else return false;
	}
	
    /**
     * Returns true if the FormManager has been flagged as initialized.
     * Is false after construction and can be used by Actions,
     * Beans, or JSP pages to determine whether initialization of the FormManager
     * has taken place.
     * 
     * @return true if the flag has been set, false otherwise
     */
    public boolean isInitDone() {
        return initDone;
    }

    /**
     * Flag the FormManager that initialization has been done.
     * Used to differentiate between the first display of a form and later attempts.
     */
    public void setInitDone() {
        this.initDone = true;
    }
    	
}
