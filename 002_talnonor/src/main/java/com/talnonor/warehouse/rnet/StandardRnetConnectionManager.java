package com.talnonor.warehouse.rnet;

import com.talnonor.config.ConfigSet;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.servicemanager.ServiceManager;
import com.talnonor.warehouse.sql.SQLWarehouseConnection;
import com.talnonor.warehouse.sql.SQLWarehouseConnectionManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

import oracle.jdbc.driver.OracleDriver;

/**
 * ConnectionManager that handles connections to an Oracle database,
 * with Secured User connections enabled if need be.
 *
 */
public class StandardRnetConnectionManager extends SQLWarehouseConnectionManager {
    private final String connectionUrl;
    private boolean useSecuredUserConnections = false;
	private final String dbUser;
	private final String dbUserPass;
	/**
	 * Stack methods are synchronized, so a single pop or push is atomic on its own; checkedOut is
	 * wrapped for the same reason.
	 */
	private final Stack available;
	private final List checkedOut;


	//TODO: come up with a real algorithm for choosing these two numbers programmatically!!
	private final int MAX_AVAILABLE_CONNECTIONS;
	private final int MIN_CONNECTIONS = 10;

	//to figure out how to make it easier to tune
    private long reqCnt = 0L;
    private long reqTime = 0L;
    private long lastCnt = 0L;
	private long waitCnts = 0L;
	private long loopCnts = 0L;
	private long bailCnts = 0L;

    private String roleXPasswordHash;
    private int connectsInLimbo = 0;


	public StandardRnetConnectionManager (RnetWarehouse warehouse, ConfigSet startupConfig) {
		super(warehouse);
		RnetWarehouse rnetWarehouse = warehouse;
		// Read from the ServiceManager startup config, not the startupConfig argument; any value
		// that is not an Integer falls back to 10.
		Object availableConn = ServiceManager.getStartupConfig().get("max-available-connections");

		if (availableConn !=null && availableConn instanceof Integer) {
			MAX_AVAILABLE_CONNECTIONS = ((Integer)availableConn).intValue();
		} else { //DEFAULT VALUE
		    MAX_AVAILABLE_CONNECTIONS = 10;
		}
		available = new Stack();
		checkedOut = Collections.synchronizedList(new ArrayList(50));

		// This will need to change if we support other flavors of
		// database later
		try {
			DriverManager.registerDriver( new OracleDriver() );
		} catch( SQLException e ) {
			throw new PortalFrameworkRuntimeException( e );
		}

        // Get user and password
		dbUser = (String) startupConfig.get("user");
		if (dbUser == null) {
			throw new PortalFrameworkRuntimeException("Unable to determine database user: user not found");
		}
		dbUserPass = (String) startupConfig.get("password");
		if (dbUserPass == null) {
			throw new PortalFrameworkRuntimeException("Unable to determine database password: password not found");
		}
		connectionUrl = (String) startupConfig.get("connection-url");
		if (connectionUrl == null) {
			throw new PortalFrameworkRuntimeException("Unable to determine database connection URL: connection-url not found");
		}

		rnetWarehouse.setSchemaOwner(dbUser);

        System.out.println("ConnectionManager (" +
                getWarehouse().getName() +
                "): Connected to " +
                dbUser + "@" + connectionUrl);

        String securedUserHash = (String) startupConfig.get("securedUserHash");
        // Taken while useSecuredUserConnections is still false, so no role is set on it. It serves
        // only to look up the role hash and schema owner, and is closed below rather than pooled.
        Connection tempConnection = getSqlConnection();
        // securedUserHash takes precedence, and securedUserName and securedUserPass are read only
        // when it is absent. With neither, connections carry no role and the schema owner stays
        // the database user.
        if (securedUserHash != null) {
            roleXPasswordHash = RetailNetSecuredUserHelpers.
                    getRoleXPasswordHash(tempConnection, securedUserHash);
            rnetWarehouse.setSchemaOwner(RetailNetSecuredUserHelpers.getSecuredSchemaOwner(tempConnection, securedUserHash));
            System.out.println("ConnectionManager (" +
                    getWarehouse().getName() +
                    "): Secured user connections granted " +
                    "for schema " + rnetWarehouse.getSchemaOwner());

            // Set only after roleXPasswordHash is known, since every later getSqlConnection call
            // puts the hash into its set_role call.
            useSecuredUserConnections = true;
        } else {
            String securedUserName = (String) startupConfig.get("securedUserName");
            String securedUserPass = (String) startupConfig.get("securedUserPass");
            if (securedUserName != null) {
                roleXPasswordHash = RetailNetSecuredUserHelpers.
                        getRoleXPasswordHash(tempConnection, securedUserName, securedUserPass);
                rnetWarehouse.setSchemaOwner(RetailNetSecuredUserHelpers.getSecuredSchemaOwner
                        (tempConnection, securedUserName, securedUserPass));
                System.out.println("ConnectionManager (" +
                        getWarehouse().getName() +
                        "): Secured user connections granted " +
                        "for schema " + rnetWarehouse.getSchemaOwner());

                useSecuredUserConnections = true;
            }
        }
        try {
            tempConnection.close();
        } catch(SQLException e) {
            throw new PortalFrameworkRuntimeException("Unable to close connection used to establish Secured User connections",e);
        }

    }


