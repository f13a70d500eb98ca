package com.talnonor.servicemanager;

import com.talnonor.businessobject.util.FileUtil;
import com.talnonor.businessobject.util.StringUtil;
import com.talnonor.config.ConfigSet;
import com.talnonor.conversation.ResourceNotFoundException;
import com.talnonor.conversation.ServersideResource;
import com.talnonor.conversation.ServersideResourceException;
import com.talnonor.conversation.ServiceManagerConnector;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class is used to retrieve "resources" that the server needs to
 * function.  Resources are looked up first under the configured resource
 * roots on the file system, then as Java classpath resources.
 *
 */
public class ResourceManager {
  /**
   * Used to lookup resources.  Initialized from the startup configuration.
   */
  public final List resourceRoots;


  
  /**
   * Create the ResourceManager with the ServiceManager startup configuration.
   */
  public ResourceManager() {
    this(ServiceManager.getStartupConfig());
  }

  /**
   * Create the ResourceManager with configuration from a ServiceManager
   * instance.
   */
  public ResourceManager(ConfigSet startupConfig) {
    List directories = new ArrayList();
    String currentDirPath = null;

    // add directories from config file
    for (int i = 0; i < startupConfig.getIndexCount("tmx-config.resource-path"); ++i) {
      currentDirPath = (String) startupConfig.get("tmx-config.resource-path", i);
      File f = new File(currentDirPath);
      if (f.isDirectory()) {
        try {
          currentDirPath = f.getCanonicalPath();
          directories.add(currentDirPath);
        } catch (IOException e) {
          System.out.println("Unable to initialize ResourceManager with path: " + currentDirPath +
              "\nerror: " + e.getMessage());
        }
      }
    }

    // add servicemanager home
    if (directories.size() == 0) {
      directories.add(ServiceManager.getTomaxHomeDirectory());
    }

    // Wrapped as unmodifiable so callers of getResourceRoots cannot change the search order after
    // construction.
    this.resourceRoots = Collections.unmodifiableList(directories);

    System.out.println("ResourceManager initialized with resourceRoots: " +
        StringUtil.convertListToDelimitedString(resourceRoots, "\n")
        );
  }
  

