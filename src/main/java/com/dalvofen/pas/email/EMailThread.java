package com.dalvofen.pas.email;

import java.util.Date;

import javax.mail.internet.AddressException;

import org.apache.log4j.Logger;

/**
 * The mail thread. <p>
 *
 * All messages in the mail-queue are send.
 *
 * After succesfull sending, the message is removed from the queue.
 * In case of an address error, the message is also removed so it won't block the queue;
 * other send errors mark the message as ERROR.
 *
 * The mail thread sleeps while there are no messages.
 */
public class EMailThread extends Thread {
	static Logger logger = Logger.getLogger(EMailThread.class);

	/**
	 * Set only when an interrupt arrives during a sleep.
	 */
	private boolean stop = false;

	public EMailThread(String name) {
		super(name);
	}

	@Override
	public void run() {
		try {
			Object[] message = null;
			boolean needsleep = false;

			logger.info("Started...");

			// The first poll waits one full delay after start.
			logger.debug("Sleep...");
			try {
				sleep(EMailInterface.getThreadDelay());
			} catch (InterruptedException e) {
				logger.debug("InterruptedException caught, stopping thread.");
				stop = true;
			}

			// Drains the queue without pausing and sleeps only when it is empty or an error
			// occurred.
			while (!stop && !isInterrupted()) {
				// keep getting mails till the queue is empty
				message = null;
				try {
					message = EMailQueue.acquire();
					if (message != null) {
						logger.debug("Sending message from <" + message[1] + "> to <" + message[2] +
								">");
						EMailInterface.sendDirect((String) message[1], (String) message[2],
								(String) message[3], (String) message[4],
								(String) message[5],
								(Date) message[6], (String) message[7]);
						logger.debug("Message sent");
						// If this delete fails after a successful send, the catch marks the
						// message ERROR instead of sending it again.
						EMailQueue.delete((String) message[0]);
						logger.debug("Message deleted from queue");
					} else {
						needsleep = true;
					}
				} catch (Exception e) {
					needsleep = true;
					if (message != null) {
						logger.error("Exception sending email to " + message[2], e);
						// rather deleting the e-mail from the list
						// or just gamble it will be ok when the error is somewhere in the mail-system
						if (e instanceof AddressException) {
							try {
								EMailQueue.delete((String) message[0]);
								needsleep = false;
							} catch (Exception e2) {
								logger.error("Exception trying to delete the message", e2);
							}
						} else {
							try {
								EMailQueue.setError((String) message[0]);
							} catch (Exception e2) {
								logger.error("Exception trying to write the ERROR to the queue", e2);
							}
						}
					} else {
						logger.error("Exception in the emailthread, continuing", e);
					}
				}
				if (needsleep) {
					logger.debug("Sleep...");
					needsleep = false;
					try {
						sleep(EMailInterface.getThreadDelay());
					} catch (InterruptedException e) {
						logger.debug("InterruptedException caught, stopping thread.");
						stop = true;
					}
				}
			}
			logger.info("interrupted.");
		} catch (Throwable t) {
			logger.error(t);
			logger.error("crashed.");
		}
	}

	/**
	 * Interrupts every running thread in this group that has the same name before starting, so a
	 * repeated init replaces the old worker. Daemon, so it does not keep the JVM alive.
	 */
	@Override
	public void start() {
		// Get name of thread
		String myname = getName();

		// Get all threads running in the current thread group and interrupt
		// threads with the same name.
		ThreadGroup mythreadgroup = Thread.currentThread().getThreadGroup();
		// activeCount is only an estimate, and threads that do not fit in the array are not
		// interrupted.
		Thread[] threads = new Thread[mythreadgroup.activeCount()];
		int count;

		count = mythreadgroup.enumerate(threads);
		for (int i = 0; i < count; i++) {
			if (threads[i].getName().equals(myname)) {
				threads[i].interrupt();
				logger.info("Existing MailQueueThread interrupted().");
			}
		}

		setDaemon(true);
		super.start();
		logger.info("MailQueueThread started.");
	}
}
