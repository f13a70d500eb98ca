/*
 * Builds an in-process ServersideServiceManagerConnector unless the system property
 * tomax.localServiceManagerConversation is exactly "disallow". Each step is logged to standard
 * out, and null is returned on refusal or on any Exception during construction.
 */
package com.talnonor.conversation.serverside;

import com.talnonor.conversation.ServiceManagerConnector;

/**
 * Factory that attempts to get a local ServiceManagerConnector
 */
public class ServiceManagerConnectorFactory implements com.talnonor.conversation.ServiceManagerConnectorFactory {

    /**
     * Attempt to get a local ServiceManagerConnector; returns null if local
     * connections are disallowed or the connector cannot be created
     */
    public ServiceManagerConnector getServiceManagerConnector() {
        System.out.println("ConversationStarter: Attempting to start local ServiceManager connector... ");
        String allowLocalServiceManagerConversation = System.getProperty("tomax.localServiceManagerConversation");
        // The null check comes first, so an unset property allows the local connector; the
        // comparison is case-sensitive.
        if ((allowLocalServiceManagerConversation != null) && (allowLocalServiceManagerConversation.equals("disallow"))) {
            System.out.println("ConversationStarter: Starting local ServiceManagerConnector failed - local connections disallowed.");
            return null;
        } else {
            try {
                // The constructor registers the new connector with ServiceManager, so a failure
                // there lands in the catch below.
                ServiceManagerConnector connector = new ServersideServiceManagerConnector();
                System.out.println("ConversationStarter: Serverside conversation successful");
                return connector;
            } catch (Exception ex) {
                System.out.println("ConversationStarter: Serverside conversation falied - " + ex.getClass().getName() + ": " + ex.getMessage());
            }
        }
        // Reached only after a construction failure; callers must be ready to receive null.
        return null;
    }
}