    /**
     *get stats  used for tuning purposes.
     */
   public String getStats(){
         long cnt = reqCnt - lastCnt;
         lastCnt = reqCnt;
	     long avg;
         long time = System.currentTimeMillis();
         long oldTime = reqTime;

        reqTime = time;
       // On the first call reqTime is 0, so the interval spans the whole epoch and avg is about 0.
       // Later calls cover the time since the previous call, e.g. 300 requests over 60000 ms gives
       // 300*1000/60000 = 5 per second.
       if ( ( (time - oldTime)) == 0) {
	      avg = 0;
	   }
	   else {
	     avg = cnt * 1000 / (time-oldTime);
	    }
        return "Connections:  available/checked out/avg req(sec)/total reqs/waits/loops/bails " + this.getNumIdle() + "/" + this.getNumActive() + "/" + avg + "/" + reqCnt + "/" + this.waitCnts + "/" + this.loopCnts + "/" + this.bailCnts;
	}

	/**
	* get a new connection...this should be called only when the pool is exhausted.
	* Waits for a connection to be returned, creating new ones while the pool
	* is below its limits, and gives up (returning null) after repeated waits.
    */
	private SQLWarehouseConnection getNewConnection () {

		// Each wait cycle sleeps 50, 100, ... 350 ms (1.4 s in all) before deciding. A cycle that
		// cannot create resets and repeats, and after 61 such cycles (about 85 s) the method gives
		// up and returns null.
		int countdown=6,maxloop=60;

		long delay = 50;
		SQLWarehouseConnection wc = null;
		int num=this.checkedOut.size() + this.available.size();
		boolean create;
		synchronized (this) {
		  // connectsInLimbo counts connections being created or being returned, which neither list
		  // holds at that moment. Adding it keeps concurrent callers from all creating at once.
		  // Below MIN_CONNECTIONS a connection is created at once, without waiting.
		  create = (num + connectsInLimbo) < (MIN_CONNECTIONS );
		  if (create) {
		    connectsInLimbo++;
		  }
		}
        if (create) {
		  try {
            wc = new SQLWarehouseConnection(this, getSqlConnection());
		    System.out.println("created new connection..below MIN_CONNECTIONS");
		  } finally {
		    synchronized (this) {
		      connectsInLimbo--;
		    }
		  }
		}
        while (wc==null) {
			try {
				Thread.currentThread().sleep(delay); //fraction of a second to wait
				// see if we can get a connection...
				wc = (SQLWarehouseConnection)this.available.pop();
		    } catch (EmptyStackException es) {
				//not sleeping enough
				if (countdown-- > 0) {
					waitCnts++;
					delay += 50;
				} else {
				    num = this.checkedOut.size() + this.available.size();
                    //loop until its down to the total allowed connections...
					synchronized (this) {
						// Past the minimum, a connection is made only after a full wait cycle. It
						// also requires existing plus in-progress connections to stay at least two
						// below MAX_AVAILABLE_CONNECTIONS, with no more than 3 creations in
						// progress. With MAX 10 and 8 connections, 8+0+1 < 10 allows one; at 9 it
						// is refused. With the defaults (MIN and MAX both 10) the first path
						// already fills the pool to 10, so this branch never creates.
						create = ((num + connectsInLimbo) + 1 < MAX_AVAILABLE_CONNECTIONS) && (connectsInLimbo < 3);
						if (create) {
							// Only allow 3 at a time to be created
							connectsInLimbo++;
						}
					}
					if (create) {
						try {
							wc = new SQLWarehouseConnection(this, getSqlConnection());
							System.out.println("created new connection..num = "+num
							  + " connectsInLimbo="+connectsInLimbo
							  +" below MAX_AVAILABLE_CONNECTIONS of "+MAX_AVAILABLE_CONNECTIONS);
						} finally {
							synchronized (this) {
								connectsInLimbo--;
							}
						}
					//should exit the while loop now
					//keep num of loops down
					} else if (maxloop-- > 0) {
						loopCnts++;
						delay = 50;
						countdown = 6;
					} else {
					    //Bail and return an empty connection!!
					    System.out.println("Warning!! never could get a connection..bailing!!");
						bailCnts++;
						break;
					}
				}
			} catch (Throwable t) {
				 // Any failure, including a creation error from getSqlConnection, ends the loop
				 // and returns whatever wc holds, normally null.
				 System.out.println("getNewConnection:"+t);
				 break;
			}
	    }
        return wc;
    }


