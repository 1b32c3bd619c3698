/*
 * Interface for contact data access that declares no methods.
 */
package com.talrovik.fiveonenumber.tnine.dao;

public interface IContactsDao {

}
