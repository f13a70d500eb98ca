/*
 * Lets local processes trigger named commands in one another over a loopback TCP socket, with a
 * static singleton acting as the server. Registering the first command with watchForCommand binds
 * the server socket and starts a low-priority thread that accepts connections and dispatches each
 * one to the matching registered Command. The static sendCommand is the client side: it sends the
 * command name followed by its arguments as one list and returns the Boolean reply. The statics
 * self and stopThread are shared between the callers and the accepter thread, and removing the
 * last command shuts the server down.
 */
package com.talnonor.businessobject.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class facilitates between-application communication by providing an
 * event type mechanism.

 * An application can be "watching for" a command and will recieve notification
 * of it's execution via the command implementation provided.  The application
 * that sends the command will receive a response indicating whether it was
 * actually executed or not.
 */
public class AppNotifier {

    /**
     * Both the server binding and sendCommand read this value, so both processes must use the same
     * port; changing it after the server starts affects only later senders and servers.
     */
    public static int PORT = 6969;

    /**
     * The constructor resets this flag so that a restarted instance listens again after an earlier
     * stopRunning set it.
     */
    static boolean stopThread = false;

    static AppNotifier self;

    /**
     * Maps a command name to its Command, so registering a second command under the same name
     * replaces the first one.
     */
    private final Map   commandsToWatchFor = new HashMap();

    final ServerSocket     serverSocket;
    private final Thread socketAccepter;

    /* private c'tor makes this a singleton */
    private AppNotifier() throws IOException {

        // Uses a backlog of 50 and binds to the loopback address, so only processes on this
        // machine can connect.
        serverSocket = new ServerSocket( PORT, 50, InetAddress.getByName( "localhost" ) );
        // accept returns after at most 250 ms with a SocketTimeoutException, which is an
        // InterruptedIOException, so the loop can check stopThread again.
        serverSocket.setSoTimeout(250);

        stopThread = false;

        socketAccepter = new Thread( "AppNotifier" )
            {
                public void run() {

                    Socket socket = null;
                    
                    System.out.println( "AppNotifier: Listening...");
                    // When stopRunning closes the server socket, accept throws an IOException, and
                    // this condition then ends the loop.
                    while( !stopThread && !serverSocket.isClosed() ) {
                        socket = null;
                        try {
                            socket = serverSocket.accept();
                            dealWithAcceptedSocket( socket );
                            System.out.println( "AppNotifier: Listening again...");
                        }
                        catch(InterruptedIOException ex ) {
                            // accept timed out; pause before listening again
                            try {
                                // Each idle cycle is about one second (a 250 ms accept wait plus
                                // this sleep), and connections that arrive meanwhile wait in the
                                // backlog.
                                Thread.sleep(750);
                            } catch ( InterruptedException ie ) {
                            }
                        }
                        catch ( IOException ex ) {
                            // Closes a connection that was accepted but not yet closed when an
                            // IOException occurred.
                            if( socket!=null ) {
                                try { socket.close(); } catch ( IOException ex2 ) { }
                            }
                        }
                    }

                    System.out.println( "AppNotifier: No longer listening.");
                        
                    if( socket!=null ) {
                        try { socket.close(); } catch ( IOException ex3 ) { }
                    }
                }
            };

        // Run at a low priority
        socketAccepter.setPriority( Thread.MIN_PRIORITY );

        socketAccepter.start();
    }