    /**
     *actually destroy the actualconnection in the SQLWarehouseConnection...
     */
    private void destroyConnection (SQLWarehouseConnection conn) {
        if (conn == null) {
            return;
        }
        try {
            // Close errors are logged and swallowed so callers can finish their cleanup.
            conn.getSqlConnection().close();
        } catch (Exception e) {
            System.out.println("ConnectionManager (" +
                    getWarehouse().getName() +
                    "): Error closing connection during destroy " +
                    "(it's OK, really...) - " + e.getMessage());
        }
    }

    /**
     * Grab a new connection
     * @return
     */
    private Connection getSqlConnection() {
        try {
            Connection newConnection =
                    DriverManager.getConnection(connectionUrl, dbUser, dbUserPass);
			// With auto-commit off, work stays open until committed, which is what lets
			// returnConnection roll back uncommitted work.
			newConnection.setAutoCommit(false); // Don't leave out; default is true!
            // Need to establish the Secured user
            if (useSecuredUserConnections) {
                // A role enabled with dbms_session.set_role lasts only for that session, so each
                // new physical connection has to set it.
                CallableStatement cs = newConnection.prepareCall("{ call dbms_session.set_role('TMX_ROLE_X identified by "+roleXPasswordHash + "')}");
                cs.execute();
                cs.close();
            }
            return newConnection;
        } catch( SQLException e ) {
            throw new PortalFrameworkRuntimeException( e );
        }
    }

    /**
     *get a connection if it is open, for use by whatever.
     */
    public SQLWarehouseConnection getConnection () {
        SQLWarehouseConnection conn = null;

        while (conn == null) {
            SQLWarehouseConnection candidateConnection = null;
            try {
                 candidateConnection = (SQLWarehouseConnection)this.available.pop();
				} catch (EmptyStackException es) {
					candidateConnection = getNewConnection(); //null if no connection could be obtained
				}
			if (candidateConnection == null) {
				throw new PortalFrameworkRuntimeException("Unable to obtain a database connection");
			}
			// Listed as checked out before validation, and each failed check below removes and
			// closes it before the loop tries another. A null from getNewConnection ends the loop
			// with an exception instead.
			checkedOut.add(candidateConnection);

          //Now check the connection...
          if (candidateConnection.getSqlConnection() == null) {
            // this connection is no longer valid
            checkedOut.remove(candidateConnection);
            destroyConnection(candidateConnection);
            continue;
          }

          // First, check to make sure the connection is not closed
          try {
            if (candidateConnection.getSqlConnection().isClosed()) {
              // this connection is no longer valid
                checkedOut.remove(candidateConnection);
              destroyConnection(candidateConnection);
              continue;
            }

						// now let's see if we can make a statement from it
						Statement stmt = candidateConnection.getSqlConnection().createStatement();
						stmt.close();

                // It worked, so return this connection.
					conn = candidateConnection;

          } catch (java.sql.SQLException e) {
              // this connection is no longer valid
              checkedOut.remove(candidateConnection);
              destroyConnection(candidateConnection);
              continue;
          }
        }

		synchronized (this) {
			reqCnt++;
		}
        return conn;

    }

