package com.dalvofen.pas.dao;

/**
 * Holds no state; the constructor only calls Object's constructor.
 */
public class BaseDAO {
	
	/**
	 * Constructor for BaseDAO.
	 */
	public BaseDAO() {
		super();
	}
	
}
