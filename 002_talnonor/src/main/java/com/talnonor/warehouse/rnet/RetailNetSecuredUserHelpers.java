package com.talnonor.warehouse.rnet;

import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;

/**
 * Collection of static helper methods for use with the 
 * RetailNet Secured User technology.
 * There is no public constructor on this class - helper methods are only
 * available as statics.
 */
public class RetailNetSecuredUserHelpers {	
	/**
	 * Private so the class is only used through its static methods.
	 */
	private RetailNetSecuredUserHelpers() {}	
   
    private static String bSecurityDecrypt(Connection conn, String thingToDecrypt) {
        try {
            // define the call to decrypt the given string
            CallableStatement cs = conn.prepareCall("{? = call B_SECURITY.decrypt(?,?)}");
            // the key is hardcoded
            String theKey = "<B_SECURITY_KEY>";
            // Parameter 1 is the function result and is registered as an out parameter, so the key
            // and text take positions 2 and 3.
            cs.setString(2,theKey);
            cs.setString(3,thingToDecrypt);
            cs.registerOutParameter(1,java.sql.Types.VARCHAR);
            cs.execute();
            String decryptedString = cs.getString(1);
            cs.close();
            return decryptedString;
         } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException("Unable to use B_SECURITY.decrypt to establish a secured connection", e );
        }
    }    
    
    public static String getRNIValueForReports(Connection conn, String tmxUserId, String tmxUserPassword, String tmxSwn){
        try {
        	// encrypt the password so that its ready to go into the B_SECURITY.encrypt call
            CallableStatement cs = conn.prepareCall("{? = call dbuser.encrypt(?,?)}");
            String theKey = "<DBUSER_KEY>";
            cs.setString(2,theKey);
            cs.setString(3,tmxUserPassword);
            cs.registerOutParameter(1,java.sql.Types.VARCHAR);
            cs.execute();
            String encryptedTmxPwd = cs.getString(1);
            cs.close();
            // With no site number given, the database's own site from tmxgbl.my_site is used
            // instead.
            if (null == tmxSwn){
            	int site = 0;
            	cs = conn.prepareCall("{? = call tmxgbl.my_site}");
            	cs.registerOutParameter(1, java.sql.Types.VARCHAR);
            	cs.execute();
            	// The result is registered as VARCHAR but read with getInt, so it must be a
            	// numeric string; for example "12" becomes 12 and then "12" again.
            	site = cs.getInt(1);
            	tmxSwn = Integer.toString(site);
                cs.close(); 
            }
            // The plain text is "user,encryptedPassword,site", for example "ADMIN,<enc>,12";
            // unlike the secured user hash, it has no trailing comma.
            String thingToEncrypt = tmxUserId + "," + encryptedTmxPwd + "," + tmxSwn;                     
            // define the call to finally encrypt the whole mess
            cs = conn.prepareCall("{? = call B_SECURITY.encrypt(?,?)}");
            // the key is hardcoded
            theKey = "<B_SECURITY_KEY>";
            cs.setString(2,theKey);
            cs.setString(3,thingToEncrypt);
            cs.registerOutParameter(1,java.sql.Types.VARCHAR);
            cs.execute();
            String RNI = cs.getString(1);
            cs.close();
            return RNI;          
         } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException("Error getting RNI value",  e );
        }

    }

    private static String bSecurityEncrypt(Connection conn, String thingToEncrypt) {
        try {
            // define the call to encrypt the given string
            CallableStatement cs = conn.prepareCall("{? = call B_SECURITY.encrypt(?,?)}");
            // the key is hardcoded
            String theKey = "<B_SECURITY_KEY>";
            cs.setString(2,theKey);
            cs.setString(3,thingToEncrypt);
            cs.registerOutParameter(1,java.sql.Types.VARCHAR);
            cs.execute();
            String encryptedString = cs.getString(1);
            cs.close();
            return encryptedString;
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException("Unable to use B_SECURITY.encrypt to establish a secured connection",  e );
        }
    }
    
    /**
     * Implements the 'encrypt' API of B_SECURITY.
     * 
     * @param conn a connection that can be used to perform the 'encrypt'.
     * @param rnetUser a String, the username of a RetailNet Secured User. Blank is ok.
     * @param rnetUserPassword a String, the password of a RetailNet Secured User. Blank is ok.
     * @return the hash, in String form, of the two input strings
     */
    public static String getRnetUserHash(Connection conn, String rnetUser, String rnetUserPassword) {
    	// The trailing comma is part of the expected format "userName,userPassword,", so "admin"
    	// and "foo" are encrypted as "admin,foo,".
    	return bSecurityEncrypt(conn, rnetUser +","+ rnetUserPassword +",");
    }
    
    /**
     * Performs the full Secured User auth and returns the unencypted passord for the secured role.
     * 
     * @param conn a connection that can be used to perform the 'encrypt'.
     * @param rnetUser a String, the username of a RetailNet Secured User
     * @param rnetUserPassword a String, the password of a RetailNet Secured User
     * @return the decrypted password for the TMX_ROLE_X Oracle System Role 
     */
    public static String getRoleXPasswordHash(Connection conn, String rnetUser, String rnetUserPassword) {
    	// pre-calculated secured user hash
    	return getRoleXPasswordHash(conn, getRnetUserHash(conn, rnetUser, rnetUserPassword));
    }

    /**
     * Performs the full Secured User auth and returns the unencypted passord for the secured role.
     * 
     * @param conn a connection that can be used to perform the authentication and 'decrypt'.
     * @param rnetUserHash a String, the encrypted username and password of a RetailNet Secured User
     * @return the decrypted password for the TMX_ROLE_X Oracle System Role 
     */
	public static String getRoleXPasswordHash(Connection conn, String rnetUserHash) {
        String roleXPasswordHash = null;
        try {
            // define the call to authenticate the SecuredUserHash string
            CallableStatement cs = conn.prepareCall("{call B_SECURITY.authenticate_user(?,?,?,?,?)}");
            // the single in parameter:
            cs.setString(1,rnetUserHash);
            // the four out parameters:
            cs.registerOutParameter(2,java.sql.Types.INTEGER);
            // All four out parameters must be registered even though only parameters 2 and 5 are
            // read, because the procedure binds all of them.
            cs.registerOutParameter(3,java.sql.Types.INTEGER);
            cs.registerOutParameter(4,java.sql.Types.VARCHAR);
            cs.registerOutParameter(5,java.sql.Types.VARCHAR);
            cs.execute();
            int result = cs.getInt(2);
            // The role password is read before close, because out values cannot be read from a
            // closed statement.
            String roleXPassword = cs.getString(5);
            cs.close();
            // Only a status of exactly 1 counts as success; any other value is treated as failed
            // authentication.
            if (result != 1) {
                throw new PortalFrameworkRuntimeException("Unable to obtain a database connection, SecuredUser authentication failed");
            } else {
                // The decryption runs on the same connection after the authenticate statement has
                // been closed.
                roleXPasswordHash = bSecurityDecrypt(conn, roleXPassword);
            }
        } catch (SQLException e) {
            // Runtime exceptions thrown inside the try, including authentication failure, are not
            // SQLExceptions and pass through unchanged.
            throw new PortalFrameworkRuntimeException("Unable to establish a secured connection to database", e);
        }
        return roleXPasswordHash;
	}

	
	/**
	 * Uses the connection information and two cmd line args to create and output a hash of the input user and password.
	 *    0 Connection URL (e.g. "jdbc:oracle:thin:@db-host.example:1521:wrun")
	 *    1 Schema User (e.g. "base2")
	 *    2 Schema user Password (e.g. "base2")
	 *    3 User to encrypt
	 *    4 password of input user
	 * 
	 * @param args command line parms
	 */
	public static void main (String[] args){
		// All five arguments are required; with any other count the usage text is printed and
		// nothing is computed.
		if (args.length != 5){
			System.out.println("Usage: RetailnetSecuredUserHelpers parameters:");
			System.out.println("     connection URL");
			System.out.println("     Schema User");
			System.out.println("     Schema user Password");
			System.out.println("     tmxUsername to encrypt");
			System.out.println("     tmxPassword to encrypt");
			System.out.println("     Example: RetailnetSecuredUserHelpers jdbc:oracle:thin:@db-host.example:1521:wrun base1 base1 admin foo");
			
			return;
		}
		try {
			// Force the JDBC driver to be loaded
			DriverManager.registerDriver(new OracleDriver());

			// Connect to the database
			Connection conn = DriverManager.getConnection(args[0], args[1], args[2]);
			conn.setAutoCommit(false);
			// Only the user name is upper-cased before hashing; the password keeps its case, so
			// the same name in any case gives the same hash.
			String hash = getRnetUserHash(conn, args[3].toUpperCase(), args[4]);
			conn.close();
			// The plain password is printed together with its hash.
			System.out.println("\n" + args[3].toUpperCase() + "," + args[4] + " ==> " + hash + "\n");
		} catch (SQLException e){
			throw new PortalFrameworkRuntimeException(e);
		}
	}
	
    /**
     * Get the Owner of the database TMX schema from which objects should be
     * selected.
     * 
     * @param conn a connection that can be used to perform the authentication
     * @param rnetUser a String, the username of a RetailNet Secured User
     * @param rnetUserPassword a String, the password of a RetailNet Secured User
     * @return a String object with the scheme name
     */
	public static String getSecuredSchemaOwner(Connection conn, String rnetUser, String rnetUserPassword){
		return getSecuredSchemaOwner(conn, getRnetUserHash(conn, rnetUser, rnetUserPassword));
	}
	
	/**
	 * This repeats the authentication in getRoleXPasswordHash but reads out parameter 4, the
	 * schema owner, instead of the role password.
	 */
	public static String getSecuredSchemaOwner(Connection conn, String rnetUserHash){
        try {
            // define the call to authenticate the SecuredUserHash string
            CallableStatement cs = conn.prepareCall("{call B_SECURITY.authenticate_user(?,?,?,?,?)}");
            // the single in parameter:
            cs.setString(1,rnetUserHash);
            // the four out parameters:
            cs.registerOutParameter(2,java.sql.Types.INTEGER);
            cs.registerOutParameter(3,java.sql.Types.INTEGER);
            cs.registerOutParameter(4,java.sql.Types.VARCHAR);
            cs.registerOutParameter(5,java.sql.Types.VARCHAR);
            cs.execute();
            int result = cs.getInt(2);
            String rnetSchemaOwner = cs.getString(4);
            cs.close();
            // The schema owner is read before this check, but it is returned only when the status
            // is 1.
            if (result != 1) {
                throw new PortalFrameworkRuntimeException("Unable to obtain a database connection, SecuredUser authentication failed");
            }
            return rnetSchemaOwner;
        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException("Unable to establish a secured connection to database", e);
        }
	}
}