  /**
   * Method that looks to see if a resource exists.  
   * @param resourcePath the relative path to the resource.
   * @return the ServersideResource if the resource exists, 
   * @throws ServersideResourceException if the resource does not exist or is
   *  otherwise unreadable.
   * @see ServersideResourceException
   */
  public ServersideResource getResource(ServiceManagerConnector connector, String resourcePath) throws ServersideResourceException {
    final List resourceRoots = this.getResourceRoots();
    List resourceLocationsTried = new ArrayList(resourceRoots.size() + 2);
    File resource = null;

    byte[] file = null;

    // Every root is tried, even after a match, so when several roots hold the resource the last
    // one in the list supplies the bytes.
    for (int i=0; i < resourceRoots.size(); ++i) {
      resource = new File((String) this.getResourceRoots().get(i) + "/" + resourcePath);
      BufferedReader br = null;
      ByteArrayOutputStream fileStore = null;

      try {
        // The root is canonicalized the same way as the candidate, so both strings compare in one
        // form and a resourcePath that climbs out with ".." or a symbolic link fails the prefix
        // test below.
        String rootPath = new File((String) this.getResourceRoots().get(i) + "/").getCanonicalPath();
        String canonicalPath = resource.getCanonicalPath();
        // Each tried location is recorded in order so a not-found error or the returned resource
        // can report exactly where it looked.
        resourceLocationsTried.add(canonicalPath);

        if (isUnderRoot(rootPath, canonicalPath) && resource.exists()) {
          br = FileUtil.getTextFileAsBufferedReader(resource.getCanonicalPath());
          fileStore = new ByteArrayOutputStream();

          for (int val = br.read(); val != -1; val = br.read()) {
            fileStore.write(val);
          }

          file = fileStore.toByteArray();

        }
      } catch (IOException e) {
        // An I/O error under any root aborts the whole lookup; the classpath fallback is never
        // tried in that case.
        throw new ServersideResourceException(resourcePath, this.getResourceRoots(), "Error reading resource.", e);
      } finally {
        // Each stream is closed separately so a failure closing one still lets the other close;
        // close failures are only logged.
        if (fileStore != null) {
          try {
            fileStore.close();
          } catch (IOException ioe2) {
            System.out.println("Caught exception closing byteStream, resource: " + resourcePath);
            ioe2.printStackTrace();
          }
        }
        if (br != null) {
          try {
            br.close();
          } catch (IOException ioe2) {
            System.out.println("Caught exception closing fileReader in getResource, resource: " + resourcePath);
            ioe2.printStackTrace();
          }
        }
      }
    }

    // Classpath lookups run only when no filesystem root produced the resource, so files under the
    // roots take precedence.
    if (file == null) {
      // check a few java classpath-based locations

      // see if resource is at java resource location
      try {
        // Class.getResource treats a leading "/" as absolute from the classpath root; without it
        // the name would resolve relative to the connector class's package.
        if (resourcePath.charAt(0) == '/') {
          resourceLocationsTried.add("resource path: " + resourcePath);

          file = this.getJavaResource(connector, resourcePath);

        } else {
          resourceLocationsTried.add("resource path: /" + resourcePath);

          file = this.getJavaResource(connector, "/" + resourcePath);
        }
      } catch (IOException ioexc) {
        file = null;
      }

      // see if resource is at java resource location with "com/talnonor/" prepended
      if (file == null) {
        try {
          resourceLocationsTried.add("resource path: com/talnonor/" + resourcePath);

          file = this.getJavaResource(connector, "/com/talnonor/" + resourcePath);
        } catch (IOException ioexc) {
          file = null;
        }
      }

    }

    if (file == null) {
      throw new ResourceNotFoundException(resourcePath, resourceRoots, resourceLocationsTried);
    }

    return new ServersideResource(resourcePath, resourceLocationsTried, file);
  }

  /**
   * @return true if the canonical path lies within the canonical root path.
   */
  private static boolean isUnderRoot(String rootPath, String canonicalPath) {
    // A path equal to the root itself counts as under it; the prefix check alone would reject it
    // because it lacks the trailing separator.
    if (canonicalPath.equals(rootPath)) {
      return true;
    }
    // Appending the separator keeps a root such as "/data/res" from matching a sibling like
    // "/data/resources/x"; a root that already ends in a separator, such as a filesystem root, is
    // used as is.
    String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
    return canonicalPath.startsWith(prefix);
  }

  /**
   * Retrieve a Java resource.  Returns the file as bytes.
   */
  private byte[] getJavaResource(ServiceManagerConnector connector, String resourcePath) throws IOException {
    // Resolution uses the connector's class, so its class loader decides which classpath is
    // searched.
    URL resourceURL = connector.getClass().getResource(resourcePath);
    if (resourceURL == null) {
      throw new IOException("Unable to find Java resource: " + resourcePath);
    }
    BufferedReader buffer = new BufferedReader(new InputStreamReader(resourceURL.openStream()));

    ByteArrayOutputStream resourceBytes = new ByteArrayOutputStream();
    
    try {
      for (int b = buffer.read(); b != -1; b = buffer.read()) {
        resourceBytes.write(b);
      }
    } finally {
      if (buffer != null) {
        buffer.close();
      }
    }

    return resourceBytes.toByteArray();
  }


  //**************************************************************************
  // general utility methods (within an object context)
  //**************************************************************************

  /**
   * @return an unmodifiable list of the roots where java.io.File looks for resources.
   */
  public final List getResourceRoots() {
    return this.resourceRoots;
  }



  //**************************************************************************
  // inner classes
  //**************************************************************************
  public class FileResource {
    public final String path;
    public final Date createDate;
    public final byte[] file;
    public FileResource(String path, Date createDate, byte[] file) {
      this.path = path;
      this.createDate = createDate;
      this.file = file;
    }
  }

}
