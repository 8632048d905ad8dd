/*
 * Mutable holder for the settings a connection pool is built from: a connection string, a driver
 * name, a user, a password, an initial connection count and an increment. Each value is set on its
 * own through a setter, and nothing is checked. The string fields stay null and the int fields
 * stay 0 until they are set.
 */
package com.belmebex.tradeanywhere.tradingapi;

/**
 * Arguments to open a database connection pool, kept per database id so that the failover handler
 * can rebuild a pool.
 */
public class DBConnectionArguements {
    private String connString;
    private String dbDriver;
    private String dbUser;
    private String dbPassword;
    /**
     * The misspelt name is carried into getIntialConnection and setIntialConnection, so callers
     * must use those exact names.
     */
    private int intialConnection;
    private int increment;

    public DBConnectionArguements() {
    }

    public String getConnString() {
        return connString;
    }

    public void setConnString(String connString) {
        this.connString = connString;
    }

    public String getDbDriver() {
        return dbDriver;
    }

    public void setDbDriver(String dbDriver) {
        this.dbDriver = dbDriver;
    }

    public String getDbUser() {
        return dbUser;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public int getIntialConnection() {
        return intialConnection;
    }

    public void setIntialConnection(int intialConnection) {
        this.intialConnection = intialConnection;
    }

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }
}
