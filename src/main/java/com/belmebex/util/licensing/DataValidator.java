/*
 * Checks license availability and writes license keys through JDBC, using the settings passed to
 * setConfiguration. Each public method opens one connection, runs one statement and closes it
 * again. The connection, statement and result set are fields, so openConnection refuses to run
 * while any of them is still set. The availability check stores the broker code that updateLicense
 * requires.
 */
package com.belmebex.util.licensing;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DataValidator {
    private String driver=null;
    private String url=null;
    private String userName=null;
    private String password=null;
    public String brokerCode = null;
    public String secretText = "<SECRET_TEXT>";
    private Connection con=null;
    private ResultSet rst=null;
    private PreparedStatement stmt=null;

    // configuration specify the JDBC link settings
    public void setConfiguration(String driver, String url, String userName,String password) {
        this.driver=driver;
        this.url=url;
        this.userName=userName;
        this.password=password;
    }


    public boolean isPowerTradeLicensesAvailable() {
        try {
            if (!openConnection())
                return false;


            stmt = con.prepareStatement("Select db.Code as BrokerCode,dbo.chknum() as isAvailable From Surveillance_V2..dbversion DB");
            rst = stmt.executeQuery();

            // One row is expected, and only the first is read.
            if(!rst.next()) {
                this.close();
                return false;
            }

            // The broker code is stored even when no license is available.
            brokerCode = rst.getString("BrokerCode");
            int i = rst.getInt("isAvailable");
            if (i == 0){
                this.close();
                return false;
            }
            else {
                this.close();
                return true;
            }
        } catch(Exception e) {
            this.close();
        }
        return false;
    }


    public boolean updateLicense(String userId,String licenseKey) {

        // brokerCode is set only by an earlier availability check that found a row.
        if (brokerCode==null) {
            return false;
        }
        try {
            if (!openConnection()) {
                return false;
            }

            stmt = con.prepareStatement("Update Orerms_V2.dbo.UserLogin set licenseKey=? where ClientCode=?");
            stmt.setString(1,licenseKey);
            stmt.setString(2,userId);

            // True only when at least one login row matched the client code.
            if (stmt.executeUpdate() > 0) {
                    this.close();
                    return true;
            }
        } catch(Exception e) {
        }
        this.close();
        return false;
    }


    private boolean openConnection() {
        try {
            // Any resource left over from an earlier call blocks a new connection.
            if (con!=null || stmt!=null || rst!=null)
                return false;
            // Loading and instantiating the driver class lets it register with DriverManager; a
            // null setting throws on trim, and the method then returns false.
            Class.forName(driver.trim()).newInstance();
            con=DriverManager.getConnection(url.trim(),userName.trim(),password.trim());
            return true;
        } catch(Exception e) {
        }
        return false;
    }

    private void close() {
        try {
            if( rst != null ) {
                rst.close();
                rst = null;
            }

            if (stmt != null) {
                stmt.close();
                stmt = null;
            }

            if(con != null) {
                con.close();
                con = null;
            }
        } catch ( Exception e) {
        }
    }

    public  String  getBrokerCode () {
        return this.brokerCode;
    }

    public String getSecretKey () {
        return this.secretText;
    }
}