    // We need to synch this to prevent corruption of the available
    // stack
    public synchronized void returnConnection (SQLWarehouseConnection conn) {
        if (conn == null) {
            return;
        }

        try {


		 // A connection not in checkedOut is closed rather than pooled, so a second return of the
		 // same connection cannot push it twice.
		 boolean wasThere = checkedOut.remove(conn);
		 if (!wasThere) {
		    //problem...not in checkedOut, but didn't expect
		   //to throw an exception (hit this once in a blue moon)
		    System.out.println("returnConnection called and not in checkedOut");
		    destroyConnection(conn);
		    return;
		 }



            // Raised while the connection has left checkedOut but is not yet on available, so
            // getNewConnection still counts it. Every exit path below lowers it again.
            connectsInLimbo++;

            // if it wasn't committed, we're going to roll it back!!
            if (!conn.wasCommitted()) {
                System.out.println("ConnectionManager (" +
                    getWarehouse().getName() +
                    "): Connection returned to available without commit, rolling back.");
                // Uncommitted work is rolled back so the next borrower does not inherit it, and
                // the flag is then cleared for that borrower.
                conn.rollback();
            }
            conn.setCommitted(false);

			//check to see if the connection has been closed already
			Connection dbConnection = conn.getSqlConnection();



				  try {
					  if (dbConnection == null || dbConnection.isClosed()) {
						  connectsInLimbo--;
						  destroyConnection(conn);
						  return;
					  }
				  }  catch (java.sql.SQLException e) {
						  //connection already closed....so return
						  connectsInLimbo--;
						  destroyConnection(conn);
						  return;
				  }

				  //ok...see if it still works...
                try {
                  Statement stmt = dbConnection.createStatement();
                  stmt.close();
                } catch (java.sql.SQLException e) {
						  //not able to make a statement...so return
						  destroyConnection(conn);
                    connectsInLimbo--;
                   return;
				  }





            // The stack is pushed while it holds MAX_AVAILABLE_CONNECTIONS or fewer, so it can
            // reach MAX+1 entries. Only returns beyond that are closed.
            if (available.size() > MAX_AVAILABLE_CONNECTIONS) {
    		   // Connection Pool is full, destroy returning Connection.
                // Destroy this Connection

                connectsInLimbo--;
                destroyConnection(conn);
                System.out.println("ConnectionManager (" +
                    getWarehouse().getName() +
                    "): Connection Returned, but max " +
                    "available connections of " +
                    MAX_AVAILABLE_CONNECTIONS +
                    " exceeded, connection destroyed.\n" +
                    "Current pool size: " + ((int)available.size() + (int)checkedOut.size()) +
                        ", available/checked out: " + (int)available.size() + "/" + (int)checkedOut.size());

            } else {
                // Return it to the pool
               available.push(conn);
               connectsInLimbo--;
            }
        } catch (Exception e) {

            System.out.println("ConnectionManager (" +
                    getWarehouse().getName() +
                    "): Unexpected exception returning connection to connection available: " +
                    e.getMessage());
            if (conn != null) {
                connectsInLimbo--;
                // Clamped because an exception can arrive after the counter was already lowered on
                // this path, for example in the pool-full branch.
                if (connectsInLimbo < 0) { connectsInLimbo = 0; }
                destroyConnection(conn);
            }
        }

    }

    public synchronized void shutdown() {
        // Destroy existing available connections
        synchronized(this) {
            // Only idle connections are closed here; checked-out ones are left to their holders.
            while (available.size() > 0) {
                SQLWarehouseConnection conn =
                        (SQLWarehouseConnection) available.pop();
                destroyConnection(conn);
            }
         }
     }

    public int getNumActive() {

        return checkedOut.size();
    }

    public int getNumIdle() {
        return available.size();
    }
}