    /**
     * Runs on the accepter thread, so connections are served one at a time and a slow doAction
     * delays every later sender. One message is read; a List whose first element names a
     * registered command gets that command's result, and anything else gets FALSE. The finally
     * block closes the socket on every path.
     */
    final void dealWithAcceptedSocket(Socket socket) {

        try {
            final BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            final BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());

            final Object receivedObject = SocketUtil.listenForMessage( in, 10000 );
            System.out.println("AppNotifier: Received connection - dealing with message " + ( (receivedObject) == null ? "null" : receivedObject.toString() ) );

            if( receivedObject instanceof List ) {

                final List commandList = (List) receivedObject;

                // The first element is the command name and any later elements are its arguments.
                final String commandName = (String) commandList.get(0);
                final Command command = (Command) self.commandsToWatchFor.get( commandName );

                if( command != null ) {
                    System.out.println("AppNotifier: Executing command " + commandName );

                    final boolean result;

                    // For example, ["ping"] gives an empty array and ["open", "a.txt"] gives
                    // {"a.txt"}.
                    if( commandList.size() == 1 ) {
                        result = command.doAction( new String[] { } );
                    } else {

                        final String[] args = new String[ commandList.size() - 1 ];
                        commandList.subList( 1, commandList.size() ).toArray( args );

                        // may take a bit
                        result = command.doAction( args );
                    }

                    // The return skips the FALSE reply below, but the finally block still closes
                    // the socket.
                    SocketUtil.sendMessage( out, new Boolean(result) );
                    return;

                } else {
                    System.out.println("AppNotifier: Recevied unknown command name " + (commandName == null ? "null" : commandName ) );
                }
            } else {
                System.out.println("AppNotifier: Recevied unknown message of type " + (receivedObject == null ? "null" : receivedObject.toString() ) );
            }

            // Unknown names and non-list messages both get FALSE, so a sender cannot tell them
            // apart from a command that returned false.
            SocketUtil.sendMessage( out, Boolean.FALSE );


        }
        catch( IOException ex ) {
            System.out.println("IO Exception: " + ex.getMessage() );
        } finally {
            try { socket.close(); } catch ( IOException ex ) { System.out.println("Socket not closed: " + ex.getMessage() ); }
        }
    }

    public static boolean isRunning() {
        if( self != null ) return true;
        else return false;
    }

    /**
     * Creates the server only on first use. A bind failure, such as the port already being in use,
     * is rethrown unchecked.
     */
    private static void makeSureItsRunning() {
        if( self==null ) {
            try {
                self = new AppNotifier();
                System.out.println("AppNotifier: Started.");
            } catch ( IOException e ) {
                throw new RuntimeException("Unable to start AppNotifier: " + e.getMessage() );
            }
        }
    }

    /**
     * Removes whichever command is registered under this command's name. Emptying the registry
     * stops the server, so the next watchForCommand starts a fresh one.
     */
    public static void removeCommand( final Command command ) {

        if( !isRunning() )
            return;

        self.commandsToWatchFor.remove( command.getCommandName() );

        if( self.commandsToWatchFor.size() == 0 ) {
            stopRunning();
        }
    }

    /**
     * args must not be null. For example, ("open", {"a"}) sends ["open", "a"]. The method returns
     * false both when the command returns false and when no process is watching for that name. A
     * connection failure, for example no listener on PORT, propagates as an IOException.
     */
    public static boolean sendCommand( final String commandName, final String[] args ) throws IOException {

        if( commandName == null || commandName.trim().length() == 0 ) {
            throw new IllegalArgumentException("command cannot be null or empty string");
        }

        final List list = new ArrayList( args.length + 1 );
        list.add( commandName );
        for ( int i = 0; i < args.length; i++ ) {
            String s = args[i];
            list.add( s );
        }

        Socket socket = null;
        boolean bReturn = false;
        try {
            System.out.println("sendCommand: Opening connection" );

            InetAddress addr = InetAddress.getByName( "localhost" );
            socket = new Socket( addr, PORT );

            final BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            final BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());

            System.out.println("sendCommand: Sending message..." );
            SocketUtil.sendMessage( out, list );

            System.out.println("sendCommand: Waiting for response..." );
            final Object returnMessage = SocketUtil.listenForMessage( in );
            System.out.println("sendCommand: Response returned " + ( (returnMessage) == null ? "null" : returnMessage.toString() ) );

            if( returnMessage instanceof Boolean ) {

                Boolean bResult = (Boolean) returnMessage;
                bReturn = bResult.booleanValue();

            } else {
                // Any reply other than a Boolean, including null, is reported as an IOException.
                throw new IOException("Command received by AppNotifier, but not understood");
            }
        }
        finally {
            if( socket != null ) {
                try {
                    socket.close();
                    System.out.println("sendCommand: Closed socket" );
                } catch ( IOException ex ) {
                    System.out.println("sendCommand: Unable to close socket after message sent" );
                }
            }
        }

        return bReturn;
    }

    public static void stopRunning() {

        if( isRunning() ) {

            System.out.println( "AppNotifier: Stopping..." );

            // The flag is set before the socket closes, so the accept failure that follows ends
            // the loop instead of continuing it.
            stopThread = true;

            try {
                System.out.println( "AppNotifier: Closing SocketServer..." );
                self.serverSocket.close();
                System.out.println( "AppNotifier: SocketServer Closed" );

            } catch ( IOException e ) {
                System.out.println( "AppNotifier: Unable to close server socket - " + e.getMessage() );
            }

            // Clearing self drops the instance together with any commands still registered, and
            // isRunning reports false. This method does not wait for the accepter thread to
            // finish.
            self = null;

            System.out.println( "AppNotifier: Stopped." );
        }
    }

    /**
     * Starts the server if needed before registering, so self is non-null by the time of the put.
     */
    public static void watchForCommand( final Command command ) {
        makeSureItsRunning();
        self.commandsToWatchFor.put( command.getCommandName(), command );
    }

    /**
     * getCommandName supplies the registry key. doAction receives only the arguments that follow
     * the name, and its result is sent back to the sender.
     */
    public static interface Command {
        public String getCommandName();
        public boolean doAction( String[] args );
    }
}
