/*
 * Sends both GET and POST requests of a servlet to one abstract act method, with the request's
 * "action" parameter as the first argument, so subclasses choose what to do from that value
 * whatever the HTTP method.
 */
package com.dalvofen.pas.mvc;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class Controller extends HttpServlet {

    /**
     * action is null when the request carries no action parameter.
     */
    protected abstract void act(String action, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        act(request.getParameter("action"), request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        act(request.getParameter("action"), request, response);
    }

}
