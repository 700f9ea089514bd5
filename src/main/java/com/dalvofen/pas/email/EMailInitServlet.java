/*
 * Servlet startup hook that loads the mail settings through EMailInterface.init and, when
 * thread.enabled is set, starts the background EMailThread that drains the queue. RuntimeException
 * and IOException from the setup are logged as fatal and swallowed, so servlet init still
 * completes.
 */
package com.dalvofen.pas.email;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

public class EMailInitServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	static Logger logger = Logger.getLogger(EMailInitServlet.class);

	public EMailInitServlet() {
	}

	public void init( ServletConfig config ) throws ServletException
	{
		super.init(config);
		logger.info("init()");

		try
		{
			/**
			 * initialize the interface
			 */
			EMailInterface.init();

			if ( EMailInterface.isThreadEnabled() )
			{
				// EMailThread.start interrupts any live thread in the group with this same name,
				// so a repeated init replaces the old worker.
				EMailThread mailthread = new EMailThread("EMailThread");
				mailthread.start();
			}
			logger.info("MailQueueThread started.");
		}
		catch ( RuntimeException e )
		{
			logger.fatal("Possibly could not read /esomail.properties",e);
		}
		catch ( IOException e )
		{
			logger.fatal("Exception while initializing email interface",e);
		}
	}
}
