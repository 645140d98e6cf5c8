/*
 * Loads a filter class by name from the system class path as raw bytes, defines it through an
 * HttpdFilterClassLoader, checks that it derives from HttpdFilter and creates one instance of it.
 * getNewFilter then sets that instance's client stream, address, server properties and arguments
 * and returns it. The two classes used for the check are loaded once into static fields that all
 * loaders share.
 */
package syteto.femtowebserver.httpd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * this class is used to load HttpdFilter childs
 */

class HttpdLoadFilter {

  private static Class objectClass = null;
  private static Class filterClass = null;

  private boolean isFilter = false;
  private HttpdFilter httpdFilter = null;

  BufferedInputStream resourceInputStream = null;
  
  HttpdLoadFilter(String filterClassName) throws Exception {

    byte filterClassDefinition[] = null;

    // read class definition

    String classResourceName = filterClassName.replace('.','/');
    // A dotted name such as a.b.C becomes the resource path a/b/C.class.
    if (!classResourceName.endsWith(".class"))
      classResourceName = classResourceName + ".class";
    try {
      resourceInputStream = new BufferedInputStream(ClassLoader.getSystemClassLoader().getResourceAsStream(classResourceName));
      filterClassDefinition = HttpdSssiEngine.loadResource(resourceInputStream);
      closeResourceInputStream();
    }
    catch (IOException ioe) {
      closeResourceInputStream();
      throw new IOException("class " + classResourceName + " not found");
    }
    catch (Exception e) {
      closeResourceInputStream();
      throw e;
    }
    
    // convert to class

    Class loadedClass = null;
    try {
      loadedClass = new HttpdFilterClassLoader().defineClass(filterClassName, filterClassDefinition);
    }
    catch (NoClassDefFoundError ncdfe) {
      throw new ClassNotFoundException("" + ncdfe + " wrong package ?");
    }

    // check if it is a HttpdFilter
    
    initCompareClasses();
    Class mustBeFilter = loadedClass;
    int levels = 0;
    // Walks up the superclass chain for at most about 20 steps, stopping at Object. The name
    // comparison also accepts a superclass called HttpdFilter that another class loader defined,
    // which isAssignableFrom against the system loader's copy would reject.
    while (mustBeFilter != null) {
      if (filterClass.isAssignableFrom(mustBeFilter)) {
        isFilter = true;
        break;
      }
      levels++;
      if (levels > 20) break; // too many levels in hierarchy
      if (mustBeFilter.equals(objectClass)) break;
      if (mustBeFilter.getName().compareTo("syteto.femtowebserver.httpd.HttpdFilter") == 0) {
        isFilter = true;
        break;
      }
      mustBeFilter = mustBeFilter.getSuperclass();
    }
    
    // newInstance needs an accessible no-argument constructor.
    if (isFilter)
      httpdFilter = (HttpdFilter)loadedClass.newInstance();
    else
      throw new ClassCastException("class " + filterClassName + " is not a HttpdFilter");
    
  }

  private void closeResourceInputStream() {
    try {
      if (resourceInputStream != null)
        resourceInputStream.close();
    }
    catch (Exception e) {
    } 
  }

  private synchronized void initCompareClasses() throws ClassNotFoundException {
    if (objectClass == null)
      objectClass = ClassLoader.getSystemClassLoader().loadClass("java.lang.Object");
    if (filterClass == null)
      filterClass = ClassLoader.getSystemClassLoader().loadClass("syteto.femtowebserver.httpd.HttpdFilter");
  }

  /**
   * Returns the same instance on every call, overwriting the settings left by the previous call.
   */
  HttpdFilter getNewFilter(BufferedOutputStream clientOutputStream, String clientAddress, HttpdProperties httpdProperties, String filterArguments[]) {
    httpdFilter.setClientOutputStream(clientOutputStream);
    httpdFilter.setClientAddress(clientAddress);
    httpdFilter.setHttpdProperties(httpdProperties);
    httpdFilter.setFilterArguments(filterArguments);
    return httpdFilter;
  }

}
